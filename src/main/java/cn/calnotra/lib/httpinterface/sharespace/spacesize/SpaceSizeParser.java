/*
 * Sets successCode to 200 for space size replies, and getModel returns a new SpaceSizeResponeModel
 * on every call.
 */
package cn.calnotra.lib.httpinterface.sharespace.spacesize;

import cn.calnotra.lib.base.ModelParser;

public class SpaceSizeParser extends ModelParser<SpaceSizeResponeModel> {

    public SpaceSizeParser() {
        super();
         this.successCode = 200;
    }

    @Override
    public SpaceSizeResponeModel getModel() {
        return new SpaceSizeResponeModel();
    }
}
