/*
 * Holds the token, department id and operation type for a department delete request, and turns
 * them into the JSON string that the control sends as request data.
 */
package cn.calnotra.lib.httpinterface.modifydepartment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 删除部门
 */

public class DeleteDepartmentData {

	String token="";
	public int deptId=0;
	public int optype=0;
	
	public DeleteDepartmentData(String token,int depId,int optype){
		this.token=token;
		this.deptId=depId;
		this.optype=optype;
	}
	
	public String toJsonString(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("token", token);
		map.put("deptId", deptId);
		map.put("optype", optype);
		// The key order in the output follows HashMap iteration, not the order of the put calls.
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}
	
}
