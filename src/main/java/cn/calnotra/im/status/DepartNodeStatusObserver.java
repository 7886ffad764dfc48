/*
 * Counts online users per department and rolls those counts up the department tree. Each status
 * update looks up the user's departments through the relation DAO and adds or removes the user id
 * in each department's list. It then sets the node's own online count from the list size and
 * recomputes its total as that count plus the stored totals of its child departments. The change
 * is pushed up the parent chain until it reaches a node whose parentid is 0. Nodes are created on
 * demand and read their parent from the department DAO. calculateDepartOnlineCount rebuilds
 * everything from the status cache.
 */
package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 部门在线人数统计
 */
public class DepartNodeStatusObserver implements StatusObserver {
	private static final String TAG = "DepartNodeStatusObserver";
	private ConcurrentHashMap<Node, List<Integer>> mCache;
	private ConcurrentHashMap<Integer, Node> mNodes;
	public DepartNodeStatusObserver() {
		mCache = new ConcurrentHashMap<Node, List<Integer>>();
		mNodes = new ConcurrentHashMap<Integer,DepartNodeStatusObserver.Node>();
	}
	@Override
	public void update(AotImUserStatusInfo status) {
		int userid = (int) status.InnerID;
		List<DepartRelationBean> list = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByUserId(userid);
		if(list !=null && list.size()>0){
			for(DepartRelationBean dr :list){
				put(dr.departId,status);
			}
		}
	}
	/**
	 * 获取部门在线人数
	 * @param departid
	 * @return
	 */
	public int getDepartOnLineCount(int departid){
		int count = 0;
		// An unknown department gets a new node with count 0, which is stored in mNodes, so a
		// query alone adds an entry.
		Node node = obtainNode(departid);
		if(node!=null){
			count += node.count;
		}
		return count;
	}
	
	private Node obtainNode(int departid){
		Node node = null;
		if(mNodes.containsKey(departid)){
			node = mNodes.get(departid);
		}else{
			node = new Node(departid);
			mNodes.put(departid, node);
		}
		return node;
	}
	
	private void put(int departid,AotImUserStatusInfo status){
		Integer userId = (int)status.InnerID;
		List<Integer> list = null;
		Node node = obtainNode(departid);
		// Node equality and hash use only departid, so any node object for the same department
		// finds the same list.
		if(mCache.containsKey(node)){
			list = mCache.get(node);
		}else{
			list = new ArrayList<Integer>();
		}
		if(status.isOnLine()){
			if(!list.contains(userId)){
				list.add(userId);
			}
		}else{
			if(list.contains(userId)){
				// userId is an Integer, so this removes the id value, not the element at that
				// index.
				list.remove(userId);
			}
		}
		mCache.put(node, list);
		// Example: department 3 has 2 users in its list and one child whose total is 4.
		// onLineUserCount becomes 2 and count becomes 6, and its parent then stores 6 for child 3.
		node.onLineUserCount = list.size();
		node.calculateChildStatusCount();
		calculateParentNodeCount(node);
	}
	
	/**
	 * 通知上级部门刷新在线人数
	 * @param node
	 */
	private void calculateParentNodeCount(Node node){
		if(node ==null){
			return;
		}
		// A parentid of 0 stops the walk. A department the DAO cannot find also keeps the default
		// parentid of 0, so it is treated as a root.
		if(node.parentid !=0){
			Node parentNode = obtainNode(node.parentid);
			parentNode.putChildNodeCount(node);
			calculateParentNodeCount(parentNode);
		}
	}
	@Override
	public void clear() {
		mCache.clear();
		mNodes.clear();
	}
	
	protected void calculateDepartOnlineCount(){
		// Clearing first drops stale nodes and child totals, so the counts come only from the
		// statuses now in the cache.
		clear();
		Collection<AotImUserStatusInfo> collection = ImStatusCacheManager.getInstance().getAotImUserStatus();
		if(collection!=null){
			for(AotImUserStatusInfo statusInfo :collection){
				update(statusInfo);
			}
		}
	}
	
	class Node{
		public int departid;
		/**
		 * This department's own online users plus each child's stored total, set by
		 * calculateChildStatusCount.
		 */
		public int count;
		public int parentid;
		public int onLineUserCount;
		/**
		 * Maps each child department id to that child's last pushed total. A new push replaces the
		 * old value, so repeated updates never double-count.
		 */
		public HashMap<Integer, Integer> childDepartStatus = new HashMap<Integer, Integer>();
		public Node(int departid){
			this.departid  = departid;
			DepartBean departBean = DaoFactory.getInstance().getDepartDao().searchDepart(departid);
			if(departBean !=null){
				this.parentid = departBean.parentDepartId;
			}
		}
		public void putChildNodeCount(Node node){
			childDepartStatus.put(node.departid, node.count);
			calculateChildStatusCount();
		}
		public void calculateChildStatusCount(){
			try
			{
				count = onLineUserCount;
				if(childDepartStatus!=null){
					synchronized (childDepartStatus)
					{
						Collection<Integer> values = childDepartStatus.values();
						for(int value :values){
							count +=value;
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			
		}
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Node) {
				Node node = (Node) o;
				if(node.departid==departid){
					return true;
				}
			}
			return false;
		}
		@Override
		public int hashCode()
		{
			return departid;
		}
		
	}
}
