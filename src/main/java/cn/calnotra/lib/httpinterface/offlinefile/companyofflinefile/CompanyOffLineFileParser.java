/*
 * Gives ModelParser a new, empty CompanyOffLineFileResponeModel each time getModel is called.
 */
package cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile;

import cn.calnotra.lib.base.ModelParser;

public class CompanyOffLineFileParser extends ModelParser<CompanyOffLineFileResponeModel> {

	@Override
	public CompanyOffLineFileResponeModel getModel() {
		return new CompanyOffLineFileResponeModel();
	}
}
