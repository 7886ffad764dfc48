/*
 * Gson target for the control-key response: the key and a role, where role 1 means host.
 */
package cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey;

public class ResponseDataTmControlKey {
	
	/**
	 * 操作key
	 */
	public String controlKey = "";
	public int role = 0; //角色 1:主持人
	
	/**
	 * 是否是主持人
	 * @return
	 */
	public boolean isManager()
	{
		return role==1?true:false;
	}
	
}
