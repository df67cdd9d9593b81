/*
 * Plays alerts that combine a vibration pattern with a sound, taken either from a bundled clip
 * through MediaPlayer or from the device's default alarm or notification Ringtone. The
 * AudioManager and Vibrator are fetched on first use, and then they, the ringtone and the clip
 * player stay in fields that every method shares. stop() cancels all of them and clears them. The
 * timed methods hand a sleep-then-stop task to CSThreadPools, so the caller returns at once while
 * the alert runs. Three entry points share one throttle timestamp; findPhoneVibrateAndPlayTone is
 * not throttled.
 */
package com.draralor.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.draralor.R;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSThreadPools;

public class BeepManager {  
      
    private MediaPlayer mediaPlayer;  
    /**
     * One timestamp serves alarmVibrateAndPlayTone, vibrateAndPlayTone and
     * vibrateAndPlayToneNotify, so a call to one can suppress another. For example, a notify at
     * t=0 followed by an alarm at t=3000 ms makes the alarm return without alerting.
     */
    private long lastNotifiyTime = 0;
    
    /**
     * Holds whichever tone was created first after construction or stop(): the alarm tone from
     * vibrateAndPlayTone or the notification tone from vibrateAndPlayToneNotify. Both methods then
     * reuse it.
     */
    Ringtone ringtone = null;
    AudioManager audioManager = null;
    Vibrator vibrator = null;
	/**
	 * Holds the clip started by the alarm or find-phone method; each new call stops and resets the
	 * previous clip before replacing it.
	 */
	MediaPlayer warnmp = null;
	
	private boolean isStop = false;

    public BeepManager(){  
    }  
    
    /**
     * time is both the number of one-second vibration pulses and the number of seconds before the
     * timed task stops the sound.
     */
    public void alarmVibrateAndPlayTone(final Context context,boolean vibrate,boolean playTone,final int time)
    {
    	// ignore calls within 5 seconds of the last notification
    	if(System.currentTimeMillis()-lastNotifiyTime < 5000)
			return;
    	
    	try 
    	{
    		// The timestamp is set before any work, so an attempt that throws still opens the
    		// 5-second window.
    		lastNotifiyTime = System.currentTimeMillis();
    		if(audioManager == null)
    			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	    if(vibrator == null)
    	    	vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
    	    if(vibrate)
    	    {
				// one second of vibration followed by a 100 ms pause, repeated time times
				long[] pattern = new long[time * 2 + 1];
				// The first entry is the delay before the first pulse. With time=2 the array is
				// {0,1000,100,1000,100}; with time=0 it is {0}, so there is no vibration; a
				// negative time makes the array allocation throw into the outer catch.
				pattern[0] = 0;
				for (int i = 0; i < time; i++) {
					pattern[i * 2 + 1] = 1000;
					pattern[i * 2 + 2] = 100;
				}
    	    	// A repeat index of -1 plays the pattern once instead of looping.
    	    	vibrator.vibrate(pattern,-1);
    	    }

    	    if(playTone)
		    {
		    	if(warnmp != null)
		    	{
		    		warnmp.stop();
		    		warnmp.reset();
		    	}
				// MediaPlayer.create returns null when it cannot prepare the clip; the next call
				// then throws and lands in the outer catch.
				warnmp = MediaPlayer.create(context.getApplicationContext(), R.raw.medical_order_warning);
				warnmp.setLooping(false);
				warnmp.start();

				// stop vibration and tone after time seconds
				CSThreadPools.execute(new Runnable() {
					// The task reads the fields when it wakes, so it cancels whatever vibration
					// and clip are current then, including ones started by a later call. When
					// playTone is false, no task runs and the vibration pattern simply runs out.
					public void run() {
						try {
							Thread.sleep(time * 1000);
							if (vibrator != null) {
								vibrator.cancel();
							}
							if (warnmp != null) {
								warnmp.stop();
								warnmp.reset();
							}
						} catch (Exception e) {
						}
					}
				});
		    }
    	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

    }

	/**
	 * Unlike the other entry points, this one has no throttle, and its clip loops, so the sound
	 * lasts until the timed task or stop() ends it.
	 */
	public void findPhoneVibrateAndPlayTone(final Context context,boolean vibrate,boolean playTone,final int time)
	{
		try
		{
			if(audioManager == null)
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if(vibrator == null)
				vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
			if(vibrate)
			{
				// one second of vibration followed by a 100 ms pause, repeated time times
				long[] pattern = new long[time * 2 + 1];
				pattern[0] = 0;
				for (int i = 0; i < time; i++) {
					pattern[i * 2 + 1] = 1000;
					pattern[i * 2 + 2] = 100;
				}
				vibrator.vibrate(pattern,-1);
			}

			if(playTone)
			{
				if(warnmp != null)
				{
					warnmp.stop();
					warnmp.reset();
				}
				warnmp = MediaPlayer.create(context.getApplicationContext(), R.raw.findphone);
				warnmp.setLooping(true);
				warnmp.start();

				// stop vibration and looping tone after time seconds
				CSThreadPools.execute(new Runnable() {
					public void run() {
						try {
							Thread.sleep(time * 1000);
							if (vibrator != null) {
								vibrator.cancel();
							}
							if (warnmp != null) {
								warnmp.stop();
								warnmp.reset();
							}
						} catch (Exception e) {
						}
					}
				});
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Nulling the fields makes the next call fetch the services again; pending timed tasks then
	 * find null fields and skip them. audioManager is cleared only when a ringtone was held.
	 */
	public void stop()
	{
		if(vibrator != null)
		{
			vibrator.cancel();
			vibrator = null;
		}

		if(ringtone != null)
		{
			ringtone.stop();
			ringtone = null;
			audioManager = null;
		}

		if(warnmp != null)
		{
			warnmp.stop();
			warnmp.reset();
			warnmp = null;
		}
	}
	
	/**
	 * Plays the default alarm ringtone with the system stream volume raised to 10, and the timed
	 * task puts the saved volume back.
	 */
	public void vibrateAndPlayTone(final Context context,boolean vibrate,boolean playTone,final int time)
	{
		// ignore calls within 5 seconds of the last notification
		if(System.currentTimeMillis()-lastNotifiyTime < 5000)
			return;
		
		try 
		{
			lastNotifiyTime = System.currentTimeMillis();
			if(audioManager == null)
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if(vibrator == null)
				vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
			if(vibrate)
			{
				// one second of vibration followed by a 100 ms pause, repeated time times
				long[] pattern = new long[time*2+1];
				pattern[0] = 0;
				for(int i=0; i< time; i++)
				{
				    pattern[i*2+1] = 1000;
				    pattern[i*2+2] = 100;
				}
				vibrator.vibrate(pattern,-1);
			}
		
			if(playTone)
			{
				if(ringtone == null)
				{
					Uri defUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					ringtone  = RingtoneManager.getRingtone(context, defUri); 
					// Returning here happens after vibration has already started, and no timed
					// task is queued to cancel it.
					if(ringtone  == null)
					{
						CSLOG.d("feng", "cant find ringtone at:"+defUri.getPath());
						return;
					}
				}
				
				// The volume is read before it is raised so the task can restore it. The final
				// copies let the task use these exact objects even if stop() later nulls the
				// fields.
				final int oldvolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
				final Ringtone playingTone = ringtone;
				final AudioManager volumeManager = audioManager;
				
				// If the tone is already playing, the volume is left alone and the tone is not
				// restarted, but another timed stop is still queued.
				if(!ringtone.isPlaying())
				{
					audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 10, 0);
					ringtone.play();
				}
				
				// stop the ringtone and restore the volume after time seconds
				CSThreadPools.execute(new Runnable() {
				    public void run() {
				        try {
							Thread.sleep(time*1000);
							
							if(playingTone.isPlaying())
								playingTone.stop();
							volumeManager.setStreamVolume(AudioManager.STREAM_SYSTEM, oldvolume, 0);
							try {
								if(vibrator != null)
									vibrator.cancel();
							} catch (Exception e) {
							}
						} catch (Exception e) {
						}
				    }
				});
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
      
    /**
     * Gives a short notification cue: a double pulse plus the default notification tone, throttled
     * to once per second.
     */
    public void vibrateAndPlayToneNotify(Context context){   
    	
    	// ignore calls within 1 second of the last notification
    	if(System.currentTimeMillis()-lastNotifiyTime < 1000)
			return;
    	
    	try 
    	{
    		lastNotifiyTime = System.currentTimeMillis();
    		
    		if(audioManager == null)
    			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        	if(vibrator == null)
        		vibrator = (Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);
        	
        	// This check comes before the vibration, so silent mode produces neither vibration nor
        	// sound.
        	if (audioManager.getRingerMode()==AudioManager.RINGER_MODE_SILENT)
        	{
        		CSLOG.e("feng", "in slient mode now");
        		return;
        	}

        	// Starts at once, vibrates 180 ms, pauses 80 ms, then vibrates 120 ms, for 380 ms in
        	// total.
        	long[] pattern = {0,180,80,120};
	
        	vibrator.vibrate(pattern,-1);
	
			if(ringtone == null)
			{
				Uri defUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				ringtone  = RingtoneManager.getRingtone(context, defUri); 
				if(ringtone  == null)
				{
					CSLOG.d("feng", "cant find ringtone at:"+defUri.getPath());
					return;
				}
			}

			if(!ringtone.isPlaying())
			{
				String manufacturer = android.os.Build.MANUFACTURER;  
				ringtone.play();
				
				// on Samsung devices stop the ringtone after 2 seconds
				if(manufacturer != null && manufacturer.toLowerCase().contains("samsung"))
				{
					new Thread(){
						public void run() {
							try {
								Thread.sleep(2000);
								if(ringtone.isPlaying())
									ringtone.stop();
							}
							catch (Exception e) {
							}
						};
					}.start();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }  
  
}
