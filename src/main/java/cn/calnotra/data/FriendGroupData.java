/*
 * Builds the friend list in two forms from the friend group and relation DAOs. friendGroups holds
 * each group with its relations attached, and friendNodes is a flat list for display. In
 * friendNodes, a device group node for the user's own online devices sits at index 0. After it
 * comes each friend group node, followed directly by its children when
 * FriendNodeExpandCacheManager marks that group expanded. Expanded groups therefore take several
 * rows, while collapsed groups keep their children only inside childNodes.
 */
package cn.calnotra.data;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.MyDeviceBean;
import cn.calnotra.cache.FriendNodeExpandCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.util.ComparatorFriendStatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendGroupData
{
    private static FriendGroupData instance = new FriendGroupData();
    private List<FriendGroupBean> friendGroups;
    private List<FriendNodeBean> friendNodes;
    
    public static FriendGroupData getInstance(){
        if(instance==null){
            instance = new FriendGroupData();
        }
        return instance;
    }
    
    private FriendGroupData(){
    }
    
    /**
     * Queries the DAOs again on every call and replaces friendGroups.
     */
    public List<FriendGroupBean> getFriendGroups(){
        initFriendDataByDB();
        return friendGroups;
    }
    
    /**
     * Loads only when nothing is cached yet, unlike getFriendGroupByFgid, and returns an empty
     * string when no group has that id.
     */
    public String getFriendGroupNameByFgid(int fgid){
        String groupName = "";
        if(friendGroups==null){
            initFriendDataByDB();
        }
        if(friendGroups !=null){
            for (FriendGroupBean fg : friendGroups)
            {
                if(fg.fgId == fgid){
                    groupName = fg.groupName;
                    break;
                }
            }
        }
        return groupName;
    }
    
    public FriendGroupBean getFriendGroupByFgid(int fgid){
        initFriendDataByDB();
        if(friendGroups !=null){
            for (FriendGroupBean fg : friendGroups)
            {
                if(fg.fgId == fgid){
                    return fg;
                }
            }
        }
        return null;
    }
    
    public void clear(){
    	if(friendGroups!=null){
    		friendGroups.clear();
    	}
    	if(friendNodes!=null){
    		friendNodes.clear();
    	}
    	friendGroups = null;
    	friendNodes = null;
    }
    
    /**
     * Rebuilds only the device part: if index 0 holds the device group node, that node and its
     * children are removed and a fresh node is added. A first node of any other type leaves the
     * list unchanged.
     */
    public void refreshMyDrvice(){
        if(friendNodes==null){
            initFriendNodesByDB();
        }else{
            
            FriendNodeBean fnb = friendNodes.get(0);
            // 2 为设备节点
            if(fnb!=null && fnb.mType==FriendNodeBean.MYDEVICEGROUP_NODE){
                friendNodes.remove(fnb);
                if(fnb.childNodes!=null){
                    for (FriendNodeBean childNode : fnb.childNodes)
                    {
                        friendNodes.remove(childNode);
                    }
                }
                addMyDrviceNode();
            }
        }
        
    }
    
    /**
     * mChildCount counts only devices whose Status is not 4; for example, three devices with one
     * at 4 give 2 children. The node goes to index 0, and when it is expanded its children fill
     * index 1 onward, ahead of every friend group row.
     */
    public void addMyDrviceNode(){
        if(friendNodes==null){
            friendNodes  = new ArrayList<FriendNodeBean>();
        }
        FriendNodeBean fnb = new FriendNodeBean();
        fnb.mType = FriendNodeBean.MYDEVICEGROUP_NODE;
        int count = 0;
        Collection<AotImUserStatusInfo> myDeviceStatusList = ImStatusCacheManager.getInstance().getMyDeviceStatus();
        if(myDeviceStatusList !=null){
            for (AotImUserStatusInfo userStatusInfo : myDeviceStatusList)
            {
                // 4 为离线
                if (userStatusInfo.Status != 4)
                {
                    count++;
                    MyDeviceBean deviceBean = new MyDeviceBean(userStatusInfo.Guid, userStatusInfo.LoginType, userStatusInfo.Status, userStatusInfo.StrData);
                    FriendNodeBean tmp = new FriendNodeBean(deviceBean);
                    fnb.addChildFriendNode(tmp);
                }
            }
        }
        
        //子节点数量手动赋值
        fnb.mChildCount = count;
        
        friendNodes.add(0,fnb);
        //展开中的节点
        if(FriendNodeExpandCacheManager.getInstance().get(fnb.getGroupid())){
            fnb.setExpand(true);
            friendNodes.addAll(1, fnb.childNodes);
        }
    }
    
    
    /**
     * One relation query runs per group, so a user with five groups costs six queries in all.
     */
    public void initFriendDataByDB(){
        friendGroups = DaoFactory.getInstance().getFriendGroupDao().search();
        if (friendGroups != null && friendGroups.size()>0)
        {
            FriendGroupBean fg;
            List<FriendRelationBean> tmpList;
            for (int i = 0, len = friendGroups.size(); i < len; i++)
            {
                fg = friendGroups.get(i);
                tmpList = DaoFactory.getInstance().getFriendRelationDao().search(fg.fgId);
                fg.friendRelations = tmpList;
            }
        }
        
    }
    
    
    public List<FriendNodeBean> getFriendNodes(){
    	
    	//未初始化或只有设备节点
    	if(friendNodes==null || friendNodes.size()<2){
    		initFriendNodesByDB();
    	}
    	
        return friendNodes;
    }
    
    /**
     * Reads into a local list, so the friendGroups field is left as it was. The device node is
     * added last but at index 0, so it ends up first.
     */
    public void initFriendNodesByDB(){
        List<FriendGroupBean> friendGroups = DaoFactory.getInstance().getFriendGroupDao().search();
        // The list is reset first, so with no groups it holds just the one device node.
        if(friendNodes!=null){
            friendNodes.clear();
        }else{
            friendNodes  = new ArrayList<FriendNodeBean>();
        }
        if (friendGroups != null && friendGroups.size()>0)
        {
            for (FriendGroupBean fg : friendGroups)
            {
                FriendNodeBean fn = new FriendNodeBean(fg);
                List<FriendRelationBean> tmpList = DaoFactory.getInstance().getFriendRelationDao().search(fg.fgId);
                if(tmpList!=null){
                    //子节点数量手动赋值
                    fn.mChildCount = tmpList.size();
                    
                    for (FriendRelationBean frb : tmpList)
                    {
                        FriendNodeBean tmp = new FriendNodeBean(frb);
                        fn.childNodes.add(tmp);
                    }
                }
                friendNodes.add(fn);
                //展开中的节点
                if(FriendNodeExpandCacheManager.getInstance().get(fn.getGroupid())){
                    fn.setExpand(true);
                    // Children are sorted in place only for expanded groups; collapsed groups keep
                    // the DAO order.
                    ComparatorFriendStatusUtil.sortChildClassRelation(fn.childNodes);
                    friendNodes.addAll(fn.childNodes);
                }
            }
        }
        //添加本人的设备
        addMyDrviceNode();
    }

    
    
}
