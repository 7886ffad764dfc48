/*
 * Supplies a new JudgeManagerResponseModel on each getModel call, for judgeManager replies.
 */
package cn.calnotra.lib.httpinterface.ismanager;

import cn.calnotra.lib.base.BaseRegistModelParser;

public class JudgeManagerParser extends BaseRegistModelParser<JudgeManagerResponseModel>
{

	@Override
	public JudgeManagerResponseModel getModel()
	{
		return new JudgeManagerResponseModel();
	}
}
