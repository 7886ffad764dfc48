/*
 * Holds one offline file record read from a JSON object and answers questions about it relative to
 * the signed-in account. The constructor copies each key with the opt* readers, so a missing key
 * gives 0 or an empty string rather than an exception. getFileDis and getOtherInnerId compare
 * sendAccNbr with the current account id from GlobalVarData to tell outgoing files from incoming
 * ones. Equality and hashing are keyed on id alone.
 */
package cn.calnotra.lib.httpinterface.offlinefile;

import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;

import java.io.Serializable;

import org.json.JSONObject;

public class ImOfflineFilesToJson implements Serializable{

	/**
	 * Not read by the constructor, so it stays 0 unless setFileSize is called.
	 */
	public long fileSize=0;
	public int receiveId=0;
	public int sendAccNbr=0;
	int id;
	long sendTime;
	String receiveName;
	String fileName;
	String filePath;
	String isFileExist;
	String sendName;

	public ImOfflineFilesToJson(JSONObject jo){
		// With a null object every field keeps its default: numbers 0 and strings null.
		if(jo!=null)
		{
			id=jo.optInt("id");
			sendTime=jo.optLong("sendTime");
			receiveName=jo.optString("receiveName");
			fileName=jo.optString("fileName");
			filePath=jo.optString("filePath");
			isFileExist=jo.optString("isFileExist");
			sendName=jo.optString("sendName");
			receiveId=jo.optInt("receiveId");
			sendAccNbr=jo.optInt("sendAccNbr");
		}
	}

	public boolean isExist(){
		// Only the exact string "1" counts as existing; "true", "" or null all give false.
		if(isFileExist!=null && isFileExist.equals("1"))
			return true;

		return false;
	}

	/**
	 * Widens the int id to long, while setId still takes an int.
	 */
	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIsFileExist() {
		return isFileExist;
	}

	public void setIsFileExist(String isFileExist) {
		this.isFileExist = isFileExist;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getReceiveId() {
		return receiveId;
	}

	public int getSendAccNbr() {
		return sendAccNbr;
	}

	public String getFileDis() {
		String fileDis = "";
		int currentSimba = GlobalVarData.getInstance().getCurrentSimbaId();
		// A file sent by the current account is labelled with the receiver's name; any other file
		// is labelled with the sender's name.
		if (sendAccNbr == currentSimba) {
			fileDis = "发给" + getReceiveName();
		} else {
			fileDis = "来自" + getSendName();
		}
		return fileDis;
	}

	public int getOtherInnerId() {
		int id;
		int currentSimba = GlobalVarData.getInstance().getCurrentSimbaId();
		// For an outgoing file the other party is the receiver, whose id is already in the record;
		// for an incoming one the sender's account number is mapped to a user id through the user
		// cache.
		if (sendAccNbr == currentSimba) {
			id = getReceiveId();
		} else {
			id = UserCacheManager.getInstance().getUserIdBySimbaId(sendAccNbr);
		}
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ImOfflineFilesToJson) {
			ImOfflineFilesToJson imOfflineFilesToJson = (ImOfflineFilesToJson) o;
			// Records with the same id are equal; otherwise this falls back to Object identity.
			if (imOfflineFilesToJson.id == this.id) {
				return true;
			}
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Equal ids give equal hashes, which keeps hashCode consistent with equals.
		return this.id;
	}
}
