/*
 * Singleton holding the IM login progress: a config status, a login stage code taken from the
 * constants below, an in-progress flag and a first-login flag. setLoginStatus stores the stage
 * and, for the three failure codes only, clears the in-progress flag. clear resets the stage to
 * GETSIMBANUM and resets both flags, but leaves initConfigStatus alone; clearInitConfigStatus
 * resets that separately to GETCONFIG.
 */
package cn.calnotra.im.push;

/**  
 * @Description: IM登录状态监控
 */

public class ImLoginStatusManager
{
    /**
     * IsInitConfigSuccee unboxes this value, so passing null to setInitConfigStatus would make
     * that check throw.
     */
    private Integer initConfigStatus = GETCONFIG;
    private boolean isFirstLogin = true;//是否为第一次登录
    private static ImLoginStatusManager instance = new ImLoginStatusManager();
    private int loginStatus = 0;
    private boolean isLogining = false;

    private ImLoginStatusManager()
    {
    }

    public Integer getInitConfigStatus()
    {
        return initConfigStatus;
    }

    public void setInitConfigStatus(Integer initConfigStatus)
    {
        this.initConfigStatus = initConfigStatus;
    }

    public int getLoginStatus()
    {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus)
    {
        this.loginStatus = loginStatus;
        // Only GETSIMBANUMFAIL, AUTHPASSWORDFAIL and GETUSERDATAFAIL end the attempt here. Every
        // other code, success included, leaves isLogining as it was.
        switch (this.loginStatus)
        {
            case ImLoginStatusManager.GETSIMBANUMFAIL:
            case ImLoginStatusManager.AUTHPASSWORDFAIL:
            case ImLoginStatusManager.GETUSERDATAFAIL:
            {
                isLogining = false;
                break;
            }
            default:
                break;
        }
    }

    public boolean isLoginIng()
    {
        return this.isLogining;
    }

    public void setIsLogining(boolean isLogining)
    {
        this.isLogining = isLogining;
    }

    public boolean IsInitConfigSuccee()
    {
        return this.initConfigStatus.intValue() == GETCONFIGSUCCEE;
    }

    public void clearInitConfigStatus()
    {
        this.initConfigStatus = GETCONFIG;
    }

    public static ImLoginStatusManager getInstance()
    {
        if (instance == null)
        {
            instance = new ImLoginStatusManager();
        }
        return instance;
    }

    public void clear()
    {
        this.isFirstLogin = true;
        // The stage returns to GETSIMBANUM while initConfigStatus keeps its value.
        this.loginStatus = GETSIMBANUM;
        this.isLogining = false;
    }

    /**
     * 第一次调用返回true，之后返回false，直到clear
     */
    public boolean isFirstLogin()
    {
        boolean is = false;
        if (this.isFirstLogin)
        {
            is = true;
            // Consumed on read, so exactly one call between clears sees true.
            this.isFirstLogin = false;
        }
        return is;
    }

    /**
     * Stage codes come in groups: requested, in progress, succeeded and failed, for config,
     * GETSIMBANUM, password auth and user data.
     */
    public static final int GETCONFIG = 0;
    public static final int GETCONFIGING = 1;
    public static final int GETCONFIGSUCCEE = 2;
    public static final int GETCONFIGFAIL = 3;
    public static final int GETSIMBANUM = 4;
    public static final int GETSIMBANUMING = 5;

    public static final int GETSIMBANUMSUCCEE = 7;
    public static final int GETSIMBANUMFAIL = 8;
    public static final int AUTHPASSWORD = 9;

    public static final int AUTHPASSWORDING = 10;

    public static final int AUTHPASSWORDSUCCEE = 11;
    public static final int AUTHPASSWORDFAIL = 12;
    public static final int GETUSERDATA = 13;

    public static final int GETUSERDATAING = 14;

    public static final int GETUSERDATASUCCEE = 15;
    public static final int GETUSERDATAFAIL = 16;
}
