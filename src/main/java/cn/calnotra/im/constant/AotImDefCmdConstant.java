package cn.calnotra.im.constant;

/**
 * These codes come in two families. The "new d2d" codes run as 17 consecutive values, 0x9dd6 to
 * 0x9de6 (40406 to 40422), with send_offlinefile alone at 0x9cac = 40108. The "prot" codes run as
 * 15 consecutive values, 0x5612 to 0x5620 (22034 to 22048), then skip to 0x5629 (22057), 0x562f
 * (22063) and 0x5630 (22064). Tribe file (0x562f) is numerically one below enterprise file
 * (0x5630) even though it is declared after it. None of these overlap the chat commands 0x9e9f and
 * 0x9ea0. A new code must keep clear of every value here and of those two.
 */
public class AotImDefCmdConstant {

	/** new d2d message viewed */
	public static final int	e_client_userdef_code_new_d2d_msg_viewed								=	0x9dd6; 

	/** new d2d add buddy result */
	public static final int	e_client_userdef_code_new_d2d_add_buddy_ret								=	0x9dd7; 

	/** new d2d delete buddy */
	public static final int	e_client_userdef_code_new_d2d_delete_buddy								=	0x9dd8; 

	/** new d2d join tribe result */
	public static final int	e_client_userdef_code_new_d2d_join_tribe_ret							=	0x9dd9; 

	/** new d2d add member to temp tribe */
	public static final int	e_client_userdef_code_new_d2d_add_member_to_temp_tribe					=	0x9dda; 

	/** new d2d create tribe result */
	public static final int	e_client_userdef_code_new_d2d_create_tribe_ret							=	0x9ddb; 

	/** new d2d delete tribe member */
	public static final int	e_client_userdef_code_new_d2d_delete_tribe_member						=	0x9ddc; 

	/** new d2d quit tribe */
	public static final int	e_client_userdef_code_new_d2d_quit_tribe								=	0x9ddd; 

	/** new d2d delete tribe */
	public static final int	e_client_userdef_code_new_d2d_delete_tribe								=	0x9dde; 

	/** new d2d quit temp tribe */
	public static final int	e_client_userdef_code_new_d2d_quit_temp_tribe							=	0x9ddf; 

	/** new d2d change tribe member power */
	public static final int	e_client_userdef_code_new_d2d_change_tribe_member_pow					=	0x9de0; 

	/** new d2d create temp tribe result */
	public static final int	e_client_userdef_code_new_d2d_create_temp_tribe_ret						=	0x9de1; 

	/** new d2d create friendgroup */
	public static final int	e_client_userdef_code_new_d2d_create_friendgroup							=	0x9de2; 

	/** new d2d modify friendgroupname */
	public static final int	e_client_userdef_code_new_d2d_modify_friendgroupname					=	0x9de3; 

	/** new d2d delete friendgroup */
	public static final int	e_client_userdef_code_new_d2d_delete_friendgroup						=	0x9de4; 

	/** new d2d move friendgroup */
	public static final int	e_client_userdef_code_new_d2d_move_friendgroup							=	0x9de5; 

	/** new d2d offline file trans */
	public static final int	e_client_userdef_code_new_d2d_offline_file_trans						=	0x9de6; 

	/** A->A 发送离线文件 */
	public static final int	e_client_userdef_prot_code_send_offlinefile								=	0x9cac; 

	/** 加好友邀请 */
	public static final int	e_client_userdef_prot_code_add_buddy_invite								=	0x5612; 

	/** 加好友响应 */
	public static final int	e_client_userdef_prot_code_add_buddy_ret								=	0x5613; 

	/** 通知被加入群，是否同意加入. */
	public static final int	e_client_userdef_prot_code_can_you_join_to_tribe							=	0x5614; 

	/** 申请加入群组. */
	public static final int	e_client_userdef_prot_code_can_i_join_to_tribe							=	0x5615; 

	/** 加群结果. */
	public static final int	e_client_userdef_prot_code_join_to_tribe_ret							=	0x5616; 

	/** 新成员加入群通知. */
	public static final int	e_client_userdef_prot_code_tribe_add_new_member							=	0x5617; 

	/** 删除群成员通知 */
	public static final int	e_client_userdef_prot_code_notify_tribe_del_member						=	0x5618; 

	/** 主动退出 */
	public static final int	e_client_userdef_prot_code_notify_exit_tribe							=	0x5619; 

	/** 解散群 */
	public static final int	e_client_userdef_prot_code_notify_dissolve_tribe						=	0x561a; 

	/** 修改群公告 */
	public static final int	e_client_userdef_prot_code_notify_tribe_update_notice_msg				=	0x561b; 

	/** 群成员权限变更事件推送 */
	public static final int	e_client_userdef_prot_code_notify_tribe_change_member_power				=	0x561c; 

	/** 群权限转移事件推送. */
	public static final int	e_client_userdef_prot_code_notify_tribe_transfer_power					=	0x561d; 

	/** 视频会议邀请. */
	public static final int	e_client_userdef_prot_code_video_meeting_invite							=	0x561e; 

	/** 视频会议响应 */
	public static final int	e_client_userdef_prot_code_video_meeting_ret							=	0x561f; 

	/** chatroom notify member info. */
	public static final int	e_client_userdef_prot_code_chatroom_notify_member_info					=	0x5620; 

	/** 交换用户个人资料 */
	public static final int	e_client_userdef_prot_code_exchange_user_person_data					=	0x5629; 



	/** 机构推送文件. */
	public static final int	e_client_userdef_prot_code_ent_send_file								=	0x5630; 

	/** tribe推送文件 */
	public static final int	e_client_userdef_prot_code_tribe_send_file								=	0x562f; 

}
