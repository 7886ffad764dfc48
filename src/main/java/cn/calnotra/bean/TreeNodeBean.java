/*
 * Models one node of an organisation tree: a company root, a department or a user. Children are
 * linked by addChildNode, which also sets each child's parent, or loaded lazily from the database
 * by getChildNode using departId and level. Each node gets a random treeNodeid at construction,
 * and equals and hashCode include it together with the company, department, user and group ids.
 */
package cn.calnotra.bean;

import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TreeNodeBean {
	//树最外层的父节点id
	public static final int ORGGID = 2;
	//群类型
	public static final int COMMONGID = 1;
	
	//部门节点类型
	public static final int DEPARTNODETYPE = 0;
	//用户节点类型
	public static final int USERNODETYPE = 1;
	//群节点类型
	public static final int GROUPTYPE = 2;
	
	//----树节点属性字段----//
	public String nodeName;
	public int companyId;
	public int gid;//当前属于哪个群
	public int userId;//用户编号
	public int departId;//部门编号
	public int type;//节点类型-部门节点、用户节点
	/**
	 * Set at random in the constructor, so two nodes built for the same user are unequal unless
	 * this value is copied.
	 */
	public int treeNodeid;//树节点编号，随机生成
	public int parentDepartId;//当前部门的父部门编号
	public int position;//当前节点所代表的对象在集合中的位置
	public int level;//树节点所处层级
	public int showLevel;
	public boolean isExpanded;
	public int order = 0;//部门在同一级别下的顺序
	//-------------------------//
	
	public int userCount = 0;
	
	public boolean isAddChildNodeByDB = true;
	
	/**
	 * 当前节点的父节点，可能为null
	 */
	public TreeNodeBean parentNode;
	
	/**
	 * 当前节点的显示父节点，用于树对象的扩张显示
	 */
	public TreeNodeBean showParentNode;
	
	/**
	 * 当前节点的子节点集合，子节点可以为部门或者人员
	 * 可能为null，在查询到某部门没有子部门时则为null
	 */
	public List<TreeNodeBean> childNodes;
	
	/**
	 * 从顶层到再下一层的树节点集合
	 */
	public List<TreeNodeBean> treeChildNodeList;
	
	public TreeNodeBean()
	{
		//随机产生一个节点id
		this.generatorTreeNodeid();
	}
	
	/**
	 * 随机生成一个节点id
	 */
	public void generatorTreeNodeid()
	{
		Random ran = new Random();
		// Draws from 0 up to Integer.MAX_VALUE - 1, so the id is never negative; uniqueness is not
		// checked.
		this.treeNodeid = ran.nextInt(Integer.MAX_VALUE);
	}
	
	/**
	 * 获得当前节点父部门节点id
	 * @return 父部门id，没有父节点时为0
	 */
	public int getParentDepartId(){
		// Reads the linked parent node rather than the parentDepartId field; a root node gives 0.
		if(this.parentNode != null){
			return this.parentNode.departId;
		}
		else{
			return 0;
		}
	}
	
	/**
	 * 对象比较处理
	 */
	public boolean equals(Object object){
		if(object instanceof TreeNodeBean){
			TreeNodeBean temp = (TreeNodeBean)object;
			if(temp.departId == this.departId && temp.companyId == this.companyId && temp.userId == this.userId && temp.gid == this.gid && temp.treeNodeid == this.treeNodeid)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else{
			return false;
		}
	}
	
	/**
	 * Uses the same five fields as equals, so equal nodes hash alike in sets and maps.
	 */
	@Override
	public int hashCode() {
		int result = departId;
		result = 31 * result + companyId;
		result = 31 * result + userId;
		result = 31 * result + gid;
		result = 31 * result + treeNodeid;
		return result;
	}
	public void initCompany(CompanyBean companybean)
	{
		if(companybean != null)
		{
			this.companyId = companybean.id;
			this.nodeName = companybean.name;
			
			// The company id also becomes departId, so getChildNode loads the company's top
			// departments under that id.
			this.departId = companybean.id;
		}
		this.type = DEPARTNODETYPE;
	}
	
	public void initDepart(DepartBean departbean)
	{
		if(departbean != null)
		{
			this.departId = departbean.departId;
			this.nodeName = departbean.departName;
		}
		this.type = DEPARTNODETYPE;
	}
	
	public void initUser(UserInfoBean userbean)
	{
		if(userbean != null)
		{
			this.userId = userbean.userid;
			this.nodeName = userbean.getNickName();
			// A user node keeps its department id in departId, so it is filed under that
			// department.
			this.departId = userbean.parentDepartId;
		}
		this.type = USERNODETYPE;
	}
	
	/**
	 * 判断当前树节点是否扩张显示
	 * @return 扩张状态
	 */
	public boolean isExpanded()
	{
		return isExpanded;
	}
	
	public int getLevel(){
		// Always returns 0; the level field is read directly, for example by getChildNode.
		return 0;
	}
	
	/**
	 * 在当前节点添加子节点
	 * @param childNode 子节点
	 */
	public void addChildNode(TreeNodeBean childNode)
	{
		if(this.childNodes == null)
		{
			this.childNodes = new ArrayList<TreeNodeBean>();
		}
		
		this.childNodes.add(childNode);
		childNode.parentNode = this;
	}
	
	public int getChildNode()
	{
		if(childNodes == null)
		{
			// Queries only while childNodes is null; an empty or null result is counted as 0, and
			// a null result causes a new query on the next call.
			childNodes = DaoFactory.getInstance().getTreeNodeDao().searchTreeNodeByParentDepartId(this.departId, this.level);
		}
		return childNodes != null ? childNodes.size() : 0;
		
	}
	public int getCount(){
		return this.userCount;
	}
}
