/*
 * Gives the ModelParser base a new, empty CommonResponseModel on every getModel call, for
 * department change responses.
 */
package cn.calnotra.lib.httpinterface.modifydepartment;

import cn.calnotra.lib.base.ModelParser;
import cn.calnotra.lib.httpinterface.CommonResponseModel;

/**
 * 修改部门
 */

public class ModifyDepartmentParser extends ModelParser<CommonResponseModel> {

	@Override
	public CommonResponseModel getModel() {
		return new CommonResponseModel();
	}

}
