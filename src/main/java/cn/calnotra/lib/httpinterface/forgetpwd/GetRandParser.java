/*
 * Supplies a new GetRandResponeModel on each getModel call, for code-check replies.
 */
package cn.calnotra.lib.httpinterface.forgetpwd;

import cn.calnotra.lib.base.BaseRegistModelParser;

public class GetRandParser extends BaseRegistModelParser<GetRandResponeModel>
{

	@Override
	public GetRandResponeModel getModel()
	{
		return new GetRandResponeModel();
	}
}
