/*
 * Gson-based parser for management results that treats code 200 as success, reads the error text
 * from "describe", and starts each parse from a new ManagerResultModel.
 */
package cn.calnotra.activity.teleconference.api.closeconference;

import cn.calnotra.activity.teleconference.api.base.ModelParserGson;

public class ConferenceManagerParse extends ModelParserGson<ManagerResultModel> {

    public ConferenceManagerParse(){
        successCode = 200;
        nameOferrorMsg = "describe";
    }

    @Override
    public ManagerResultModel getModel() {
        return new ManagerResultModel();
    }
}
