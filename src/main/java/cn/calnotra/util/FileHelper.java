/*
 * Builds folders under an app directory on external storage and maps file extensions to type codes
 * and type codes to drawable icons. Every path getter goes through makeDir, so asking for a path
 * also creates it, and the getter throws IOException if that fails. The root is rebuilt from the
 * static basePath on each call, so setBasePath affects all later paths but not strings already
 * returned. analyzeFileTypeImgResource chains analyzeFileType and analyzeFileTypeImgResByType.
 */
package cn.calnotra.util;

import android.os.Environment;

import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.data.GlobalVarData;
import cn.garvavan.activity.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 文件路径及文件类型帮助类
 * 路径结构: <sd卡>/<应用名>/<子目录>，当前用户的文件在 <sd卡>/<应用名>/<simba号>/<子目录>
 * 文件类型: 0 未知 1 文件夹 2 图片 3 文本 4 音频 5 apk 6 压缩包 7 文档 8 视频 9 演示文稿
 */
public class FileHelper {

	/**
	 * Shared by every path getter; a change here moves all folders created afterwards.
	 */
	private static String basePath = "simba";

	/**
	 * 设置应用根目录名（sd卡下）
	 */
	public static void setBasePath(String path) {
		basePath = path;
	}

	private static File getRootPath() {
		return new File(Environment.getExternalStorageDirectory(), basePath);
	}

	/**
	 * 取目录，不存在则创建；另一线程同时创建的也算
	 */
	private static File makeDir(File dir) throws IOException {
		// mkdirs also returns false when the directory already exists, so the isDirectory check
		// alone decides failure; a plain file at that path throws.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("can not create " + dir.getPath());
		}
		return dir;
	}

	/**
	 * 根目录下的子目录
	 */
	public static String getBasePath(String child) throws IOException {
		return makeDir(new File(getRootPath(), child)).getPath();
	}

	public static String getImagePath() throws IOException {
		return getBasePath("image");
	}

	/**
	 * 企业组织结构文件目录
	 */
	public static File getEntPath() throws IOException {
		return makeDir(new File(getRootPath(), "ent"));
	}

	/**
	 * voip 日志目录
	 */
	public static File getVoipPath() throws IOException {
		return makeDir(new File(getRootPath(), "voip"));
	}

	public static File getReceiveFilePath() throws IOException {
		return makeDir(new File(getRootPath(), SimbaConfiguration.RECEIVEFILE_PATH));
	}

	/**
	 * 当前用户的子目录
	 */
	public static File getCurrentUserFilePath(String child) throws IOException {
		// The user id is read at call time, so the folder follows whoever is the current user when
		// the method runs.
		File userDir = new File(getRootPath(), String.valueOf(GlobalVarData.getInstance().getCurrentSimbaId()));
		return makeDir(new File(userDir, child));
	}

	public static File getCurrentUserReceiveFilePath() throws IOException {
		return getCurrentUserFilePath(SimbaConfiguration.RECEIVEFILE_PATH);
	}

	/**
	 * 按扩展名取文件类型
	 */
	public static int analyzeFileType(String fileName) {
		if (fileName == null) {
			return 0;
		}
		// The last dot wins. "a.tar.gz" gives "gz", so 6. "photo.JPG" gives "jpg", so 2. A name
		// ending in "." gives "" and "dir.v2/readme" gives "v2/readme", and both return 0.
		int pos = fileName.lastIndexOf(".");
		if (pos == -1) {
			return 0;
		}
		// Locale.ENGLISH keeps the lowercasing independent of the device language, so "JPG" always
		// becomes "jpg". No extension yields 1, so the folder type reaches the icon mapping only
		// from callers.
		String ext = fileName.substring(pos + 1).toLowerCase(Locale.ENGLISH);
		if (isOneOf(ext, "jpg", "jpeg", "png", "gif", "bmp", "webp")) {
			return 2;
		} else if (isOneOf(ext, "txt", "log", "xml")) {
			return 3;
		} else if (isOneOf(ext, "mp3", "amr", "wav", "wma", "aac", "ogg", "m4a", "mid")) {
			return 4;
		} else if (isOneOf(ext, "apk")) {
			return 5;
		} else if (isOneOf(ext, "zip", "rar", "7z", "tar", "gz")) {
			return 6;
		} else if (isOneOf(ext, "doc", "docx", "xls", "xlsx", "pdf", "wps")) {
			return 7;
		} else if (isOneOf(ext, "mp4", "3gp", "avi", "rmvb", "rm", "mkv", "mov", "flv", "wmv")) {
			return 8;
		} else if (isOneOf(ext, "ppt", "pptx")) {
			return 9;
		}
		return 0;
	}

	/**
	 * Exact, case-sensitive match against each listed extension; callers pass an already
	 * lowercased value.
	 */
	private static boolean isOneOf(String ext, String... exts) {
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 文件类型图标
	 * @param isBig 大图标
	 */
	public static int analyzeFileTypeImgResByType(int type, boolean isBig) {
		// The big set has one icon per type from 1 to 9, with a default icon for anything else.
		if (isBig) {
			switch (type) {
			case 1:
				return R.drawable.i_common_filetype_dir_big;
			case 2:
				return R.drawable.i_common_filetype_img_big;
			case 3:
				return R.drawable.i_common_filetype_txt_big;
			case 4:
				return R.drawable.i_common_filetype_music_big;
			case 5:
				return R.drawable.i_common_filetype_apk_big;
			case 6:
				return R.drawable.i_common_filetype_rar_big;
			case 7:
				return R.drawable.i_common_filetype_doc_big;
			case 8:
				return R.drawable.i_common_filetype_video_big;
			case 9:
				return R.drawable.i_common_filetype_ppt_big;
			default:
				return R.drawable.i_common_filetype_default_big;
			}
		}
		// In the small set, types 3, 7 and 9 share the text icon, and types 0, 1 and 2 (as well as
		// unknown codes) get the default icon.
		switch (type) {
		case 3:
		case 7:
		case 9:
			return R.drawable.i_common_filetype_txt;
		case 4:
			return R.drawable.i_common_filetype_music;
		case 5:
			return R.drawable.i_common_filetype_apk;
		case 6:
			return R.drawable.i_common_filetype_rar;
		case 8:
			return R.drawable.i_common_filetype_video;
		default:
			return R.drawable.i_common_filetype_default;
		}
	}

	public static int analyzeFileTypeImgResource(String fileName, boolean isBig) {
		return analyzeFileTypeImgResByType(analyzeFileType(fileName), isBig);
	}
}
