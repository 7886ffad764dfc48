/*
 * Sets neither successCode nor the error field name, so whatever ModelParserGson sets by default
 * applies here.
 */
package cn.calnotra.activity.teleconference.api.conferencestate;

import cn.calnotra.activity.teleconference.api.base.ModelParserGson;

public class ConferenceStateParse extends ModelParserGson<ConferenceStateModel> {

    @Override
    public ConferenceStateModel getModel() {
        return new ConferenceStateModel();
    }
}
