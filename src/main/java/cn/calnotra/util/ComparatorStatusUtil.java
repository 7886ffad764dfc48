/*
 * Orders friend relations so online users come before offline ones, with ties broken by ascending
 * userId and null entries placed first. Statuses are read from ImStatusCacheManager at comparison
 * time, and a user with no cached status counts as offline. sortChildClassRelation reuses one
 * comparator created on first use and sorts the list in place without locking.
 */
package cn.calnotra.util;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.im.status.ImStatusCacheManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorStatusUtil implements Comparator<FriendRelationBean> {

    private static ComparatorStatusUtil mComparator = null;

    AotImUserStatusInfo status1;
    AotImUserStatusInfo status2;
    boolean isOnLine1;
    boolean isOnLine2;

    @Override
    public int compare(FriendRelationBean fr1, FriendRelationBean fr2) {
        int result = -1;
        // Two null arguments give 0, a null first argument alone gives -1; a null second argument gives 1.
        if (fr1 != null) {
            if (fr2 != null) {
            } else {
                return 1;
            }
        } else {
            return (fr2 != null) ? -1 : 0;
        }

        //好友节点 比较是否在线
        isOnLine1 = false;
        isOnLine2 = false;
        status1 = ImStatusCacheManager.getInstance().getStatus(fr1.userId);
        status2 = ImStatusCacheManager.getInstance().getStatus(fr2.userId);

        if (status1 != null) {
            isOnLine1 = status1.isOnLine();
        }
        if (status2 != null) {
            isOnLine2 = status2.isOnLine();
        }

        // Example: fr1 online and fr2 offline returns -1 at once, and fr1 offline with fr2 online
        // returns 1. Both online or both offline leaves -1 and goes on to the id comparison.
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
            // Example: userId 12 against 30 gives -18, so 12 sorts first.
            result = fr1.userId - fr2.userId;
        }
        return result;
    }

    public static void sortChildClassRelation(
            List<FriendRelationBean> list) {
        if (list == null) {
            return;
        }
        if (mComparator == null) {
            mComparator = new ComparatorStatusUtil();
        }
        Collections.sort(list, mComparator);
    }

}
