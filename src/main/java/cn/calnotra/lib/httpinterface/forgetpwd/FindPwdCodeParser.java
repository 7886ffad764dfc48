/*
 * Supplies a new FindPwdCodeResponseModel on each getModel call, for verification-code replies.
 */
package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.base.BaseRegistModelParser;

public class FindPwdCodeParser extends BaseRegistModelParser<FindPwdCodeResponseModel>
{

	@Override
	public FindPwdCodeResponseModel getModel()
	{
		return new FindPwdCodeResponseModel();
	}
}
