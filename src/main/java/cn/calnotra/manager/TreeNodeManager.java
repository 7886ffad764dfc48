/*
 * Builds the organisation tree from the cached departments and department-user links, and saves it
 * as rows in the tree-node table. It also opens and closes nodes inside a flat display list.
 * buildTreeList starts from a company root at level 0 and recurses through buildDepartNode, which
 * lists each visible department, then its subtree, then its direct users. The static methods add
 * or remove a node's children at the index just after that node. getDepartTree walks up the
 * department parents from a user's departments.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.ChildDepartCacheManager;
import cn.calnotra.cache.ChildDepartRelationCacheManager;
import cn.calnotra.cache.DepartShowPermissionsCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @描述：后台加载树节点的管理
 */
public class TreeNodeManager {
	private static final String TAG="TreeNodeManager";
	private static TreeNodeManager instance=null;

	private TreeNodeManager(){

	}

	public static TreeNodeManager getInstance(){
		if(instance==null){
			instance=new TreeNodeManager();
		}
		return instance;
	}
	
	/**
	 * 创建树形结构
	 */
	public void buildTreeList(){
			// Resets the shared counter that numbers user nodes, so each rebuild numbers them from
			// 0 in the order they are made.
			order=0;
			List<TreeNodeBean> treeNodes = new ArrayList<TreeNodeBean>();
			TreeNodeBean treeNode = buildCompanyNode();
			treeNodes.add(treeNode);
			buildDepartNode(treeNodes, treeNode,true);
			
		//存入树形结构表
			saveTreeNodesToDB(treeNodes);
			
			if(treeNodes!=null){
				treeNodes.clear();
			}
	}
	
	/**存入树形结构表
	 * @param treeNodes
	 */
	public void saveTreeNodesToDB(List<TreeNodeBean> treeNodes){
		// Clears the whole table before inserting, so the stored tree is replaced, not merged; a
		// null list leaves the table as it was.
		if(treeNodes!=null){
			DaoFactory.getInstance().getTreeNodeDao().delete();
			DaoFactory.getInstance().getTreeNodeDao().inserts2(treeNodes);
		}
	}
	
	/**
	 * 公司根节点
	 */
	private TreeNodeBean buildCompanyNode() {
		TreeNodeBean treeNode = new TreeNodeBean();
		CompanyBean company = DaoFactory.getInstance()
				.getCompanyDao().search();
		treeNode.initCompany(company);
		treeNode.level = 0;
		treeNode.isExpanded=true;
		return treeNode;
	}
	
	/**
	 * 构建用户节点
	 * @param treeList
	 * @param parentNode
	 */
	private void buildUserNode(List<TreeNodeBean> treeList,
			TreeNodeBean parentNode,boolean isShow) {
		//构建用户列表
		if(parentNode!=null){
			List<DepartRelationBean> departUsers =ChildDepartRelationCacheManager.getInstance().getChildDepart(parentNode.departId);
			
			if (departUsers != null && departUsers.size() > 0) {
				// The count uses the number of links, including links whose user is not found in
				// the user cache and so gets no node.
				parentNode.userCount+=departUsers.size();
				for (DepartRelationBean dr : departUsers) {
					UserInfoBean userTemp = UserCacheManager.getInstance().getUserInfoByUserId(dr.userid);
					if(userTemp!=null){
						TreeNodeBean treeNode = new TreeNodeBean();
						treeNode.initUser(userTemp);
						treeNode.departId = parentNode.departId;//用户的部门id为其父节点的部门id
						treeNode.level = parentNode.level + 1;
						treeNode.order = order;
						order++;
						treeNode.parentDepartId = parentNode.departId;
						// When isShow is false the node is still built and still uses up an order
						// number, but it is not listed.
						if(isShow){
							treeList.add(treeNode);
						}
					}
				}
			}
		}
	}

	/**构建部门结构
	 * @param treeList
	 * @param parentNode
	 */
	private void buildDepartNode(List<TreeNodeBean> treeList,TreeNodeBean parentNode,boolean isShow){
		//递归部门的孩子节点
		List<DepartBean> departTemps = ChildDepartCacheManager.getInstance().getChildDepart(parentNode.departId);
		if (departTemps != null&&departTemps.size()>0) {
			for (DepartBean dt : departTemps) {
				// A department without show permission is skipped together with its whole subtree
				// and its users, so it adds nothing to the parent's userCount.
				if(DepartShowPermissionsCache.getInstance().getShowDepartViewByDepartid(dt.departId)){
					TreeNodeBean treeNode = new TreeNodeBean();
					treeNode.initDepart(dt);
					treeNode.level = parentNode.level + 1;
					treeNode.parentDepartId = parentNode.departId;
					
					//如果没有权限看到，则不加入列表中
					if(isShow){
						treeList.add(treeNode);
					}
					// Children are always built with isShow true. The recursion finishes
					// treeNode.userCount before it is added here, so each department's count is
					// its direct users plus all its visible sub-departments.
					buildDepartNode(treeList,treeNode, true);
					parentNode.userCount+=treeNode.userCount;
				}
			}
		}
		buildUserNode(treeList, parentNode,isShow);
		
	}
		
	/**
	 * 折叠节点
	 * @param treeNode
	 */
	public synchronized static void setCollNode(TreeNodeBean treeNode,List<TreeNodeBean> data,int position){
		if(treeNode==null){
			return;
		}
		// A node with no children, or one already collapsed, only needs its flag cleared.
		if(treeNode.childNodes==null||treeNode.childNodes==null||!treeNode.isExpanded()){
			treeNode.isExpanded=false;
			return;
		}
		treeNode.isExpanded=false;
		// position must be the index just after treeNode, where its shown children begin. Matches
		// are removed at position and i steps back, so the next entry slides into the same index.
		// Expanded non-user children are collapsed recursively, because their descendants now also
		// start there. A null entry ends the scan.
		for(int i = position ;i<data.size();i++){
			TreeNodeBean tempNode = data.get(i);
			if(tempNode==null){
				return;
			}
			if(tempNode.parentNode != null && tempNode.parentNode.equals(treeNode)){
				data.remove(position);
				i--;
				//用户节点(type 1)没有子节点
				if(tempNode.isExpanded()&&tempNode.type!=TreeNodeBean.USERNODETYPE){
					setCollNode(tempNode, data,position);
				}
			}
		}
		
	}
	
	/**
	 * 动态添加子节点
	 * @param treeNode
	 * @param data
	 * @param position
	 * @return 后面所有展开的子节点的数量
	 */
	public synchronized static int addChildNode(TreeNodeBean treeNode,List<TreeNodeBean> data,int position){
		if(treeNode==null){
			return 0;
		}
		try{
			// j is one plus the slots used so far, and it still advances when a child is already
			// present. Example: position 5, child A expanded with two children, then child B: A
			// goes to 6, the recursion from 6 fills 7 and 8 and returns 3, j becomes 4, B goes to
			// 9, and 5 is returned.
			int j = 1 ;
			treeNode.isExpanded=true;
			if(treeNode.childNodes==null){
				return j;
			}
			for(TreeNodeBean childNode : treeNode.childNodes){
				synchronized (data) {
					if (position+j<=data.size()&&!data.contains(childNode)){
						data.add(position+j,childNode);
					}
				}
				j++;
				if(childNode.isExpanded()){
					j +=addChildNode(childNode,data,position+j-1)-1;
				}
			}
			return j;
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 动态从数据库添加子节点
	 * @param treeNode
	 * @param data
	 * @param position
	 * @return 后面所有展开的子节点的数量
	 */
	public synchronized static int addChildNodeByDB(TreeNodeBean treeNode,List<TreeNodeBean> data,int position){
		if(treeNode==null){
			return 0;
		}
		try{
			int j = 1 ;
			treeNode.isExpanded=true;
			treeNode.isAddChildNodeByDB=false;
			// Loads only the next level from the table and sets its display depth one below this
			// node; these children are listed but not expanded further.
			List<TreeNodeBean> dbData=DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeByParentDepartId(treeNode.departId,treeNode.level+1);
			if(dbData!=null){
				for(TreeNodeBean childNode:dbData){
					childNode.showLevel=treeNode.showLevel+1;
					treeNode.addChildNode(childNode);
				}
			}
			if(treeNode.childNodes==null){
				return j;
			}
			//从数据库添加的子节点只有一层，不再递归展开
			for(TreeNodeBean childNode : treeNode.childNodes){
				synchronized (data) {
					if (position+j<=data.size()&&!data.contains(childNode)){
						data.add(position+j,childNode);
					}
					j++;
				}
			}
			return j;
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 根据用户id得到其所在部门及所有上级部门的id set
	 */
	public HashSet<Integer> getDepartTree(int userid){
		HashSet<Integer> set = new HashSet<Integer>();
		List<DepartRelationBean> dbs = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByUserId(userid);
		if(dbs!=null){
			for(DepartRelationBean db:dbs){
				if(db.departId!=0){
					set.add(db.departId);
					getParentDepart(set, db.departId);
				}
			}
		}
		return set;
	}
	
	/**
	 * 递归加入部门的所有上级部门id
	 * @param set
	 * @param departid
	 */
	private void getParentDepart(HashSet<Integer> set,int departid){
		if(departid==0){
			return;
		}
		DepartBean db = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
		if(db!=null){
			// Stops when the parent is already in the set, since its ancestors were added by an
			// earlier walk; a parent id of 0 ends the recursion on the next call.
			if(db.parentDepartId!=0&&!set.add(db.parentDepartId)){
				return;
			}
			getParentDepart(set, db.parentDepartId);
		}
	}
	
	public int order=0;
}
