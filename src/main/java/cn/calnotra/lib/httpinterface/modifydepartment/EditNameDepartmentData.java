/*
 * Carries a department rename request and serializes it to the JSON string sent as request data;
 * the constructor sets the token, the department id and the new name.
 */
package cn.calnotra.lib.httpinterface.modifydepartment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新部门信息
 */

public class EditNameDepartmentData {

	String token="";
	int deptId=0;
	int parentDepId=0;
	String depName="";
	String depOrder="";
	String depSynopsis="";
	
	public EditNameDepartmentData(String token,int depId,String depName){
		this.token=token;
		this.deptId=depId;
		this.depName=depName;
		
	}
	
	/**
	 * Writes only token, deptId and depName into a flat JSON object.
	 */
	public String toJsonString(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("token", token);
		map.put("deptId", deptId);
		map.put("depName", depName);
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj.toString();
	}
	
}
