/*
 * Parser for member delete responses; getModel hands the ModelParser base a new
 * ModifyMemberResponseModel on every call.
 */
package cn.calnotra.lib.httpinterface.modifymember;

import cn.calnotra.lib.base.ModelParser;

/**
 * 解析删除成员
 */

public class DeleteMemberParser extends ModelParser<ModifyMemberResponseModel> {

	@Override
	public ModifyMemberResponseModel getModel() {
		return new ModifyMemberResponseModel();
	}

}
