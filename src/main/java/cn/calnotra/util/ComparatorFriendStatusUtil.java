/*
 * Orders friend-tree nodes. Non-user nodes and nulls sort ahead of user nodes. Among users, online
 * ones come before offline ones, and ties are broken by ascending user id. compare reads each
 * status from ImStatusCacheManager while sorting, so the order reflects the cache at that moment.
 * sortChildClassRelation creates one shared comparator on first use and sorts the list in place
 * while holding the list's monitor.
 */
package cn.calnotra.util;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.im.status.ImStatusCacheManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorFriendStatusUtil implements Comparator<FriendNodeBean> {
    private static ComparatorFriendStatusUtil mComparator = null;

    /**
     * Temporary fields overwritten by every compare call; no value carries over from one call to
     * the next.
     */
    AotImUserStatusInfo status1;
    AotImUserStatusInfo status2;
    boolean isOnLine1;
    boolean isOnLine2;

    @Override
    public int compare(FriendNodeBean fr1, FriendNodeBean fr2) {
        int result = -1;
        try {
            //简单的处理了，只处理好友节点的排序
            if (fr1 != null && fr1.mType == FriendNodeBean.USER_NODE) {
                if (fr2 != null && fr2.mType == FriendNodeBean.USER_NODE) {
                } else {
                    //fr2为分组节点，或者为空，则排在后面
                    return 1;
                }
            } else {
                // Two non-user nodes compare equal and keep their relative order, while a non-user
                // first argument against a user returns -1.
                return (fr2 != null && fr2.mType == FriendNodeBean.USER_NODE) ? -1 : 0;
            }

            //好友节点 比较是否在线
            isOnLine1 = false;
            isOnLine2 = false;
            status1 = ImStatusCacheManager.getInstance().getStatus(fr1.getUserId());
            status2 = ImStatusCacheManager.getInstance().getStatus(fr2.getUserId());

            if (status1 != null) {
                isOnLine1 = status1.isOnLine();
            }
            if (status2 != null) {
                isOnLine2 = status2.isOnLine();
            }

            if (isOnLine1) {
                if (isOnLine2) {
                } else {
                    return result;
                }
            } else {
                if (isOnLine2) {
                    result = 1;
                } else {
                    result = -1;
                }
            }

            if (result == -1) {
                // Example: both offline with ids 7 and 3 gives 4, so id 3 sorts first. Both online
                // follows the same path, because result is still -1.
                result = fr1.getUserId() - fr2.getUserId();
            }
        } catch (Exception e) {

        }
        // After an exception the method returns whatever result held at that point, which is -1
        // unless it had already been set.
        return result;
    }

    public static void sortChildClassRelation(
            List<FriendNodeBean> list) {
        if (list == null) {
            return;
        }
        if (mComparator == null) {
            mComparator = new ComparatorFriendStatusUtil();
        }
        // Locking on the list only excludes other code that also synchronizes on the same list
        // object.
        synchronized (list) {
            Collections.sort(list, mComparator);
        }
    }

}
