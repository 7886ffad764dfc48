/*
 * Reads decoded SIP traffic to record the peer's address and whether the far end sent ringing
 * media, storing both in VaxStatus. It also maps packet statistics to a signal icon. The address
 * is learned once per call: it is set only while empty, and unInitOtherSideIP or clearCallStatus
 * empties it.
 */
package cn.calnotra.voipnew;

import android.view.View;
import android.widget.ImageView;

import cn.calnotra.im.com.AotImCom;
import cn.garvavan.activity.R;

public class VoipNewUtil {

	public static final String TAG = "VoipNewUtil";
	private static int lastPacketCount = 0;
	public static void initOtherSideIP(byte[] aData_sip,int len) {

		if (aData_sip != null) {

			byte[] aData_dec = AotImCom.getInstance().DecodeSip(aData_sip,len);

			// Packets of 10 bytes or fewer after decoding are ignored.
			if (aData_dec == null || aData_dec.length <= 10)
				return;

			try {

				String data = new String(aData_dec);

				// The address is taken only from an INVITE or a 180, 183 or 200 response, and only
				// while none is stored (null or at most one character).
				if ((VaxStatus.getInstance().getIp_otherSide() == null || VaxStatus
						.getInstance().getIp_otherSide().length() <= 1)
						&& (data.startsWith("INVITE")
								|| data.startsWith("SIP/2.0 180")
								|| data.startsWith("SIP/2.0 183") || data
									.startsWith("SIP/2.0 200"))) {
					setIp(data);
				}

				if (data.startsWith("SIP/2.0 180")
						|| data.startsWith("SIP/2.0 183")) {
					// A 180 or 183 reply whose body is not empty marks remote ringing.
					if (!data.contains("Content-Length: 0")) {
						VaxStatus.getInstance().isHaveRemoteRing = true;

					}
				}

			} catch (Exception e) {

			}

		}

	}

	private static void setIp(String data) {

		String tagIP = "Call-Info: R_ADDR=";

		// If the header is absent, nothing is stored.
		int tagIndex = data.indexOf(tagIP);
		if (tagIndex < 0) {
			return;
		}
		int startIP = tagIndex + tagIP.length();

		String ip = data.substring(startIP).split("\n")[0].split(":")[0].trim();

		// Values shorter than 7 characters are not stored.
		if (ip != null && ip.length() >= 7) {
			VaxStatus.getInstance().setIp_otherSide(ip);
		}

	}

	public static void unInitOtherSideIP() {
		VaxStatus.getInstance().setIp_otherSide(null);
	}

	public static void setVoipQuality(View view,int lost,int total,int bufferNoPost){
		ImageView viewTarget = (ImageView) view;
		if(viewTarget!=null){
			viewTarget.setVisibility(View.VISIBLE);
			float deltaPacket = total-lastPacketCount;
			if(deltaPacket<=0){
				deltaPacket = 0;
			}
			float lostPercent = 0;
			if(deltaPacket!=0){
				lostPercent = (float)lost/deltaPacket;
			}
			
			// The first matching band wins, so a buffer of 61 to 80 gives singal_5 even with no
			// loss. For total 200, lost 12 and buffer 10, lastPacketCount is still 0, so the delta
			// is 200, the loss is 0.06 and singal_4 is chosen. A buffer above 80, no packets or a
			// zero delta falls to singal_6.
			if(total>0 && bufferNoPost<=80 && deltaPacket!=0){
				if((bufferNoPost<=80 && bufferNoPost>60) || (lostPercent>=0.10)){
					viewTarget.setImageResource(R.drawable.i_common_singal_5);
				}
				else if((bufferNoPost<=60 && bufferNoPost>40) || (lostPercent<0.10 && lostPercent>=0.06)){
					viewTarget.setImageResource(R.drawable.i_common_singal_4);
				}
				else if((bufferNoPost<=40 && bufferNoPost>30) ||  (lostPercent<0.06 && lostPercent>=0.04)){
					viewTarget.setImageResource(R.drawable.i_common_singal_3);
				}
				else if((bufferNoPost<=30 && bufferNoPost>20) || (lostPercent<0.04 && lostPercent>=0.02)){
					viewTarget.setImageResource(R.drawable.i_common_singal_2);
				}
				else if((bufferNoPost<=20 && bufferNoPost>0) || (lostPercent<0.02 && lostPercent>=0.0)){
					viewTarget.setImageResource(R.drawable.i_common_singal_1);
				}
			}else{
				//TODO 音频质量大于80的情况下，显示错误，包括非通话状态的信号丢失包
				viewTarget.setImageResource(R.drawable.i_common_singal_6);
			}
		}
	}
}
