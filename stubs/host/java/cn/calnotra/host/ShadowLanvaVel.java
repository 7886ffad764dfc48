/* Stand-in for the SIP engine library LanvaVel (the natives of com.lanvavel.LanvaVel): a Robolectric shadow
 * over the line model SipServer. Its static initializer loads no library but keeps the class's own static
 * setup. Only the natives that Java calls are implemented; the others keep Robolectric's default (0, null). */
package cn.calnotra.host;

import android.content.res.AssetManager;

import com.lanvavel.LanvaVel;
import com.lanvavel.LanvavelOperater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = LanvaVel.class, isInAndroidSdk = false)
public class ShadowLanvaVel {

    private static SipServer server() {
        return SipServer.get();
    }

    /** LanvaVel's static setup without System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
        LanvaVel.Ver = "2014-12-25.9";
        ReflectionHelpers.setStaticField(LanvaVel.class, "lanvavelOperater", new LanvavelOperater());
    }

    @Implementation
    protected static void cleanup() {
        server().cleanup();
    }

    @Implementation
    protected static int load_resource(AssetManager asset_mgr) {
        return server().loadResource();
    }

    @Implementation
    protected static int startup(String user, String password, String server, String proxy, String domain) {
        return server().startup(user, password, server, proxy, domain);
    }

    @Implementation
    protected static int invite(String callee) {
        return server().invite(callee);
    }

    @Implementation
    protected static int answer(int line) {
        return server().answer(line);
    }

    @Implementation
    protected static int hangup(int line) {
        return server().hangup(line);
    }

    @Implementation
    protected static int set_int_param(String param, int value) {
        return server().setIntParam(param, value);
    }

    @Implementation
    protected static void set_local_ip(String ip) {
        server().setLocalIp(ip);
    }

    @Implementation
    protected static String get_peer_ip(int line) {
        return server().peerIp(line);
    }

    @Implementation
    protected static String status_text(int code) {
        return server().statusText(code);
    }

    @Implementation
    protected static void no_ring() {
        server().noRing();
    }

    @Implementation
    protected static void send_dtmf(int line, int digit) {
        server().sendDtmf(line, digit);
    }
}
