/*
 * Turns server XML notifications about groups into beans and ids, and applies some of them to
 * local state. Each method first asks getRecordNode for the payload element, which is the first
 * child element under the first "aot" root (or "ud_msg" for single-event messages), and null for
 * empty or unparsable input. Record-list methods walk the payload's "record" children.
 * Single-event methods check the payload's element name and read its attributes. Some methods also
 * write through the relation DAO, the group cache, shared preferences or GroupManager, while
 * others only return an id or bean.
 */
package cn.calnotra.im.parsexml;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupXmlParseUtil extends XmlParseBase{

	private static final String TAG = null;

	/**
	 * 用户更新群成员关系(添加群成员，删除群成员，申请加群，操作群成员等需纪录的数据)
	 * 
	 * @param xml
	 * @return 返回事件所属群
	 */
	public static int parseGroupMember(String xml) {
		// Each "record" child yields one relation row. The set gids collects every distinct group
		// in the batch, while gid keeps the first nonzero group id. That gid is the one returned
		// and the only one whose version and cache are refreshed.
		Element recordsetNode = getRecordNode(xml);
		ArrayList<GroupRelationBean> relations = new ArrayList<GroupRelationBean>();
		ArrayList<UserInfoBean> members = new ArrayList<UserInfoBean>();
		int gid=0;
		HashSet<Integer> gids=new HashSet<Integer>();
		if (recordsetNode != null && recordsetNode.hasChildNodes()) {
			NodeList nodes = recordsetNode.getChildNodes();
			int length = nodes.getLength();
			for (int i = 0; i < length; i++) {
				if (!(nodes.item(i) instanceof Element)) continue;
				Element nodeChild = (Element) nodes.item(i);
				if (nodeChild.getNodeType() == Node.ELEMENT_NODE&& nodeChild.getNodeName().equals("record")) {
					GroupRelationBean gr = new GroupRelationBean(nodeChild);
					relations.add(gr);
					gids.add(gr.gId);

					// Example: records with group ids 5, 5 and 7 give gids {5, 7} and gid 5. The
					// stored members of groups 5 and 7 are both replaced, but only group 5 gets
					// its version saved and its cache cleared.
					if (gid == 0) {
						gid = gr.gId;
					}

					UserInfoBean u = new UserInfoBean();
					u.parseGroupRelation(nodeChild);
					members.add(u);
					
				}
			}

			
			// Every group in the batch loses all its stored relations before the new rows are
			// inserted below, so the batch replaces the membership list rather than merging into
			// it. Inserting first would let these deletes remove the new rows as well.
			for(Integer gidTemp:gids){
				DaoFactory.getInstance().getGroupRelarionDao().deleteByGid(gidTemp);
			}
			
			
			// The version is read from the cached group and stored under the key "<current user
			// id>_<gid>". Nothing is stored when the group is not cached or its gid is 0.
			GroupBean group = GroupCacheManager.getInstance().getGroup(gid);
			if(group!=null){
				if (group.gid != 0) {
					// 向版本管理器注入版本号
					SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_"+gid, group.ver);
				}
			}
			
			
			
			// 将事件辐射给服务中的数据集管理器
			GroupData.getInstance().removeSendGetGroupMember(gid);
			
			// If the payload has children but no "record" element, gid stays 0 and these steps run
			// with 0 and an empty list.
			DaoFactory.getInstance().getGroupRelarionDao().inserts(relations);
			//更新groupcache
			GroupCacheManager.getInstance().clearByGid(gid);
			
		} else {
			// There is no payload, so nothing is touched and 0 is returned.
			gid=0;
		}
		return gid;
	}

	/**
	 * 用户更新群信息。(增加群，修改群信息，修改群通知等需纪录到数据集的数据)
	 * 
	 * @param xml
	 * @return
	 */
	public static GroupBean parseGroupInfo(String xml) {
		// Each "record" becomes a new GroupBean that is put into the group cache and saved through
		// GroupManager. When several records arrive, all are stored but only the last is returned;
		// null is returned when there are none.
		Element recordsetNode = getRecordNode(xml);
		GroupBean group = null;
		if (recordsetNode != null && recordsetNode.hasChildNodes()) {
			NodeList nodes = recordsetNode.getChildNodes();
			int length = nodes.getLength();
			for (int i = 0; i < length; i++) {
				if (!(nodes.item(i) instanceof Element)) continue;
				Element nodeChild = (Element) nodes.item(i);
				if (nodeChild.getNodeType() == Node.ELEMENT_NODE && nodeChild.getNodeName().equals("record")) {
					group = new GroupBean();
					
					group.parseGroupInfo(nodeChild);
					
					//加入到cache里
					GroupCacheManager.getInstance().put(group);
					
					//加入数据集，同时放入到cache里
					GroupManager.saveGroupInfo(group);
				}
			}
		}
		return group;
	}
	
	/**
	 * 管理员修改群成员权限
	 * @param xml
	 */
	public static GroupRelationBean parseGroupMemberPower(String xml){
		// Only a "tribe_change_member_power" payload is handled. Its parsed group id and nbr
		// locate the stored relation, and only the permission flag is copied onto that row before
		// it is updated.
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		GroupRelationBean grTemp=null;
		if (recordsetNode != null && recordsetNode.getNodeType()==Node.ELEMENT_NODE
				&& recordsetNode.getNodeName().equals("tribe_change_member_power")) {
			GroupRelationBean gr=new GroupRelationBean();
			
			gr.parseGroupMemberPower(recordsetNode);
			
			grTemp=DaoFactory.getInstance().getGroupRelarionDao().searchBySimbaId(gr.gId, gr.nbr);
			// The stored row is returned even when its gId is 0 and no update was made. Null is
			// returned when the payload does not match or no row exists.
			if(grTemp!=null){
				if(grTemp.gId!=0){
					grTemp.popedom_flag=gr.popedom_flag;
					DaoFactory.getInstance().getGroupRelarionDao().update(grTemp);
				}
			}
			
			
		}
		return grTemp;
	}
	
	/**
	 *  管理员退群广播
	 * @param xml
	 */
	public static GroupRelationBean parseQuitGroupBroadcast(String xml){
		// Builds a relation for an "exit_tribe" payload, mapping the member id to a local user id
		// through the user cache. Nothing is deleted or written here.
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		GroupRelationBean gr=null;
		if (recordsetNode != null && recordsetNode.getNodeType()==Node.ELEMENT_NODE
				&& recordsetNode.getNodeName().equals("exit_tribe")) {
			gr=new GroupRelationBean();
			
			int gid=RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
			int simbaid=RegexUtils.getInt(recordsetNode.getAttribute("member_user_id"));
			int userid=UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
			
			gr.gId=gid;
			gr.nbr=simbaid;
			gr.userId=userid;
			
		}
		return gr;
	}
	
	/**
	 * 管理员踢人
	 * @param xml
	 */
	public static GroupRelationBean parseDelGroupMember(String xml){
		// Parses a "del_tribe_member" payload with the same bean method as a permission change and
		// returns it without touching the store.
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		GroupRelationBean gr=null;
		if (recordsetNode != null && recordsetNode.getNodeType()==Node.ELEMENT_NODE
				&& recordsetNode.getNodeName().equals("del_tribe_member")) {
			gr=new GroupRelationBean();
			
			gr.parseGroupMemberPower(recordsetNode);
			
		}
		return gr;
	}
	
	/**
	 * 解散群
	 * @param xml
	 */
	public static int parseDissolveGroup(String xml){
		// Returns the dissolved group's id, or 0 when the payload is not "dissolve_tribe".
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		int gid=0;
		if (recordsetNode != null && recordsetNode.getNodeType()==Node.ELEMENT_NODE
				&& recordsetNode.getNodeName().equals("dissolve_tribe")) {
			gid=RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
		}
		return gid;
	}
	
	
	/**
	 * 解析通知
	 * @param xml
	 */
	public static SimbaChatMessage parseFileTran(String xml){
		// Builds a chat message for a "file_trans" payload, using a fresh random UUID as its id.
		// Null is returned for any other payload.
		SimbaChatMessage msg=null;
		SimbaLog.v(TAG,"收到群发文件："+xml);
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		if (recordsetNode != null && recordsetNode.getNodeType()==Node.ELEMENT_NODE
				&& recordsetNode.getNodeName().equals("file_trans")) {
			String sender_id=recordsetNode.getAttribute("sender_id");//发送者id
			String sender_name=recordsetNode.getAttribute("sender_name");
			int type=RegexUtils.getInt(recordsetNode.getAttribute("type"));
			String file_name=recordsetNode.getAttribute("file_name");
			String http_url=recordsetNode.getAttribute("http_url");
			int file_size=RegexUtils.getInt(recordsetNode.getAttribute("file_size"));
			int recver_id=RegexUtils.getInt(recordsetNode.getAttribute("recver_id"));
			
			msg=new SimbaChatMessage();
			msg.id=UUID.randomUUID().toString();
			
			// Type 1 maps to a discussion, 2 to a department and 3 to a group; any other value
			// leaves mContactType at the bean's default.
			switch (type) {
			case 1:
				msg.mContactType=ChatContactBean.DISCUSSIONTYPE;
				break;
			case 2:
				msg.mContactType=ChatContactBean.DEPARTTYPE;
				break;
				
			case 3:
				msg.mContactType=ChatContactBean.GROUPTYPE;
				break;

			default:
				break;
			}
			
			//文件名，url，大小放进返回值中，以便后续进行文件下载等操作
			msg.offlineFileName=file_name;
			msg.fileDownUrl=http_url;
			msg.filename=file_name;
			msg.filesize=file_size;

			
		}
		return msg;
	}
	
	/**
	 * 管理员转让群权限
	 * @param xml
	 */
	public static void parseTransferGroup(String xml){
		// Returns nothing. When the "tribe_transfer_power" payload names a nonzero group and a
		// nonzero destination user, a fresh member list for that group is requested from AotImCom
		// rather than editing stored relations here.
		if(xml==null)
			return;
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		if (recordsetNode != null && recordsetNode.getNodeType()==Node.ELEMENT_NODE
				&& recordsetNode.getNodeName().equals("tribe_transfer_power")) {
			int gid=RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
			int userid=RegexUtils.getInt(recordsetNode.getAttribute("dest_member_user_id"));
			
			if(gid!=0&&userid!=0){
				//刷新群成员
				AotImCom.getInstance().getGroupMember(gid);
			}
			
		}
	}
	
	/**
	 * 更新群公告
	 * @param xml
	 */
	public static int parseUpdateGroupNotice(String xml){
		// Returns the group id from a "tribe_update_notice" payload, or 0 for any other payload.
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		int gid=0;
		if (recordsetNode != null && recordsetNode.getNodeType()==Node.ELEMENT_NODE
				&& recordsetNode.getNodeName().equals("tribe_update_notice")) {
			gid=RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
			
		}
		return gid;
	}
	
	/**
	 * 用户更新临时群信息。(增加临时群，修改临时群信息，修改临时群通知等需纪录到数据集的数据)
	 * @param xml
	 * @return
	 */
	public static GroupBean parseCreateDiscussionInfo(String xml){
		// Uses the same record loop as parseGroupInfo but parses with parseDiscussion. The bean
		// goes only through GroupManager.saveGroupInfo, not directly into GroupCacheManager, and
		// the last record's bean is returned.
		Element recordsetNode = getRecordNode(xml);
		GroupBean group = null;
		if (recordsetNode != null && recordsetNode.hasChildNodes()) {
			NodeList nodes = recordsetNode.getChildNodes();
			int length = nodes.getLength();
			for (int i = 0; i < length; i++) {
				if (!(nodes.item(i) instanceof Element)) continue;
				Element nodeChild = (Element) nodes.item(i);
				if (nodeChild.getNodeType() == Node.ELEMENT_NODE && nodeChild.getNodeName().equals("record")) {
					 group=new GroupBean();
					// 调用bean的解析方法
					group.parseDiscussion(nodeChild);
					// 用户处理成功后放入数据集管理器
					GroupManager.saveGroupInfo(group);
				}
			}
		}
		return group;
	}
	
	
	
	
	/**
	 * 退群处理
	 * @param xml
	 */
	public static int parseQuitGroup(String xml){
		// Reads tribe_id from each "record" under the "aot" root, so with several records the last
		// one wins; 0 is returned when there are none.
		Element recordsetNode = getRecordNode(xml);
		int gid=0;
		if (recordsetNode != null && recordsetNode.hasChildNodes()) {
			NodeList nodes = recordsetNode.getChildNodes();
			int length = nodes.getLength();
			for (int i = 0; i < length; i++) {
				if (!(nodes.item(i) instanceof Element)) continue;
				Element nodeChild = (Element) nodes.item(i);
				if (nodeChild.getNodeType() == Node.ELEMENT_NODE && nodeChild.getNodeName().equals("record")) {
					gid=RegexUtils.getInt(nodeChild.getAttribute("tribe_id"));
				}
			}
		}
		return gid;
	}
	
	
	/**
	 * 用户更新群信息。(增加群，修改群信息，修改群通知等需纪录到数据集的数据)
	 * @param xml
	 * @return
	 */
	public static GroupBean parseCreateGroup(String xml){
		// Parses records with parseCreateGroup but stores nothing. The caller receives the last
		// record's bean, or null.
		Element recordsetNode = getRecordNode(xml);
		GroupBean group = null;
		if (recordsetNode != null && recordsetNode.hasChildNodes()) {
			NodeList nodes = recordsetNode.getChildNodes();
			int length = nodes.getLength();
			for (int i = 0; i < length; i++) {
				if (!(nodes.item(i) instanceof Element)) continue;
				Element nodeChild = (Element) nodes.item(i);
				if (nodeChild.getNodeType() == Node.ELEMENT_NODE && nodeChild.getNodeName().equals("record")) {
					group=new GroupBean();
					// 调用bean的解析方法
					group.parseCreateGroup(nodeChild);
				}
			}
		}
		return group;
	}
	
	/**
	 * 用户添加群成员
	 * @param xml
	 * @return
	 */
	public static int parseAddGroupMember(String xml) {
		// Unlike the other "ud_msg" handlers here, this does not check the payload's element name,
		// so tribe_id is read from whatever element comes first.
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		int gid=0;
		if (recordsetNode != null && recordsetNode.getNodeType()==Node.ELEMENT_NODE) {
			gid=RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
			
		}
		return gid;
	}
	
}
