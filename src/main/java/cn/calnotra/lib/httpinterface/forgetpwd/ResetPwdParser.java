/*
 * Supplies a new ResetPwdResponeModel on each getModel call, for set-new-password replies.
 */
package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.base.BaseRegistModelParser;

public class ResetPwdParser extends BaseRegistModelParser<ResetPwdResponeModel>
{

	@Override
	public ResetPwdResponeModel getModel()
	{
		return new ResetPwdResponeModel();
	}
}
