/*
 * Runs full-duplex 16-bit mono PCM audio at 32 kHz for a native call engine identified by a
 * handle. open starts a record thread that reads 320-sample frames from the microphone and passes
 * each full frame to native_audio_record. It also starts a play thread that polls
 * native_audio_poll for samples and writes them to an AudioTrack. Both loops run while the
 * volatile running_ flag is set; close clears it, joins both threads and only then releases the
 * devices. The static helpers read and set the music-stream volume as a percentage.
 */
package com.lanvavel;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioDevice {
	static final String TAG="debug";
	/**
	 * BUFFER_LEN counts 16-bit samples: 320 samples at 32000 Hz is 10 ms of audio per frame.
	 */
	static final int BUFFER_LEN=320, SAMPLE_RATE=32000;
	static final int STREAM_TYPE=AudioManager.STREAM_MUSIC;
    AudioRecord			record_;
    AudioTrack			player_;
    /**
     * volatile so both worker threads see the write made by close or a failed open.
     */
    volatile boolean	running_=false;
    long				handle_;
    Thread 				record_thread_;
    Thread 				play_thread_;
    
    static native int native_audio_record(long handle,short data[]);
    static native int native_audio_poll(long handle,short buffer[]);
    
    
    public static int getCurrentVolPercent(AudioManager am){
    	float max_vol=am.getStreamMaxVolume(STREAM_TYPE);
    	float c=am.getStreamVolume(STREAM_TYPE);
    	// Float division keeps the fraction; for example, volume 12 of max 15 gives 0.8 * 100 =
    	// 80.
    	return (int)((c/max_vol)*100);
    }
    
    public static void set_play_volume(AudioManager am,int percent){
    	int max_vol=am.getStreamMaxVolume(STREAM_TYPE);
    	// Integer math truncates: 80 percent of a maximum of 15 is 15*80/100 = 12.
    	int vol=max_vol*percent/100;
    	Log.v(TAG,"SetSpeakerVolume:"+vol+"/"+max_vol);
    	am.setStreamVolume(STREAM_TYPE,vol,
    			AudioManager.FLAG_PLAY_SOUND);
    }
    
    /**
     * Takes Object and casts it, so anything other than an AudioManager throws ClassCastException;
     * it sets normal mode and 80 percent music volume.
     */
    public static void config(Object mgr){
    	AudioManager am=(AudioManager)mgr;
    	am.setMode(AudioManager.MODE_NORMAL);	
    	//音量控制
    	set_play_volume(am,80);
    }
    
    public boolean open(long handle){
        // If already running, open returns true without changing the handle or the devices.
        if(!running_){
            handle_=handle;
            // The flag must be set before the threads start, or their loops would exit at once.
            running_=true;

            // If either start fails, the flag is cleared first so a thread that did start leaves
            // its loop and the joins in the stop methods can return.
            if(!start_record()||!start_play()){
                running_=false;
                stop_record();
                stop_play();
                return false;
            }
        }
        return true;
    }
    public void close(){
        running_=false;
        stop_record();
        stop_play();
    }
    boolean start_record(){
        try{
        	int buffersize=AudioRecord.getMinBufferSize(SAMPLE_RATE,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
            // round up to a multiple of BUFFER_LEN
            buffersize=(buffersize+600)/BUFFER_LEN*BUFFER_LEN;

            record_=new AudioRecord(MediaRecorder.AudioSource.MIC,SAMPLE_RATE,AudioFormat.CHANNEL_IN_MONO,
            		AudioFormat.ENCODING_PCM_16BIT,
            		buffersize);
            Log.v(TAG,"AudioRecord buffersize="+buffersize);
            // The constructor can leave the recorder uninitialized instead of throwing, so it is
            // released and nulled to make the check below report failure.
            if(record_.getState()!=AudioRecord.STATE_INITIALIZED){
                record_.release();
                record_=null;
                Log.v(TAG,"AudioRecord getState()!=STATE_INITIALIZED");
            }
        }catch(Exception e){
            // An exception from the constructor is also treated as failure.
            record_=null;
        }
        if(record_==null){
            Log.v(TAG,"new AudioRecord fail");
            return false;
        }
        
        record_thread_=new Thread(){
            public void run(){
                super.run();
                try
                {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                }
                catch (Exception e)
                {
                    Log.v(TAG,"record_thread setThreadPriority() fail");
                }

                short data[]=new short[BUFFER_LEN];
                // startRecording and stop both run on this thread, bracketing the read loop.
                record_.startRecording();
                Log.v(TAG,"record_thread start");
                
                while(running_){				
                    int len=record_.read(data,0,BUFFER_LEN);
                    // Short reads, zero and error codes are dropped; only complete 320-sample
                    // frames reach the native side.
                    if(len==BUFFER_LEN)
                        native_audio_record(handle_,data);
                }
                Log.v(TAG,"record_thread exit");
                record_.stop();
            }
        };
        record_thread_.start();
        return true;
    }
    boolean start_play(){
        try{
            int buffersize=AudioTrack.getMinBufferSize(SAMPLE_RATE,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
            // round up to a multiple of BUFFER_LEN
            buffersize=(buffersize+400)/BUFFER_LEN*BUFFER_LEN;
            Log.v(TAG,"AudioTrack buffersize="+buffersize);
            player_=new AudioTrack(STREAM_TYPE,SAMPLE_RATE,AudioFormat.CHANNEL_OUT_MONO,
            		AudioFormat.ENCODING_PCM_16BIT,
            		buffersize,AudioTrack.MODE_STREAM);
            if(player_.getState()!=AudioTrack.STATE_INITIALIZED){
                Log.v(TAG,"AudioTrack getState()!=STATE_INITIALIZED");
                player_.release();
                player_=null;
            }
                
        }catch(Exception e){
            player_=null;
        }
        if(player_==null){
            Log.v(TAG,"new AudioTrack fail");
            return false;
        }

        // The playback rate is pinned to the same 32000 Hz used for capture.
        player_.setPlaybackRate(SAMPLE_RATE);
        player_.setStereoVolume(1.0f,1.0f);
        play_thread_=new Thread(){
            public void run(){
                super.run();
                try
                {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                }catch (Exception e){
                    Log.v(TAG,"play_thread setThreadPriority() fail");
                }

                short tempBuffer[]=new short[BUFFER_LEN];
                player_.play();
                Log.v(TAG,"play_thread start");
                while(running_){
                    int returnedVal=native_audio_poll(handle_,tempBuffer);
                    // The poll result is the number of samples to write; zero or a negative value
                    // writes nothing and the loop polls again.
                    if(returnedVal>0){
                        player_.write(tempBuffer,0,returnedVal);
                    }
                }
                player_.stop();
                Log.v(TAG,"play_thread exit");
            }
        };
        play_thread_.start();
        return true;
    }
    void stop_record(){
        if(record_thread_!=null){
            try {
				// join waits until the thread sees running_ false and exits, so the release below
				// does not run during the loop; calling this from the record thread itself would
				// wait forever.
				record_thread_.join();
				record_thread_=null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        // Only a recorder still in the initialized state is released and nulled.
        if(record_!=null&&AudioRecord.STATE_INITIALIZED==record_.getState()){
            record_.release();
            record_=null;
        }
    }
    void stop_play(){
        if(play_thread_!=null){
            try {
				// As with recording, the play loop must have ended before the track is released.
				play_thread_.join();
				play_thread_=null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        if(player_!=null&&AudioTrack.STATE_INITIALIZED==player_.getState()){
            player_.release();
            player_=null;
        }
    }
}
