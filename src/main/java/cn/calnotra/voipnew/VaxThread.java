/*
 * Runs a SIP user agent on a dedicated looper thread and gives other threads a blocking API to it,
 * while passing the agent's events back to the main thread. Each public call wraps its arguments
 * in a small Runnable and posts it to the worker's Handler through PostMsg. The caller then blocks
 * in RunnableWait until that Runnable has called the agent, stored the result in its own field and
 * signalled through RunnableNotify; the wrapper then returns that field. Start() has to come
 * first, because run() prepares the looper, creates the agent with this object as its listener and
 * sets mHandler. In the other direction, every listener callback except OnFailToReRegister copies
 * its arguments into another Runnable posted to the main looper, which calls the matching method
 * on the VaxVoIP object.
 */
package cn.calnotra.voipnew;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import com.lorrolio.dev.lib.OnVoipEventListener;
import com.lorrolio.dev.lib.VaxLog;
import com.lorrolio.dev.lib.VaxSIPUserAgent;

/**
 * This object is both the worker thread and the listener handed to VaxSIPUserAgent in run(), so
 * the agent's events come back through the On... overrides further down while commands go out
 * through the Runnable classes.
 */
public class VaxThread extends Thread implements OnVoipEventListener{

	
	/**
	 * Every VaxLog call in this class reads this field at the moment it logs. It is public, static
	 * and not final, so assigning it changes the tag of every later log line from every instance.
	 */
	public static String tag = "VaxThread";
	
	/**
	 * Receives every event in the end; it is set once in the constructor and never replaced.
	 */
	VaxVoIP m_objVaxVoIP;
	/**
	 * Created in run() on the worker thread and null before that. It is assigned before
	 * m_latchReady is released, so it is set once Start() returns normally.
	 */
	VaxSIPUserAgent m_objVaxSIPUserAgent = null;
	/**
	 * Bound to the worker's looper and assigned in run(). While it is null, PostMsg and
	 * PostMsgNoWait do nothing, so each synchronous wrapper returns its result field's default:
	 * false for a boolean, 0 for an int.
	 */
	Handler mHandler;
	/**
	 * Tied to the main looper at construction, whichever thread constructs the object. Runnables
	 * posted here run on the main thread one at a time, in the order they were posted.
	 */
	Handler mHandlerMain= new Handler(Looper.getMainLooper());
	// Runnables that have signalled completion and whose caller has not yet picked that up.
	private final Set<Runnable> m_setNotified = Collections.synchronizedSet(new HashSet<Runnable>());
	// Released once run() has created mHandler.
	private final CountDownLatch m_latchReady = new CountDownLatch(1);
	/**
	 * Only stores the VaxVoIP reference. Neither the thread nor the agent exists until Start()
	 * runs.
	 */
	public VaxThread(VaxVoIP objVaxVoIP)
	{
		m_objVaxVoIP=objVaxVoIP;
	}
	
	/**
	 * Returns null until run() has created the agent. Methods called directly on the returned
	 * object run on the caller's thread, not on the worker thread the wrappers below use.
	 */
	public VaxSIPUserAgent getVaxSIPUserAgent()
	{
		return m_objVaxSIPUserAgent;
	}
	
	/**
	 * Blocks until the worker has run the registration. It returns false when mHandler is null,
	 * and also when the agent is null, because the runnable then notifies without calling the
	 * agent.
	 */
	public boolean regiserToProxy(){
		RegisterToProxyRunnable reg = new RegisterToProxyRunnable();
		PostMsg(reg);
		return reg.m_bResult;
	}
	
	/**
	 * Blocks like the other wrappers even though it returns nothing. The caller resumes only after
	 * the agent's sendSelfSIP has finished and the 50 ms pause in RunnableNotify has passed.
	 */
	public void sendSelfSIP()
	{
		PostMsg(new SendSelfSIPRunnable());
	}
	
	
	/**
	 * Ends the worker's Looper.loop(), which lets run() return. Looper.quit stops without
	 * delivering messages still queued, so a runnable that has not started yet never runs and
	 * never notifies its waiting caller.
	 */
	public void onDestory()
	{
		if(mHandler!=null)
		{
			mHandler.getLooper().quit();
			
		}
	}
	
	/**
	 * Body of the worker thread; it is entered through Start(), and it stays in Looper.loop()
	 * until onDestory quits the looper.
	 */
	public void run() 
	{ 
	    // Must come before new Handler(): the no-argument Handler constructor binds to the current
	    // thread's looper and throws if the thread has none.
	    Looper.prepare();
	    if(m_objVaxSIPUserAgent==null)
		{
	    
	    	// Built here so the agent is created on the worker thread, the same thread every
	    	// posted runnable later calls it from. Passing this registers the event overrides
	    	// below as its listener.
	    	m_objVaxSIPUserAgent = new VaxSIPUserAgent(this);
				
		}
	    
	    // Binds to the looper prepared above, so everything posted through mHandler runs on this
	    // thread.
	    mHandler = new Handler() 
	    { 
	    	// Handler.post delivers runnables through their message callback, and that path never
	    	// reaches handleMessage. Only messages sent without a callback would get here, and
	    	// they are only logged.
	    	public void handleMessage(Message msg) 
	    	{ 
	    		VaxLog.i(VaxThread.tag, "VaxThread run()  handleMessage");
	    		
	    		
	    	}  
	    }; 
	    
	    // Runs after both the agent and mHandler are assigned. The latch release lets Start()
	    // return and makes both writes visible to the thread blocked in Start().
	    m_latchReady.countDown();
	    
	    // Blocks here handling posted runnables one at a time in queue order, until onDestory
	    // quits the looper.
	    Looper.loop();
	    	
		
		
		
	} 
	
    /**
     * Carries the registration result from the worker thread back to regiserToProxy; m_bResult
     * stays false unless the agent call runs.
     */
    class RegisterToProxyRunnable implements Runnable
    {   
    	boolean m_bResult=false;
		public void run() 
		{ 
			
			// Still calls RunnableNotify before returning, so the caller blocked in RunnableWait
			// wakes and reads the default false.
			if(m_objVaxSIPUserAgent==null)
			{
	
				RunnableNotify(this);
				return ;
			}
			// The expiry passed is the agent's own time_exp constant; the caller supplies no
			// value.
			m_bResult=m_objVaxSIPUserAgent.RegisterToProxy(VaxSIPUserAgent.time_exp);
			RunnableNotify(this);
		
	    }
	    
    } 
	
    
    class SendSelfSIPRunnable implements Runnable
    {   
    	boolean m_bResult=false;
		public void run() 
		{ 
			
			// Same early notify as in RegisterToProxyRunnable, so sendSelfSIP returns even when no
			// agent exists.
			if(m_objVaxSIPUserAgent==null)
			{
	
				RunnableNotify(this);
				return ;
			}
			m_objVaxSIPUserAgent.sendSelfSIP();
			RunnableNotify(this);
		
	    }
	    
    } 
	/**
	 * The calling thread fills the input fields before PostMsg, and the hand-off through the
	 * Handler's message queue makes them visible in run() on the worker thread. The same pattern
	 * holds for every command class below: inputs are set before the post, and the result is read
	 * after RunnableWait.
	 */
	class DialCallRunnable implements Runnable
    {   
    	  int m_nLineNo;
    	  String m_sDialNo;
    	  int m_nInputDeviceId;
    	  int m_nOutputDeviceId;
    	  public boolean m_bResult;
    	   
    	  public void run() 
    	  { 
    		  
    		  m_bResult = m_objVaxSIPUserAgent.DialCall(m_nLineNo, m_sDialNo, m_nInputDeviceId,m_nOutputDeviceId);
    		  
    		  // Must stay the last step. The result is written before RunnableNotify's
    		  // synchronized block, and the caller reads it only after taking the same monitor in
    		  // RunnableWait, so the caller sees the agent's value and not the default.
    		  RunnableNotify(this);
    	  }
    } 
	
	 /**
	  * Same shape as DialCallRunnable, except the target is given as a URI string.
	  */
	 class ConnectRunnable implements Runnable
	    {   
	    	  int m_nLineNo;
	    	  String m_sToURI;
	    	  int m_nInputDeviceId;
	    	  int m_nOutputDeviceId;
	    	  public boolean m_bResult;
	    	   
	    	  public void run() 
	    	  { 
	    		  
	    		  m_bResult = m_objVaxSIPUserAgent.Connect(m_nLineNo, m_sToURI, m_nInputDeviceId,m_nOutputDeviceId);
	    		  
	    		  RunnableNotify(this);
	    	  }
	    } 
    
	 class DisconnectRunnable implements Runnable
	    {   
	    	  int m_nLineNo;
	    	  public boolean m_bResult;
	    	 
	    	  public void run() 
	    	  { 
	    		  m_bResult=m_objVaxSIPUserAgent.Disconnect(m_nLineNo);
	    		  RunnableNotify(this);
	    	  }
	    } 
	 /**
	  * Identifies the call both by line number and by call id, and passes the input and output
	  * device ids through unchanged.
	  */
	 class AcceptCallRunnable implements Runnable
	    {   int m_nLineNo;
	   	     String m_sCallId;
	 		
		     public boolean m_bResult;
		     
		     int m_nInputDeviceId;
	    	 int m_nOutputDeviceId;
		     public void run() 
		     { 
		    	m_bResult=m_objVaxSIPUserAgent.AcceptCall(m_nLineNo, m_sCallId,m_nInputDeviceId,m_nOutputDeviceId);
		 		RunnableNotify(this);
		     }
	    }
	 /**
	  * Takes only a call id, with no line number. The agent's boolean is returned to RejectCall.
	  */
	 class RejectCallRunnable implements Runnable
	    {   
	    	String m_sCallId;
			
			
			public boolean m_bResult;
	    	 
	    	  public void run() 
	    	  { 
	    		  m_bResult=m_objVaxSIPUserAgent.RejectCall(m_sCallId);
	    		  RunnableNotify(this);
	    	  }
	    } 
	 /**
	  * Passes the two line numbers in the order given, A first, to the agent's JoinTwoLine.
	  */
	 class JoinTwoLineRunnable implements Runnable
	    {   
	    	  int m_nLineNoA;
	    	  int m_nLineNoB;
	    	  
	    	  public boolean m_bResult;
	    	  public void run() 
	    	  { 
	    		  m_bResult=m_objVaxSIPUserAgent.JoinTwoLine(m_nLineNoA, m_nLineNoB);
	    		  RunnableNotify(this);
	    	  }
	    } 
	
	class TransferCallExRunnable implements Runnable
	    {   
	    	  int m_nLineNo;
	    	  String m_sToUserName;
	    	  public boolean m_bResult;
	    	  public void run() 
	    	  { 
	    		  	m_bResult=m_objVaxSIPUserAgent.TransferCallEx(m_nLineNo, m_sToUserName);
	    		  	RunnableNotify(this);
	    	  }
	    } 
	class TransferCallRunnable implements Runnable
    {   
    	  int m_nLineNo;
    	  String m_sToURI;
    	  public boolean m_bResult;
    	  public void run() 
    	  { 
    		  	m_bResult=m_objVaxSIPUserAgent.TransferCall(m_nLineNo, m_sToURI);
    		  	RunnableNotify(this);
    	  }
    } 
	class HoldLineRunnable implements Runnable
    {   
    	  int m_nLineNo;
    	  public boolean m_bResult;
    	 
    	  public void run() 
    	  { 
    		  m_bResult=m_objVaxSIPUserAgent.HoldLine(m_nLineNo);
    		  RunnableNotify(this);
    	  }
    } 
	class UnHoldLineRunnable implements Runnable
    {   
    	  int m_nLineNo;
    	  public boolean m_bResult;
    	 
    	  public void run() 
    	  { 
    		  m_bResult=m_objVaxSIPUserAgent.UnHoldLine(m_nLineNo);
    		  RunnableNotify(this);
    	  }
    } 
	class IsLineConnectedRunnable implements Runnable
    {   
    	  int m_nLineNo;
    	  public boolean m_bResult;
    	 
    	  public void run() 
    	  { 
    		  m_bResult=m_objVaxSIPUserAgent.IsLineConnected(m_nLineNo);
    		  RunnableNotify(this);
    	  }
    } 
	class IsLineOpenRunnable implements Runnable
    {   
    	  int m_nLineNo;
    	  public boolean m_bResult;
    	 
    	  public void run() 
    	  { 
    		  m_bResult=m_objVaxSIPUserAgent.IsLineOpen(m_nLineNo);
    		  RunnableNotify(this);
    	  }
    } 
	
	class IsLineBusyRunnable implements Runnable
    {   
    	  int m_nLineNo;
    	  public boolean m_bResult;
    	 
    	  public void run() 
    	  { 
    		  m_bResult=m_objVaxSIPUserAgent.IsLineBusy(m_nLineNo);
    		  RunnableNotify(this);
    	  }
    } 
	class IsLineHoldRunnable implements Runnable
    {   
    	  int m_nLineNo;
    	  public boolean m_bResult;
    	 
    	  public void run() 
    	  { 
    		  m_bResult=m_objVaxSIPUserAgent.IsLineHold(m_nLineNo);
    		  RunnableNotify(this);
    	  }
    } 
	/**
	 * Passes all four values to the agent unchanged. Whether the RTP IP is used at all is up to
	 * the agent and m_bBindToRTPRxIP.
	 */
	class OpenLineRunnable implements Runnable
	{   
	    int m_nLineNo;
	    boolean m_bBindToRTPRxIP;
	    String m_sRTPRxIP;
	    int m_nRTPRxPort;
		
	   
	    public boolean m_bResult;
	    
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.OpenLine(m_nLineNo, m_bBindToRTPRxIP, m_sRTPRxIP,m_nRTPRxPort);
		   RunnableNotify(this);
	    }
	} 
	/**
	 * Together with the log line in DigitDTMF(), this shows the hand-off. The wrapper logs the
	 * caller's thread, and this line logs the worker thread the agent call actually runs on.
	 */
	class DigitDTMFRunnable implements Runnable
	{   
	    int m_nLineNo;
	    int m_nDigit;
	 
	    public boolean m_bResult;
	    public void run() 
	    { 
	    	VaxLog.v(tag, "DigitDTMFRunnable ,thread="+Thread.currentThread().toString());
	       m_bResult=m_objVaxSIPUserAgent.DigitDTMF(m_nLineNo, m_nDigit);
		   RunnableNotify(this);
	    }
	} 
	/**
	 * Has no result field. Because the wrapper still blocks, a SelectVoiceCodec call made
	 * afterwards from the same thread is queued behind it and runs only after deselection
	 * finishes.
	 */
	class DeselectAllVoiceCodecRunnable implements Runnable
	{   
		public void run() 
	    {
		       m_objVaxSIPUserAgent.DeselectAllVoiceCodec();
			   RunnableNotify(this);
		}
	} 
	class SelectAllVoiceCodecRunnable implements Runnable
	{   
		public void run() 
	    {
		       m_objVaxSIPUserAgent.SelectAllVoiceCodec();
			   RunnableNotify(this);
		}
			
	} 
	class DeselectVoiceCodecRunnable implements Runnable
	{   
	    int m_nCodecNo;
	  
	    public boolean m_bResult;
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.DeselectVoiceCodec(m_nCodecNo);
		   RunnableNotify(this);
	    }
			
	} 
	class SelectVoiceCodecRunnable implements Runnable
	{   
	    int m_nCodecNo;
	  
	    public boolean m_bResult;
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.SelectVoiceCodec(m_nCodecNo);
		   RunnableNotify(this);
	    }
			
	} 
	class EnableKeepAliveRunnable implements Runnable
	{   
	    int m_nSeconds;
	  
	    public boolean m_bResult;
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.EnableKeepAlive(m_nSeconds);
		   RunnableNotify(this);
	    }
			
	} 
	
	class DisableKeepAliveRunnable implements Runnable
	{   
	   
		
	    public void run() 
	    { 
	       m_objVaxSIPUserAgent.DisableKeepAlive();
	       RunnableNotify(this);
	    }
			
	} 
	

	/**
	 * The key string is handed over in a public field and passed to the agent unchanged. The
	 * agent's boolean comes back to SetLicenceKey.
	 */
	class SetLicenceKeyRunable implements Runnable
	{   
	    public String m_sLicenceKey;
	  
	    public boolean m_bResult;
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.SetLicenceKey(m_sLicenceKey);
		   RunnableNotify(this);
	    }
			
	} 
	/**
	 * Returns an int. If the runnable never runs because mHandler is null, the wrapper returns 0.
	 */
	class GetVaxObjectErrorRunnable implements Runnable
	{   
	    public int m_nResult;
	  
	   
	    public void run() 
	    { 
	       m_nResult=m_objVaxSIPUserAgent.GetVaxObjectError();
		   RunnableNotify(this);
	    }
			
	} 
	class MuteLineMICRunnable implements Runnable
	{   
	    public int m_nLineNo;
	    public boolean m_bEnable;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.MuteLineMIC(m_nLineNo,m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 
	
	class MuteLineSPKRunnable implements Runnable
	{   
	    public int m_nLineNo;
	    public boolean m_bEnable;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.MuteLineSPK(m_nLineNo,m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 
	class MicSetSoftBoostRunnable implements Runnable
	{   
	   
	    public boolean m_bEnable;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.MicSetSoftBoost(m_bEnable);
		   RunnableNotify(this);
	    }
	} 
	
	
	/**
	 * Getter with no inputs. False is returned both when the agent reports false and when mHandler
	 * is null.
	 */
	class MicGetSoftBoostRunnable implements Runnable
	{   
	   
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.MicGetSoftBoost();
		   RunnableNotify(this);
	    }
			
	} 
	class SpkSetSoftBoostRunnable implements Runnable
	{   
	   
	    public boolean m_bEnable;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.SpkSetSoftBoost(m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 
	class SpkGetSoftBoostRunnable implements Runnable
	{   
	   
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.SpkGetSoftBoost();
		   RunnableNotify(this);
	    }
			
	} 
	class MicSetAutoGainRunnable implements Runnable
	{   
	   
	    public int m_nValue;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.MicSetAutoGain(m_nValue);
		   RunnableNotify(this);
	    }
			
	} 
	
	/**
	 * Int getter. A caller cannot tell a gain of 0 from the agent apart from the default 0
	 * returned when nothing was posted.
	 */
	class MicGetAutoGainRunnable implements Runnable
	{   
	   
	    public int m_nResult;
	  
	   
	    public void run() 
	    { 
	       m_nResult=m_objVaxSIPUserAgent.MicGetAutoGain();
		   RunnableNotify(this);
	    }
			
	} 
	class SpkSetAutoGainRunnable implements Runnable
	{   
	   
	    public int m_nValue;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.SpkSetAutoGain(m_nValue);
		   RunnableNotify(this);
	    }
			
	} 
	
	class SpkGetAutoGainRunnable implements Runnable
	{   
	   
	    public int m_nResult;
	  
	   
	    public void run() 
	    { 
	       m_nResult=m_objVaxSIPUserAgent.SpkGetAutoGain();
		   RunnableNotify(this);
	    }
			
	} 
	class VoiceChangerRunnable implements Runnable
	{   
	   
	    public int m_nPitch;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.VoiceChanger(m_nPitch);
		   RunnableNotify(this);
	    }
			
	} 
	
	class SetEchoCancellationRunnable implements Runnable
	{   
	   
	    public boolean m_bEnable;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.SetEchoCancellation(m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 
	class GetEchoCancellationRunnable implements Runnable
	{   
	   
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.GetEchoCancellation();
		   RunnableNotify(this);
	    }
			
	} 
	
	class DonotDisturbRunnable implements Runnable
	{   
	   
	    public boolean m_bEnable;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.DonotDisturb(m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 
	
	class SpeakerPhoneRunnable implements Runnable
	{   
	   
	    public boolean m_bEnable;
	    public boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.SpeakerPhone(m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 
	/**
	 * Uses a Boolean object, so the field stays null when this run() never executes. DiagnosticLog
	 * checks for that before unboxing.
	 */
	class DiagnosticLogRunnable implements Runnable
	{   
	   
	    public boolean m_bEnable;
	    public Boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.DiagnosticLog(m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 

	/**
	 * Runs the agent's uninitialisation on the worker thread. The object itself stays alive, and
	 * the looper keeps running until onDestory.
	 */
	class VaxUnInitRunnable implements Runnable
	{   
	
	  
	   
	    public void run() 
	    { 
	       m_objVaxSIPUserAgent.vaxUnInit();
		   RunnableNotify(this);
	    }
			
	} 
	/**
	 * Unregistration result from the agent, read back by unRegistToProxy.
	 */
	class VaxUnRegist implements Runnable
	{   
	
	  public boolean m_bResult;
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.UnRegisterToProxy();
		   RunnableNotify(this);
	    }
			
	} 
	/**
	 * Passes its eight values to vaxInit in the same order the wrapper vaxInit receives them,
	 * including m_nTotalLines as the last argument.
	 */
	class VaxInitRunnable implements Runnable
	{   
		public String m_sUserName;
		public  String m_sDisplayName;
		public String m_sAuthLogin;
		public  String m_sAuthPass;
		public  String m_sDomian;
		public  String m_sSIPProxy;
		
		public boolean m_bRegister;
		public int m_nTotalLines;
		
		public boolean m_bResult;
		
		public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.vaxInit(m_sUserName, m_sDisplayName, m_sAuthLogin, m_sAuthPass, 
					m_sDomian, m_sSIPProxy, m_bRegister, m_nTotalLines);
		   RunnableNotify(this);
	    }
			
	} 

    
	/**
	 * Fire-and-wait with no result: the port is handed to the agent and the caller only learns
	 * that the call has finished.
	 */
	class SetLocalPortSIPRunnable implements Runnable
	{   
		
		public int m_nPortSIP;
			
		public void run() 
		 { 
		    
		       m_objVaxSIPUserAgent.setLocalPortSIP(m_nPortSIP);
			   RunnableNotify(this);
		  }
				
	} 
	
	class SetLocalPortRTPRunnable implements Runnable
	{   
			
			public int m_nPortRTP;
			
			public void run() 
			{ 
			    
				m_objVaxSIPUserAgent.setLocalPortRTP(m_nPortRTP);
				RunnableNotify(this);
			}
					
	} 

	class SetVoiceCodecRunnable implements Runnable
	{   
				
			  boolean m_bEnable;
			  int  m_nCodecNo;
			 
					
			  public void run() 
			  {
					 
					m_objVaxSIPUserAgent.setVoiceCodec(m_bEnable, m_nCodecNo);
					RunnableNotify(this);
			  }
						
	} 
	
	/**
	 * Int result. The wrapper returns 0 both for an agent value of 0 and when mHandler is null.
	 */
	class GetFreeLineRunnable implements Runnable
	{   
	   
	    int m_nResult;
		public void run() 
		{ 
			 
		       m_nResult=m_objVaxSIPUserAgent.getFreeLine();
			   RunnableNotify(this);
		}
				
	} 

	/**
	 * Passes the requested state through to the agent. IsSpeakerOnRunnable reads state back
	 * through a separate agent method.
	 */
	class SetSpeakerStateRunnable implements Runnable
	{   
				
			  boolean m_bSpeakerState;
				
			 
					
			  public void run() 
			  {
					 
					m_objVaxSIPUserAgent.setSpeakerState(m_bSpeakerState);
					RunnableNotify(this);
			  }
						
	} 
	
	class IsSpeakerOnRunnable implements Runnable
	{   
	   
	    boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.isSpeakerOn();
		   RunnableNotify(this);
	    }
			
	} 
	
	/**
	 * No result field. The caller blocks until the agent has applied the setting, and can read it
	 * back with IsMuteMic.
	 */
	class MuteMicRunnable implements Runnable
	{   
	   
	    public boolean m_bEnable;
	    
	    public void run() 
	    { 
	       m_objVaxSIPUserAgent.MuteMic(m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 
	
	class IsMuteMicRunnable implements Runnable
	{   
	   
	    boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.isMuteMic();
		   RunnableNotify(this);
	    }
			
	} 

	class IsDonotDisturbRunnable implements Runnable
	{   
	   
	    boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.isDonotDisturb();
		   RunnableNotify(this);
	    }
			
	} 
	class MuteSpkRunnable implements Runnable
	{   
	   
	    public boolean m_bEnable;
	    
	    public void run() 
	    { 
	       m_objVaxSIPUserAgent.MuteSpk(m_bEnable);
		   RunnableNotify(this);
	    }
			
	} 
	
	class IsMuteSpkRunnable implements Runnable
	{   
	   
	    boolean m_bResult;
	  
	   
	    public void run() 
	    { 
	       m_bResult=m_objVaxSIPUserAgent.isMuteSpk();
		   RunnableNotify(this);
	    }
			
	} 
	
	/**
	 * Takes no arguments and returns nothing. Like every wrapper here, IgnoreCall blocks until the
	 * agent call and the notify have finished.
	 */
	class IgnoreCallRunnable implements Runnable
	{   
	   
	    public void run() 
	    { 
	       m_objVaxSIPUserAgent.ignoreCall();
		   RunnableNotify(this);
	    }
			
	} 
	
    // Wakes the caller blocked in RunnableWait for this runnable.
    void RunnableNotify(Runnable runnable)
    {
    	// This 50 ms pause comes before the notify. The notify itself is remembered in
    	// m_setNotified, so a caller that reaches RunnableWait later still returns. Every
    	// synchronous call takes at least 50 ms plus the agent's own time; for example, five calls
    	// in a row take at least 250 ms.
    	try
		{
			Thread.sleep(50);
		} catch (InterruptedException e)
		{
			// An interrupted pause is only printed. Control continues to the notify below, so the
			// caller is still woken.
			e.printStackTrace();
		}
		// Takes the same monitor RunnableWait holds. notify() throws IllegalMonitorStateException
		// unless the monitor is held, and adding and notifying inside one block means the waiter
		// re-checks the set only after both are done. The pause runs on the worker thread, so
		// queued runnables wait too: two threads each making one call see the second return after
		// at least 100 ms.
		synchronized (runnable)
		{
			 m_setNotified.add(runnable);
			 runnable.notify();
		}
    }
    /**
     * Called only by PostMsg, on the thread that posted the runnable. It must not run on the
     * worker thread, because the wait would block the looper that has to execute the runnable.
     */
    void RunnableWait(Runnable runnable)
    {
    	try
		{
    		 // Monitor on the runnable itself, shared with RunnableNotify. Each call creates a new
    		 // runnable, so concurrent callers never wait on the same object.
    		 synchronized (runnable)
    		{
		    	 // The caller waits until the worker has recorded this runnable as done, so a
		    	 // notify sent before the wait starts is not lost.
		    	 while(!m_setNotified.contains(runnable))
		    	 {
		    		 // wait() releases the monitor so RunnableNotify can enter. The loop re-checks
		    		 // the set, which covers spurious wakeups as well as a notify that arrived
		    		 // before the wait began.
		    		 runnable.wait();
		    	 }
		    	 // Removes this caller's entry so the set keeps only completions not yet picked
		    	 // up. The runnables do not override equals, so entries match by identity.
		    	 m_setNotified.remove(runnable);
    		}
		} catch (InterruptedException e)
		{
			// After an interrupt the method returns without waiting, and the wrapper then returns
			// whatever its result field holds at that moment, usually the default.
			e.printStackTrace();
		}
    	
    	
    }
	/**
	 * Starts the worker thread. It waits until run() has set mHandler, so a call made straight
	 * afterwards finds the handler ready.
	 */
	public void Start() 
	{ 
		
		// Launches run() on the new thread; Thread.start throws IllegalThreadStateException if
		// this object was started before.
		super.start();
		
		// Set after the thread has started, so it applies to the running worker.
		super.setPriority(Thread.MAX_PRIORITY);
		try
		{
			// If the wait is interrupted, Start() returns early and mHandler may still be null.
			// Calls made then post nothing and return their defaults.
			m_latchReady.await();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
        
	} 
	
	public void Stop()
	{
	}

	/**
	 * Typical synchronous wrapper. For example, DialCall(2, ...) builds a DialCallRunnable with
	 * m_nLineNo 2, posts it, blocks for at least 50 ms and returns the agent's boolean; with no
	 * handler it returns false at once.
	 */
	public boolean DialCall(int nLineNo,String sDialNo,int nInputDeviceId,int nOutputDeviceId)
	{
		
		
		 DialCallRunnable objRunable= new DialCallRunnable();
		 objRunable.m_nLineNo=nLineNo;
		 objRunable.m_sDialNo=sDialNo;
		 
		 objRunable.m_nInputDeviceId=nInputDeviceId;
		 objRunable.m_nOutputDeviceId=nOutputDeviceId;
		 VaxLog.v(tag, "DialCall");
		 PostMsg(objRunable);
		return objRunable.m_bResult;
	}
	
	public boolean Connect(int nLineNo,String sToURI,int nInputDeviceId,int nOutputDeviceId)
	{
		
		
		 ConnectRunnable objRunable= new ConnectRunnable();
		 objRunable.m_nLineNo=nLineNo;
		 objRunable.m_sToURI=sToURI;
		 objRunable.m_nInputDeviceId=nInputDeviceId;
		 objRunable.m_nOutputDeviceId=nOutputDeviceId;
		 VaxLog.v(tag, "Connect");
		
		 PostMsg(objRunable);
		return objRunable.m_bResult;
	}
	 public boolean Disconnect(int nLineNo)
	    {
		 DisconnectRunnable objRunable= new DisconnectRunnable();
		 objRunable.m_nLineNo=nLineNo;
		 
		 VaxLog.v(tag, "Disconnect");
		 PostMsg(objRunable);
		return objRunable.m_bResult;
	    }
	 public boolean AcceptCall(int nLineNo,String sCallId,int nInputDeviceId,int nOutputDeviceId)
	    {
		 AcceptCallRunnable objRunable= new AcceptCallRunnable();
		 objRunable.m_nLineNo=nLineNo;
		 objRunable.m_sCallId=sCallId;
		 objRunable.m_nInputDeviceId=nInputDeviceId;
		 objRunable.m_nOutputDeviceId=nOutputDeviceId;
		 VaxLog.v(tag, "AcceptCall");
		
		 PostMsg(objRunable);
	     return objRunable.m_bResult;
	    }
	 public boolean RejectCall(String sCallId)
	    {
		 RejectCallRunnable objRunable= new RejectCallRunnable();
		 objRunable.m_sCallId=sCallId;
		
		 VaxLog.v(tag, "RejectCall");
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	    }
	 
	 public boolean JoinTwoLine(int nLineNoA,int nLineNoB)
	    {
		 JoinTwoLineRunnable objRunable= new JoinTwoLineRunnable();
		 objRunable.m_nLineNoA=nLineNoA;
		 objRunable.m_nLineNoB=nLineNoB;
		 
		 VaxLog.v(tag, "JoinTwoLine");
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	    }
	 
	 
	 public boolean TransferCallEx(int nLineNo, String sToUserName)
	    {
		     TransferCallExRunnable objRunable= new TransferCallExRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 objRunable.m_sToUserName=sToUserName;
			 
			 VaxLog.v(tag, "TransferCallEx");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	    }
	 public boolean TransferCall(int nLineNo,String sToURI)
	    {
		     TransferCallRunnable objRunable= new TransferCallRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 objRunable.m_sToURI=sToURI;
			 VaxLog.v(tag, "TransferCall");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	    }
	 
	 public boolean HoldLine(int nLineNo)
	    {
		     HoldLineRunnable objRunable= new HoldLineRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 VaxLog.v(tag, "HoldLine");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	    }
	 public boolean UnHoldLine(int nLineNo)
	    {
		     UnHoldLineRunnable objRunable= new UnHoldLineRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 VaxLog.v(tag, "UnHoldLine");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	    }
	 public boolean IsLineConnected(int nLineNo)
	    {
		     IsLineConnectedRunnable objRunable= new IsLineConnectedRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 VaxLog.v(tag, "IsLineConnected");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	    }
	 public boolean IsLineOpen(int nLineNo)
	    {
		     IsLineOpenRunnable objRunable= new IsLineOpenRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 VaxLog.v(tag, "IsLineOpen");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	    }
	 
	 public boolean IsLineBusy(int nLineNo)
	    {
		     IsLineBusyRunnable objRunable= new IsLineBusyRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 VaxLog.v(tag, "IsLineBusy");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	    }
	 public boolean IsLineHold(int nLineNo)
	    {
		     IsLineHoldRunnable objRunable= new IsLineHoldRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 VaxLog.v(tag, "IsLineHold");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	    }
	 
	 public boolean OpenLine(int nLineNo,boolean bBindToRTPRxIP,String sRTPRxIP,int nRTPRxPort)
	 {
		     OpenLineRunnable objRunable= new OpenLineRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 objRunable.m_bBindToRTPRxIP=bBindToRTPRxIP;
			 objRunable.m_sRTPRxIP=sRTPRxIP;
			 objRunable.m_nRTPRxPort=nRTPRxPort;
			 VaxLog.v(tag, "OpenLine");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	 }
	 
	 public boolean DigitDTMF(int nLineNo,int nDigit)
	 {
		     // Logs the caller's thread; the matching log in DigitDTMFRunnable shows the worker
		     // thread.
		     VaxLog.v(tag, " DigitDTMF(),thread="+Thread.currentThread().toString());
		     DigitDTMFRunnable objRunable= new DigitDTMFRunnable();
			 objRunable.m_nLineNo=nLineNo;
			 objRunable.m_nDigit=nDigit;
			 
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	 }
	 
	 /**
	  * Returns nothing, but like every wrapper here it does not come back until the worker has
	  * finished the agent call.
	  */
	 public void DeselectAllVoiceCodec()
	    {
		     VaxLog.v(tag, "DeselectAllVoiceCodec");
			 PostMsg(new DeselectAllVoiceCodecRunnable());
	    }
	 
	 public void SelectAllVoiceCodec()
	    {
		     VaxLog.v(tag, "SelectAllVoiceCodec");
			 PostMsg(new SelectAllVoiceCodecRunnable());
	    }
	 public boolean DeselectVoiceCodec(int nCodecNo)
	 {
		     DeselectVoiceCodecRunnable objRunable= new DeselectVoiceCodecRunnable();
			 objRunable.m_nCodecNo=nCodecNo;
			 VaxLog.v(tag, "DeselectVoiceCodec");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	 }
	 public boolean SelectVoiceCodec(int nCodecNo)
	 {
		     SelectVoiceCodecRunnable objRunable= new SelectVoiceCodecRunnable();
			 objRunable.m_nCodecNo=nCodecNo;
			 VaxLog.v(tag, "SelectVoiceCodec");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	 }
	 
	 public boolean EnableKeepAlive(int nSeconds)
	 {
		     EnableKeepAliveRunnable objRunable= new EnableKeepAliveRunnable();
			 objRunable.m_nSeconds=nSeconds;
			 VaxLog.v(tag, "EnableKeepAlive");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	 }
	 
	 /**
	  * The runnable has no result field, so the caller learns only that the agent call has
	  * finished.
	  */
	 public void DisableKeepAlive()
	 {
		     DisableKeepAliveRunnable objRunable= new DisableKeepAliveRunnable();
			
			 VaxLog.v(tag, "DisableKeepAlive");
			 PostMsg(objRunable);
			
	 }
	

	

	 
	
	
	 public boolean SetLicenceKey(String sLicenceKey)
	 {
		     SetLicenceKeyRunable objRunable= new SetLicenceKeyRunable();
			 objRunable.m_sLicenceKey=sLicenceKey;
			 VaxLog.v(tag, "SetLicenceKey");
			 PostMsg(objRunable);
			 return objRunable.m_bResult;
	 }

	 /**
	  * Returns 0 without asking the agent when mHandler is null.
	  */
	 public int GetVaxObjectError()
     {
		 GetVaxObjectErrorRunnable objRunable= new GetVaxObjectErrorRunnable();
		
		 VaxLog.v(tag, "GetVaxObjectError");
		 PostMsg(objRunable);
		 return objRunable.m_nResult;
     }
	 
	 public boolean  MuteLineMIC(int nLineNo,boolean bEnable)
	 {
		 MuteLineMICRunnable objRunable= new MuteLineMICRunnable();
		 objRunable.m_bEnable=bEnable;
		 objRunable.m_nLineNo=nLineNo;
		
		 VaxLog.v(tag, "MuteLineMIC");
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean MuteLineSPK(int nLineNo,boolean bEnable)
	 {
		 MuteLineSPKRunnable objRunable= new MuteLineSPKRunnable();
		 objRunable.m_bEnable=bEnable;
		 objRunable.m_nLineNo=nLineNo;
		 VaxLog.v(tag, "MuteLineSPK");
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean MicSetSoftBoost(boolean bEnable)
	 {
		 MicSetSoftBoostRunnable objRunable= new MicSetSoftBoostRunnable();
		 objRunable.m_bEnable=bEnable;
		 
		 VaxLog.v(tag, "MicSetSoftBoost");
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean MicGetSoftBoost()
	 {
		 MicGetSoftBoostRunnable objRunable= new MicGetSoftBoostRunnable();
		
		 VaxLog.v(tag, "MicGetSoftBoost");
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean SpkSetSoftBoost(boolean bEnable)
	 {

		 SpkSetSoftBoostRunnable objRunable= new SpkSetSoftBoostRunnable();
		 objRunable.m_bEnable=bEnable;
		 VaxLog.v(tag, "SpkSetSoftBoost");
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 /**
	  * From here on the wrappers do not log, but they follow the same post-then-wait path as those
	  * above.
	  */
	 public boolean SpkGetSoftBoost()
	 {
		 SpkGetSoftBoostRunnable objRunable= new SpkGetSoftBoostRunnable();
		 
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean MicSetAutoGain(int nValue)
	 {
		 MicSetAutoGainRunnable objRunable= new MicSetAutoGainRunnable();
		 objRunable.m_nValue=nValue;
		 
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 
	 public int MicGetAutoGain()
	 {
		 MicGetAutoGainRunnable objRunable= new MicGetAutoGainRunnable();
		
		 PostMsg(objRunable);
		 return objRunable.m_nResult;
	 }
	 public boolean SpkSetAutoGain(int nValue)
	 {
		 SpkSetAutoGainRunnable objRunable= new SpkSetAutoGainRunnable();
		 objRunable.m_nValue=nValue;
		
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public int SpkGetAutoGain()
	 {
		 SpkGetAutoGainRunnable objRunable= new SpkGetAutoGainRunnable();
		
		 PostMsg(objRunable);
		 return objRunable.m_nResult;
	 }
	 
	 public boolean VoiceChanger(int nPitch)
	 {
		 VoiceChangerRunnable objRunable= new VoiceChangerRunnable();
		 objRunable.m_nPitch=nPitch;
		
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean SetEchoCancellation(boolean bEnable)
	 {
		 SetEchoCancellationRunnable objRunable= new SetEchoCancellationRunnable();
		 objRunable.m_bEnable=bEnable;
		 
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean GetEchoCancellation()
	 {
		 GetEchoCancellationRunnable objRunable= new GetEchoCancellationRunnable();
		 
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean DonotDisturb(boolean bEnable)
	 {
		 DonotDisturbRunnable objRunable= new DonotDisturbRunnable();
		 objRunable.m_bEnable=bEnable;
		 
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean SpeakerPhone(boolean bEnable)
	 {
		 SpeakerPhoneRunnable objRunable= new SpeakerPhoneRunnable();
		 objRunable.m_bEnable=bEnable;
		
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 public boolean DiagnosticLog(boolean bEnable)
	 {
			
		 DiagnosticLogRunnable objRunable= new DiagnosticLogRunnable();
		 objRunable.m_bEnable=bEnable;
		
		 PostMsg(objRunable);
		 // Guards the unboxing: when the runnable never ran, m_bResult is still null and unboxing
		 // it would throw NullPointerException, so false is returned instead.
		 return objRunable.m_bResult != null && objRunable.m_bResult;
	 }
	 
	 public void VaxUnInit()
	 {
		 VaxUnInitRunnable objRunable= new VaxUnInitRunnable();
		
		 VaxLog.v(tag, "VaxUnInit");
		 PostMsg(objRunable);
		
	 }
	 /**
	  * Result is false when mHandler is null, or whatever the agent's UnRegisterToProxy returned.
	  */
	 public boolean unRegistToProxy()
	 {
		 VaxUnRegist  objRunable= new VaxUnRegist();
		
		 VaxLog.v(tag, "unRegistToProxy");
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 
   
	 
	
	 /**
	  * Copies all eight arguments into the runnable. Only the agent's boolean comes back, after it
	  * has run on the worker thread.
	  */
	 public boolean vaxInit(String sUserName, String sDisplayName, String sAuthLogin, String sAuthPass, String sDomian,
				String sSIPProxy, boolean bRegister, int nTotalLines)
	 {
		 VaxInitRunnable objRunable= new VaxInitRunnable();
		 objRunable.m_sUserName=sUserName;
		 objRunable.m_sDisplayName=sDisplayName;
		 objRunable.m_sAuthLogin=sAuthLogin;
		 objRunable.m_sAuthPass=sAuthPass;
		 objRunable.m_sDomian=sDomian;
		 objRunable.m_sSIPProxy=sSIPProxy;
		 
		 objRunable.m_bRegister=bRegister;
		 objRunable.m_nTotalLines=nTotalLines;
		
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 
	 /**
	  * Blocks until the agent has taken the port. Calls made after it from the same thread
	  * therefore reach the agent after the port is set.
	  */
	 public void SetLocalPortSIP(int nPortSIP)
	 {
		 SetLocalPortSIPRunnable objRunable= new SetLocalPortSIPRunnable();
		 objRunable.m_nPortSIP=nPortSIP;
		  
		 PostMsg(objRunable);
		
	 }
	 
	 public void SetLocalPortRTP(int nPortRTP)
	 {
		 SetLocalPortRTPRunnable objRunable= new SetLocalPortRTPRunnable();
		 objRunable.m_nPortRTP=nPortRTP;
		  
		 PostMsg(objRunable);
		
	 }
	 
	 public void SetVoiceCodec(boolean bEnable, int  nCodecNo)
	 {
		 SetVoiceCodecRunnable objRunable= new SetVoiceCodecRunnable();
		 objRunable.m_bEnable=bEnable;
		 objRunable.m_nCodecNo=nCodecNo;
		 PostMsg(objRunable); 
	 }
	 

	 
	 /**
	  * Returns 0 when mHandler is null, the same value the agent might itself return.
	  */
	 public int GetFreeLine()
	 {
		 GetFreeLineRunnable objRunable= new GetFreeLineRunnable();
		 PostMsg(objRunable); 
		 return objRunable.m_nResult;
	 }
	 

	 public void SetSpeakerState(boolean bSpeakerState)
	 {
		 SetSpeakerStateRunnable objRunable= new SetSpeakerStateRunnable();
		 objRunable.m_bSpeakerState=bSpeakerState;
		 PostMsg(objRunable); 
	 }
	 /**
	  * Read on the worker thread like every agent query here, so it runs after any call queued
	  * earlier.
	  */
	 public boolean IsSpeakerOn()
	 {
		 IsSpeakerOnRunnable objRunable= new IsSpeakerOnRunnable();
		 PostMsg(objRunable); 
		 return objRunable.m_bResult;
	 }

	 public void MuteMic(boolean bEnable)
	 {
		 MuteMicRunnable objRunable= new MuteMicRunnable();
		 objRunable.m_bEnable=bEnable;
		 
		 PostMsg(objRunable);
	 }
	 
	 public boolean IsMuteMic()
	 {
		 IsMuteMicRunnable objRunable= new IsMuteMicRunnable();
		 
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 
	 public boolean IsDonotDisturb()
	 {
		 IsDonotDisturbRunnable objRunable= new IsDonotDisturbRunnable();
		 
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 
	 public void MuteSpk(boolean bEnable)
	 {
		 MuteSpkRunnable objRunable= new MuteSpkRunnable();
		 objRunable.m_bEnable=bEnable;
		 
		 PostMsg(objRunable);
	 }
	 
	 public boolean IsMuteSpk()
	 {
		 IsMuteSpkRunnable objRunable= new IsMuteSpkRunnable();
		 PostMsg(objRunable);
		 return objRunable.m_bResult;
	 }
	 
	 public void IgnoreCall()
	 {
		 PostMsg(new IgnoreCallRunnable()); 
	 }

    /**
     * Posts and returns at once, so the caller gets no result. Nothing waits for the runnable, and
     * nothing happens at all while mHandler is null.
     */
    public void PostMsgNoWait(Runnable  runnable)
    {
    	 if(mHandler!=null)
    	{
    		 
    		 mHandler.post(runnable);
    		
    	}
    }
    
    // Runs the runnable on the worker thread and blocks until it notifies.
    public void PostMsg(Runnable  runnable)
    {
    	 // With no handler yet, the runnable is neither posted nor waited for, and the caller
    	 // continues immediately.
    	 if(mHandler!=null)
    	{
    		 
    		 // The post must come before the wait, because the wait ends only after the posted
    		 // runnable has run on the worker thread. When the caller is the main thread, events
    		 // the agent raises during this call are posted to the blocked main looper and run
    		 // only after the call returns.
    		 mHandler.post(runnable);
    		 RunnableWait(runnable);
    		
    	}
    }
    
    /**
     * Posts rather than calls, so the VaxVoIP handler runs on the main thread whatever thread the
     * agent uses for the callback, and this method returns at once.
     */
    @Override
	public void OnSuccessToRegister()
	{
    	VaxLog.v(tag, "OnSuccessToRegister(),thread="+Thread.currentThread().toString());
    	 mHandlerMain.post(new OnSuccessToRegister());
		
	}
	
	@Override
	public void OnSuccessToReRegister()
	{
    	 mHandlerMain.post(new OnSuccessToReRegister());
	}

	@Override
	public void OnSuccessToUnRegister()
	{
    	 mHandlerMain.post(new OnSuccessToUnRegister());
	}

	@Override
	public void OnTryingToRegister()
	{
    	 mHandlerMain.post(new OnTryingToRegister());
	}

	@Override
	public void OnTryingToReRegister()
	{
   	 mHandlerMain.post(new OnTryingToReRegister());
	}

	@Override
	public void OnTryingToUnRegister()
	{
    	 mHandlerMain.post(new OnTryingToUnRegister());
	}

	@Override
	public void OnFailToRegister(int nStatusCode, String sReasonPhrase)
	{
		// Each event gets a new runnable holding its own copy of the arguments, so two quick
		// failures are both delivered with their own status codes.
		OnFailToRegister  objRunable= new  OnFailToRegister();
		objRunable.m_nStatusCode=nStatusCode;
		objRunable.m_sReasonPhrase=sReasonPhrase;
    	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnFailToReRegister(int nStatusCode, String sReasonPhrase)
	{
		
		// Unlike the other callbacks, this one calls VaxVoIP directly on whichever thread invoked
		// the callback, without going through the main looper.
		m_objVaxVoIP.OnFailToReRegister(nStatusCode, sReasonPhrase);
		
	}

	@Override
	public void OnFailToUnRegister(int nStatusCode, String sReasonPhrase)
	{
		OnFailToUnRegister  objRunable= new  OnFailToUnRegister();
		objRunable.m_nStatusCode=nStatusCode;
		objRunable.m_sReasonPhrase=sReasonPhrase;
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnDialing(int nLineNo, String sDialNo)
	{
		OnDialing  objRunable= new  OnDialing();
		objRunable.m_nLineNo=nLineNo;
		objRunable.sDialNo=sDialNo;
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnAccepting(int nLineNo)
	{
		OnAccepting  objRunable= new  OnAccepting();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnEndCall(int nLineNo)
	{
		OnEndCall  objRunable= new  OnEndCall();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnConnecting(int nLineNo)
	{
		OnConnecting  objRunable= new  OnConnecting();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnTryingToHold(int nLineNo)
	{
		OnTryingToHold  objRunable= new  OnTryingToHold();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}
	
	@Override
	public void OnTryingToUnHold(int nLineNo)
	{
		OnTryingToUnHold  objRunable= new  OnTryingToUnHold();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnFailToHold(int nLineNo)
	{
		OnFailToHold  objRunable= new  OnFailToHold();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnFailToUnHold(int nLineNo)
	{
		OnFailToUnHold  objRunable= new  OnFailToUnHold();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}
	
	
	@Override
	public void OnSuccessToHold(int nLineNo)
	{
		OnSuccessToHold  objRunable= new  OnSuccessToHold();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnSuccessToUnHold(int nLineNo)
	{
		OnSuccessToUnHold  objRunable= new  OnSuccessToUnHold();
		objRunable.m_nLineNo=nLineNo;
    	
   	 mHandlerMain.post(objRunable);
	}
	
	@Override
	public void OnFailToConnect(int nLineNo)
	{
		OnFailToConnect  objRunable= new  OnFailToConnect();
		objRunable.m_nLineNo=nLineNo;
    	
   	    mHandlerMain.post(objRunable);
	}

	/**
	 * Copies all five strings, so the main-thread handler receives them in this order: call id,
	 * display name, user name, from URI, to URI.
	 */
	@Override
	public void OnIncomingCall(String sCallId, String sDisplayName, String sUserName, String sFromURI, String sToURI)
	{
		OnIncomingCall  objRunable= new  OnIncomingCall();
		objRunable.m_sCallId=sCallId;
		objRunable.m_sDisplayName=sDisplayName;
		objRunable.m_sUserName=sUserName;
		objRunable.m_sFromURI=sFromURI;
		objRunable.m_sToURI=sToURI;
    	
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnIncomingCallRingingStart(String sCallId)
	{
		OnIncomingCallRingingStart  objRunable= new  OnIncomingCallRingingStart();
		objRunable.m_sCallId=sCallId;
    	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnIncomingCallRingingStop(String sCallId)
	{
		OnIncomingCallRingingStop  objRunable= new  OnIncomingCallRingingStop();
		objRunable.m_sCallId=sCallId;
    	 mHandlerMain.post(objRunable);
	}

	/**
	 * The call id is forwarded last, after the line number and the transmit RTP address and port.
	 */
	@Override
	public void OnConnected(int nLineNo, String sTxRTPIP, int nTxRTPPort,String sCallId)
	{
		OnConnected  objRunable= new  OnConnected();
		objRunable.m_nLineNo=nLineNo;
		objRunable.m_sTxRTPIP=sTxRTPIP;
		objRunable.m_nTxRTPPort=nTxRTPPort;
		objRunable.m_sCallId=sCallId;
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnDisconnectCall(int nLineNo)
	{
		OnDisconnectCall  objRunable= new  OnDisconnectCall();
		objRunable.m_nLineNo=nLineNo;
		
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnProvisionalResponse(int nLineNo, int nStatusCode, String sReasonPharase)
	{
		OnProvisionalResponse  objRunable= new  OnProvisionalResponse();
		objRunable.m_nLineNo=nLineNo;
		objRunable.m_nStatusCode=nStatusCode;
		objRunable.m_sReasonPharase=sReasonPharase;
		
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnFailureResponse(int nLineNo, int nStatusCode, String sReasonPharase)
	{
		OnFailureResponse  objRunable= new  OnFailureResponse();
		objRunable.m_nLineNo=nLineNo;
		objRunable.m_nStatusCode=nStatusCode;
		objRunable.m_sReasonPharase=sReasonPharase;
		
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnRedirectResponse(int nLineNo, int nStatusCode, String sReasonPharase, String sContact)
	{
		OnRedirectResponse  objRunable= new  OnRedirectResponse();
		objRunable.m_nLineNo=nLineNo;
		objRunable.m_nStatusCode=nStatusCode;
		objRunable.m_sReasonPharase=sReasonPharase;
		objRunable.m_sContact=sContact;
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnCallTransferAccepted(int nLineNo)
	{
		OnCallTransferAccepted  objRunable= new  OnCallTransferAccepted();
		objRunable.m_nLineNo= nLineNo;
		
   	 mHandlerMain.post(objRunable);
	}

	@Override
	public void OnFailToTransfer(int nLineNo, int nStatusCode, String sReasonPharase)
	{
	
		
		OnFailToTransfer  objRunable= new  OnFailToTransfer();
		objRunable.m_nLineNo=nLineNo;
		objRunable.m_nStatusCode=nStatusCode;
		objRunable.m_sReasonPharase=sReasonPharase;
   	 	mHandlerMain.post(objRunable);
	}

	/**
	 * Fires for each incoming SIP message the agent reports, so every one costs a runnable posted
	 * to the main thread.
	 */
	@Override
	public void OnIncomingDiagnostic(String sMsgSIP, String sFromIP, int nFromPort)
	{
		OnIncomingDiagnostic  objRunable= new  OnIncomingDiagnostic();
		objRunable.m_sMsgSIP=sMsgSIP;
		objRunable.m_sFromIP=sFromIP;
		objRunable.m_nFromPort=nFromPort;
   	 	mHandlerMain.post(objRunable);
	}

	@Override
	public void OnOutgoingDiagnostic(String sMsgSIP, String sToIP, int nToPort)
	{
		OnOutgoingDiagnostic  objRunable= new  OnOutgoingDiagnostic();
		objRunable.m_sMsgSIP=sMsgSIP;
		objRunable.m_sToIP=sToIP;
		objRunable.m_nToPort=nToPort;
   	   mHandlerMain.post(objRunable);	
		
	}
	
	/**
	 * Runs on the main thread; the logged thread name confirms where the handler executes.
	 */
	class OnSuccessToRegister implements Runnable
    {   
		
		public void run() 
	    {
			VaxLog.v(tag, "Runnable OnSuccessToRegister,thread="+Thread.currentThread().toString());
			m_objVaxVoIP.OnSuccessToRegister();  
		}
	    
    }
    
    class OnSuccessToReRegister implements Runnable
    {   
		
		public void run() 
	    {
			m_objVaxVoIP.OnSuccessToReRegister();  
		}
	    
    }
    class OnSuccessToUnRegister implements Runnable
    {   
		
		public void run() 
	    {
			m_objVaxVoIP.OnSuccessToUnRegister();  
		}
	    
    }
    class OnTryingToRegister implements Runnable
    {   
		
		public void run() 
	    {
			m_objVaxVoIP.OnTryingToRegister();  
		}
	    
    }
    
    class OnTryingToReRegister implements Runnable
    {   
		
		public void run() 
	    {
			m_objVaxVoIP.OnTryingToReRegister();  
		}
	    
    }
    class OnTryingToUnRegister implements Runnable
    {   
		
		public void run() 
	    {
			m_objVaxVoIP.OnTryingToUnRegister();  
		}
	    
    }
    
    /**
     * Forwards status code then reason phrase, the reverse of the field order declared above.
     */
    class OnFailToRegister implements Runnable
    {   
    	String m_sReasonPhrase;
    	int    m_nStatusCode;
    	
		public void run() 
	    {
			m_objVaxVoIP.OnFailToRegister(m_nStatusCode, m_sReasonPhrase);  
		}
	    
    }
    class OnFailToReRegister implements Runnable
    {   
    	String m_sReasonPhrase;
    	int    m_nStatusCode;
    	
		public void run() 
	    {
			m_objVaxVoIP.OnFailToReRegister(m_nStatusCode, m_sReasonPhrase);  
		}
	    
    }
    class OnFailToUnRegister implements Runnable
    {   
    	String m_sReasonPhrase;
    	int    m_nStatusCode;
    	
		public void run() 
	    {
			m_objVaxVoIP.OnFailToUnRegister(m_nStatusCode, m_sReasonPhrase);  
		}
	    
    }
    
    /**
     * Holds the line number and dialled string that OnDialing copied in, until the main thread
     * runs it.
     */
    class OnDialing implements Runnable
    {   
    	int    m_nLineNo;
    	String sDialNo;
    	
		public void run() 
	    {
			m_objVaxVoIP.OnDialing(m_nLineNo,sDialNo); 
		} 
	    
    }
    class OnAccepting implements Runnable
    {   
    	int    m_nLineNo;
    	
		public void run() 
	    {
			m_objVaxVoIP.OnAccepting(m_nLineNo); 
		} 
	    
    }
    
    class OnEndCall implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnEndCall(m_nLineNo); 
		} 
	    
    }
    
    class OnConnecting implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnConnecting(m_nLineNo); 
		} 
	    
    }
    
    class OnTryingToHold implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnTryingToHold(m_nLineNo); 
		} 
	    
    }
    class OnTryingToUnHold implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnTryingToUnHold(m_nLineNo); 
		} 
	    
    }
    class OnFailToHold implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnFailToHold(m_nLineNo); 
		} 
	    
    }
    
    class OnFailToUnHold implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnFailToUnHold(m_nLineNo); 
		} 
	    
    }
    class OnSuccessToHold implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnSuccessToHold(m_nLineNo); 
		} 
	    
    }
    
    class OnSuccessToUnHold implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnSuccessToUnHold(m_nLineNo); 
		} 
	    
    }
    
    
    class OnFailToConnect implements Runnable
    {   
    	int    m_nLineNo;
		public void run() 
	    {
			m_objVaxVoIP.OnFailToConnect(m_nLineNo); 
		} 
	    
    }
    
    /**
     * Delivers the five strings captured when the event fired; later events cannot change them
     * because each event has its own instance.
     */
    class OnIncomingCall implements Runnable
    {   
    	String m_sCallId;
		String m_sDisplayName;
		String m_sUserName;
		String m_sFromURI;
		String m_sToURI;
    	
		public void run() 
	    {
			m_objVaxVoIP.OnIncomingCall(m_sCallId, m_sDisplayName, m_sUserName, m_sFromURI, m_sToURI); 
		} 
	    
    }
    
    class OnIncomingCallRingingStart implements Runnable
    {   String m_sCallId;
    	
		public void run() 
	    {
			m_objVaxVoIP.OnIncomingCallRingingStart(m_sCallId); 
		} 
	    
    }
    
    class OnIncomingCallRingingStop implements Runnable
    {    String m_sCallId;
    	 
		public void run() 
	    {
			m_objVaxVoIP.OnIncomingCallRingingStop(m_sCallId); 
		} 
	    
    }

    /**
     * Delivers the connection details captured in OnConnected, in the same argument order.
     */
    class OnConnected implements Runnable
    {   
    	int     m_nLineNo;
    	String  m_sTxRTPIP;
    	int     m_nTxRTPPort;
    	String  m_sCallId;
    	
    	
    	
		public void run() 
	    {
			m_objVaxVoIP.OnConnected(m_nLineNo, m_sTxRTPIP, m_nTxRTPPort,m_sCallId); 
		} 
	    
    }
    class OnDisconnectCall implements Runnable
    {   int     m_nLineNo;
    	
		public void run() 
	    {
			m_objVaxVoIP.OnDisconnectCall(m_nLineNo); 
		} 
	    
    }
    
    class OnProvisionalResponse implements Runnable
    {   
    	int    m_nLineNo;
		int    m_nStatusCode;
		String m_sReasonPharase;
		
		public void run() 
	    {
			m_objVaxVoIP.OnProvisionalResponse(m_nLineNo, m_nStatusCode, m_sReasonPharase); 
		}
		
	    
    }
    class OnFailureResponse implements Runnable
    {   
    	int    m_nLineNo;
		int    m_nStatusCode;
		String m_sReasonPharase;
		
		public void run() 
	    {
			m_objVaxVoIP.OnFailureResponse(m_nLineNo, m_nStatusCode, m_sReasonPharase); 
		}
		
	    
    }
    /**
     * Also carries the contact string that comes with a redirect, after the status code and reason
     * phrase.
     */
    class OnRedirectResponse implements Runnable
    {   
    	int m_nLineNo;
		int m_nStatusCode;
		String m_sReasonPharase;
		String m_sContact;
		
		public void run() 
	    {
			m_objVaxVoIP.OnRedirectResponse(m_nLineNo, m_nStatusCode, m_sReasonPharase, m_sContact);
		}
		
	    
    }
        
   

    class OnCallTransferAccepted implements Runnable
    {   
    	int m_nLineNo;
		
		public void run() 
	    {
			m_objVaxVoIP.OnCallTransferAccepted(m_nLineNo); 
		}
		
	    
    }
    /**
     * Forwards line number, status code and reason phrase in the order they were received.
     */
    class OnFailToTransfer implements Runnable
    {   
    	int m_nLineNo;
    	int  m_nStatusCode;
		String m_sReasonPharase;
		
		public void run() 
	    {
			m_objVaxVoIP.OnFailToTransfer(m_nLineNo,m_nStatusCode,m_sReasonPharase); 
		}
		
	    
    }
    class OnIncomingDiagnostic implements Runnable
    {   
    	 String m_sMsgSIP;
    	 String m_sFromIP;
    	 int    m_nFromPort;
		        
		public void run() 
	    {
			m_objVaxVoIP.OnIncomingDiagnostic(m_sMsgSIP,m_sFromIP,m_nFromPort); 
		}
		
	    
    }
    class OnOutgoingDiagnostic implements Runnable
    {   
    	String  m_sMsgSIP;
        String  m_sToIP;
        int     m_nToPort;
		
		public void run() 
	    {
			m_objVaxVoIP.OnOutgoingDiagnostic(m_sMsgSIP, m_sToIP, m_nToPort); 
		}
		
	    
    }

	/**
	 * Posts to the main looper like the other events, forwarding the line id to VaxVoIP's
	 * onBeHoldCall.
	 */
	@Override
	public void onHoldCall(int nLineid)
	{
		OnBeHoldCall  objRunable= new  OnBeHoldCall();
		objRunable.m_nLineNo=nLineid;
   	 mHandlerMain.post(objRunable);
	}
	/**
	 * Posts to the main looper like the other events, forwarding the line id to VaxVoIP's
	 * onBeUnHoldCall.
	 */
	@Override
	public void onUnHoldCall(int nLineid)
	{
		OnBeUnHoldCall  objRunable= new  OnBeUnHoldCall();
		objRunable.m_nLineNo=nLineid;
   	 mHandlerMain.post(objRunable);
	}
    class OnBeHoldCall implements Runnable
    {   
    	int m_nLineNo;
		
		public void run() 
	    {
			m_objVaxVoIP.onBeHoldCall(m_nLineNo); 
		}
		
	    
    }
    
    /**
     * Runs on the main thread after onUnHoldCall has returned, with the line id captured when the
     * event fired.
     */
    class OnBeUnHoldCall implements Runnable
    {   
    	int m_nLineNo;
		
		public void run() 
	    {
			m_objVaxVoIP.onBeUnHoldCall(m_nLineNo);
		}
		
	    
    }
    
	
}
