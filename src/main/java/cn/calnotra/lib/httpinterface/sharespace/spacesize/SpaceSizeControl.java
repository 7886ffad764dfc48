/*
 * Sends one request asking the share-space endpoint for storage usage, with type "spaceSize" and
 * the token from AotImCom.
 */
package cn.calnotra.lib.httpinterface.sharespace.spacesize;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.lib.httpinterface.sharespace.TempUtil;

public class SpaceSizeControl extends BaseControl {

    public SpaceSizeControl(ActivityProxy proxy) {
        super(proxy);
    }

    /**
     * No page or filter is sent here. The caller's listeners and parser are attached before the
     * request is registered with the proxy's helper and sent, and the returned Ajax carries
     * requestId.
     */
    public Ajax getRequestSpaceSize( int requestId, OnSuccessListener<SpaceSizeResponeModel> sListener, OnErrorListener eListener, Parser parser){

        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TempUtil.getAllShareSpaceIPurl());
        String token = AotImCom.getInstance().getToken();
        ajax.setId(requestId);
        ajax.setData("token", token);
        ajax.setData("type", "spaceSize");
        ajax.setOnSuccessListener(sListener);
        ajax.setOnErrorListener(eListener);
        ajax.setParser(parser);
        mProxy.getHelper().addAjax(ajax);
        ajax.send();

        return ajax;
    }
}
