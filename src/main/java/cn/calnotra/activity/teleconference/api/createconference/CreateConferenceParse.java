/*
 * Parser for create-conference replies: it counts code 200 as success, reads the error text from
 * the describe key, and creates CreateResultModel instances.
 */
package cn.calnotra.activity.teleconference.api.createconference;

import cn.calnotra.activity.teleconference.api.base.ModelParserGson;

public class CreateConferenceParse extends
		ModelParserGson<CreateResultModel> {

	public CreateConferenceParse(){
		this.successCode = 200;
		nameOferrorMsg = "describe";
	}

	@Override
	public CreateResultModel getModel() {
		return new CreateResultModel();
	}

}
