/*
 * Gives ModelParser a new, empty CheckOffLineFileResponeModel each time getModel is called.
 */
package cn.calnotra.lib.httpinterface.offlinefile.checkofflinefile;

import cn.calnotra.lib.base.ModelParser;

public class CheckOffLineFileParser extends ModelParser<CheckOffLineFileResponeModel> {

	@Override
	public CheckOffLineFileResponeModel getModel() {
		return new CheckOffLineFileResponeModel();
	}
}
