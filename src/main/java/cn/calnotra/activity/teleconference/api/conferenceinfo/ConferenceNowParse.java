/*
 * Parser for conference details that counts code 200 as success and takes error text from
 * "describe".
 */
package cn.calnotra.activity.teleconference.api.conferenceinfo;

import cn.calnotra.activity.teleconference.api.base.ModelParserGson;

public class ConferenceNowParse extends ModelParserGson<ConferenceNowModel> {

    public ConferenceNowParse(){
        successCode = 200;
        nameOferrorMsg = "describe";
    }

    @Override
    public ConferenceNowModel getModel() {
        return new ConferenceNowModel();
    }
}
