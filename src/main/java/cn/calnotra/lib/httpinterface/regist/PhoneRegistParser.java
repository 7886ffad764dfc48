package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.base.BaseRegistModelParser;

/**
 * Builds an empty GetCheckCodeResponseModel for each phone registration reply.
 */
public class PhoneRegistParser extends BaseRegistModelParser<GetCheckCodeResponseModel> {

	@Override
	public GetCheckCodeResponseModel getModel() {
		return new GetCheckCodeResponseModel();
	}

}
