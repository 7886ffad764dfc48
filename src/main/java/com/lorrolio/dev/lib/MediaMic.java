/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a worker thread and hands each block to
 * VaxSIPUserAgent.postMicData. Delivery happens on the thread whose Looper was current when this
 * object was built. OpenMic closes any earlier capture, starts a new AudioRecord, then launches a
 * RunableMicThread. CloseMic only clears m_bIsRecording and waits; the worker stops and releases
 * its own recorder on exit.
 */
package com.lorrolio.dev.lib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.ToastUtils;

public class MediaMic {

	static final int POST_PCM_SIZE             =640;
	static final int RECORDER_AUDIO_ENCODING   =AudioFormat.ENCODING_PCM_16BIT;
	static final int RECORDER_CHANNELS         =AudioFormat.CHANNEL_IN_MONO;
	static final int RECORDER_SAMPLERATE       =16000; 		
	volatile boolean m_bMuteMic=false;
	AudioRecord m_objRecorder=null;	
	volatile boolean m_bIsRecording=false;
	/**
	 * Looper.myLooper() is null on a thread without a Looper, so this object must be built on one
	 * that has it.
	 */
	Handler m_objHandler=new Handler(Looper.myLooper());
	public static final String tag="MediaMic";
	volatile Thread m_objMicThread=null;
	VaxSIPUserAgent m_objVaxSIPUserAgent;
	private int nMinBuffSize;
	
		
	public MediaMic(VaxSIPUserAgent objVaxSIPUserAgent)
	{
		m_objVaxSIPUserAgent=objVaxSIPUserAgent;
	}
	
	public void OpenMic()
	{
		
		CloseMic();
        try
		{
			 // The platform minimum buffer size also serves as the size of each read chunk.
			 nMinBuffSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING );
            VaxLog.v(tag,"AudioRecord="+nMinBuffSize);
            m_objRecorder=new AudioRecord(MediaRecorder.AudioSource.MIC,RECORDER_SAMPLERATE,RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING,nMinBuffSize);
            m_objRecorder.startRecording() ;
        }catch(IllegalStateException ex){
            ex.printStackTrace();
            if(m_objRecorder!=null){ m_objRecorder.release(); m_objRecorder=null; }
            ToastUtils.display(SimbaApplication.mContext, "麦克风初始化失败");
            return;
        }catch(Exception ex){
            ex.printStackTrace();
            if(m_objRecorder!=null){ m_objRecorder.release(); m_objRecorder=null; }
            return;
        }
        
		m_objMicThread=new Thread(new RunableMicThread());
		// m_objMicThread is assigned and the flag raised before start, so the new loop's identity
		// and running checks pass on its first pass.
		m_bIsRecording=true;
		m_objMicThread.start();
		
		
	}
	
	public void CloseMic()
	{
		// 录音线程退出循环后自行停止并释放录音器
		m_bIsRecording=false;
		// Gives the worker up to 200 ms to leave its blocking read and release the recorder; the
		// thread is not joined.
		Sleep(200);
	}
	
	private void PostMicData(byte[] aData,int nDataSize)
	{
		m_objHandler.post(new RunableMicData(aData,nDataSize));
		
	}
	
	public void Mute(Boolean bEnable)
	{
		m_bMuteMic=bEnable;
	}
	
    private void Sleep(int nMilliSec)
	{
       try {
		Thread.sleep(nMilliSec);
	} catch (InterruptedException e) {		
		e.printStackTrace();
	}  
	}

	class RunableMicData implements Runnable 
	{
	 	 byte []m_sMicData=null;
	 	 int   m_nMicDataSize=0;
	 	 
	 	 RunableMicData(byte []aData,int nDataSize)
	 	 {
	 		// Copied because the worker reuses aMicBuff for its next read before this runnable
	 		// runs.
	 		m_sMicData = new byte[nDataSize];
	 		System.arraycopy(aData, 0, m_sMicData, 0, nDataSize);
	 		m_nMicDataSize=nDataSize;
	 	 }
		 public void run() 
		 {
			 m_objVaxSIPUserAgent.postMicData(m_sMicData,m_nMicDataSize);
		 }
	 }
	
	class RunableMicThread implements Runnable 
	{
		// Each record thread keeps the recorder it was started with.
		final AudioRecord m_objThreadRecorder=m_objRecorder;
		
		
		public void run() 
		{
			byte []aMicBuff=new byte[MediaMic.this.nMinBuffSize];
			int nMicReadSize=0;
			
			while(m_bIsRecording==true && m_objMicThread==Thread.currentThread())
			{
				nMicReadSize=m_objThreadRecorder.read(aMicBuff, 0, MediaMic.this.nMinBuffSize);
				
				// Checked again after the blocking read so a block read after CloseMic, or after a
				// newer thread started, is not posted.
				if(m_bIsRecording==false || m_objMicThread!=Thread.currentThread()) break;
				
				if(nMicReadSize==0) continue;
				if(nMicReadSize<0)
				{
					continue;
				}
				
				// Muting zeroes the samples instead of skipping them, so the peer keeps receiving
				// silence.
				if(m_bMuteMic) Arrays.fill(aMicBuff, 0, nMicReadSize, (byte)0);
				MediaMic.this.PostMicData(aMicBuff, nMicReadSize);	
			}
			try{
			    m_objThreadRecorder.stop();
			}catch(Exception ex){
			    return;
			}finally{
			    m_objThreadRecorder.release();
			    // Clears the field only if it still holds this thread's recorder, so a newer
			    // recorder is not dropped.
			    if(m_objRecorder==m_objThreadRecorder) m_objRecorder=null;
			}
		}
		
	}
	
	
	
}
