/*
 * Drives the shared LanvaVel VoIP singleton through static methods, so every caller sees the same
 * stack state. initOnly starts the stack with the current user's id, the account password and the
 * first local address, using isIniting and isInited as guards. On later calls initOnly only
 * refreshes the local IP. hangupHandler ends the current call and resets audio, and logOut and
 * delete clear and clean up the stack.
 */
package cn.calnotra.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.manager.VoipManager;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.voipnew.VaxStatus;
import cn.calnotra.voipnew.VaxVoIP;

import com.lanvavel.LocalAddress;
import com.lanvavel.LanvaVel;
import com.lorrolio.dev.lib.VaxLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Static helpers around the LanvaVel VoIP stack. The instance only carries the service's lifecycle
 * and logs out in onDestroy.
 */
public class VoipService {
	private static final String TAG = "VoipService";
	public static final String INTENT_NAME_CALLPOINTER = "callPtr";
	public static final String INTENT_NAME_CALLER = "caller";
	
	private static AudioManager mAudioManager;
	private static VaxVoIP mVaxVoip = null;
	
	/**
	 * Caches the AudioManager from the application context on first use. hangupHandler reads the
	 * field directly, so audio is reset there only after this getter has been called once.
	 */
	public synchronized static AudioManager getAudioManager()
	  {
		  if(mAudioManager == null)
			  mAudioManager = (AudioManager) SimbaApplication.mContext.getSystemService(Context.AUDIO_SERVICE);
		  return mAudioManager;
	  }
	  
	  
	  public synchronized static VaxVoIP getVaxVoIPCoreInstace()
	  {
		  return mVaxVoip;
	  }
	  
	  /**
	    * 登出的实现
	    * 
	    */
	   public static void logOut()
	   {
		   LanvaVel.getInstanceOpt().clearState();
		   LanvaVel.getInstanceOpt().cleanup();
	   }
	 
	 
	   /**
	    * 初始化 VoIP
	    */
	   public static synchronized void initOnly() {
		   
	        // When the stack is already started, only the local IP is refreshed. That happens only
	        // when an address exists and the first one differs from the stored localIp.
	        if (LanvaVel.getInstanceOpt().isInited) {
	            VaxLog.v(TAG, "VoipServiceinitOnly() had done");
		        
		        LocalAddress local_addr_ = new LocalAddress();
		        if (local_addr_.get_count() != 0 && !LanvaVel.getInstanceOpt().localIp.equals( local_addr_.get_at(0)) && LanvaVel.getInstanceOpt().isInited) {
		            LanvaVel.getInstanceOpt().localIp = local_addr_.get_at(0);
		            LanvaVel.getInstanceOpt().set_local_ip(LanvaVel.getInstanceOpt().localIp);
		        }
	        } else if (LanvaVel.getInstanceOpt().isIniting) {
	            VaxLog.v(TAG, "VoipServiceinitOnly() is doing");
	        } else {
	            // Setting isIniting first sends repeated callers to the "is doing" branch. It is
	            // cleared on every exit from this branch, including a failed startup or no local
	            // address.
	            LanvaVel.getInstanceOpt().isIniting = true;
	            VaxLog.v(TAG, "VoipServiceready to  initOnly() ");

	            String user = "" + GlobalVarData.getInstance().getCurrentUser().simbaId;

	            LocalAddress local_addr_ = new LocalAddress();
	            // With no local address nothing is started and isInited stays false, so the next
	            // call tries again.
	            if (local_addr_.get_count() == 0) {
	                LanvaVel.getInstanceOpt().isIniting = false;
	            } else {
		            int error = LanvaVel.getInstanceOpt().startup(
		            		user,
		            		GlobalVarData.getInstance().getAccount().password,  
		            		SimbaVoipUtils.getVoipProxy(), 
		            		SimbaVoipUtils.getStun(), 
		            		local_addr_.get_at(0)
		            		
		            		);

	                // Only error 0 marks the stack inited; any other code leaves isInited false,
	                // so a later call retries startup. On success P2P is set to 0 and resources
	                // are loaded from the app assets.
	                if (error == 0) {
	                	LanvaVel.getInstanceOpt().setEnableP2p(0);

	                    VaxLog.v(TAG, "VoipServiceinitOnly() success");
	                    LanvaVel.getInstanceOpt().isInited = true;
	                    LanvaVel.getInstanceOpt().sipServer = SimbaVoipUtils.getVoipDomain();
	                    LanvaVel.getInstanceOpt().localIp = local_addr_.get_at(0);
	                    
	                    AssetManager mgr= SimbaApplication.mContext.getAssets();
	                    LanvaVel.getInstanceOpt().load_resource(mgr);
	                }

	                LanvaVel.getInstanceOpt().isIniting = false;
	            }
	        }
	    }
	   
	   
	public VoipService(Context context)
	{
	}
	
	public void onDestroy() {
		logOut();
	}
	  
	  public static void hangupHandler() 
	  {
			// Nothing happens without a current call id. The record is saved and the call status
			// cleared only for a connected, connecting or incoming call. The audio reset runs for
			// any non-empty call id.
			if (!VaxStatus.getInstance().callId_current.equals(""))
			{
				if(VaxStatus.getInstance().isConnected || VaxStatus.getInstance().isConnecting || VaxStatus.getInstance().isInComing)
				{
					VaxStatus.getInstance().isConnecting = false;
					
					VoipManager.saveCurrentCallRecordToDB(); 
					
					VaxStatus.getInstance().clearCallStatus();
					getVaxVoIPCoreInstace().Disconnect(0);
					VaxVoIP.endMediaPlay();
				}			
				
				if(mAudioManager != null)
				{
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
					mAudioManager.setMicrophoneMute(false);
				}
			}	
	  }
	  
	  
	  /**
	    * 关闭Service
	    */
	   public static void delete(final Context context)
	   {
		   // A null context falls back to the application context.
		   Context ctx = (context == null) ? SimbaApplication.mContext : context;
		   
		   ctx.stopService(new Intent(ctx, VoipService.class));
		   logOut();
	   }
	 
	  public static String getMyIP() 
	   {
	        // Returns the first non-loopback IPv4 address in interface enumeration order. It
	        // returns "" when none is found or the enumeration throws.
	        String myIP = "";

	        try 
	        {
	            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
	            {
	                NetworkInterface intf = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	                {
	                    InetAddress inetAddress = enumIpAddr.nextElement();
	                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) 
	                    {
	                    	myIP = inetAddress.getHostAddress();
	                    	
	                        return myIP;
	                    }
	                }
	            }
	        } catch (SocketException ex) 
	        {
	            ex.printStackTrace();
	        }
	        catch (Exception ex) 
	        {
	            ex.printStackTrace();
	        }

	        return "";
	    }
	   
}
