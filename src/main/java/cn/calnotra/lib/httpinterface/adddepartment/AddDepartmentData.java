/*
 * Holds the fields for creating a department; the setters fill them and toJsonString turns them
 * into one JSON object string.
 */
package cn.calnotra.lib.httpinterface.adddepartment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新建部门
 */

public class AddDepartmentData {

	String token;
	String depName;
	/**
	 * Integer rather than int so an order never set can be told apart from 0.
	 */
	Integer depOrder;
	String depSynopsis;
	int parentDepId;

	/**
	 * depOrder is left out while it was never set.
	 */
	public String toJsonString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("depName", depName);
		if (depOrder != null) {
			map.put("depOrder", depOrder);
		}
		map.put("depSynopsis", depSynopsis);
		// Being an int, parentDepId is always written, as 0 when never set.
		map.put("parentDepId", parentDepId);
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}

	public void setToken(String token) {
		this.token = token;
	}
	public String getDepName() {
		return depName;
	}
	public void setDepName(String depName) {
		this.depName = depName;
	}
	public void setDepOrder(Integer depOrder) {
		this.depOrder = depOrder;
	}
	public void setDepSynopsis(String depSynopsis) {
		this.depSynopsis = depSynopsis;
	}
	public void setParentDepId(int parentDepId) {
		this.parentDepId = parentDepId;
	}

}
