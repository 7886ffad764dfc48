/*
 * Plain holder for one phone number of a system contact. It keeps the phone row id, the owning
 * contact and raw contact ids as strings, the number itself, the numeric type with its display
 * name, and a label. It has only getters and setters, so no field is checked, converted or
 * defaulted beyond Java's zero and null.
 */
package cn.calnotra.bean;

/**
 * 系统通讯录中联系人的一个电话号码
 */
public class NumberInfoBean {

	private String id;//Phone._ID
	private String contactId;
	private String raw_contact_id;
	private String number;
	private int type;//Phone.TYPE
	private String typeName;
	private String label;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getRaw_contact_id() {
		return raw_contact_id;
	}

	public void setRaw_contact_id(String raw_contact_id) {
		this.raw_contact_id = raw_contact_id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
