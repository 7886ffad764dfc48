/*
 * Model of a region lookup response, filled by parse from the JSON fields province, operators,
 * city, describe and code.
 */
package cn.calnotra.lib.httpinterface.numberaddress;

import cn.calnotra.lib.base.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:电话号码、IP地址归属地查询返回数据
 */
public class NumberAddressResponseModel extends BaseModel {

	public String province;// 省
	public String operators;// 运营商
	public String city;// 市县
	public int code;// 响应Code

	@Override
	public void parse(JSONObject json) throws JSONException {
		// optString and optInt do not throw on absent keys: a missing string becomes empty, and a
		// missing code becomes 0.
		this.province = json.optString("province");
		this.operators = json.optString("operators");
		this.city = json.optString("city");
		this.describe = json.optString("describe");
		this.code = json.optInt("code");
		
	}

	@Override
	public BaseModel parseByGson(JSONObject result) throws JSONException {
		return null;
	}
	
	//取地址
	public String getAllAddress() {
		// Joins the parts with no separator, in the order province, city, operators.
		return province + city + operators;
	}

}
