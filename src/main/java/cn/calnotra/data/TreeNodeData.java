/*
 * Holds the contact-directory navigation state as one eagerly created singleton: a current tree
 * node whose child list is what the directory shows, plus flat lists of all contacts and online
 * contacts. Child lists are filled through the DAO layer, and getTreeNodes loads the company root
 * when there is no current node or it has no children. initTreeNode links the entered node back to
 * the previous current node through showParentNode, and setParentTreeNode follows that link back
 * up. clear resets all three pieces of state, so the next read reloads them from the database.
 */
package cn.calnotra.data;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.manager.CommonDepartManager;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeData {

	private static final String TAG = TreeNodeData.class.getSimpleName();

	private static TreeNodeData instance = new TreeNodeData();
	/**
	 *  当前树形结点
	 */
	public TreeNodeBean currentTreeNode;
	
	/**
	 * 全部联系人
	 */
	public List<TreeNodeBean> allTreeNodes;
	/**
	 * 在线联系人
	 */
	public List<TreeNodeBean> onlineTreeNodes;

	public static TreeNodeData getInstance() {
		return instance;
	}

	private TreeNodeData() {

	}

	/**
	 * @describe  当前树形结点
	 */
	public List<TreeNodeBean> getTreeNodes() {
		List<TreeNodeBean> treeNodeBeans = null;

		// Reloads the company root whenever there is no current node or its child list is empty,
		// so a drilled-down department with no children is replaced by the root view.
		if (currentTreeNode == null || currentTreeNode.treeChildNodeList == null || currentTreeNode.treeChildNodeList.size() == 0) {
			initCompanyTreeNodes();
		} 

		// initCompanyTreeNodes leaves currentTreeNode null when no company or root row exists; the
		// method then returns null rather than an empty list.
		if (currentTreeNode != null) {
			treeNodeBeans = currentTreeNode.treeChildNodeList;
		}

		return treeNodeBeans;
	}

	/**
	 * @describe  全部联系人
	 */
	public List<TreeNodeBean> getAllTreeNodes() {
		// Rebuilds from the database on every call and replaces the previous list object.
		initAllUnitUserNodes();
		
		return allTreeNodes;
	}

	/**
	 * @describe  在线联系人
	 */
	public List<TreeNodeBean> getOnlineTreeNode() {
		// Online status is read from the in-memory status cache at call time.
		initOnLineUserNodes();
		
		return onlineTreeNodes;
	}

	public void clear() {

		//清空联系人列表及当前树形结点
		if (allTreeNodes != null) {
			// Empties the old lists before dropping them, so a caller still holding a reference
			// sees them empty.
			this.allTreeNodes.clear();
		}

		if (onlineTreeNodes != null) {
			this.onlineTreeNodes.clear();
		}

		currentTreeNode = null;

		allTreeNodes = null;

		onlineTreeNodes = null;
	}

	/**
	 * 初始化 - 以公司根结点作为当前树形结点，并加载常用部门及一级子结点
	 */
	public void initCompanyTreeNodes() {
        CompanyBean company = DaoFactory.getInstance().getCompanyDao().search();
        TreeNodeBean rootNode = null;
        if(company != null){
            // The root row is looked up with the company id in both id arguments and zero in the
            // rest; its first-level children are then queried by the company id at level 1.
            rootNode = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeBean(company.id,company.id,0,0, 0);
            if(rootNode == null){
                return;
            }
            synchronized (rootNode) {
                // The child list is replaced, not appended to, so repeated initialisation does not
                // duplicate entries.
                rootNode.treeChildNodeList = new ArrayList<>();
                if (rootNode != null) {
                    // Common entries go first, giving the order: common group header, common
                    // departments, organisation group header, then level-1 departments.
                    buildCommonNode(rootNode.treeChildNodeList);
                    List<TreeNodeBean> firstChildNode = DaoFactory.getInstance().getTreeNodeDao()
                            .searchTreeNodeByParentDepartId(company.id, 1);
                    if (firstChildNode != null && firstChildNode.size() > 0) {
                        // 设置通讯录显示时的层级
                        for (TreeNodeBean firstChildNodeBean : firstChildNode) {
                            // showLevel 0 marks these as top-level rows for display.
                            firstChildNodeBean.showLevel = 0;
                        }
                        rootNode.treeChildNodeList.addAll(firstChildNode);
                    }
                }
            }
        }
        // Also runs when no company exists, which sets the current node to null.
        currentTreeNode = rootNode;
    }

	private void buildCommonNode(List<TreeNodeBean> list) {
		int[] ids = CommonDepartManager.getInstance().getDepartids(GlobalVarData.getInstance().getCurrentUserId());
		// With no saved common departments, neither group header is added and the root shows only
		// the organisation departments.
		if(ids == null || ids.length == 0) return;
		// 常用部门分组
		TreeNodeBean nodeCommGroup = generateTreeGroupNode(TreeNodeBean.COMMONGID);
		list.add(nodeCommGroup);
		for(int did : ids){
			TreeNodeBean treeNode = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeByDepartid(did);
			// A departId of 0 means the lookup found no such department, so the stale id is
			// removed from the user's common list instead of being shown.
			if(treeNode.departId != 0) {
				list.add(treeNode);
			} else{
				CommonDepartManager.getInstance().removeMakeCommon(did,GlobalVarData.getInstance().getCurrentUserId());
			}
		}		
		// 组织架构分组
		TreeNodeBean nodeOrgGroup = generateTreeGroupNode(TreeNodeBean.ORGGID);
		list.add(nodeOrgGroup);
	}
	
	/**
	 * Group nodes carry only a type and a gid and act as section headers in the child list.
	 */
	private TreeNodeBean generateTreeGroupNode(int gid) {
		TreeNodeBean node = new TreeNodeBean();
		node.type = TreeNodeBean.GROUPTYPE;
		node.gid = gid;
		return node;
	}

	/**
	 * 初始化获取联系人本地缓存中的所有联系人 --- 这里包含了在线和下线的所有联系人
	 */
	public void initAllUnitUserNodes() {

		List<UserInfoBean> unitUserBeans = DaoFactory.getInstance().getUnitUserInfoDao().searchAll();

		List<TreeNodeBean> treeNodeBeans = new ArrayList<TreeNodeBean>();
		if (unitUserBeans != null) {
			TreeNodeBean treeNodeBean = null;
			for (UserInfoBean userInfoBean : unitUserBeans) {
				treeNodeBean = new TreeNodeBean();
				// Every cached user becomes a node, whether online or not.
				treeNodeBean.initUser(userInfoBean);

				treeNodeBeans.add(treeNodeBean);
			}
		}

		allTreeNodes = treeNodeBeans;
	}
	/**
	 * 初始化在线联系人，从所有联系人中找出所有在线的联系人
	 */
	public void initOnLineUserNodes() {

		List<UserInfoBean> unitUserBeans = DaoFactory.getInstance().getUnitUserInfoDao().searchAll();

		List<TreeNodeBean> treeNodeBeans = new ArrayList<TreeNodeBean>();
		if (unitUserBeans != null) {
			TreeNodeBean treeNodeBean = null;
			for (UserInfoBean userInfoBean : unitUserBeans) {
				AotImUserStatusInfo imuserStatus = ImStatusCacheManager.getInstance().getStatus(userInfoBean.userid);
				// A user with no cached status is treated as offline and left out.
				if (imuserStatus != null && imuserStatus.isOnLine()) {
					treeNodeBean = new TreeNodeBean();
					treeNodeBean.initUser(userInfoBean);

					treeNodeBeans.add(treeNodeBean);
				}
			}
		}

		onlineTreeNodes = treeNodeBeans;
	}

	/**
	 * 初始化子树结点
	 * @param parentNode 进入的结点
	 * @param position   上级结点中的位置
	 */
	public void initTreeNode(TreeNodeBean parentNode, int position) {
		if (parentNode != null) {
			// The previous current node becomes the back link before the switch, so
			// setParentTreeNode can return to it.
			parentNode.showParentNode = currentTreeNode;

			if (parentNode.showParentNode != null) {
				// Stores on the parent the index of the row that was entered.
				parentNode.showParentNode.position = position;
			}

			currentTreeNode = parentNode;

			currentTreeNode.treeChildNodeList = new ArrayList<TreeNodeBean>();
			if (currentTreeNode != null) {
				List<TreeNodeBean> firstStageNodes = DaoFactory.getInstance()
						.getTreeNodeDao()
						.searchTreeNodeByParentDepartId(currentTreeNode.departId, currentTreeNode.level + 1);
				if (firstStageNodes != null) {
					// 设置通讯录显示时的层级
					for (TreeNodeBean firstStageNode : firstStageNodes) {
						firstStageNode.showLevel = 0;
					}
					currentTreeNode.treeChildNodeList.addAll(firstStageNodes);
				}
			}
		}
	}

	/**
	 * @describe  设置树形结点 --- 点击返回上级树形目录时设置树形结点
	 * @return true  已切换到上级结点（上级结点可能为空）   false   当前树形结点为空
	 */
	public boolean setParentTreeNode() {
		boolean flag = true;
		if (currentTreeNode == null) {
			flag = false;
		} else {
			// At the root showParentNode is null, so the current node becomes null while true is
			// still returned; the next getTreeNodes then reloads the root.
			currentTreeNode = currentTreeNode.showParentNode;
		}
		return flag;
	}
}
