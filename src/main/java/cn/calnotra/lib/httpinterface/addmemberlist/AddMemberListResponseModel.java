/*
 * Holds the reply to a bulk member add. parse reads description and code, then takes the
 * successList and failList arrays and successCount from responseData. Each array entry becomes a
 * ResponseUser or a ResponseFalse. Callers read the public successCount and the two public lists,
 * while the raw arrays stay package-private.
 */
package cn.calnotra.lib.httpinterface.addmemberlist;

import cn.calnotra.lib.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberListResponseModel extends BaseModel {

	String description = "";
	int code = 0;
	JSONObject responseData;

	JSONArray successList;
	JSONArray failList;
	/**
	 * Decides whether successList is read at all: a reply with successCount 0 leaves list_ruser
	 * empty even if successList has entries.
	 */
	public int successCount = 0;
	
	/**
	 * parse appends to both lists without clearing them, so parsing twice into one instance keeps
	 * the earlier entries.
	 */
	public List<ResponseUser> list_ruser = new ArrayList<ResponseUser>();
	public List<ResponseFalse> list_rFail = new ArrayList<ResponseFalse>();

	/**
	 * Expects responseData and failList to be present, as both are used without a null check;
	 * successList is needed only when successCount is nonzero. For example, successCount 2 with
	 * two success entries and one fail entry yields two ResponseUser objects and one
	 * ResponseFalse.
	 */
	@Override
	public void parse(JSONObject json) throws JSONException {
		description = json.optString("description");
		code = json.optInt("code");
		responseData = json.optJSONObject("responseData");
		successList = responseData.optJSONArray("successList");
		failList = responseData.optJSONArray("failList");
		successCount = responseData.optInt("successCount");
		JSONObject jsonUser;
		if (successCount != 0) {
			for (int i = 0; i < successList.length(); i++) {
				// getJSONObject throws JSONException when an entry is not an object, unlike the
				// opt reads used for its fields, which fall back to empty strings.
				jsonUser = successList.getJSONObject(i);
				ResponseUser ruser = new ResponseUser();
				ruser.accNbr = jsonUser.optString("accNbr");
				ruser.innerId = jsonUser.optString("innerId");
				ruser.mobile = jsonUser.optString("mobile");
				ruser.userName = jsonUser.optString("userName");
				ruser.smsSendResult = jsonUser.optString("smsSendResult");
				
				list_ruser.add(ruser);
			}
		}
		for (int i = 0; i < failList.length(); i++) {
			jsonUser = failList.getJSONObject(i);
			ResponseFalse ruser = new ResponseFalse();
			ruser.code = jsonUser.optInt("code");
			ruser.mobile = jsonUser.optString("mobile");
			ruser.userName = jsonUser.optString("userName");
			ruser.description = jsonUser.optString("description");
			list_rFail.add(ruser);
		}
	}

	@Override
	public BaseModel parseByGson(JSONObject json) throws JSONException {
		return null;
	}

	/**
	 * One entry of successList; parse fills the package-private fields directly, and callers read
	 * them through the getters.
	 */
	public static class ResponseUser {
		String accNbr;
		String innerId;
		String mobile;
		String userName;
		String smsSendResult;

		public String getSmsSendResult() {
			return smsSendResult;
		}

		public void setSmsSendResult(String smsSendResult) {
			this.smsSendResult = smsSendResult;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getAccNbr() {
			return accNbr;
		}

		public void setAccNbr(String accNbr) {
			this.accNbr = accNbr;
		}

		public String getInnerId() {
			return innerId;
		}

		public void setInnerId(String innerId) {
			this.innerId = innerId;
		}

	}

	/**
	 * One entry of failList, with that entry's own code and description next to its name and
	 * mobile.
	 */
	public static class ResponseFalse {
		String userName;
		String mobile;
		int code;
		String description = "";

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

}
