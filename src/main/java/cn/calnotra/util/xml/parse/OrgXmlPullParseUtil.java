/*
 * Streams an organisation XML document with an XmlPullParser that reads it as GB2312, and defines
 * the element names company, dep and member that OrgXmlDocumentParse also matches. parseOrgXml
 * creates fresh lists and resets the order counter on each call. It then advances one event at a
 * time until the end of the document, looking only at start tags. It returns true when the end is
 * reached, and false on a null stream or a parse or I/O error.
 */
package cn.calnotra.util.xml.parse;

import android.util.Xml;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrgXmlPullParseUtil {
    public static String TAG = "OrgXmlPullParseUtil";

    /**
     * Passed to setInput as the encoding used to read the stream.
     */
    public static final String ENCODE = "GB2312";
    /**
     * Element names shared with OrgXmlDocumentParse, which compares DOM node names against them.
     */
    public static final String COMPANY = "company";
    public static final String DEPART  = "dep";
    public static final String MEMBER  = "member";

    private CompanyBean               mCompany            = null;
    private DepartBean                mDepartBean         = null;
    private UserInfoBean              mUser               = null;
    private DepartRelationBean        mDepartRelation     = null;
    private int                       order               = 0;
    private ArrayList<DepartBean>     mDepartList         = null;
    private ArrayList<UserInfoBean>       mUserInfoList       = null;
    private ArrayList<DepartRelationBean> mDepartRelationList = null;
    private ArrayList<TreeNodeBean>    mTreeNodeList       = null;

    private DepartBean                mPreDepart;
    private DepartBean                mParentDepart;

    public OrgXmlPullParseUtil() {

    }

    public boolean parseOrgXml(InputStream inStream) {
        if (inStream == null) {
            return false;
        }

        long time = System.currentTimeMillis();
        XmlPullParser xmlPull = Xml.newPullParser();

        try {
            xmlPull.setInput(inStream, ENCODE);
            int eventCode = xmlPull.getEventType();
            // The counter and the lists are reset on every call, so nothing carries over from a
            // previous parse.
            order = 0;
            mDepartList = new ArrayList<DepartBean>();
            mUserInfoList = new ArrayList<UserInfoBean>();
            mDepartRelationList = new ArrayList<DepartRelationBean>();
            mTreeNodeList = new ArrayList<TreeNodeBean>();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlPull.getName();
                        if (nodeName == null) {
                            break;
                        }

                        // the tags are recognised but their content is not read
                        if (COMPANY.equals(nodeName)) {
                        } else if (MEMBER.equals(nodeName)) {
                        } else if (DEPART.equals(nodeName)) {
                        }

                        break;
                    default:
                        break;

                }
                // next() moves to the following event; the loop ends at END_DOCUMENT, so a stream
                // that parses to its end returns true.
                eventCode = xmlPull.next();
            }

            return true;
        } catch (XmlPullParserException e) {

        } catch (IOException e) {

        }

        // Reached only after an XmlPullParserException or IOException, both of which are
        // swallowed.
        return false;
    }

}
