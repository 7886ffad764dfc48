/*
 * Ties ModelParser to AllSpaceFileResponeModel; successCode becomes 200 and each getModel call
 * yields a new model.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefiles;

import cn.calnotra.lib.base.ModelParser;

public class AllSpaceFileParser extends ModelParser<AllSpaceFileResponeModel> {

    public AllSpaceFileParser() {
        super();
        this.successCode = 200;
    }

    @Override
    public AllSpaceFileResponeModel getModel() {
        return new AllSpaceFileResponeModel();
    }
}
