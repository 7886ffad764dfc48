/*
 * Starts the app's screens by building explicit Intents with the extras each target Activity
 * expects, so callers never assemble extra keys themselves. Most helpers return without doing
 * anything when the context is null; the others start the Intent directly. A few methods read
 * shared app state before choosing a target: the current user id in GlobalVarData, the user cache
 * in UserCacheManager, rows from DaoFactory DAOs, and the version-guide preference. Some methods
 * come in pairs across two screens: toScrawlActivity and toFileCatalogActivity launch for a
 * result, and scrawlActivitySetResult and fileCatalogActivitySetResult are called inside the
 * launched screen to hand data back and finish it. The two toUserInfoActivity overloads form a
 * chain: the GroupRelationBean version may seed the user cache and retry the int version.
 */
package cn.calnotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.calnotra.activity.AlertDataValueActivity;
import cn.calnotra.activity.CallFalseActivity;
import cn.calnotra.activity.ChatUserInfoActivity;
import cn.calnotra.activity.DepartInfoActivity;
import cn.calnotra.activity.DownloadFileActivity;
import cn.calnotra.activity.ForgetPwdActivity;
import cn.calnotra.activity.GuideActivity;
import cn.calnotra.activity.ImageActivity;
import cn.calnotra.activity.LoginActivity;
import cn.calnotra.activity.LoginSetActivity;
import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.MyUserInfoActivity;
import cn.calnotra.activity.NewContactDeatailActivity;
import cn.calnotra.activity.PhoneContactActivity;
import cn.calnotra.activity.ReceiveMsgActivity;
import cn.calnotra.activity.RegistActivity;
import cn.calnotra.activity.RoamingMessageActivity;
import cn.calnotra.activity.SysMsgActivity;
import cn.calnotra.activity.WebActivity;
import cn.calnotra.activity.WhiteBoardActivity;
import cn.calnotra.activity.friendgroup.SearchFriendActivity;
import cn.calnotra.activity.group.AlertGroupDataValueActivity;
import cn.calnotra.activity.group.CreateGroupActivity;
import cn.calnotra.activity.group.DiscussionActivity;
import cn.calnotra.activity.group.DiscussionMemberListActivity;
import cn.calnotra.activity.group.GroupInfoActivity;
import cn.calnotra.activity.group.GroupMemberListActivity;
import cn.calnotra.activity.notice.NoticeDetailActivity;
import cn.calnotra.activity.notice.NoticeReplyActivity;
import cn.calnotra.activity.notice.NoticesListActivity;
import cn.calnotra.activity.offlinefile.FriendOfflineFilesActitivty;
import cn.calnotra.activity.offlinefile.MineOfflineFileActivity;
import cn.calnotra.activity.operateorg.AddDepartmentActivity;
import cn.calnotra.activity.operateorg.AddMemberActivity;
import cn.calnotra.activity.operateorg.AddMemberByContactActivity;
import cn.calnotra.activity.operateorg.AddMemberByManulAct;
import cn.calnotra.activity.operateorg.ChooseDepartmentAct;
import cn.calnotra.activity.operateorg.CreateOrganizationAct;
import cn.calnotra.activity.operateorg.ModifyDepNameActivity;
import cn.calnotra.activity.sharespace.AllShareSpaceActivity;
import cn.calnotra.activity.sharespace.ShareSpaceActivity;
import cn.calnotra.activity.teleconference.ConferenceMainActivity;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.file.loader.disc.DiscUtil;

import cn.calnotra.image.SimbaImageDownloader;

import java.io.File;
import java.io.Serializable;

/**
 * 跳转页面工具类
 *
 */
public class ActivityUtil
{

    // 电话本
    public static void toPhoneContactActivity(Context context)
    {
        // A null context means nothing is started and no error is raised; most helpers below
        // follow this same guard.
        if (context != null)
        {
            Intent intent = new Intent();
            intent.setClass(context, PhoneContactActivity.class);
            context.startActivity(intent);
        }
    }

    // 群信息
    public static void toGroupInfoActivity(Context context, int gid)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            // Group and discussion screens read the id under "groupId", while the member-list
            // screens below use "gid", so the key depends on the target.
            intent.putExtra("groupId", gid);
            intent.setClass(context, GroupInfoActivity.class);
            context.startActivity(intent);
        }
    }

    // 注册页面
    public static void toRegistActivity(Context context)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            intent.setClass(context, RegistActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Launches registration with request code 1, so the login screen receives the outcome in its
     * own onActivityResult under that code.
     */
    public static void toRegistActivityForResult(LoginActivity logingActivity)
    {
        if (logingActivity != null)
        {
            Intent intent = new Intent();
            intent.setClass(logingActivity, RegistActivity.class);
            logingActivity.startActivityForResult(intent, 1);
        }
    }

    // 登录设置
    public static void toLoginSetActivity(Context context)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            intent.setClass(context, LoginSetActivity.class);
            context.startActivity(intent);
        }
    }

    // 忘记密码
    public static void toForgetPwdActivity(Context context)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            intent.setClass(context, ForgetPwdActivity.class);
            context.startActivity(intent);
        }
    }

    // 讨论组
    public static void toDiscussionActivity(Context context, int gid)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            intent.putExtra("groupId", gid);
            intent.setClass(context, DiscussionActivity.class);
            context.startActivity(intent);

        }
    }

    /**
     * Both extra keys come from constants on the target Activity, so sender and receiver share one
     * definition of the names.
     */
    public static void toAlertGroupDataActivity(Context context, int gId, int type)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            intent.putExtra(AlertGroupDataValueActivity.GROUPID, gId);
            intent.putExtra(AlertGroupDataValueActivity.GROUPTYPE, type);
            intent.setClass(context, AlertGroupDataValueActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 去群成员列表
     * 
     * @param context
     * @param gId
     * @param memberType
     */
    public static void toGroupMemberListActivity(Context context, int gId, int memberType, String name)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            // The member list reads the group id as "gid" and shows the passed name as its
            // "title".
            intent.putExtra("gid", gId);
            switch (memberType)
            {
            default:
                intent.putExtra("title", name);
                intent.setClass(context, GroupMemberListActivity.class);
                context.startActivity(intent);
                break;
            }
        }
    }

    /**
     * 去讨论组成员列表
     * 
     * @param context
     * @param gId
     * @param name
     */
    public static void toDiscussionMemberListActivity(Context context, int gId, String name)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            intent.putExtra("gid", gId);
            intent.putExtra("title", name);
            intent.setClass(context, DiscussionMemberListActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 去用户资料界面
     * 
     * @param context
     * @param userid
     * @return
     */
    public static boolean toUserInfoActivity(Context context, int userid)
    {
        // Stays false unless a screen was actually started, so callers such as the
        // GroupRelationBean overload can tell a miss from a success.
        boolean opened = false;
        if (context != null)
        {
            // The own-user test comes before the id range test, so the current user's id always
            // opens MyUserInfoActivity even when it is 1 or less.
            if (userid == GlobalVarData.getInstance().getCurrentUserId())
            {
                Intent intent = new Intent(context, MyUserInfoActivity.class);
                context.startActivity(intent);
                opened = true;
            }
            else if (userid > 1)
            {
                // Any other id of 1 or less is skipped, and a user absent from the cache also
                // yields false, so only known users get a profile screen.
                UserInfoBean uib = UserCacheManager.getInstance().getUserInfoByUserId(userid);
                if (uib != null)
                {
                    // The cached entry must carry the same id that was asked for; a mismatched
                    // entry is treated like a miss.
                    if (uib.userid == userid)
                    {
                        // toChatUserInfoActivity checks for the current user again, but that case
                        // was already taken above, so here it always opens ChatUserInfoActivity.
                        toChatUserInfoActivity(context, userid);
                        opened = true;
                    }
                }
            }
        }
        return opened;
    }

    /**
     * 去用户资料界面
     * 
     * @param context
     * @param gr
     */
    public static void toUserInfoActivity(Context context, GroupRelationBean gr)
    {
        if (context != null && gr != null)
        {
            // A zero user id or zero nbr is treated as incomplete data and nothing opens.
            if (gr.userId == 0 || gr.nbr == 0)
            {
                return;
            }

            // First try uses only the cache; when it fails, a minimal UserInfoBean is built from
            // the relation so the second try has something to find.
            if (!toUserInfoActivity(context, gr.userId))
            {
                UserInfoBean uib = new UserInfoBean();
                uib.userid = gr.userId;
                uib.simbaId = gr.nbr;
                uib.setNickName(gr.username);

                // The retry's result is ignored; it opens a screen only if the cache now returns
                // an entry with this id and the id is above 1 or is the current user.
                UserCacheManager.getInstance().put(uib);
                toUserInfoActivity(context, gr.userId);
            }
        }
    }

    /**
     * 去聊天窗口用户资料界面
     * 
     * @param context
     * @param userid
     */
    public static void toChatUserInfoActivity(Context context, int userid)
    {
        if (context != null)
        {
            if (userid == GlobalVarData.getInstance().getCurrentUserId())
            {
                Intent intent = new Intent(context, MyUserInfoActivity.class);
                context.startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(context, ChatUserInfoActivity.class);
                intent.putExtra("userid", userid);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shows a user's avatar full screen with a fade transition; context must be an Activity
     * because of the casts for overridePendingTransition.
     */
    public static void toUserFaceActivity(Context context, int userid)
    {
        Intent intent = new Intent(context, ImageActivity.class);
        // Avatar sources are tried in order: a built-in resource id, then a picture URL, then a
        // text avatar made from the cached nickname.
        UserImageBean userImageBean = DaoFactory.getInstance().getUserImageDao().search(userid);
        if (userImageBean != null)
        {
            if (userImageBean.getDefaultImgResId() != 0)
            {
                // Type 1 tells ImageActivity to show a bundled resource given by "faceid" rather
                // than load a URL.
                intent.putExtra("type", 1);
                intent.putExtra("faceid", userImageBean.getDefaultImgResId());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Returning here keeps the later branches from starting a second ImageActivity.
                return;
            }
            else if (!TextUtil.isEmpty(userImageBean.picUrl))
            {
                intent.putExtra("imgUrl", userImageBean.picUrl);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            }
        }
        // 没有头像时按昵称生成文字头像
        UserInfoBean bean = UserCacheManager.getInstance().getUserInfoByUserId(userid);
        if (bean != null)
        {
            // The nickname is put after the TEXTDRAWABLE scheme, so a nickname "Lee" gives
            // TEXTDRAWABLE + "://Lee" as the image URL; with no cached user, no screen opens.
            intent.putExtra("imgUrl", SimbaImageDownloader.TEXTDRAWABLE + "://" + bean.getNickName());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * 去数据修改界面
     * 
     * @param context
     * @param userId
     * @param value
     * @param title
     * @param type
     */
    public static void toAlertDataActivity(Context context, int userId, String value, String title, int type)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            // The editing screen gets the field kind as "type", the current value as "alertValue",
            // and the owning user and title.
            intent.putExtra("type", type);
            intent.putExtra("userId", userId);
            intent.putExtra("title", title);
            intent.putExtra("alertValue", value);
            intent.setClass(context, AlertDataValueActivity.class);
            context.startActivity(intent);
        }
    }

    public static void toSysMsgActivity(Context context)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, SysMsgActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Opens any Activity class with no extras, for screens that need no parameters.
     */
    public static void toActivity(Context context, Class c)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, c);
            context.startActivity(intent);
        }
    }

    public static void toCallFalseActivity(Context context, Bundle bundle)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, CallFalseActivity.class);
            // The whole Bundle is nested as a single extra under "bundle", so the receiver must
            // read it out as a Bundle rather than as loose extras.
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        }
    }

    public static void toNewContactDeatailActivity(Context context, String from, String name, String number,
            String contact_id)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, NewContactDeatailActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("cid", contact_id);
            intent.putExtra("name", name);
            intent.putExtra("number", number);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task: activities above
            // it are removed and it receives the new extras through onNewIntent instead of being
            // recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /** 去创建组织 */
    public static void toCreateOrgActivity(Context context)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, CreateOrganizationAct.class);
            context.startActivity(intent);
        }
    }

    /**
     * 去创建部门
     * 
     * @param context
     */
    public static void toAddDepartmentAct(Context context, int depid)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, AddDepartmentActivity.class);
            // The department id travels under the key "name_bundle", not under a department-named
            // key.
            intent.putExtra("name_bundle", depid);
            context.startActivity(intent);
        }
    }

    /**
     * 去添加成员界面
     * 
     * @param context
     */
    public static void toAddMemberActivity(Context context, int depid)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, AddMemberActivity.class);
            intent.putExtra("name_depid", depid);
            context.startActivity(intent);
        }
    }

    // 去创建群组，管理员限制时提示
    public static void toCreateGroupActivity(Context context, boolean isgroup)
    {
        if (context != null)
        {
            // Counts stored department view rows of type TataCreateGroup; that count decides
            // whether the user may create groups.
            int createGroupRightCount = DaoFactory.getInstance().getUaceViewDepartmentDao().searchByType(UaceViewDepartment.TataCreateGroup);

            if (createGroupRightCount == 0)
            {
                // A count of exactly zero only shows a toast and starts nothing; any other count
                // opens the create screen.
                ToastUtils.display(context, "对不起，由于管理员限制你不能创建群组.");
            }
            else
            {
                Intent intent = new Intent(context, CreateGroupActivity.class);
                intent.putExtra("isgroup", isgroup);
                context.startActivity(intent);
            } // end last else
        } // end first if
    } // end toCreateGroupActivity

    /**
     * 去添加群组成员
     * 
     * @param context
     */
    public static void toCreateGroupActForAdd(Context context, boolean isgroup, int groupId)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, CreateGroupActivity.class);
            intent.putExtra("isgroup", isgroup);
            // Same screen as group creation, switched into add-member mode by "isaddmember" with
            // the target group or discussion id.
            intent.putExtra("groupOrDis_id", groupId);
            intent.putExtra("isaddmember", true);
            context.startActivity(intent);
        }
    }

    /***
     * 从选中ID创建会话组
     * 
     * @param activity
     * @param selectedSimbaid
     *            被选中的simbaid
     * @param isGroup
     *            是否是固定群组
     */
    public static void toCreateDisGroup(Activity activity, int selectedSimbaid, boolean isGroup)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, CreateGroupActivity.class);
            intent.putExtra("isgroup", isGroup);
            // Passes one preselected user id to the create screen.
            intent.putExtra("selectedSimbaid", selectedSimbaid);
            activity.startActivity(intent);
        }
    }

    /***
     * 从对话框创建会话
     * 
     * @param activity
     */
    public static void toCreateDisGroupFromDialog(Activity activity)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, CreateGroupActivity.class);
            intent.putExtra("isgroup", false);
            // A selected id of 0 and the "dialogfragment" source let the create screen know it was
            // opened from a dialog with nothing preselected.
            intent.putExtra("selectedSimbaid", 0);
            intent.putExtra("from", "dialogfragment");
            activity.startActivity(intent);
        }
    }

    /**
     * 修改部门名称
     * 
     * @param activity
     * @param depid 部门ID
     * @param depname 部门名称
     */
    public static void toModifyDepNameActivity(Context activity, int depid, String depname)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, ModifyDepNameActivity.class);
            intent.putExtra("depid", depid);
            intent.putExtra("depname", depname);
            activity.startActivity(intent);
        }
    }

    /***
     * 跳转到选择部门列表
     * 
     * @param activity
     * @param requestCode 请求码
     */
    public static void toChooseDepartmentActivityForResult(Activity activity, int requestCode)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, ChooseDepartmentAct.class);
            // The caller chooses the request code and receives the chosen department in its own
            // onActivityResult.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 到手动添加成员
     * 
     * @param activity
     * @param depid 部门ID
     */
    public static void toAddmemberByManualActivity(Activity activity, int depid)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, AddMemberByManulAct.class);
            intent.putExtra("name_depid", depid);
            activity.startActivity(intent);
        }
    }

    /**
     * 到手动添加成员
     * 
     * @param activity
     * @param depid 部门ID
     */
    public static void toAddmemberByManualActivity(Activity activity, int depid, int userid)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, AddMemberByManulAct.class);
            intent.putExtra("name_depid", depid);
            // Same target as the two-argument overload, plus a user id under "name_simbaid".
            intent.putExtra("name_simbaid", userid);
            activity.startActivity(intent);
        }
    }

    /**
     * 从通讯录添加成员
     * 
     * @param activity
     * @param depid 部门ID
     */
    public static void toAddmemberByContactActivity(Activity activity, int depid)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, AddMemberByContactActivity.class);
            intent.putExtra("name_depid", depid);
            activity.startActivity(intent);
        }
    }

    // 去搜索好友
    public static void toAddFriendActivity(Context contxt, String str)
    {
        if (contxt != null)
        {
            Intent intent = new Intent(contxt, SearchFriendActivity.class);
            // The search text goes to SearchFriendActivity under "key".
            intent.putExtra("key", str);
            contxt.startActivity(intent);
        }
    }

    /***
     * 到公告详细界面
     * 
     * @param activity
     * @param position
     */
    public static void toNoticeDetailActivity(Activity activity, int position)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, NoticeDetailActivity.class);
            intent.putExtra("position", position);
            activity.startActivity(intent);
        }
    }

    /***
     * 到公告回复界面
     * 
     * @param activity
     * @param noticeid
     */
    public static void toNoticeReplyActivity(Context activity, int noticeid)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, NoticeReplyActivity.class);
            intent.putExtra("noticeid", noticeid);
            activity.startActivity(intent);
        }
    }

    /**
     * Smallest of three download overloads; the others add the contact id and type and, in one
     * case, a Serializable under "paramobject".
     */
    public static void toDownLoadFileActivity(Context activity, String url, String fileName, long filesize, int filetype)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, DownloadFileActivity.class);
            intent.putExtra("filename", fileName);
            intent.putExtra("filesize", filesize);
            intent.putExtra("url", url);
            intent.putExtra("filetype", filetype);
            activity.startActivity(intent);
        }
    }

    /**
     * Adds contact id, contact type and an arbitrary Serializable object to the basic file extras.
     */
    public static void toDownLoadFileActivity(Context activity, String url, String fileName, long filesize,
            int filetype, int contactid, int contactType, Serializable serializable)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, DownloadFileActivity.class);
            intent.putExtra("filename", fileName);
            intent.putExtra("filesize", filesize);
            intent.putExtra("url", url);
            intent.putExtra("filetype", filetype);
            intent.putExtra("contactid", contactid);
            intent.putExtra("contactType", contactType);
            intent.putExtra("paramobject", serializable);
            activity.startActivity(intent);
        }
    }

    /**
     * Same extras as the Serializable overload minus "paramobject".
     */
    public static void toDownLoadFileActivity(Context activity, String url, String fileName, long filesize,
            int filetype, int contactid, int contactType)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, DownloadFileActivity.class);
            intent.putExtra("filename", fileName);
            intent.putExtra("filesize", filesize);
            intent.putExtra("url", url);
            intent.putExtra("filetype", filetype);
            intent.putExtra("contactid", contactid);
            intent.putExtra("contactType", contactType);
            activity.startActivity(intent);
        }
    }

    /***
     * 用浏览器打开链接
     * 
     * @param activity
     * @param url
     */
    public static void openUrl(Context activity, String url)
    {
        if (activity != null)
        {
            Uri uri = Uri.parse(url);
            // An implicit ACTION_VIEW intent lets the system pick the handler for the URI; Android
            // throws ActivityNotFoundException from startActivity when no app can handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /***
     * 跳转到应用内置浏览器
     * 
     * @param activity
     * @param url
     */
    public static void toWebViewActivity(Context activity, String url)
    {
        // A null URL is ignored here so WebActivity is never opened without an address.
        if (activity != null && url != null)
        {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    /***
     * 跳转到应用内置浏览器
     * 
     * @param activity
     * @param url
     */
    public static void toWebViewActivity(Context activity, String url, String title)
    {
        if (activity != null && url != null)
        {
            // Same as the one-argument overload, with an extra title for the page.
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动画笔戏
     * 
     * @param activity
     * @param RequestCode
     */
    public static void toScrawlActivity(Activity activity, int RequestCode)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, WhiteBoardActivity.class);
            // Pairs with scrawlActivitySetResult: the drawing screen returns its file path to the
            // caller's onActivityResult under RequestCode.
            activity.startActivityForResult(intent, RequestCode);
        }
    }

    /**
     * 画笔戏窗口结果返回
     * 
     * @param activity 传送进来的当前activity
     * @param fileurl 涂鸦路径
     */
    public static void scrawlActivitySetResult(Activity activity, String fileurl)
    {
        Intent intent = new Intent();
        // The drawing's path goes back under "canvas_filepath"; setResult must run before finish
        // so the result reaches the caller.
        intent.putExtra("canvas_filepath", fileurl);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /***
     * 启动网络文件
     * 
     * @param activity
     * @param RequestCode
     */
    public static void toFileCatalogActivity(Activity activity, int RequestCode)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, MineOfflineFileActivity.class);
            // Opens the offline file list in mode 3 for a result that fileCatalogActivitySetResult
            // sends back.
            intent.putExtra("name_mode", 3);
            activity.startActivityForResult(intent, RequestCode);
        }
    }

    /**
     * 文件选择结果返回
     * 
     * @param activity 传送进来的当前activity
     * @param filePaths 文件路径
     */
    public static void fileCatalogActivitySetResult(Activity activity, String[] filePaths)
    {
        Intent intent = new Intent();
        // With null paths the result is still RESULT_OK but carries no "filepaths" extra, so the
        // caller must handle its absence.
        if (filePaths != null)
            intent.putExtra("filepaths", filePaths);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Names are attached only together with paths, so a null paths array drops the names as well.
     */
    public static void fileCatalogActivitySetResult(Activity activity, String[] filePaths, String[] fileNames)
    {
        Intent intent = new Intent();
        if (filePaths != null)
        {
            intent.putExtra("filepaths", filePaths);
            intent.putExtra("filenames", fileNames);
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public static void toCompanyOfflineFileActivity(Context context)
    {
        // Opens the same offline file screen as toFileCatalogActivity, but without a mode extra
        // and not for a result.
        Intent intent = new Intent(context, MineOfflineFileActivity.class);
        context.startActivity(intent);
    }

    public static void toFriendOfflineFilesActitivty(Context context, String SIMBA)
    {
        // The friend id is passed as a String under "SIMBA".
        Intent intent = new Intent(context, FriendOfflineFilesActitivty.class);
        intent.putExtra("SIMBA", SIMBA);
        context.startActivity(intent);
    }

    /**
     * Opens a share space at a given folder: clan id, folder id as a long, and the folder name
     * under the target's NAME_FNAME key.
     */
    public static void toShareSpaceActitivty(Context context, int clan_id, long f_id, String fname)
    {
        Intent intent = new Intent(context, ShareSpaceActivity.class);
        intent.putExtra("clan_id", clan_id);
        intent.putExtra("f_id", f_id);
        intent.putExtra(ShareSpaceActivity.NAME_FNAME, fname);
        context.startActivity(intent);
    }

    /**
     * 进入所有文件夹界面
     * 
     * @param context
     * @param f_id
     * @param folderName
     */
    public static void toAllShareSpaceActivity(Context context, long f_id, String folderName)
    {
        Intent intent = new Intent(context, AllShareSpaceActivity.class);
        // Folder id and its display name go under "f_id" and "folderName".
        intent.putExtra("f_id", f_id);
        intent.putExtra("folderName", folderName);
        context.startActivity(intent);
    }
    public static void toShareSpaceActitivty(Context context, int clan_id)
    {
        // Overload that sends only the clan id, with no folder id or name.
        Intent intent = new Intent(context, ShareSpaceActivity.class);
        intent.putExtra("clan_id", clan_id);
        context.startActivity(intent);
    }

    /***
     * 进入公告界面
     * 
     * @param activity
     */
    public static void toNoticeListActivity(Context activity, boolean isrefresh)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, NoticesListActivity.class);
            // The "refresh" extra is added only when true, so a false value leaves it absent from
            // the Intent.
            if (isrefresh)
                intent.putExtra("refresh", isrefresh);
            activity.startActivity(intent);
        }
    }

    /**
     * Roaming messages for a single user use "simbaid" with type 0; the group variant below uses
     * "gid" with type 1.
     */
    public static void toUserRoamingMessageActivity(Context activity, int simba)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, RoamingMessageActivity.class);
            intent.putExtra("simbaid", simba);
            intent.putExtra("type", 0);
            activity.startActivity(intent);
        }
    }

    /**
     * Type 1 marks a group history, with the group id under "gid".
     */
    public static void toGroupRoamingMessageActivity(Context activity, int gid)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, RoamingMessageActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("type", 1);
            activity.startActivity(intent);
        }
    }

    /** 部门信息 */
    public static void toDepartInfoActivity(Context context, int gid, String groupName)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, DepartInfoActivity.class);
            // The department id is sent as "departid" and its name as "departname".
            intent.putExtra("departid", gid);
            intent.putExtra("departname", groupName);
            context.startActivity(intent);
        }
    }

    /**
     * Forwards network files: URLs go under "fileurls" with type NETWORK_FILE, launched for a
     * result with request code 1; context must be an Activity for the cast.
     */
    public static void toTranspondOfflineFileMsgActivity(Context context, String[] fileNames, String[] fileurls,
            String[] requestids)
    {
        if (context == null || fileurls == null)
            return;

        Intent intent = new Intent(context, ReceiveMsgActivity.class);
        intent.setType("file");
        intent.putExtra("fileurls", fileurls);
        intent.putExtra("filenames", fileNames);
        intent.putExtra("requestids", requestids);
        intent.putExtra("file_type", ReceiveMsgActivity.NETWORK_FILE);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Local variant of the forward: paths under "filepaths" with type LOCAL_STORE_FILE, also for a
     * result with request code 1.
     */
    public static void toTranspondLocalFileMsgActivity(Context context, String[] fileNames, String[] filepaths,
            String[] requestids)
    {
        if (context == null || filepaths == null)
            return;
        Intent intent = new Intent(context, ReceiveMsgActivity.class);
        intent.setType("file");
        intent.putExtra("filepaths", filepaths);

        intent.putExtra("filenames", fileNames);
        intent.putExtra("requestids", requestids);
        intent.putExtra("file_type", ReceiveMsgActivity.LOCAL_STORE_FILE);

        ((Activity) context).startActivityForResult(intent, 1);
    }

    /***
     * 转发离线文件到会话中
     * 
     * @param context
     * @param fileurls
     */
    public static void toTranspondOfflineFileMsgActivityForChat(Context context, String[] fileNames, String[] fileurls,
            String[] requestids)
    {
        // Sends the given URLs under "filepaths" with type LOCAL_STORE_FILE, exactly as the local
        // variant does, and starts without waiting for a result.
        if (context == null || fileurls == null)
            return;

        Intent intent = new Intent(context, ReceiveMsgActivity.class);
        intent.setType("file");
        intent.putExtra("filepaths", fileurls);

        intent.putExtra("filenames", fileNames);
        intent.putExtra("requestids", requestids);
        intent.putExtra("file_type", ReceiveMsgActivity.LOCAL_STORE_FILE);

        ((Activity) context).startActivity(intent);
    }

    /**
     * Forwards local files when only paths are known; display names are derived from the files,
     * and no request ids are sent.
     */
    public static void toTranspondLocalFileMsgActivity(Context context, String[] filepaths)
    {

        if (context == null || filepaths == null)
            return;

        Intent intent = new Intent(context, ReceiveMsgActivity.class);
        intent.setType("file");
        intent.putExtra("filepaths", filepaths);

        // The names array has the same length as the paths and is filled in the same order, so
        // each name lines up with its path.
        String[] fileNames = new String[filepaths.length];

        int index = 0;
        for (String filepath : filepaths)
        {
            // An existing file gets its name from DiscUtil.getCacheFileRealName; a missing file
            // falls back to the last path segment, so "/sdcard/a/b.jpg" gives "b.jpg".
            File file = new File(filepath);
            if (file != null && file.exists())
                fileNames[index] = DiscUtil.getCacheFileRealName(file);
            else
                fileNames[index] = file.getName();
            index++;
        }

        intent.putExtra("filenames", fileNames);
        intent.putExtra("file_type", ReceiveMsgActivity.LOCAL_STORE_FILE);

        ((Activity) context).startActivity(intent);
    }

    /***
     * 显示导航画面或者主界面
     * 
     * @param context
     */
    public static void toGuidOrMainActivyt(Context context)
    {
        // The guide flag is cleared before the guide starts, so the guide appears once each time
        // the flag is set and MainActivity opens on later calls.
        if (VersionReadSharePrefsUtil.isShowNewVersionGuid())
        {
            VersionReadSharePrefsUtil.setShowNewVersionGuid(false);

            Intent intent = new Intent(context, GuideActivity.class);
            context.startActivity(intent);
        }
        else
        {
            // NEW_TASK with CLEAR_TASK removes every activity in the existing task, so
            // MainActivity becomes its root and Back does not return to the launching screen.
            Intent intent = new Intent(context, MainActivity.class);
            // setFlags replaces any flags already on the intent with NEW_TASK and CLEAR_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
    
    public static void toConferenceMainActivity(Context context, int simba, String talkgrouptitle)
    {
        if (context != null)
        {
            // SINGLE_TOP reuses a conference screen already at the top, and NEW_TASK starts it in
            // its own task if required; this overload adds no extras.
            Intent intent = new Intent(context, ConferenceMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity)context).startActivity(intent);
        }
    }

    public static void toConferenceMainActivity(Context context, int[] simbas, String[] names)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, ConferenceMainActivity.class);
            // Sends the two arrays under "simbas" and "names", with the same reuse flags as the
            // other overload.
            intent.putExtra("simbas", simbas);
            intent.putExtra("names", names);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity)context).startActivity(intent);
        }
    }
}
