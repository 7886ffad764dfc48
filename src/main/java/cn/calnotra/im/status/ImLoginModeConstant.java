/*
 * Login mode codes; ImStatusCacheManager.getMyDeviceLoginMode falls back to PC.
 */
package cn.calnotra.im.status;

public class ImLoginModeConstant
{
    public static final int PC = 1;
    public static final int IOS = 2;
    public static final int ANDROID = 4;
}
