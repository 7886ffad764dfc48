/*
 * Asks the IM service for the user's own online device list, returning false unless init config
 * succeeded, the service exists and the client is online.
 */
package cn.calnotra.im.com;

import cn.calnotra.im.push.ImLoginStatusManager;

public class AotImMyDeviceCom
{

    /**
     * 获取我的在线设备
     * 
     * @return
     */
    public static boolean getMyDeviceOnLineList()
    {
        return ImLoginStatusManager.getInstance().IsInitConfigSuccee()
                && AotImCom.getInstance().getAotImSvc() != null && AotImCom.getInstance().isOnLine() ? AotImCom
                .getInstance().getAotImSvc().SendGetMyDeviceOnlineList(AotImCom.getInstance().getAotImSvc().imSvc)
                : false;

    }
}
