/*
 * Specializes AjaxListener with String as its type argument, adding no members.
 */
package cn.calnotra.lib.ajax;

public class StringListener extends AjaxListener<String> {

}
