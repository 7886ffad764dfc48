/*
 * Company information read from the attributes of a company XML element. It can be built either
 * from a pull parser positioned on that element or from a DOM Element, and both constructors read
 * the same attribute names into the same fields. id is set only when its attribute is numeric and
 * otherwise stays 0. getEntServerId derives an int from tdbs through RegexUtils.
 */
package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

public class CompanyBean {

	/**
	 * Filled from the enter_id attribute through RegexUtils.getInt. It is separate from id, which
	 * chat contacts compare against department session ids.
	 */
	public int enter_id;

	public String name;

	public int id;

	public String ver;

	public String nbr;

	public String domain;

	// 联系地址
	public String address;

	// 邮政编码
	public String post_no;

	// 域名简写
	public String short_name;

	// 实际所在TDBS域
	public String tdbs;

	public String tel_no;

	public String fax_no;

	public String email;

	public String link_man;
	
	/**
	 * Delegates to RegexUtils.getInt on tdbs, which the constructors fill from the attribute of
	 * the same name.
	 */
	public int getEntServerId() {
		return RegexUtils.getInt(tdbs);
	}

	public CompanyBean() {

	}

	/**
	 * 从企业信息节点的属性中读取企业信息
	 * 
	 * @param parser
	 */
	public CompanyBean(XmlPullParser parser) {
		// The parser must be on the company element's start tag, because XmlPullParser only
		// returns attributes there. A missing attribute comes back as null.
		if (parser != null) {
			String company_attribute;
			company_attribute = parser.getAttributeValue("", "id");
			// The numeric check keeps Integer.valueOf from throwing NumberFormatException on a
			// missing or non-numeric id.
			if (RegexUtils.isNumeric(company_attribute)) {
				setId(Integer.valueOf(company_attribute));
			}
			company_attribute = parser.getAttributeValue("", "name");
			setName(company_attribute);
			this.enter_id = RegexUtils.getInt(parser.getAttributeValue("", "enter_id"));
			company_attribute = parser.getAttributeValue("", "ver");
			setVer(company_attribute);
			company_attribute = parser.getAttributeValue("", "nbr");
			setNbr(company_attribute);
			company_attribute = parser.getAttributeValue("", "domain");
			setDomain(company_attribute);
			company_attribute = parser.getAttributeValue("", "address");
			setAddress(company_attribute);
			company_attribute = parser.getAttributeValue("", "post_no");
			setPost_no(company_attribute);
			company_attribute = parser.getAttributeValue("", "short_name");
			setShort_name(company_attribute);
			company_attribute = parser.getAttributeValue("", "tdbs");
			setTdbs(company_attribute);
			this.tel_no = parser.getAttributeValue("", "tel_no");
			this.fax_no = parser.getAttributeValue("", "fax_no");
			this.email = parser.getAttributeValue("", "email");
			this.link_man = parser.getAttributeValue("", "link_man");
		}
	}
	
	/**
	 * DOM getAttribute returns an empty string for a missing attribute rather than null. Missing
	 * values therefore differ from what the pull-parser constructor stores.
	 */
	public CompanyBean(Element enter) {
		if (enter != null) {
			String company_attribute;
			company_attribute = enter.getAttribute("id");
			// As in the parser constructor, a non-numeric id leaves id at 0.
			if (RegexUtils.isNumeric(company_attribute)) {
				setId(Integer.valueOf(company_attribute));
			}
			company_attribute = enter.getAttribute("name");
			setName(company_attribute);
			this.enter_id = RegexUtils.getInt(enter.getAttribute("enter_id"));
			company_attribute = enter.getAttribute("ver");
			setVer(company_attribute);
			company_attribute = enter.getAttribute("nbr");
			setNbr(company_attribute);
			company_attribute = enter.getAttribute("domain");
			setDomain(company_attribute);
			company_attribute = enter.getAttribute("address");
			setAddress(company_attribute);
			company_attribute = enter.getAttribute("post_no");
			setPost_no(company_attribute);
			company_attribute = enter.getAttribute("short_name");
			setShort_name(company_attribute);
			company_attribute = enter.getAttribute("tdbs");
			setTdbs(company_attribute);
			this.tel_no = enter.getAttribute("tel_no");
			this.fax_no = enter.getAttribute("fax_no");
			this.email = enter.getAttribute("email");
			this.link_man = enter.getAttribute("link_man");
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getNbr() {
		return nbr;
	}

	public void setNbr(String nbr) {
		this.nbr = nbr;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPost_no() {
		return post_no;
	}

	public void setPost_no(String post_no) {
		this.post_no = post_no;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public String getTdbs() {
		return tdbs;
	}

	public void setTdbs(String tdbs) {
		this.tdbs = tdbs;
	}

	@Override
	public String toString() {
		final StringBuffer strBuf = new StringBuffer();
		return strBuf.toString();
	}

}
