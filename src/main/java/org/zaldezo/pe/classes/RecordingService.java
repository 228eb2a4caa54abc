/*
 * Records microphone audio on a background thread into two files while the service runs.
 * startService stores the notification details and a context in static fields, then starts the
 * service. onCreate registers a call-state listener and picks a working AudioRecord.
 * startRecording needs fullFile and imaginalFile set. Its thread runs each existing file through
 * FipsWrapper with mode -1, then appends raw 16-bit samples to fullFile, and also to imaginalFile
 * while markImaginal is true. After stopRecording clears the volatile isRecording flag, the thread
 * runs both files through FipsWrapper with mode 1. A Handler relays start and stop events to one
 * listener.
 */
package org.zaldezo.pe.classes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.t2.fcads.FipsWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.zaldezo.pe.R;

public class RecordingService extends Service 
{
    /**
     * Written by startRecording, stopRecording and onDestroy, and read by the recording thread on
     * each loop pass; volatile, so the thread sees the change without locking.
     */
    private volatile boolean isRecording = false;
    /**
     * Read once per chunk, so turning it on partway through copies only the later chunks to
     * imaginalFile; a full 320-sample chunk at 8000 Hz is 40 ms of audio.
     */
    public volatile boolean markImaginal = false;
    /**
     * Set once in onCreate from findAudioRecord and reused by every recording; null if no
     * configuration initialized.
     */
    public AudioRecord audioRecord;
    public static final int NOTIFICATION_ID = 230952309; 
    private static final int ACTION_ON_RECORD = 34983424; 
    private static final int ACTION_ON_STOPPED = 23244248; 
    /**
     * Last instance created, returned by getService; null until onCreate runs.
     */
    private static RecordingService thisService;
    private static Intent notificationIntent;
    private static String notificationTitle;
    private static String notificationDesc;
    /**
     * Set when a call rings or is answered during a recording, and cleared when the phone goes
     * idle; this class never reads it.
     */
    public static boolean callFlag = false; 
    /**
     * Set by startService before the service exists and again by onCreate, and cleared by
     * stopService and onDestroy; the recording thread releases the recorder only when it is false.
     */
    private static boolean isRunning = false;
    /**
     * Wall-clock milliseconds of the last startRecording, 0 before any.
     */
    private static long startTime = 0;
    /**
     * Context given to startService, used by the recording thread for FipsWrapper.getInstance.
     */
    private static Context mContext;
	/**
	 * Must be set before startRecording; every sample read is appended to it.
	 */
	public File fullFile;
	public File imaginalFile;

    /**
     * Tried lowest first, so the first rate that initializes wins.
     */
    private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };
    /**
     * Tries each rate with 16-bit and then 8-bit mono PCM, and returns the first recorder that
     * reaches STATE_INITIALIZED after saving its rate, channel, format and buffer size in
     * PreferenceHelper. Recorders that fail are released, an exception skips that combination, and
     * null means nothing worked. If 8000 Hz 16-bit initializes, no other combination is tried.
     */
    public AudioRecord findAudioRecord() {
    	
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO }) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                            {
                                PreferenceHelper.setIntForKey("samplingRate", rate);
                            	PreferenceHelper.setIntForKey("channelConfig", channelConfig);
                            	PreferenceHelper.setIntForKey("audioFormat", audioFormat);
                            	PreferenceHelper.setIntForKey("bufferSize", bufferSize);
                                return recorder;
                            }
                            recorder.release();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        return null;
    }
    private OnActionListener onActionListener;

    /**
     * Returns no binder, so callers reach the instance through getService.
     */
    @Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }
    private static TelephonyManager tManager;
    private static ListenToPhoneState listener;
    @Override
    public void onCreate() 
    { 
    	super.onCreate(); 
  	  listener = new ListenToPhoneState(); 
  	  tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
  	  tManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
  	  isRunning = true;
  	// Published before the recorder is chosen, so getService returns this instance even if
  	// findAudioRecord finds nothing.
  	thisService = this;
  	audioRecord = findAudioRecord(); 
    }
    
    
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    	hideNotification();
    	isRunning = false;
    	// LISTEN_NONE with the same listener object stops the call-state callbacks.
    	tManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    	// A running recording ends; its thread then stops, releases and encrypts as the service
    	// is gone. Otherwise the recorder is released here.
    	if (isRecording)
    		isRecording = false;
    	else if (audioRecord != null)
    		audioRecord.release();
    }
       
    /**
     * Tracks only whether a call arrives during an active recording, through callFlag; it never
     * stops the recording.
     */
    private class ListenToPhoneState extends PhoneStateListener {  
	@Override  
    public void onCallStateChanged(int state, String incomingNumber) {  
    	switch (state) {  
    	case TelephonyManager.CALL_STATE_IDLE:  
    		callFlag = false;
    		break;  
    	case TelephonyManager.CALL_STATE_RINGING:  
    		if(isRecording())
    			callFlag = true;
      		break; 
    	// Last case, so no break is needed.
    	case TelephonyManager.CALL_STATE_OFFHOOK:   
     		if(isRecording())
     			callFlag = true;
    	}
    }  
	}  
      
    /**
     * Bound to the looper of the thread that builds the service, so listener callbacks run there
     * rather than on the recording thread.
     */
    private Handler actionHandler = new Handler() {
        public void handleMessage(Message msg) 
        {
           switch (msg.what)
           {
           case ACTION_ON_STOPPED:
	           if ( onActionListener != null ) 
	               onActionListener.onStopped();
        	   break;
        	   
           case ACTION_ON_RECORD:
	           if ( onActionListener != null ) 
	               onActionListener.onRecordStarted();
        	   break;	   
           }
        }
    };

  
    /**
     * Only one listener is kept; a later call replaces it, and null silences events.
     */
    public void setOnActionListener(OnActionListener actionListener)
    {
        onActionListener = actionListener;
    }

    
    /**
     * Returns at once. The thread finishes its current chunk, closes the files and processes them
     * afterwards, so onStopped can arrive before the files are final.
     */
    public void stopRecording() 
    {     	
    	hideNotification();
    	isRecording = false;
    	actionHandler.sendEmptyMessage( ACTION_ON_STOPPED );
    }
    /**
     * Shared with the recording thread and reallocated on each start: 320 samples in and 640 bytes
     * out.
     */
    short[] buffer;
    byte[] fileBuffer;
    /**
     * Does nothing if a recording is already running.
     */
    public void startRecording() {
        if (!isRecording()) {        	
        	// Set before the thread starts, so a second start or a quick stop sees it.
        	isRecording = true;
        	new Thread(new Runnable() {
                public void run() 
                {
                	try
                	{
                	    // Posted rather than called, so onRecordStarted runs on the handler's
                	    // thread.
                	    actionHandler.sendEmptyMessage( ACTION_ON_RECORD );
                    	showNotification();
                    	
                    	// create a buffer of 320 samples for recording
                    	buffer = new short[160*2];  
                		fileBuffer = new byte[320*2];
                            
                		FileOutputStream full = null;
                        FileOutputStream imaginal = null;
                		// decrypt any existing files so new audio can be appended
	                	try {
	                		
	                		if(fullFile.exists())
	                		{
	                			// Processed output goes to a cache temp file and is then copied
	                			// back under the original name.
	                			File tempFull = new File(RecordingService.this.getCacheDir(), "tmpfull");
	                			FipsWrapper.getInstance(mContext).processBinaryFile(fullFile.getAbsolutePath(), tempFull.getAbsolutePath(), -1, DatabaseHelper.dbPassword);
	                			fullFile.delete();
	                			
	                			BufferedInputStream fullSrc = new BufferedInputStream(new FileInputStream(tempFull));
	                			FileOutputStream fullDest = new FileOutputStream(fullFile, true);                					
	            		        
	                			byte[] copyBuffer = new byte[1024];
	                			int bytesRead;
	                			while ((bytesRead = fullSrc.read(copyBuffer)) != -1) { // copy the temp file back into place
	                				fullDest.write(copyBuffer, 0, bytesRead);
	                			} 

	                			
	                			fullSrc.close();											
	                			fullDest.flush();
	                			fullDest.close();
	                			
	                			tempFull.delete();
	                		}

	                		if(imaginalFile.exists())
	                		{
	                			File tempIM = new File(RecordingService.this.getCacheDir(), "tmpim");
	                			// As with fullFile, imaginalFile is deleted first so the append
	                			// begins on an empty file.
	                			FipsWrapper.getInstance(mContext).processBinaryFile(imaginalFile.getAbsolutePath(), tempIM.getAbsolutePath(), -1, DatabaseHelper.dbPassword);
	                			imaginalFile.delete();
	                			
	                			BufferedInputStream imaginalSrc = new BufferedInputStream(new FileInputStream(tempIM));
	                			FileOutputStream imaginalDest = new FileOutputStream(imaginalFile, true);                					
	            		        
	                			byte[] copyBuffer = new byte[1024];
	                			int bytesRead;
	                			while ((bytesRead = imaginalSrc.read(copyBuffer)) != -1) { // copy the temp file back into place
	                				imaginalDest.write(copyBuffer, 0, bytesRead);
	                			} 
	                			
	                			
	                			imaginalSrc.close();											
	                			imaginalDest.flush();
	                			imaginalDest.close();
	                		
	                			tempIM.delete();
	                			
	                			
	                		}
	                		
	                    	// Capture begins only after both files are back in place.
	                    	audioRecord.startRecording();
	                		// Append mode keeps audio from earlier sessions ahead of the new
	                		// samples.
	                		full = new FileOutputStream(fullFile, true);
	                		imaginal = new FileOutputStream(imaginalFile, true);
	                		
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
		         		// Runs until stopRecording or onDestroy clears the flag; each pass reads
		         		// at most 320 samples.
		         		while(isRecording)
		         		{               			
		         			
		         			// read the data into the buffer
		         			// Only the samples read are kept; an error code reads as none.
		         			int read = Math.max(0, audioRecord.read(buffer, 0, buffer.length));
		         			for (int i = 0; i < read; i++) 
		         			{ // 16bit sample size
		         				
		         				  // Little-endian, low byte first. Sample 0x1234 becomes 0x34 then
		         				  // 0x12, and -2 (0xFFFE) becomes 0xFE then 0xFF, because the
		         				  // arithmetic shift keeps the sign bits.
		         				  fileBuffer[2*i] = (byte)(buffer[i] & 0x00FF);
		         				  fileBuffer[(2*i)+1] = (byte)(buffer[i] >> 8);
		         				
		         				  
		         			}  
	 	                   
		         			// write the output stream to a file
		         			try {
		         					// Writes two bytes per sample read, so a 200-sample read
		         					// writes 400 bytes.
		         					full.write(fileBuffer, 0, 2 * read);
		         					if (markImaginal) {
		         						imaginal.write(fileBuffer, 0, 2 * read);
		         					}
		         			} catch (IOException e) {
		         				e.printStackTrace();
		         			}
		         		}
		         		
		         		// Closed before processing, so every sample is on disk when FipsWrapper
		         		// reads the file.
		         		full.flush();
		         		full.close();
		         		imaginal.flush();
		         		imaginal.close();
		         		audioRecord.stop();     	
		         		// Released only after the service has ended; otherwise the recorder stays
		         		// ready for the next startRecording.
		         		if (!isRunning)
		         			audioRecord.release();
		         		
		         		// encrypt the recorded files
		         		if(fullFile.exists()){
		         			File tempFull = new File(RecordingService.this.getCacheDir(), "tmpfull");
		         			// Same temp-file and copy-back steps as before recording, but with
		         			// mode 1, leaving the processed bytes under the original name.
		         			FipsWrapper.getInstance(mContext).processBinaryFile(fullFile.getAbsolutePath(), tempFull.getAbsolutePath(), 1, DatabaseHelper.dbPassword);
		         			fullFile.delete();
		         			BufferedInputStream fullSrc = new BufferedInputStream(new FileInputStream(tempFull));
		         			FileOutputStream fullDest = new FileOutputStream(fullFile, true);                					
				            
		         			byte[] copyBuffer = new byte[1024];
		         			int bytesRead;
		         			while ((bytesRead = fullSrc.read(copyBuffer)) != -1) { // copy the temp file back into place
		         				fullDest.write(copyBuffer, 0, bytesRead);
		         			} 
		         				
		         			fullSrc.close();											
		         			fullDest.flush();
		         			fullDest.close();
		         			tempFull.delete();
		         		}
		         		
		         		if(imaginalFile.exists()){
		         			File tempIM = new File(RecordingService.this.getCacheDir(), "tmpIM");
		         			FipsWrapper.getInstance(mContext).processBinaryFile(imaginalFile.getAbsolutePath(), tempIM.getAbsolutePath(), 1, DatabaseHelper.dbPassword);
		         			imaginalFile.delete();
		         			BufferedInputStream imaginalSrc = new BufferedInputStream(new FileInputStream(tempIM));
		         			FileOutputStream imaginalDest = new FileOutputStream(imaginalFile, true);                					
				            
		         			byte[] copyBuffer = new byte[1024];
		         			int bytesRead;
		         			while ((bytesRead = imaginalSrc.read(copyBuffer)) != -1) { // copy the temp file back into place
		         				imaginalDest.write(copyBuffer, 0, bytesRead);
		         			} 
				            
		         			imaginalSrc.close();											
		         			imaginalDest.flush();
		         			imaginalDest.close();
		         			tempIM.delete();
		         		}
	                }
		            catch(Exception e)
		            {
		            	// Errors that get past the inner catches end the thread here; isRecording
		            	// stays true, so startRecording does nothing until stopRecording is
		            	// called.
		            	Log.wtf("recording", e.toString());
		            	e.printStackTrace();
	                }
                }	
            }).start();
        	// Taken after the thread is launched, so getRunningTime counts from just after the
        	// start.
        	startTime = DateTime.now().getMillis();
      	}
    }
    
    /**
     * Milliseconds since the last start: a start at 1000 read at 61000 gives 60000. Before any
     * start it returns the full epoch time, and it keeps growing after a stop.
     */
    public static long getRunningTime()
    {
    	return DateTime.now().getMillis() - startTime;
    }
    
    public boolean isRecording() {
        return isRecording;
    }

	public static RecordingService getService() {
		return thisService;
	}
	
	/**
	 * Does nothing unless startService supplied an intent; FLAG_NO_CLEAR stops the user from
	 * dismissing it, and tapping it opens that intent.
	 */
	public void showNotification()	{
		
		if (notificationIntent != null)
		{
		
	    	Notification notification = new Notification(R.drawable.ic_launcher, notificationTitle, System.currentTimeMillis() );

			notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_NO_CLEAR;
			
	    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	    	
	    	//set the latest event information and pending intent
	    	notification.setLatestEventInfo(this, notificationTitle, notificationDesc, contentIntent);
	    	
	    	//use the notification manager to notify the user
	    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    	nm.notify(NOTIFICATION_ID, notification);
		}
    }  
	
    
    //cancel the notification
    public void hideNotification()    {
    	// Cancels by the shared NOTIFICATION_ID, which has no effect when nothing is shown.
    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	nm.cancel(NOTIFICATION_ID);
    }
    
    /**
     * Callbacks arrive through actionHandler, never directly from the recording thread.
     */
    public interface OnActionListener
    {       
        public void onStopped();
        public void onRecordStarted();
    }

    //use this to start the service from any activity.
    public static void startService(Context context, Intent notifyIntent, String notifyTitle, String notifyDesc)
    {
    	// Guarded, so repeat calls while running keep the first notification details and context.
    	if(!isRunning)
    	{
	    	isRunning = true;
	    	notificationIntent = notifyIntent;
	    	notificationTitle = notifyTitle;
	    	notificationDesc = notifyDesc;
	    	mContext = context;
	    	context.startService(new Intent(context, RecordingService.class));
    	}
    }

    //use this to stop the service from any activity.
    public static void stopService(Context context)
    {
    	// isRunning is cleared after the stop request; onDestroy also clears it.
    	context.stopService(new Intent(context, RecordingService.class));
    	isRunning = false;
    }
    
}
