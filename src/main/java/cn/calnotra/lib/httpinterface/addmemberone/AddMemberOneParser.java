/*
 * Gives ModelParser a fresh AddMemberOneResponseModel to fill from each single member-add reply.
 */
package cn.calnotra.lib.httpinterface.addmemberone;

import cn.calnotra.lib.base.ModelParser;

public class AddMemberOneParser extends ModelParser<AddMemberOneResponseModel> {

	@Override
	public AddMemberOneResponseModel getModel() {
		return new AddMemberOneResponseModel();
	}

}
