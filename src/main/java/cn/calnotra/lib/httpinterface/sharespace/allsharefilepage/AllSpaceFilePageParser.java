/*
 * Specializes ModelParser for AllSpaceFilePageResponeModel, setting the inherited successCode to
 * 200 and creating a fresh model for every getModel call.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefilepage;

import cn.calnotra.lib.base.ModelParser;

public class AllSpaceFilePageParser extends ModelParser<AllSpaceFilePageResponeModel> {

    public AllSpaceFilePageParser() {
        super();
        this.successCode = 200;
    }

    @Override
    public AllSpaceFilePageResponeModel getModel() {
        return new AllSpaceFilePageResponeModel();
    }
}
