/*
 * Specializes AjaxListener with JSONObject as its type argument, adding no members.
 */
package cn.calnotra.lib.ajax;

import org.json.JSONObject;

public class JSONListener extends AjaxListener<JSONObject> {

}
