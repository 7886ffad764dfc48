package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.base.BaseRegistModelParser;

/**
 * Builds an empty RegistResponeModel for each phone registration reply.
 */
public class PhoneRegistParser extends BaseRegistModelParser<RegistResponeModel> {

	@Override
	public RegistResponeModel getModel() {
		return new RegistResponeModel();
	}

}
