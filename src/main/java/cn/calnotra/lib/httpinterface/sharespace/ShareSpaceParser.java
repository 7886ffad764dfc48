/*
 * Binds ModelParser to ShareSpaceResponeModel: it sets the inherited successCode to 200, and
 * getModel returns a new model on each call.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.lib.base.ModelParser;

public class ShareSpaceParser extends ModelParser<ShareSpaceResponeModel> {

    public ShareSpaceParser() {
        super();
        this.successCode = 200;
    }

    @Override
    public ShareSpaceResponeModel getModel() {
        return new ShareSpaceResponeModel();
    }
}
