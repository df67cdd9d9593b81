/*
 * Wraps the Android AudioManager for one chosen stream and adjustment flag, and sends media key
 * presses. setAudioType, setFlag and setVoiceStep100 return this so calls can be chained, and they
 * store the stream, flag and step in fields that the later volume calls read. The percentage
 * methods convert between 0–100 and the stream's own index range using its maximum volume. The
 * media control methods broadcast a down-then-up ACTION_MEDIA_BUTTON pair stamped with the time
 * taken in the constructor. Two more helpers inject keys instead through Instrumentation or the
 * shell input command.
 */
package com.draralor.utils;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.draralor.three.sdk.DraraLorBase;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CSAudioManagerHelper {
    final private String TAG = "CSAudioManagerHelper";
    final private boolean OpenLog = true;
    //音频管理器
    private AudioManager audioManager;
    //流类型
    private int NOW_AUDIO_TYPE = AudioManager.STREAM_MUSIC;
    //显示ui标识
    private int NOW_FLAG = 0;

    public static final String CMDNEXT = "next";//下一首
    public static final String CMDPAUSE = "pause";//暂停操作
    public static final String CMDPREVIOUS = "previous";//上一首
    public static final String CMDTOGGLEPAUSE = "togglepause";//播放操作

    /**
     * Step in percentage points, added by addVoice100 and subtracted by subVoice100; 2 by default.
     */
    private int VOICE_STEP_100 = 2; //百分数调音步进
    /**
     * Uptime taken once in the constructor and used as both down time and event time of every
     * broadcast KeyEvent; broadcast methods do nothing when it is not positive.
     */
    private long eventtime = 0;

    /**
     * These source-retention annotations list no allowed values, so they only mark which ints
     * setAudioType and setFlag expect and give no compile-time check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE{};
    @Retention(RetentionPolicy.SOURCE)
    public @interface FLAG{};
    
    /**流类型:铃声*/
    public static final int TYPE_RING = AudioManager.STREAM_RING;
    /**流类型:音乐*/
    public static final int TYPE_MUSIC = AudioManager.STREAM_MUSIC;
    /**流类型:闹钟*/
    public static final int TYPE_ALARM = AudioManager.STREAM_ALARM;

    /**flag:不做任何操作*/
    public static final int FLAG_NOTHING = 0;
    /**flag:展示UI*/
    public static final int FLAG_SHOW_UI = AudioManager.FLAG_SHOW_UI;
    /**flag:播放短促的声音*/
    public static final int FLAG_PLAY_SOUND = AudioManager.FLAG_PLAY_SOUND;

    /**构造函数:全局上下文对象**/
    public CSAudioManagerHelper(Context context) {
        //初始化音频管理器
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        eventtime =  SystemClock.uptimeMillis();
    }
    
    //设置音频类型/流类型
    public CSAudioManagerHelper setAudioType(@TYPE int audio_type) {
        // Every later read, adjustment and percentage call acts on this stream until it is changed
        // again.
        NOW_AUDIO_TYPE = audio_type;
        return this;
    }
    
    //设置调节音量显示ui标识
    public CSAudioManagerHelper setFlag(@FLAG int FLAG) {
        // Passed to adjustStreamVolume and to the percentage step methods, so it decides whether
        // the system shows UI or plays a sound on change.
        NOW_FLAG = FLAG;
        return this;
    }

    //获取系统最大调节音量
    public int getSystemMaxVolume() {
        return audioManager.getStreamMaxVolume(NOW_AUDIO_TYPE);
    }
    
    //获取系统目前调节音量
    public int getSystemCurrentVolume() {
        return audioManager.getStreamVolume(NOW_AUDIO_TYPE);
    }
    
    //调节系统增加音量
    public CSAudioManagerHelper addVoiceSystem() {
        // ADJUST_RAISE moves the stream up by one index of its own range, not by a percentage.
        audioManager.adjustStreamVolume(NOW_AUDIO_TYPE, AudioManager.ADJUST_RAISE, NOW_FLAG);
        return this;
    }

    //调节系统减少音量
    public CSAudioManagerHelper subVoiceSystem() {
        audioManager.adjustStreamVolume(NOW_AUDIO_TYPE, AudioManager.ADJUST_LOWER, NOW_FLAG);
        return this;
    }

    //设置音频的百分比值(用最大音量乘以百分比)
    public int setVoice100(int voiceCount) {
        //调整音频值
        int index1 = (int) Math.ceil(voiceCount * getSystemMaxVolume() * 0.01);
        //防止负数
        if (index1 < 0) {
            index1 = 0;
        }
        if (index1 >= 100) {
            index1 = 100;
        }
        // The index is the percentage of the maximum rounded up, e.g. 50 with a maximum of 15
        // gives ceil(7.5) = 8; it is set with no flags, unlike the step methods, which pass
        // NOW_FLAG.
        audioManager.setStreamVolume(NOW_AUDIO_TYPE, index1, 0);

        // Reads the percentage back from the stream, so 8 of 15 returns 53, not the 50 requested.
        return get100CurrentVolume();
    }
    
    //获取音量百分比当前
    public int get100CurrentVolume() {
        // Integer division truncates, e.g. index 9 of 15 gives 60.
        return (getSystemCurrentVolume()*100/getSystemMaxVolume());
    }
    
    //设置百分比调音步进
    public CSAudioManagerHelper setVoiceStep100(int step) {
        VOICE_STEP_100 = step;
        return this;
    }

    //百分比步进+
    public int addVoice100() {
        //调整音频值
        int index1 = (int) Math.ceil((VOICE_STEP_100 + get100CurrentVolume()) * getSystemMaxVolume() * 0.01);
        //防止负数
        if (index1 < 0) {
            index1 = 0;
        }
        if (index1 >= 100) {
            index1 = 100;
        }
        // Adds the step to the current percentage and rounds up to an index: at 53 with step 2 and
        // maximum 15, ceil(55 × 0.15) = ceil(8.25) = 9, which reads back as 60.
        audioManager.setStreamVolume(NOW_AUDIO_TYPE, index1, NOW_FLAG);

        return get100CurrentVolume();
    }

    //百分比步进-
    public int subVoice100() {
        // Rounds down when stepping down: at 60 with step 2 and maximum 15, floor(58 × 0.15) =
        // floor(8.7) = 8, which reads back as 53.
        int index1 = (int) Math.floor((get100CurrentVolume() - VOICE_STEP_100) * getSystemMaxVolume() * 0.01);

        //防止负数
        if (index1 < 0) {
            index1 = 0;
        }
        if (index1 >= 100) {
            index1 = 100;
        }
        audioManager.setStreamVolume(NOW_AUDIO_TYPE, index1, NOW_FLAG);
        return get100CurrentVolume();
    }

    //播放音乐
    public void playMusic() {
        if (eventtime <= 0) {
            return;
        }

        // A DOWN then UP pair of KEYCODE_MEDIA_PLAY is sent as ordered broadcasts through the app
        // context held by DraraLorBase, so media button receivers see one full press.
        Intent keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);

        keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);
    }

    //暂停音乐
    public void pauseMusic() {
        if (eventtime <= 0) {
            return;
        }

        // Same press pattern as playMusic, with KEYCODE_MEDIA_PAUSE.
        Intent keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);

        keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);
    }

    //下一首
    public void nextMusic() {
        if (eventtime <= 0) {
            return;
        }

        // Same press pattern, with KEYCODE_MEDIA_NEXT.
        Intent keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);

        keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);
    }

    //上一首
    public void previousMusic() {
        if (eventtime <= 0) {
            return;
        }

        // Same press pattern, with KEYCODE_MEDIA_PREVIOUS.
        Intent keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);

        keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);
    }

    public static void simulateKey(final int KeyCode) {

        // sendKeyDownUpSync may not be called on the main thread, so it runs on a new thread; the
        // caller gets no result, and failures only reach CSLOG.e.
        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    CSLOG.e("simulateKey", e.toString());
                }
            }
        };

        thread.start();
    }

    public void simulateKeyByCommand(final int keyCode) {
        try {
            // Starts the shell input tool with the key code and does not wait for the process; an
            // IOException is dropped, so the caller gets no feedback.
            String command = "input keyevent " + keyCode;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command); //这句话就是shell命令，“”里面的就是命令语句
        } catch (IOException e) {
        }
    }

    //发送音频按键广播
    public void sendBroadcastKeyCode(int KEYCODE) {
        if (eventtime <= 0) {
            return;
        }

        // The same down/up broadcast as the media methods, for whatever key code the caller gives.
        Intent keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KEYCODE, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);

        keyup = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        keyup.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KEYCODE, 0));
        DraraLorBase.getInstance().appContext.sendOrderedBroadcast(keyup, null);
    }
}
