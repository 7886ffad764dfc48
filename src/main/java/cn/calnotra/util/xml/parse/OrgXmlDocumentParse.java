/*
 * Reads an organisation XML document into a DOM tree, walks it from the first company element down
 * through nested department and member elements, and replaces the stored organisation with the
 * result. parseOrgXml drives everything. It resets the shared order counter and rebuilds the
 * working lists. It fills them recursively through parseDepart. It then deletes the old
 * department, relation and unit-user rows and writes tree nodes, followed by relations,
 * departments and users. The lists are instance state: the finally block sets them to null and
 * initData recreates them on the next call, so they hold data only while parseOrgXml runs.
 */
package cn.calnotra.util.xml.parse;

import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartShowPermissionsCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.TreeNodeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.manager.OrganizationDbManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SimbaLog;

import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OrgXmlDocumentParse {

    private static final String TAG = "OrgXmlDocumentParseUtil";
    /**
     * Static, so one counter is shared by all instances; it is reset to 0 at the start of each
     * parseOrgXml call and incremented once per member element, in document order.
     */
    private static int order = 0;

    private ArrayList<DepartBean> mDepartList = new ArrayList<DepartBean>();
    private ArrayList<UserInfoBean> mUserInfoList = new ArrayList<UserInfoBean>();
    private ArrayList<DepartRelationBean> mDepartRelationList = new ArrayList<DepartRelationBean>();
    private ArrayList<TreeNodeBean> mTreeNodeList = new ArrayList<TreeNodeBean>();
    /**
     * User ids already queued in mUserInfoList, so a member listed under several departments is
     * stored once as a user but still gets one relation and one tree node per listing.
     */
    private HashSet<Integer> mUseridSet = new HashSet<Integer>();

    private CompanyBean mCompany = null;
    private int mUserid = 0;

    /**
     * Size above which a save helper writes its list even when saveFlag is false; when saveFlag is
     * true the list is written whatever its size.
     */
    final int MAXCOUNT = 2000;

    /*
     * Document的parse一次性将所有的内容读入，再用getNode或getNodeList可方便地取某个节点及属性，这种方法便于操作，但性能、效率
     * 方面则不如SAX
     */
    public OrgXmlDocumentParse() {

    }

    /**
     * Recreates only the lists that are null, which is how the finally block of parseOrgXml leaves
     * them; a list that still exists keeps its contents.
     */
    public void initData() {
        if (mDepartList == null) {
            mDepartList = new ArrayList<DepartBean>();
        }

        if (mUserInfoList == null) {
            mUserInfoList = new ArrayList<UserInfoBean>();
        }

        if (mDepartRelationList == null) {
            mDepartRelationList = new ArrayList<DepartRelationBean>();
        }

        if (mTreeNodeList == null) {
            mTreeNodeList = new ArrayList<TreeNodeBean>();
        }

        if (mUseridSet == null) {
            mUseridSet = new HashSet<Integer>();
        }
    }

    // Document的parse比较费时间，如果文件特别大的话，得考虑用其他方法解析
    public boolean parseOrgXml(InputSource is, int userid) throws OrgXmlParseException {

        if (is == null) {
            return false;
        }

        mUserid = userid;

        // Reset before parsing so that member orders for this document start at 0.
        order = 0;

        initData();

        try {
            // Get the DOM Builder Factory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            // Refuse external entities where the parser supports it
            try {
                // If the parser rejects either feature, the exception is swallowed and parsing
                // continues with the parser's default entity handling.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }

            // Get the DOM Builder
            DocumentBuilder builder = factory.newDocumentBuilder();

            // Load and Parse the XML document
            // document contains the complete XML as a Tree.
            Document document = builder.parse(is);
            // Merges adjacent text nodes so that element text is not split across several nodes.
            document.normalize();
            NodeList nodes = document.getElementsByTagName(OrgXmlPullParseUtil.COMPANY);
            // A document without a company element counts as success but changes nothing stored;
            // the finally block still clears the user cache and the lists.
            if (nodes == null || nodes.getLength() <= 0) {
                return true;
            }

            // Only the first company element is used; any later company elements are ignored.
            Element companyXmlNode = (Element) nodes.item(0);
            mCompany = new CompanyBean(companyXmlNode);

            DepartBean departBean = new DepartBean();
            departBean.departId = mCompany.id;

            TreeNodeBean treeNode = new TreeNodeBean();
            treeNode.initCompany(mCompany);
            treeNode.level = 0;
            treeNode.isExpanded = true;
            // The company node is added first; every other node is appended by parseDepart.
            mTreeNodeList.add(treeNode);
            OrganizationDbManager.saveCompanyToDB(mCompany);
            parseDepart(departBean, companyXmlNode, treeNode);

            OrganizationManager.validateUserLogout(userid);
            // Reached only after the whole tree has parsed, so a failure during parsing leaves the
            // old department, relation and unit-user rows in place.
            deleteData();
            // Tree nodes are written before the other data; saveTreeNodes clears the tree node
            // table itself.
            saveTressNodes(true);
            saveData(true);
            return true;
        } catch (OrgXmlParseException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as malformed XML or an I/O error from builder.parse, is
            // printed and the method falls through to return false.
            e.printStackTrace();
        } finally {
        	// Runs on every exit, whether parsing succeeded, failed or found no company.
        	UserCacheManager.getInstance().clear();
        	
            if (mDepartList != null) {
                mDepartList.clear();
                mDepartList = null;
            }

            if (mDepartRelationList != null) {
                mDepartRelationList.clear();
                mDepartRelationList = null;
            }

            if (mUserInfoList != null) {
                mUserInfoList.clear();
                mUserInfoList = null;
            }

            if (mTreeNodeList != null) {
                mTreeNodeList.clear();
                mTreeNodeList = null;
            }
            
            if ( mUseridSet != null){
            	mUseridSet.clear();
            	mUseridSet = null;
            }

        }
        return false;
    }
    
    /**
     * Writes the tree nodes first, then has TreeNodeData reload the company tree, then broadcasts
     * LOAD_COMPANY_SUCCEE, so both the reload and the broadcast come after the write.
     */
    public void saveTressNodes(boolean saveFlag) throws OrgXmlParseException {
    	OrganizationManager.validateUserLogout(mUserid);
        saveTreeNodes(saveFlag);
        TreeNodeData.getInstance().initCompanyTreeNodes();
        // notify that the company data was refreshed
        AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_COMPANY_SUCCEE);
    }

    /**
     * Writes relations, then departments, then recomputes per-department online counts, then
     * users; validateUserLogout is called with the same user id before the first stage and again
     * before the users.
     */
    private void saveData(boolean saveFlag) throws OrgXmlParseException {
    	OrganizationManager.validateUserLogout(mUserid);
        // save the DepartRelations to mdb
        saveDepartRelations(saveFlag);
        saveDeparts(saveFlag);

        ImStatusCacheManager.getInstance().calculateDepartOnlineCount();
        
                
        OrganizationManager.validateUserLogout(mUserid);
        saveUserInfos(saveFlag);
    }

    /**
     * Clears the relation, department and unit-user tables; the tree node table is cleared
     * separately in saveTreeNodes.
     */
    private void deleteData() {
        // 刪除之前的数据
        DaoFactory.getInstance().getDepartRelationDao().delete();
        DaoFactory.getInstance().getDepartDao().delete();
        DaoFactory.getInstance().getUnitUserInfoDao().delete();

    }

    /**
     * With saveFlag false nothing is written; unlike the other helpers, this one has no size
     * threshold.
     */
    private void saveTreeNodes(boolean saveFlag) {

        if (saveFlag) {
            DaoFactory.getInstance().getTreeNodeDao().delete();
            OrganizationDbManager.saveTreeNodesToDB(mTreeNodeList);
        }
    }

    private void saveDepartRelations(boolean saveFlag) {
        // Example: with saveFlag false, 2001 relations are saved and the list is cleared, while
        // 2000 are left untouched; clearing afterwards means a later call does not write the same
        // entries twice.
        if (mDepartRelationList.size() > MAXCOUNT || saveFlag) {
            long startTime = System.currentTimeMillis();
            OrganizationDbManager.saveDepartRelationToDB(mDepartRelationList);
            SimbaLog
                .v(
                    TAG,
                    String
                        .format(
                            "保存部门关系结点%s个，耗时%s",
                            mDepartRelationList.size(),
                            System.currentTimeMillis() - startTime));
            mDepartRelationList.clear();
        }
    }

    private void saveDeparts(boolean saveFlag) {
        if (mDepartList.size() > MAXCOUNT || saveFlag) {
            long startTime = System.currentTimeMillis();
            OrganizationDbManager.saveDepartToDB(mDepartList);
            SimbaLog.v(TAG, String.format("保存部门结点%s个，耗时%s", mDepartList.size(), System.currentTimeMillis()
                                                                                  - startTime));

            mDepartList.clear();
        }
    }

    private void saveUserInfos(boolean saveFlag) {
        if (mUserInfoList.size() > MAXCOUNT || saveFlag) {
            long startTime = System.currentTimeMillis();
            // Pinyin is computed for every user before either table is written, so both writes see
            // it.
            for ( UserInfoBean user : mUserInfoList){
                user.initPinYin();
            }

            OrganizationDbManager.saveUserInfo(mUserInfoList);
            SimbaLog
                .v(TAG, String
                    .format("保存用户表%s个，耗时%s", mUserInfoList.size(), System.currentTimeMillis()
                                                                      - startTime));

            startTime = System.currentTimeMillis();
            // The same list is written a second time, to the unit-user table, and timed
            // separately.
            OrganizationDbManager.saveUnitUserInfoToDB(mUserInfoList);
            SimbaLog
                .v(
                    TAG,
                    String
                        .format(
                            "保存单位用户表结点%s个，耗时%s",
                            mUserInfoList.size(),
                            System.currentTimeMillis() - startTime));

            mUserInfoList.clear();

        }
    }

    /**
     * Walks the direct element children of xmlParentNode. Each permitted dep element becomes a
     * DepartBean and a tree node and is recursed into. Each member element becomes a user, a
     * relation and a tree node. A parent's userCount grows by one per member and by each child
     * department's total once its recursion finishes. For company > A > member m, A's count is 1
     * and the company's count is 1. mTreeNodeList becomes company, m, A, because a department node
     * is appended only after its children.
     */
    private void parseDepart(DepartBean parentDep, Node xmlParentNode, TreeNodeBean parentTreeNode)
        throws OrgXmlParseException {
        if (parentDep == null || parentTreeNode == null) {
            return;
        }

        // Leaf elements have nothing to add, so the recursion stops here.
        if (!xmlParentNode.hasChildNodes()) {
            return;
        }

        NodeList nodeList = xmlParentNode.getChildNodes();
        int length = nodeList.getLength();

        for (int i = 0; i < length; i++) {
            Node nodeChild = nodeList.item(i);

            // Text, comment and whitespace nodes are skipped; elements with any other name fall
            // through both branches and are ignored.
            if (nodeChild.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            if (OrgXmlPullParseUtil.DEPART.equals(nodeChild.getNodeName())) {
                DepartBean childDepart = new DepartBean((Element) nodeChild);

                // 如果此部门在单位、部门维度没有权限的情况，下面部门都不加载
                if (DepartShowPermissionsCache.getInstance ()
                    .getShowDepartViewByDepartid (childDepart.departId)) {
                    if (mDepartList != null) {
                        mDepartList.add(childDepart);
                        if (parentDep != null)
                            childDepart.parentDepartId = parentDep.departId;

                        TreeNodeBean treeNode = new TreeNodeBean();
                        treeNode.initDepart(childDepart);
                        treeNode.level = parentTreeNode.level + 1;
                        // The tree node's parent id comes from the parent tree node, while
                        // childDepart.parentDepartId comes from the parent DepartBean.
                        treeNode.parentDepartId = parentTreeNode.departId;

                        // Called before each sub-department recursion, so it runs once per
                        // department that is visited.
                        OrganizationManager.validateUserLogout(mUserid);
                        parseDepart(childDepart, nodeChild, treeNode);
                        // Added after the recursion so that the child's count already includes its
                        // whole subtree.
                        parentTreeNode.userCount += treeNode.userCount;
                        mTreeNodeList.add(treeNode);

                    }
                }
            }
            // 如果是成员
            else if (nodeChild.getNodeName().equals(OrgXmlPullParseUtil.MEMBER)) {
                UserInfoBean childMember = new UserInfoBean();

                childMember.parseOrgNode((Element) nodeChild);

                DepartRelationBean departRelation = new DepartRelationBean();
                if (parentDep != null) {
                    childMember.parentDepartId = parentDep.departId;
                    departRelation.departId = parentDep.departId;
                }

                // One relation is made for every member element, even when the user is a repeat.
                departRelation.userid = childMember.userid;
                departRelation.order = order;
                order++;
              
                TreeNodeBean treeNode = new TreeNodeBean();
                treeNode.initUser(childMember);
                treeNode.departId = departRelation.departId;
                treeNode.level = parentTreeNode.level + 1;
                // The order counter has already been incremented, so the first member gets
                // relation order 0 and tree node order 1.
                treeNode.order = order;
                treeNode.parentDepartId = parentTreeNode.departId;
                parentTreeNode.userCount ++;
                mTreeNodeList.add(treeNode);

                // Only the first listing of a user id adds a UserInfoBean; later listings add only
                // a relation and a tree node.
                if ( !mUseridSet.contains(childMember.userid)){
                	mUseridSet.add(childMember.userid);
                    mUserInfoList.add(childMember);
                }
                
                mDepartRelationList.add(departRelation);
            }
        }

    }
}
