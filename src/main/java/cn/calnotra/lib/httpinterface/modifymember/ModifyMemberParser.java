/*
 * Parser for member update and password reset responses, returning a new ModifyMemberResponseModel
 * from getModel on every call.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import cn.calnotra.lib.base.ModelParser;

/**
 * 修改成员数据
 */

public class ModifyMemberParser extends ModelParser<ModifyMemberResponseModel>{

	@Override
	public ModifyMemberResponseModel getModel() {
		return new ModifyMemberResponseModel();
	}

}
