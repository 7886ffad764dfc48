/*
 * Collects up to ten local IPv4 addresses, skipping loopback, wildcard and multicast addresses and
 * anything valid_ip rejects. The constructor fills the list, and update refills it starting from a
 * count of zero.
 */
package com.lanvavel;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class LocalAddress {
	static final String TAG="debug";
	int m_count;
	/**
	 * Fixed capacity of ten; entries at or above get_count can hold addresses left over from an
	 * earlier update.
	 */
	String m_list[]=new String[10];

	public LocalAddress(){
		update();
	}
	public int get_count(){ return m_count; }
	public String get_at(int index){ return m_list[index]; }

	public void update(){
		m_count=0;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// The outer check stops after ten addresses; the inner break covers the list filling
			// up partway through one interface.
			while (en.hasMoreElements() && m_count<10) {    //遍历所有的网络接口
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()){    //在所有的接口下遍历IP
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() &&
						!inetAddress.isAnyLocalAddress() && !inetAddress.isMulticastAddress()){    //非回送地址、非通配地址、非多播地址
						String s=inetAddress.getHostAddress();
						// IPv6 text contains ':' and is rejected by valid_ip, so only dotted IPv4
						// addresses are kept.
						if(valid_ip(s))
							m_list[m_count++]=s;
						if(m_count==10)
							break;
					}
				}
			}
		} catch (SocketException ex) {
			// On failure, the list keeps whatever was gathered before the exception.
			Log.e(TAG,ex.toString());
		}
	}
    public static boolean valid_ip(String s){
        int[] nn=new int[4];
        int dot=0, n=0, i=0;
        for(int L=s.length(); i<L; i++){
            int ch=s.charAt(i);
            if(ch>='0' && ch<='9'){
                n=n*10+(ch-'0');
            }else if(ch=='.'){
                // A fourth dot means more than four parts.
                if(dot>=3)
                    return false;
                nn[dot++]=n;
                n=0;
            }else{
                return false;
            }
        }
        if(dot!=3)
            return false;
        nn[3]=n;

        if(nn[0]<=0||nn[0]>=255||nn[0]==127)  return false;
        if(nn[1]>=255)	return false;
        if(nn[2]>=255)	return false;
        if(nn[3]<=0||nn[3]>=255)  return false;
        return true;
    }
}
