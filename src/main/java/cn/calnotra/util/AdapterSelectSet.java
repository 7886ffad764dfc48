/*
 * Keeps a set of selected items, capped at MAX_IMAGE_COUNT entries. add and toggle refuse a new
 * item once the cap is reached. remove and toggle drop items that are already held. The getters
 * return the selection as an iterator, an array or a count. A HashSet backs it, so no order is
 * kept and equal items are held once.
 */
package cn.calnotra.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 选中项集合
 */

public class AdapterSelectSet<T> {
    /**
     * 选中的项目列表
     */
    private Set<T> mSelectSet = null;

    /**
     * This field is public and can be changed. Lowering it below the current size removes nothing;
     * it only blocks further additions.
     */
    public int MAX_IMAGE_COUNT = 1000;

    public AdapterSelectSet() {
        mSelectSet = new HashSet<T>();
    }

    /**
     * 获取所有选中项
     *
     * @return 选中项的迭代器
     */
    public Iterator<T> getSelectQuenue() {
        return mSelectSet.iterator();
    }

    /**
     * Follows Set.toArray(T[]): the given array is filled and returned when it is large enough,
     * otherwise a new array of the same runtime type is returned.
     */
    public T[] getSelects(T[] datas) {
        return mSelectSet.toArray(datas);
    }

    public void add(T data) {
        if (MAX_IMAGE_COUNT > mSelectSet.size() && !mSelectSet.contains(data)) {
            mSelectSet.add(data);
        }
    }

    public void remove(T data) {
        if (mSelectSet.contains(data)) {
            mSelectSet.remove(data);
        }
    }

    public void clear() {
        mSelectSet.clear();
    }

    public int getSize() {
        return mSelectSet.size();
    }

    /**
     * @param data
     * @return true：已切换选中状态，false：已达上限，未能选中
     */
    public boolean toggle(T data) {
        if (!mSelectSet.contains(data)) {

            // With the default cap of 1000, a 1001st distinct item is rejected: the set stays
            // unchanged and toggle returns false.
            if (MAX_IMAGE_COUNT > mSelectSet.size()) {
                mSelectSet.add(data);
            } else {
                return false;
            }
        } else {
            mSelectSet.remove(data);
        }
        return true;
    }

    public boolean hasSelect(T data) {
        // A null item is reported as unselected without querying the set.
        if (data == null) {
            return false;
        } else {
            return mSelectSet.contains(data);
        }
    }

}
