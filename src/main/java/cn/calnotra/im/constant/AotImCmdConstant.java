package cn.calnotra.im.constant;

/**
 * IM-to-UI command codes are grouped by hundreds: 270xx login, 271xx force-out, registration and
 * disconnect, 272xx user-defined and online/status lists, 273xx single chat, 274xx tribe, 275xx
 * enterprise, 276xx feature results, 277xx d2d. Inside a group the values are not in declaration
 * order. Keep a new code inside its group's hundred and clear of every existing value.
 */
public class AotImCmdConstant {

	//////////////////////////////////////////////////////////////im to ui 消息处理///////////////////////////////////////////////////////////////

	/** 登录过程中连接被断开 */
	public static final int AOT_MSG_IM2UI_LGS_CONNECTION_ERR = 27027;

	/** get srv config */
	public static final int AOT_MSG_IM2UI_LGS_GET_CONFIG = 27028;

	/** get simba code */
	public static final int AOT_MSG_IM2UI_LGS_GET_NBR = 27029;

	/** lgs auth rst */
	public static final int AOT_MSG_IM2UI_LGS_AUTH = 27030;

	/** get user data */
	public static final int AOT_MSG_IM2UI_LGS_GET_USERDATA = 27031;

	/** get trible member list */
	public static final int AOT_MSG_IM2UI_LGS_GET_TRIBE_MEMBER_LIST = 27032;

	/** get buddy list */
	public static final int AOT_MSG_IM2UI_LGS_GET_BUDDY_LIST = 27033;

	//chat msg

	/** get user defined msg */
	public static final int AOT_MSG_IM2UI_EBM_USERDEF_MSG = 27231;

	/** get user defined msg */
	public static final int AOT_MSG_IM2UI_TBM_USERDEF_MSG = 27230;

	/** get user defined msg */
	public static final int AOT_MSG_IM2UI_T2T_USERDEF_MSG = 27229;

	/** buddy online list */
	public static final int AOT_MSG_IM2UI_BUDDY_ONLINE_LIST = 27232;

	/** enterprise online list */
	public static final int AOT_MSG_IM2UI_ENT_ONLINE_LIST = 27233;

	/** buddy status change list */
	public static final int AOT_MSG_IM2UI_BUDDY_STATUS_CHANGE_LIST = 27234;

	/** enterprise status change list */
	public static final int AOT_MSG_IM2UI_ENT_STATUS_CHANGE_LIST = 27235;

	/** del buddy */
	public static final int AOT_MSG_IM2UI_DEL_BUDDY = 27236;

	/** enterprise broadcast msg */
	public static final int AOT_MSG_IM2UI_SYS_ENT_BROADCAST_MSG = 27237;

	/** tribe broadcast msg */
	public static final int AOT_MSG_IM2UI_SYS_TRIBE_BROADCAST_MSG = 27238;

	/** multicast msg */
	public static final int AOT_MSG_IM2UI_SYS_MULTICAST_MSG = 27239;

	/** broadcast msg */
	public static final int AOT_MSG_IM2UI_SYS_BROADCAST_MSG = 27240;

	/** user list online */
	public static final int AOT_MSG_IM2UI_USERLIST_ONLINE_LIST = 27242;

	/** my device online list */
	public static final int AOT_MSG_IM2UI_MY_DEVICE_ONLINE_LIST = 27241;

	/** my device status change list */
	public static final int AOT_MSG_IM2UI_MY_DEVICE_STATUS_CHANGE_LIST = 27243;

	/** my device to device message */
	public static final int AOT_MSG_IM2UI_MY_DEVICE_TODEVICE_MSG = 27244;

	/** simba force out */
	public static final int AOT_MSG_IM2UI_FORCE_OUT = 27128;

	/** reg error */
	public static final int AOT_MSG_IM2UI_IM_REG_ERR = 27129;

	/** reg success */
	public static final int AOT_MSG_IM2UI_IM_REG_OK = 27130;

	/** if tcp disconnect */
	public static final int AOT_MSG_IM2UI_IM_DISCNNT = 27131;

	/** set fs msg */
	public static final int AOT_MSG_IM2UI_FS_REG2DB_RET = 27137;

	//single chat send resp
	/** a2a msg */
	public static final int AOT_MSG_IM2UI_A2A_MSG = 27330;

	/** send single chat msg result */
	public static final int AOT_MSG_IM2UI_SEND_SINGLE_CHAT_MSG_RET = 27331;

	/** tribe msg */
	public static final int AOT_MSG_IM2UI_GROUP_MSG = 27431;

	/** send tribe chat msg result */
	public static final int AOT_MSG_IM2UI_SEND_TRIBE_CHAT_MSG_RET = 27433;
	//enterprise chat
	/** send enterprise chat msg result */
	public static final int AOT_MSG_IM2UI_SEND_ENT_CHAT_MSG_RET = 27533;

	/** departgroup msg */
	public static final int AOT_MSG_IM2UI_DEPARTGROUP_MSG = 27532;

	//feature
	/** get buddy info */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_BUDDY_INFO = 27634;

	/** add member to temp tribe result */
	public static final int AOT_MSG_IM2UI_FEATURE_ADD_MEMBER_TO_TEMP_TRIBE = 27648;

	/** change temp tribe name result */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_TEMP_TRIBE_NAME = 27647;

	/** create temp tribe result */
	public static final int AOT_MSG_IM2UI_FEATURE_CREATE_TEMP_TRIBE = 27646;

	/** delete buddy from db result */
	public static final int AOT_MSG_IM2UI_FEATURE_DEL_BUDDY_TO_DB = 27645;

	/** add buddy to db result */
	public static final int AOT_MSG_IM2UI_FEATURE_ADD_BUDDY_TO_DB = 27644;

	/** chage tata info */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_TATA_INFO = 27633;

	/** delete buddy group result */
	public static final int AOT_MSG_IM2UI_FEATURE_DELETE_BUDDY_GROUP = 27642;

	/** move buddy to group result */
	public static final int AOT_MSG_IM2UI_FEATURE_MOVE_BUDDY_TO_GROUP = 27643;

	/** change buddy group result */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_BUDDY_GROUP = 27641;

	/** add buddy group result */
	public static final int AOT_MSG_IM2UI_FEATURE_ADD_BUDDY_GROUP = 27640;

	/** get trible info resut */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_TRIBE_INFO = 27639;

	/** get srv notify msg */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_SRV_NOTIFY_MSG = 27638;

	/** change buddy memo */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_BUDDY_MEMO = 27636;

	/** add member to tribe result */
	public static final int AOT_MSG_IM2UI_FEATURE_ADD_MEMBER_TO_TRIBE = 27651;

	/** delete tribe result */
	public static final int AOT_MSG_IM2UI_FEATURE_DELETE_TRIBE = 27652;

	/** delete tribe member result */
	public static final int AOT_MSG_IM2UI_FEATURE_DEL_TRIBE_MEMBER = 27654;

	/** change group result */
	public static final int AOT_MSG_IM2UI_FEATURE_CHANGE_GROUP = 27657;

	/** get trible member list */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_TRIBE_MEMBER_LIST = 27655;

	/** get buddy list */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_BUDDY_LIST = 27656;

	/** get account balance */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_ACCOUNT_BALANCE = 27635;

	/** get user info result */
	public static final int AOT_MSG_IM2UI_FEATURE_GET_USER_INFO = 27637;

	/** set tribe member power result */
	public static final int AOT_MSG_IM2UI_FEATURE_SET_TRIBE_MEMBER_POWER = 27653;

	/** create tribe result */
	public static final int AOT_MSG_IM2UI_FEATURE_CREATE_TRIBE = 27650;

	/** exit temp tribe result */
	public static final int AOT_MSG_IM2UI_FEATURE_EXIT_TEMP_TRIBE = 27649;



	//////////////////////////////////////////////////////////////d2d 消息处理///////////////////////////////////////////////////////////////
	//single send resp
	/** d2d chat recv msg */
	public static final int AOT_MSG_IM2UI_D2D_CHAT_RECV_MSG	=	27734;

	/** d2d chat send msg result */
	public static final int AOT_MSG_IM2UI_D2D_CHAT_SEND_MSG_RET=	27735;

	/**
	 * location message command
	 */
	public static final int CHAT_LOCAL_MSG_CMD = 0x9ea0;

	/**
	 * Field key for latitude in a location message. The key text is what is matched, so changing
	 * the string breaks messages built with the old text.
	 */
	public static final String LOCAL_LATITUDE_PARAM = "latitude";

	/**
	 * Field key for longitude in a location message.
	 */
	public static final String LOCAL_LONGITUDE_PARAM = "longitude";

	/**
	 * The place name is carried under the key "description", not under a key naming an address.
	 */
	public static final String LOCAL_ADDRESS_NAME_PARAM = "description";

	/**
	 * get command name
	 */
	public static String getAotImCmdName(int cmd) {
		// Starts empty, so any command not listed below returns "" and never null.
		String msg = "";
		// Only four commands have a case; every other value falls through with the empty text.
		switch (cmd) {
			case AOT_MSG_IM2UI_LGS_CONNECTION_ERR:
				msg = "登录过程中,连接被断开";
				break;
			case AOT_MSG_IM2UI_LGS_GET_CONFIG:
				msg = "获取服务端配置";
				break;
			case AOT_MSG_IM2UI_LGS_GET_NBR:
				msg = "获取simba号码";
				break;
			// The auth result also maps to "", so an empty return cannot tell it apart from an
			// unlisted code.
			case AOT_MSG_IM2UI_LGS_AUTH:
				msg = "";
				break;
		}

		return msg;
	}
	/**
	 * normal text message command
	 */
	public static final int CHAT_NORMAL_MSG_CMD = 0;
	/**
	 * Normal text is 0 and offline file is 1. The sound and location commands use 0x9e9f = 40607
	 * and 0x9ea0 = 40608, which are adjacent values.
	 */
	public static final int CHAT_OFFILEFILE_MSG_CMD = 1;
	/**
	 * 0x9e9f = 40607 sits just below CHAT_LOCAL_MSG_CMD (40608), so a new chat command placed here
	 * must skip both.
	 */
	public static final int CHAT_SOUNDFILE_MSG_CMD = 0x9e9f;

	/**
	 * Field key for the sound file in a sound message.
	 */
	public static final String SOUNDFILEPARAM = "SoundFile";



	/**
	 * Offline-file payload keys follow. Each string is the field name as written into the message.
	 */
	public static final String OFFLINE_FILE_ISSEND = "is_send";

	/**
	 * Key for the result field of an offline-file transfer.
	 */
	public static final String OFFLINE_FILE_RET = "ret";

	/**
	 * Key for the download address of an offline file.
	 */
	public static final String OFFLINE_FILE_DOWNLOADURL = "down_url";

	public static final String OFFLINE_FILE_NAME = "file_name";

}
