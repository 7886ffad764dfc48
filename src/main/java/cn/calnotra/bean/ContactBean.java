/*
 * A phone-book contact as a Serializable bean. It holds the name, number, photo id, sort key,
 * pinyin forms, the matching simba user and selection flags. equals and hashCode look only at
 * display name and phone number. Two beans with the same name and number therefore match in sets
 * and list lookups, whatever their ids, photo or selection state.
 */
package cn.calnotra.bean;

/**
 * 手机通讯录联系人
 */
public class ContactBean implements java.io.Serializable {

	public int contactId;
	public String displayName;
	public String phoneNum;
	public long photoId;
	public String sortKey;
	public String label;
	public String phone_typeName;//号码类型名称
	public String pinyin1;//全拼
	public String pinyin2;//首字母
	public String pinyinMapNum;//首字母对应的拨号键数字
	public int userid;//对应的simba用户ID
	public boolean isSimbaNumber;//是否simba号码
	public boolean isSelect;
	public int selected;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPinyinMapNum() {
		return pinyinMapNum;
	}

	public void setPinyinMapNum(String pinyinMapNum) {
		this.pinyinMapNum = pinyinMapNum;
	}

	/** The same person and number (the add-member result is matched back to the chosen contacts this way). */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof ContactBean)) {
			return false;
		}
		ContactBean c = (ContactBean) o;
		// A null field matches only another null field; a null name with the same number is not
		// equal to an empty name.
		return (displayName == null ? c.displayName == null : displayName.equals(c.displayName))
				&& (phoneNum == null ? c.phoneNum == null : phoneNum.equals(c.phoneNum));
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, with a null field counting as 0, so equal
		// beans always hash alike. A bean with both fields null hashes to 0.
		return (displayName == null ? 0 : displayName.hashCode()) * 31 + (phoneNum == null ? 0 : phoneNum.hashCode());
	}
}
