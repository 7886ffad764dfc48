package com.lanvavel;

/**
 * line and param arrive unchanged from LanvaVel.on_event; the register events carry neither.
 */
public interface OnLanvavelEvent {
    public void onRegistSuccess();// 注册成功

    public void onRegistFalse();// 注册失败

    public void onIncomingRing(int line,String param);// 来电振铃

    public void onCalloutRing(int line,String param);// 去电振铃

    public void onConnected(int line,String param);// 双方连通

    public void onBeHangup(int line,String param);// 对端挂机

    public void onCalloutFalse(int line,String param);// 发起呼叫失败

    public void onLineReleased(int line,String param);// 线路已释放
}
