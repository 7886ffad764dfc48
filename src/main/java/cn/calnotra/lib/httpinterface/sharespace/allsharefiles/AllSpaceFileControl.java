/*
 * Builds and sends paged share-space listing requests to the URL from TempUtil. Each request
 * carries the token from AotImCom and a "type" value that picks the server action. Both methods
 * follow the same order: create the request, tag it with the caller's id, add form data, attach
 * the listeners and parser, register it with the proxy's helper, then send it.
 */
package cn.calnotra.lib.httpinterface.sharespace.allsharefiles;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Parser;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.lib.httpinterface.sharespace.TempUtil;

public class AllSpaceFileControl extends BaseControl {

    public AllSpaceFileControl(ActivityProxy proxy) {
        super(proxy);
    }

    public Ajax getRequestAllSpaceFile(int requestId, int CurrentPageNum, String filename, OnSuccessListener<AllSpaceFileResponeModel> sListener, OnErrorListener eListener, Parser parser){

        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TempUtil.getAllShareSpaceIPurl());
        String token = AotImCom.getInstance().getToken();
        ajax.setId(requestId);

        ajax.setData("token", token);
        ajax.setData("type", "getSharingFiles");
        // The page number goes out as its decimal string, for example 3 becomes "3".
        ajax.setData("page", CurrentPageNum+"");

        // fileName is added only when it is non-null and non-empty, so a blank search sends no
        // filter at all.
        if(filename != null && !"".equals(filename)){
            ajax.setData("fileName", filename);
        }

        ajax.setOnSuccessListener(sListener);
        ajax.setOnErrorListener(eListener);
        ajax.setParser(parser);
        // Registration with the helper happens before send. The same Ajax is returned so the
        // caller can match replies by requestId.
        mProxy.getHelper().addAjax(ajax);
        ajax.send();

        return ajax;
    }

    /** 获取全网文件夹
     * @param f_id   文件夹id
     * @param filename 搜索关键字
     */
    public Ajax getRequestAllFolderFiles(int requestId, int CurrentPageNum ,int f_id, String filename, OnSuccessListener<AllSpaceFileResponeModel> sListener, OnErrorListener eListener, Parser parser){

        Ajax ajax = AjaxUtil.get(mProxy.getActivity(), TempUtil.getAllShareSpaceIPurl());
        String token = AotImCom.getInstance().getToken();
        ajax.setId(requestId);
        if(filename != null && !"".equals(filename)){
            ajax.setData("fileName", filename);
        }
        ajax.setData("token", token);
        // f_id picks the folder whose shared files are listed. It is sent as a string next to the
        // same page and token fields as the plain file listing.
        ajax.setData("f_id", f_id+"");
        ajax.setData("type", "getSharingFolderFiles");
        ajax.setData("page", CurrentPageNum+"");

        ajax.setOnSuccessListener(sListener);
        ajax.setOnErrorListener(eListener);
        ajax.setParser(parser);
        mProxy.getHelper().addAjax(ajax);
        ajax.send();

        return ajax;
    }
}
