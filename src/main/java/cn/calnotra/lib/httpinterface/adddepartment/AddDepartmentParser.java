/*
 * Gives ModelParser a fresh AddDepartmentResponeModel to fill from each add-department reply.
 */
package cn.calnotra.lib.httpinterface.adddepartment;

import cn.calnotra.lib.base.ModelParser;

public class AddDepartmentParser extends ModelParser<AddDepartmentResponeModel> {

	@Override
	public AddDepartmentResponeModel getModel() {
		return new AddDepartmentResponeModel();
	}

}
