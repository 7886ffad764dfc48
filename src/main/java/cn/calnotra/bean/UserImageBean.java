/*
 * Holds avatar data parsed from a JSON object or a DOM element, which carry the same three values
 * under different keys. When the URL base is non-empty, the constructor builds picUrl from it and
 * face. Otherwise it resolves local drawable resource ids from face through Smileyhelper. The -1
 * in the id fields and null in picUrl mark values not computed yet.
 */
package cn.calnotra.bean;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.Smileyhelper;
import cn.calnotra.util.TextUtil;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 头像类
 */
public class UserImageBean {

	private static final String TAG = "UserImageBean";

	public int userId;

	/**
	 * 头像标识
	 */
	public String face;

	/**
	 * 头像地址
	 */
	public String faceUrl;

	/**
	 * 完整的图片地址=faceUrl+face
	 */
	public String picUrl;
	
	/**
	 * -1 means not resolved yet; 0 is stored when face is empty.
	 */
	private int defaultImageResId = -1;
	private int grayDefaultImageResId = -1;
	
	public UserImageBean() {
		
	}
	
	public UserImageBean(JSONObject jobj) {
		if (jobj != null) {
			userId = JsonObjecthelper.getInt(jobj, "innerId");
			face = JsonObjecthelper.getString(jobj, "faceCustom");
			faceUrl = JsonObjecthelper.getString(jobj, "picUrl");
			// Only one of the two branches runs, so with a URL base the id fields stay -1 until
			// their getters are called.
			if (!TextUtil.isEmpty(faceUrl)) {
				picUrl = getUrl();
			} else {
				defaultImageResId = getDefaultImgResId();
				grayDefaultImageResId = getDefaultGrayImgResId();
			}
		}
	}

	public UserImageBean(Element elem) {
		if (elem != null) {
			userId = RegexUtils.getInt(elem.getAttribute("inner_id"));
			face = elem.getAttribute("face_custom");
			faceUrl = elem.getAttribute("pic_url");
			if (!TextUtil.isEmpty(faceUrl)) {
				picUrl = getUrl();
			} else {
				defaultImageResId = getDefaultImgResId();
				grayDefaultImageResId = getDefaultGrayImgResId();
			}
		}
	}

	private boolean isDefaultFace() {
		return TextUtil.isEmpty(faceUrl) || TextUtil.isEmpty(face);
	}
	
	public int getDefaultImgResId() {
		if (defaultImageResId != -1) {
			return defaultImageResId;
		}
		if (TextUtil.isEmpty(face)) {
			defaultImageResId = 0;
		} else {
			// Turns the file name into a resource name, e.g. face "m/3.png" becomes "m_3a".
			String fn = face.replace(".png", "a");
			fn = fn.replace("/", "_");
			defaultImageResId = Smileyhelper.getInstance().getResIdByName(SimbaApplication.mContext, fn);
		}
		return defaultImageResId;
	}
	
	public int getDefaultGrayImgResId() {
		if (grayDefaultImageResId != -1) {
			return grayDefaultImageResId;
		}
		if (TextUtil.isEmpty(face)) {
			grayDefaultImageResId = 0;
		} else {
			String fn = face.replace(".png", "a");
			fn = fn.replace("/", "_");
			// The gray variant is the same name with a gray_ prefix, e.g. "gray_m_3a".
			fn = "gray_" + fn;
			grayDefaultImageResId = Smileyhelper.getInstance().getResIdByName(SimbaApplication.mContext, fn);
		}
		return grayDefaultImageResId;
	}

	/**
	 * 获取完整的图片路径：faceUrl + "/" + face，
	 * 并在face的第二个"_"之后插入"a"
	 * @return String
	 */
	private String getUrl() {
		if (picUrl != null) {
			return picUrl;
		} else {
			if (TextUtil.isEmpty(faceUrl) || TextUtil.isEmpty(face)) {
				picUrl = faceUrl;
				return picUrl;
			}
			// Finds the second underscore of face and inserts "a" after it, e.g. face "x_y_z.png":
			// pos 1, str "y_z.png", second pos 1, index 9 - (7 - 1) = 3, giving faceUrl +
			// "/x_y_az.png".
			int pos = face.indexOf("_");
			if (pos == -1) {
				// Fewer than two underscores returns "" without storing it, so a later call works
				// it out again.
				return "";
			} else {
				String str = face.substring(pos+1);
				pos = str.indexOf("_");
				if (pos == -1) {
					return "";
				} else {
					int index = face.length() - (str.length() - pos);
					// If the second underscore is the last character, nothing is inserted and the
					// returned picUrl is null.
					if (index+1 < face.length()) { // 没越界
						picUrl = faceUrl + "/" + face.substring(0, index+1) + "a" + face.substring(index+1);
					}
					
					return picUrl;
				}
			}
		}
	}
	
}
