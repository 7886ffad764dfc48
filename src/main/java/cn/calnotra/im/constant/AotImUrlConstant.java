package cn.calnotra.im.constant;

/**
 * url常量
 * */
public class AotImUrlConstant {

	/**web服务器默认配置文件提供路径*/
	public static final String WEB_SERVER_URL_PATH = "web_server_url";

	/**stun服务器地址*/
	public static final String STUN_PATH = "stun_addr";
	
	/**语音服务器地址*/
	public static final String VOIP_PATH = "voip_addr";
	
	/**视频服务器路径*/
	public static final String MEDIAX_URL = "mediax_url";
	/**云视频会议入口*/
	public static final String SIMBA_CONFERENCE_URL = "simba_conference_url_v2";
	/**通用上传文件路径*/
	public static final String UPLOAD_FILE_PATH = "upload_for_mobile";
	
	/**上传头像路径*/
	public static final String UPLOAD_FACEFILE_PATH = "upload_face_for_mobile";
	
	/** 新的android版本号 */
	public static final String ANDROID_NEW_VERSION = "android_new_version";

	/** 新的android版本号 */
	public static final String ANDROIDNEWVERSION = "android_new_version";
	
	/**最小可以支持的安卓版本号*/
	public static final String ANDROID_MIN_VERSION = "android_min_version";
	
	/**通用文件上传固定路径*/
	public static final String COMMON_UPLOAD_FILE_URL = "upload_for_fixed";
	
	/**反馈服务器地址*/
	public static final String FEEDBACK_SERVER_URL = "ios_faq_url";
	
	/** 通知服务器地址 */
	public static final String NOTICE_URL = "notify_server_url";
	
	/**群空间服务器地址*/
	public static final String SPACE_SERVER_URL = "space_server_url";
	
	/** EOS配置文件入口 */
	public static final String EOS_SERVICE_PATH = "eos_service_url";
	
	/** 嵌入式url */
	public static final String EMBEDED_SERVICE_PATH = "embeded_service_url";
}
