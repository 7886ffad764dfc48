/*
 * Plain data record for one IM event: public fields hold an event code, a return value, string
 * data, user keys, native long values, parameters and session peer identifiers. toString formats a
 * fixed subset of these fields for logging.
 */
package cn.calnotra;

public class AotImEvent {
    
    private static final String TAG = "AotImEvent";
        
    public int EvCode;               // 事件代码，用以标识事件的类型
	public int Ret;
	public String StrData;
	public String StrUserKey;
	public long UserKey;
	public long ImPktImpl;
	public long wParam;
	public long lParam;
	public long PktExhdFlag;
	public long EventImpl;
	public long CustomBusiCode;
	public long SessionInfoGroupID;
	public long SessionInfoCcInnerID;
	public long SessionInfoT2TMyDeviceCcMsgPeerInnerID;
	public long SessionInfoPeerInnerID;
	    
	public String SessionInfoT2TMyDeviceCcMsgPeerGuid;
	public String SessionInfoT2TMyDeviceCcMsgPeerNbr;
	public String SessionInfoPeerGuid;
	public String SessionInfoPeerNbr;
	public String MsgDateTime;// 事件时间

    @Override
    public String toString() {
        // Only EvCode, Ret, StrData, UserKey, ImPktImpl, wParam, lParam, EventImpl and MsgDateTime
        // are printed, so StrUserKey, PktExhdFlag, CustomBusiCode and all SessionInfo fields never
        // show in the log text.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("AotImEvent：EvCode="+EvCode);
        strBuf.append(";Ret="+Ret);
        strBuf.append(";StrData="+StrData);
        strBuf.append(";UserKey="+UserKey);
        strBuf.append(";ImPktImpl="+ImPktImpl);
        strBuf.append(";wParam="+wParam);
        strBuf.append(";lParam="+lParam);
        strBuf.append(";EventImpl="+EventImpl);
        strBuf.append(";MsgDateTime="+MsgDateTime);
        return strBuf.toString();
    }
	
    
}
