/*
 * Turns XML replies from the IM server into beans: the friend list, user profiles, the login-time
 * user bundle, friend and group system messages, and broadcast codes. Many of the results are
 * written to DAO tables and to singleton caches. Most methods get a container element from
 * getRecordNode and walk its "record" element children. Three methods instead build their own DOM
 * parser, with DOCTYPE refused where the parser supports it, and read the first child of the first
 * ud_msg element. All state lives in shared singletons such as DaoFactory, UserCacheManager,
 * GroupCacheManager and GlobalVarData, so these calls change app-wide data.
 */
package cn.calnotra.im.parsexml;

import android.text.TextUtils;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.bean.NmsMessageBean;
import cn.calnotra.bean.UaceViewDepartment;
import cn.calnotra.bean.UserImageBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartShowPermissionsCache;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.manager.DepartShowPermissionsManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every method is static and the class holds only constants, so callers never need an instance.
 */
public class ImXmlParseUtil extends XmlParseBase {

	private static final String TAG = "ImXmlParseUtil";
	
	/**
	 * These three constants are matched against the "code" attribute of r_type 3 records in
	 * parseUserData; any other code value is ignored.
	 */
	private static final String UACESENDDEPARTMENTMESSAGE = "UaceSendDepartmentMessage";
	private static final String UACEVIEWDEPARTMENT = "UaceViewDepartment";
	private static final String TATACREATEGROUP = "TataCreateGroup";
	
	/**
	 * Rebuilds the whole friend list from one reply: user info and images go to both caches and
	 * DB, and the friend group and relation tables are cleared and refilled. Null or blank input,
	 * or no container node, returns before any DB call.
	 */
	public static void parseFriendGroup(String data) {
		if (data == null || "".equals(data.trim())) {
			return;
		}
		ArrayList<UserInfoBean> userInfoBeans = new ArrayList<UserInfoBean>();
		ArrayList<FriendRelationBean> friendRelationBeans = new ArrayList<FriendRelationBean>();
		ArrayList<FriendGroupBean> friendGroupBeans = new ArrayList<FriendGroupBean>();
		ArrayList<UserImageBean> userImageBeans = new ArrayList<UserImageBean>();
		Element node = getRecordNode(data);
		if (node == null) {
			return;
		}
		node.getAttribute("count");
		if (node.hasChildNodes()) {
			NodeList childnodes = node.getChildNodes();
			FriendGroupBean friendGroup = null;
			for (int i = 0, childSize = childnodes.getLength(); i < childSize; i++) {
				Node item = childnodes.item(i);
				if (item.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element childnode = (Element) item;
				if (childnode.getNodeName().equals("record")) {
					UserInfoBean userInfoBean = new UserInfoBean(childnode);
					UserCacheManager.getInstance().put(userInfoBean);
					userInfoBeans.add(userInfoBean);
					
					UserImageBean userImageBaen = new UserImageBean(childnode);
					userImageBeans.add(userImageBaen);
					UserImageCacheManager.getInstance().put(userImageBaen);
					
					FriendRelationBean friendBaen = new FriendRelationBean(childnode);
					// Records whose relation userId is 0 still store their user info and image but
					// add no friend relation.
					if (friendBaen.userId != 0) {
						friendRelationBeans.add(friendBaen);
					}
					
					// A new group bean is made only when group_id differs from the previous
					// record's group, so runs of consecutive records share one bean; for example
					// group_ids 5,5,7 give two beans, while 5,7,5 give three.
					if (friendGroup == null || !childnode.getAttribute("group_id").equals(friendGroup.fgId + "")) {
						friendGroup = new FriendGroupBean(childnode);
						friendGroupBeans.add(friendGroup);
					}
				}
			}
		}
		// Deleting before inserting makes the tables hold exactly this reply's content; a
		// container with no record children therefore leaves both tables empty.
		DaoFactory.getInstance().getFriendGroupDao().delete();
		DaoFactory.getInstance().getFriendRelationDao().delete();
		DaoFactory.getInstance().getFriendGroupDao().inserts(friendGroupBeans);
		DaoFactory.getInstance().getFriendRelationDao().inserts(friendRelationBeans);
		DaoFactory.getInstance().getUserInfoDao().insertsByFriendRelation(userInfoBeans);
		DaoFactory.getInstance().getUserImageDao().inserts(userImageBeans);
	}
	
	/**
	 * Only the first child node is examined; the method returns null unless it is an element named
	 * record, and nothing is stored.
	 */
	public static FriendGroupBean parentAddFriendGroup(String data) {
		Element node = getRecordNode(data);
		FriendGroupBean group = null;
		if (node == null) {
			return group;
		}
		if (node.hasChildNodes()) {
			Element childnode = (Element) node.getChildNodes().item(0);
			if (childnode.getNodeType() == Node.ELEMENT_NODE && childnode.getNodeName().equals("record")) {
				group = new FriendGroupBean(childnode);
			}
		}
		return group;
	}
	
	/**
	 * Same lookup as parentAddFriendGroup, but the bean gets only the fields that initModifyName
	 * reads, which carry the renamed group.
	 */
	public static FriendGroupBean parentModifyFriendGroup(String data) {
		Element node = getRecordNode(data);
		FriendGroupBean group = null;
		if (node == null) {
			return group;
		}
		if (node.hasChildNodes()) {
			Element childnode = (Element) node.getChildNodes().item(0);
			if (childnode.getNodeType() == Node.ELEMENT_NODE && childnode.getNodeName().equals("record")) {
				group = new FriendGroupBean();
				group.initModifyName(childnode);
			}
		}
		return group;
	}
	
	/**
	 * Returns the buddy_nbr attribute of the first child record as an int, or 0 when there is no
	 * container, the first child is not a record element, or the value is not numeric.
	 */
	public static int parentDeleteFriend(String data) {
		Element node = getRecordNode(data);
		int friendSimbaid = 0;
		if (node == null) {
			return friendSimbaid;
		}
		if (node.hasChildNodes()) {
			NodeList childnodes = node.getChildNodes();
			
			Element childnode = (Element) childnodes.item(0);
			if (childnode.getNodeType() != Node.ELEMENT_NODE) {
				return friendSimbaid;
			}
			if (childnode.getNodeName().equals("record")) {
				String simbaNum = childnode.getAttribute("buddy_nbr");
				if (RegexUtils.isNumeric(simbaNum)) {
					friendSimbaid = Integer.valueOf(simbaNum);
				}
			}
		}
		return friendSimbaid;
	}
	/**
	 * For each record with a numeric, non-zero inner_id, the stored row is merged with the
	 * record's attributes. If no row exists, or the row's userid differs, a fresh bean is built
	 * instead. The bean is then saved together with its image, and the last one handled is
	 * returned.
	 */
	public static UserInfoBean parseUserInfo(String data) {
		SimbaLog.v(TAG, "parseUserInfo:" + data);
		Element node = getRecordNode(data);
		
		UserInfoBean userInfo = null;
		if (node == null) {
			return userInfo;
		}
		if (node.hasChildNodes()) {
			NodeList childnodes = node.getChildNodes();
			for (int i = 0, childSize = childnodes.getLength(); i < childSize; i++) {
				Node item = childnodes.item(i);
				if (item.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element childnode = (Element) item;
				if (childnode.getNodeName().equals("record")) {
					String userIdStr = childnode.getAttribute("inner_id");
					int userid = 0;
					if (RegexUtils.isNumeric(userIdStr)) {
						userid = Integer.valueOf(userIdStr);
					}
					if (userid != 0) {
						userInfo = DaoFactory.getInstance().getUserInfoDao().searchByUserId(userid);
						if (userInfo == null || userInfo.userid != userid) {
							userInfo = new UserInfoBean(childnode);
						} else {
							userInfo.parseUserInfo(childnode);
						}
					}
					
					if (userInfo == null) {
						continue;
					}
					DaoFactory.getInstance().getUserInfoDao().insert(userInfo);
					// The cached entry is evicted rather than replaced with userInfo, while the
					// image cache receives the new bean directly.
					UserCacheManager.getInstance().clearByUserid(userInfo.userid);
					UserImageBean userImageBean = new UserImageBean(childnode);
					DaoFactory.getInstance().getUserImageDao().insert(userImageBean);
					UserImageCacheManager.getInstance().put(userImageBean);
				}
			}
		}
		
		return userInfo;
	}
	
	/**
	 * Handles the login bundle by dispatching each record on r_type: 1 is the current user, 2 is
	 * organization version info, 3 is a permission code, and 4 is a group. After the loop it
	 * replaces permission and group data and may start an organization download.
	 */
	public static void parseUserData(String data) {
		Element node = getRecordNode(data);
		if (node == null) {
			return;
		}
		
		ArrayList<GroupBean> groupBeans = null;
		node.getAttribute("count");
		if (node.hasChildNodes()) {
			NodeList childnodes = node.getChildNodes();
			
			// obj is shared across loop passes, so a TataCreateGroup record takes the obj left by
			// the last earlier send or view record, or null if none came before it.
			String obj = null;
			ArrayList<UaceViewDepartment> uacesSendDepartMsg = new ArrayList<UaceViewDepartment>();
			ArrayList<UaceViewDepartment> uacesShowDepartView = new ArrayList<UaceViewDepartment>();
			
			boolean isUpdate = false;//是否升级
			int version = 0;//当前版本号，根据此版本号升级
			String orgUrl = null;//升级包地址
			String typeStr = null;
			for (int i = 0, childSize = childnodes.getLength(); i < childSize; i++) {
				Node item = childnodes.item(i);
				if (item.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element childnode = (Element) item;
				if (childnode.getNodeName().equals("record")) {
					typeStr = childnode.getAttribute("r_type");
					// Records whose r_type is not numeric are skipped; numeric values other than 1
					// to 4 match no case and are ignored.
					if (!RegexUtils.isNumeric(typeStr)) {
						continue;
					}
					switch (Integer.valueOf(typeStr)) {
					case 1://用户信息
						UserInfoBean userInfoBean = new UserInfoBean(childnode);
						UserImageBean userImageBean = new UserImageBean(childnode);
						// Called with the new user's id ahead of every DAO write in this case, so
						// keep it first.
						SimbaDatabase.getInstance(SimbaApplication.mContext, userInfoBean.userid + "");
						GlobalVarData.getInstance().setCurrentUser(userInfoBean);
						DaoFactory.getInstance().getUserInfoDao().insert(userInfoBean);
						DaoFactory.getInstance().getUserImageDao().insert(userImageBean);
						UserImageCacheManager.getInstance().put(userImageBean);
						UserCacheManager.getInstance().put(userInfoBean);
						break;
					case 4://群组
						GroupBean groupBean = new GroupBean(childnode);
						// The list is created on the first group record only, so it stays null
						// when the reply has no r_type 4 record.
						if (groupBeans == null) {
							groupBeans = new ArrayList<GroupBean>();
						}
						GroupCacheManager.getInstance().put(groupBean);
						groupBeans.add(groupBean);
						
						break;
					case 3:
						String code = childnode.getAttribute("code");
						if (code != null) {
							if (UACESENDDEPARTMENTMESSAGE.equals(code)) {
								obj = childnode.getAttribute("obj");
								UaceViewDepartment mUaceViewDepartment = new UaceViewDepartment();
								mUaceViewDepartment.type = UaceViewDepartment.UaceSendDepartmentMessage;
								// An empty obj on a send-department record is stored as "-1",
								// while view-department records keep obj exactly as given.
								if (!TextUtil.isEmpty(obj)) {
									mUaceViewDepartment.obj = obj;
								} else {
									mUaceViewDepartment.obj = "-1";
								}
								uacesSendDepartMsg.add(mUaceViewDepartment);
								
							} else if (UACEVIEWDEPARTMENT.equals(code)) {
								obj = childnode.getAttribute("obj");
								UaceViewDepartment mUaceViewDepartment = new UaceViewDepartment();
								mUaceViewDepartment.type = UaceViewDepartment.UaceViewDepartment;
								mUaceViewDepartment.obj = obj;
								uacesShowDepartView.add(mUaceViewDepartment);
								
							} else if (TATACREATEGROUP.equals(code)) {
								UaceViewDepartment mUaceViewDepartment = new UaceViewDepartment();
								mUaceViewDepartment.type = UaceViewDepartment.TataCreateGroup;
								mUaceViewDepartment.obj = obj;
								uacesSendDepartMsg.add(mUaceViewDepartment);
							}
						}
						break;
					case 2:
					    //下载依组织机构版本信息
					    version = RegexUtils.getInt(childnode.getAttribute("version"));
					    // ent_id, version and the chosen URL go to saveDownLoadOrgVersion, whose
					    // boolean result decides whether a download starts.
					    String entId = childnode.getAttribute("ent_id");
					    String orgUrl2 = childnode.getAttribute("down_org_url");
                        String orgUrl3 = childnode.getAttribute("down_org_url_2");
                        String orgUlr4 = childnode.getAttribute("__fulllink_down_org_url__");
                        String orgUlr5 = childnode.getAttribute("_fulllink_down_org_url_");
                        String orgUlr6 = childnode.getAttribute("fulllink_down_org_url");
                        // The URL is chosen by fixed precedence: _fulllink_down_org_url_, then
                        // __fulllink_down_org_url__, then fulllink_down_org_url, then
                        // down_org_url_2, then down_org_url. If all five are empty, orgUrl keeps
                        // the value from an earlier r_type 2 record, or null. For example, with
                        // only down_org_url_2 and down_org_url set, down_org_url_2 wins.
                        if (!TextUtils.isEmpty(orgUlr5))
                            orgUrl = orgUlr5;
                        else if (!TextUtils.isEmpty(orgUlr4))
                            orgUrl = orgUlr4;
                        else if(!TextUtil.isEmpty(orgUlr6))
                            orgUrl = orgUlr6;
                        else if (!TextUtil.isEmpty(orgUrl3))
                            orgUrl = orgUrl3;
                        else if (!TextUtil.isEmpty(orgUrl2))
                            orgUrl = orgUrl2;

                        // isUpdate and version are overwritten by each r_type 2 record, so the
                        // last such record decides the download below.
                        isUpdate = OrganizationManager.getInstance().saveDownLoadOrgVersion(entId, version, orgUrl);
                        break;
					}
				}
			}
			// Permission data is cleared from DB and cache before refilling. Only the view list
			// goes to the cache, and only the send list, including TataCreateGroup entries, is
			// written through the DAO.
			DepartShowPermissionsManager.getInstance().deleteDbData();
			DepartShowPermissionsCache.getInstance().clear();
			DepartShowPermissionsCache.getInstance().put(uacesShowDepartView);
			DaoFactory.getInstance().getUaceViewDepartmentDao().inserts(uacesSendDepartMsg);
			
			// The group table is replaced after the loop, and GroupData is reinitialized only
			// after the table has been rewritten.
			DaoFactory.getInstance().getGroupDao().delete();
			DaoFactory.getInstance().getGroupDao().inserts(groupBeans);
			GroupData.getInstance().initDiscussionData();
			GroupData.getInstance().initGroupData();
			
			//有新组织机构版本更新并且组织机构下载地址不为空
			if(isUpdate && !TextUtils.isEmpty(orgUrl)) {
                OrganizationManager.getInstance().downLoadOrganization(orgUrl, GlobalVarData.getInstance().getCurrentUserId(), version);
            }
		}
	}
	
	/**
	 * Parses a friend request. Null or blank input returns null, and parse or encoding failures
	 * are printed and also yield null; the stream is closed in every case.
	 */
	public static FriendSysMsg parseFriendSysMsg(String data) {
		if (data == null || "".equals(data.trim())) {
			return null;
		}
		
		FriendSysMsg mFriendSysMsg = null;
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(data.getBytes("UTF-8"));
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				// Parsers that lack this feature throw here; the exception is swallowed so that
				// parsing still goes ahead without the DOCTYPE restriction.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			final DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(in);
			document.normalize();
			// getElementsByTagName searches the whole document, so ud_msg need not be the root;
			// only the first match is used.
			NodeList nodes = document.getElementsByTagName("ud_msg");
			
			if (nodes != null && nodes.getLength() > 0) {
				Element recordsetNode = (Element) nodes.item(0);
				if (recordsetNode.hasChildNodes()) {
					// Only the first child of ud_msg is read, so whitespace between ud_msg and its
					// record would make this child a text node rather than the record.
					Element recordNode = (Element) recordsetNode.getChildNodes().item(0);
					mFriendSysMsg = new FriendSysMsg(recordNode);
					// The type is always set to the add-friend request type, whatever the record
					// holds.
					mFriendSysMsg.type = FriendSysMsg.REQUESTADDFRIENDTYPE;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}finally{
			closeInputStream(in);
		}
		// 返回对象
		return mFriendSysMsg;
	}
	
	/**
	 * The type comes from the "type" attribute unless a busi_type attribute is present, which
	 * overrides it. A version is read from "ver" only for busi_type 0 with busi_code 1.
	 */
	public static NmsMessageBean parseEntBroadCast(String data) {
		NmsMessageBean mNmsMessageBean = null;
		Element node = getRecordNode(data, "ud_msg");
		
		if (node == null) {
			return mNmsMessageBean;
		}
		
		int type = RegexUtils.getInt(node.getAttribute("type"));
		int busi_code = RegexUtils.getInt(node.getAttribute("busi_code"));
		if (node.hasAttribute("busi_type")) {
			type = RegexUtils.getInt(node.getAttribute("busi_type"));
		}
		
		mNmsMessageBean = new NmsMessageBean(busi_code, type);
		if (mNmsMessageBean.busi_type == 0 && mNmsMessageBean.busi_code == 1) {
			mNmsMessageBean.version = RegexUtils.getInt(node.getAttribute("ver"));
		}
		return mNmsMessageBean;
	}
	
	/**
	 * Same parse pattern as parseFriendSysMsg, but it builds a GroupSysMsg and always marks it as
	 * a join-group message.
	 */
	public static GroupSysMsg parseGroupSysMsg(String data) {
		if (data == null || "".equals(data.trim())) {
			return null;
		}
		
		GroupSysMsg mGroupSysMsg = null;
		InputStream in = null;
		try{
			in = new ByteArrayInputStream(data.getBytes("UTF-8"));
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			final DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(in);
			document.normalize();
			NodeList nodes = document.getElementsByTagName("ud_msg");
			
			if (nodes != null && nodes.getLength() > 0) {
				Element recordsetNode = (Element) nodes.item(0);
				if (recordsetNode.hasChildNodes()) {
					Element recordNode = (Element) recordsetNode.getChildNodes().item(0);
					mGroupSysMsg = new GroupSysMsg(recordNode);
					mGroupSysMsg.type = GroupSysMsg.JOINGROUP;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}finally{
			closeInputStream(in);
		}
		// 返回对象
		return mGroupSysMsg;
	}
	
	/**
	 * Same parse pattern as parseFriendSysMsg, but the bean is filled by initAddFriendResultSysMsg
	 * and always marked as an add-friend result.
	 */
	public static FriendSysMsg parentAddFriendResult(String data) {
		if (data == null || "".equals(data.trim())) {
			return null;
		}
		
		FriendSysMsg mFriendSysMsg = null;
		InputStream in = null;
		try{
			in = new ByteArrayInputStream(data.getBytes("UTF-8"));
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			final DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(in);
			document.normalize();
			NodeList nodes = document.getElementsByTagName("ud_msg");
			
			if (nodes != null && nodes.getLength() > 0) {
				Element recordsetNode = (Element) nodes.item(0);
				if (recordsetNode.hasChildNodes()) {
					Element recordNode = (Element) recordsetNode.getChildNodes().item(0);
					mFriendSysMsg = new FriendSysMsg();
					mFriendSysMsg.initAddFriendResultSysMsg(recordNode);
					mFriendSysMsg.type = FriendSysMsg.ADDFRIENDRESULTTYPE;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}finally {
			closeInputStream(in);
		}
		// 返回对象
		return mFriendSysMsg;
	}
	
	/**
	 * Nothing is written here: each record's group_id is looked up in FriendGroupData, and the
	 * lookup for the last record is returned.
	 */
	public static FriendGroupBean parseDeleteFriendGroup(String data) {
		FriendGroupBean mFriendGroupBean = null;
		Element node = getRecordNode(data);
		if (node == null) {
			return mFriendGroupBean;
		}
		if (node.hasChildNodes()) {
			NodeList childnodes = node.getChildNodes();
			for (int i = 0, childSize = childnodes.getLength(); i < childSize; i++) {
				Node item = childnodes.item(i);
				if (item.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element childnode = (Element) item;
				
				if (childnode.getNodeName().equals("record")) {
					// A later record replaces the result of an earlier one, even if its lookup
					// returns null.
					int fgid = RegexUtils.getInt(childnode.getAttribute("group_id"));
					mFriendGroupBean = FriendGroupData.getInstance().getFriendGroupByFgid(fgid);
				}
			}
		}
		return mFriendGroupBean;
	}
	
	/**
	 * Applies a profile change only to users already known to UserCacheManager. The node must be
	 * an element named eupd with a non-zero user_id; otherwise the method returns null. If the
	 * lookup finds no user, or a user with userid 0, that bean is returned unchanged.
	 */
	public static UserInfoBean parseExChangeUserInfo(String data) {
		Element node = getRecordNode(data, "ud_msg");
		
		UserInfoBean userInfo = null;
		if (node == null || node.getNodeType() != Node.ELEMENT_NODE || !"eupd".equals(node.getNodeName())) {
			return userInfo;
		}
		int simabid = RegexUtils.getInt(node.getAttribute("user_id"));
		if (simabid == 0) {
			return userInfo;
		}
		userInfo = UserCacheManager.getInstance().getUserInfoBySimbaid(simabid);
		if (userInfo == null || userInfo.userid == 0) {
			return userInfo;
		}
		// The existing bean is updated in place, saved, and then evicted from the cache, the same
		// sequence that parseUserInfo uses.
		userInfo.parseExChangeUserInfo(node);
		DaoFactory.getInstance().getUserInfoDao().insert(userInfo);
		UserCacheManager.getInstance().clearByUserid(userInfo.userid);
		UserImageBean userImageBean = new UserImageBean(node);
		// The image's userId is overwritten with the resolved user's id, so the image row is keyed
		// to the same user as the info row.
		userImageBean.userId = userInfo.userid;
		DaoFactory.getInstance().getUserImageDao().insert(userImageBean);
		UserImageCacheManager.getInstance().put(userImageBean);
		
		return userInfo;
	}

	/**
	 * Unlike parseEntBroadCast, this reads busi_type directly, with no fallback to "type", and
	 * never reads a version.
	 */
	public static NmsMessageBean parseEndBroad(String data) {
		NmsMessageBean mNmsMessageBean = null;
		Element node = getRecordNode(data, "ud_msg");
		
		if (node == null) {
			return mNmsMessageBean;
		}
		int busi_type = RegexUtils.getInt(node.getAttribute("busi_type"));
		int busi_code = RegexUtils.getInt(node.getAttribute("busi_code"));
		mNmsMessageBean = new NmsMessageBean(busi_code, busi_type);
		return mNmsMessageBean;
	}
}
