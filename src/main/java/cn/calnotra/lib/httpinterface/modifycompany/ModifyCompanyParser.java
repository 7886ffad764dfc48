/*
 * Supplies a new ModifyCompanyResponeModel on each getModel call; unlike the other parsers here,
 * it extends ModelParser.
 */
package cn.calnotra.lib.httpinterface.modifycompany;

import cn.calnotra.lib.base.ModelParser;

/**
* @Description: 修改公司信息 返回参数解析
*/ 
public class ModifyCompanyParser extends ModelParser<ModifyCompanyResponeModel>
{

	@Override
	public ModifyCompanyResponeModel getModel()
	{
		return new ModifyCompanyResponeModel();
	}

}
