/*
 * Presence record for one user, held as public fields, with helpers that read Status and
 * LoginType. isOnLine and getStatusDesc turn those codes into an online flag and a short label.
 * clone gives a field-by-field copy, and toString logs an identifying subset.
 */
package cn.calnotra;

public class AotImUserStatusInfo {
    
    
    public int LoginMode;
    public String Nbr;
    public String FeatureNbr;
    public String StrData;
    public String XmlData;
    public long Unused;
    public String Guid;
    public long InfoVersion;
    public String Addr;
    public long ImsID;
    public long InnerClientVersion;
    public long InnerID;
    public String LastOfflineDateTime;
    public int LoginType;
    public int Status;
    public String TAG = "AotImUserStatusInfo";

    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("InnerID:"+InnerID);
        strBuf.append(";Status:"+Status);
        strBuf.append(";LoginType:"+LoginType);
        strBuf.append(";LoginMode:"+LoginMode);
        strBuf.append(";ImsID:"+ImsID);
        return strBuf.toString();
    }
     
    // 状态3和4视为离线
    public boolean isOnLine() {
        // Every other value, including any unlisted code, counts as online.
        if(Status==3||Status==4){
            return false;
        } else {
            return true;
        }
    }
     
    /**
     * Builds the copy with new instead of super.clone, so it never throws. String fields are
     * shared with the original, and TAG is not copied because each instance initialises it itself.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        AotImUserStatusInfo copy = new AotImUserStatusInfo();
        copy.LoginMode = LoginMode;
        copy.Nbr = Nbr;
        copy.FeatureNbr = FeatureNbr;
        copy.StrData = StrData;
        copy.XmlData = XmlData;
        copy.Unused = Unused;
        copy.Guid = Guid;
        copy.InfoVersion = InfoVersion;
        copy.Addr = Addr;
        copy.ImsID = ImsID;
        copy.InnerClientVersion = InnerClientVersion;
        copy.InnerID = InnerID;
        copy.LastOfflineDateTime = LastOfflineDateTime;
        copy.LoginType = LoginType;
        copy.Status = Status;
        return copy;
    }
    
    /**
     * For example, LoginType 1 with Status 1 gives "P.忙碌", LoginType 1 with Status 3 falls through
     * to "", LoginType 2 with Status 0 gives "I.在线", and any LoginType other than 1, 2 or 4 gives
     * "".
     */
    public CharSequence getStatusDesc(){
        switch(LoginType){
            case 1:
                switch(Status){
                    case 0: return "P.在线";
                    case 1: return "P.忙碌";
                    case 2: return "P.离开";
                }
                break;
            case 2://IM在线
                if(isOnLine())
                    return "I.在线";
                break;
            case 4:
                if(isOnLine())
                    return "A.在线";
                break;
        }
        return "";
    }
     
    
}
