/*
 * Holds one image folder for the catalog list: its name, a sample path and a count.
 */
package cn.calnotra.multimediaimage;

/**
 * 手机存储的图片文件列表信息
 *
 */
public class ImageCatalogBean {

	public String mFileName = "";
	public String mImagePath = "";
	public int mImageCount = 7;
}
