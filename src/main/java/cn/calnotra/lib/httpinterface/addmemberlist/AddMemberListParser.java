/*
 * Gives ModelParser a fresh AddMemberListResponseModel to fill from each bulk member-add reply.
 */
package cn.calnotra.lib.httpinterface.addmemberlist;

import cn.calnotra.lib.base.ModelParser;

public class AddMemberListParser extends ModelParser<AddMemberListResponseModel> {

	@Override
	public AddMemberListResponseModel getModel() {
		return new AddMemberListResponseModel();
	}

}
