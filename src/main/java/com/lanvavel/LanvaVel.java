/*
 * Java side of the native LanvaVel library, loaded when the class initializes. Static native
 * methods start up and clean up the engine, place, answer and hang up calls per line, send DTMF
 * and query status text, peer IP and loss rate. on_event receives an event code, a line number and
 * a text param, logs it, and routes each known code to the one shared LanvavelOperater.
 */
package com.lanvavel;

import android.content.res.AssetManager;
import android.util.Log;

public class LanvaVel {
	static final String TAG="debug";
    static public String Ver="2014-12-25.9";
    static{
    	// Runs once when the class loads; if the library cannot be loaded this throws, the class
    	// fails to initialize and no native method can be called.
    	System.loadLibrary("LanvaVel");
    }

    public static native void cleanup();
    public static native int load_resource(AssetManager asset_mgr);
    public static native int startup(String user,String password,String server,String proxy,String domain);
    public static native int invite(String callee);
    public static native int answer(int line);
    public static native int hangup(int line);
    public static native int set_int_param(String param,int value);
    public static native int	status_seq(int line);
    public static native void set_local_ip(String ip);
    public static native String get_peer_ip(int line);
    public static native String status_text(int code);
    public static native String rtp_status(int line);
    public static native int get_lossrate(int line);
    public static native void no_ring();

    public static native void send_dtmf(int line,int digit);
    
    //静态私有实例
    private static LanvavelOperater lanvavelOperater = new LanvavelOperater();
    //各线路状态提醒
    public static LanvavelOperater getInstanceOpt(){
        // This one LanvavelOperater receives every event, for all lines.
        return lanvavelOperater;
    }
    /**
     * 静态方法,作为线路事件回调
     */
    public static void on_event(int evcode,int line,String param){
    	
        // Codes used: 2 register ok, 4 register fail, 22 incoming ring, 21 outgoing ring, 12
        // talking, 13 hangup, 23 callout fail, 11 line released.
        switch(evcode)
        {
            case 2:
                Log.v(TAG,"register ok|line="+line);
                // Registration results are per account, so the line number is only logged here.
                lanvavelOperater.onRegistSuccess();
                break;
            case 4:
                Log.v(TAG,"register fail, reason:"+param+"|line="+line);
                lanvavelOperater.onRegistFalse();
                break;
            case 22:
                Log.v(TAG,"callin ringing, param="+param+"|line="+line);
                lanvavelOperater.onIncomingRing(line,param);
                break;
            case 21:
                Log.v(TAG,"callout ringing|line="+line);
                lanvavelOperater.onCalloutRing(line,param);
                break;
            case 12:
                Log.v(TAG,"start talking|line="+line);
                lanvavelOperater.onConnected(line,param);
                break;
            case 13:
                Log.v(TAG,"hangup|line="+line);
                lanvavelOperater.onBeHangup(line,param);
                break;
            case 23:
                Log.v(TAG,"callout fail,param:"+param+"|line="+line);
                lanvavelOperater.onCalloutFalse(line,param);
                break;
            case 11:
                Log.v(TAG,"line released|line="+line);
                lanvavelOperater.onLineReleased(line,param);
                break;
            // Any other code is ignored without logging.
            default:
        }
    }
}
