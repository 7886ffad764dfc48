/*
 * Specializes AjaxListener with Bitmap as its type argument, adding no members.
 */
package cn.calnotra.lib.ajax;

import android.graphics.Bitmap;

public class ImageListener extends AjaxListener<Bitmap> {

}
