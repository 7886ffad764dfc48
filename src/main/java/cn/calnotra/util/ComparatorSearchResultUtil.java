/*
 * Sorts search results by name, ignoring case through toUpperCase. Null entries and entries
 * without a name are placed first. sortChildClassRelation creates one shared comparator on first
 * use, sorts the list in place, and ignores a null list.
 */
package cn.calnotra.util;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.SearchResultBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorSearchResultUtil implements Comparator<SearchResultBean> {

    private static ComparatorSearchResultUtil mComparator = null;

    AotImUserStatusInfo status1;
    AotImUserStatusInfo status2;
    boolean isOnLine1;
    boolean isOnLine2;

    @Override
    public int compare(SearchResultBean searchResult1, SearchResultBean searchResult2) {

        // For null entries or null names: two missing arguments give 0, a missing first argument alone
        // gives -1, and a missing second argument alone gives 1.
        if (searchResult1 != null && searchResult1.getName() != null) {
            if (searchResult2 != null && searchResult2.getName() != null) {
            } else {
                return 1;
            }
        } else {
            if (searchResult2 != null && searchResult2.getName() != null) {
                return -1;
            }
            return 0;
        }

        // toUpperCase uses the default locale, and compareTo orders by UTF-16 code units. So
        // "apple" comes before "Banana", and Chinese names follow code-point order rather than
        // pronunciation.
        return searchResult1.getName().toUpperCase().compareTo(searchResult2.getName().toUpperCase());
    }

    public static void sortChildClassRelation(List<SearchResultBean> list) {
        if (list == null) {
            return;
        }
        if (mComparator == null) {
            mComparator = new ComparatorSearchResultUtil();
        }
        Collections.sort(list, mComparator);
    }
}
