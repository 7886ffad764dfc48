/*
 * Maintains the flattened row list of an expandable friend-group view. Collapsing removes a
 * group's rows from the list starting at the given position. Expanding inserts the group's
 * children right after the group row. Both paths record the group's state in
 * FriendNodeExpandCacheManager, keyed by group id, so the expanded or collapsed state survives a
 * rebuild.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.cache.FriendNodeExpandCacheManager;
import cn.calnotra.util.ComparatorFriendStatusUtil;

import java.util.List;

/**
* @Description: 好友分组节点管理者类
 *
*/
public class FriendNodeManager {
		
	private static FriendNodeManager instance;
	
	private  FriendNodeManager(){ 

	}
	
	public  static FriendNodeManager getInstance(){
		if(instance == null){
			instance = new FriendNodeManager();
		}
		return instance;
	}
	
	
	/**
	 * 设置折叠的组节点
	 * @param node
	 * @param list
	 * @param position
	 */
	public static void setCollNode(FriendNodeBean node,List<FriendNodeBean> list,int position){
		if(node == null){
			return ;
		}
		// With no children only the collapsed state is recorded; the list is left alone.
		if(node.childNodes == null || null == node.childNodes){
			//表示组节点下无子节点
			node.setExpand(false);
			FriendNodeExpandCacheManager.getInstance().put(node.getGroupid(),FriendNodeExpandCacheManager.COLL);
		}else if(node.isExpanded()){
			FriendNodeBean bean ;
			node.setExpand(false);
			FriendNodeExpandCacheManager.getInstance().put(node.getGroupid(),FriendNodeExpandCacheManager.COLL);
			// Each match is removed from index position, and i-- keeps the scan at that same
			// index. A run of rows with the node's group id, starting at position, is therefore
			// removed one by one. The scan stops at a null entry.
			for(int i = position ; i < list.size(); i++){
				bean = list.get(i);
				if(bean == null){
					break;
				}
					int gid = bean.getGroupid();
					if(gid == node.getGroupid()){
						list.remove(position);
						i-- ;
				} 
			}
		}else{
			node.setExpand(false);
			FriendNodeExpandCacheManager.getInstance().put(node.getGroupid(),FriendNodeExpandCacheManager.COLL);

		}
	}
	
	
	/**
	 * 设置展开的组节点
	 * @param node
	 * @param list
	 * @param position
	 */
	public static int addChildNode(FriendNodeBean node,List<FriendNodeBean> list,int position){
		if(node == null){
			return 0;
		}
		
		// temp starts at 1, so the first child lands at position+1, just below the group row. The
		// return value is 1 plus the number of children visited: 3 children give 4. It is 0 for a
		// null node or a runtime exception.
		int temp = 1 ;
		try{
			node.setExpand(true);
			FriendNodeExpandCacheManager.getInstance().put(node.getGroupid(),FriendNodeExpandCacheManager.EXPAND);
			if(node.childNodes!=null){
				// Only children of a GROUP_NODE are sorted before insertion.
				if(node.mType == FriendNodeBean.GROUP_NODE){
					ComparatorFriendStatusUtil.sortChildClassRelation(node.childNodes);
				}
				for(FriendNodeBean itemNode : node.childNodes){
					// Each insert is guarded by the list's monitor. A child already in the list,
					// or whose index is past the end, is skipped but still counted in temp.
					synchronized (list) {
						if(position+temp<=list.size() && !list.contains(itemNode)){
							list.add(position + temp,itemNode);
						}
						temp++;
					}
				}
			}
		}catch (RuntimeException e) {
			e.printStackTrace();
			 return 0 ;
		}
		return temp;
	}
	
}
