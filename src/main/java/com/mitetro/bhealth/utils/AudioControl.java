/*
 * Wraps AudioManager for the music stream: reads the current and maximum volume, sets a given
 * level, jumps to the maximum, and steps up or down by one. The shared instance keeps only the
 * application context. The step methods both adjust the volume, which shows the system volume UI,
 * and set an exact level, so the final level is the one they set.
 */
package com.mitetro.bhealth.utils;

import android.content.Context;
import android.media.AudioManager;

import java.util.Locale;

public class AudioControl {

    public static final String TAG = "AudioControl";

    public Context context;
    public AudioManager mAudioManager;
    public static AudioControl mAudioControl;

    public AudioControl(Context context) {
        // The application context is kept, so the shared instance does not hold on to an activity
        // passed in.
        this.context = context.getApplicationContext();
        mAudioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the context of the first call is used; later arguments are ignored once the instance
     * exists.
     */
    public static AudioControl get(Context context) {
        if (mAudioControl == null) {
            synchronized (AudioControl.class) {
                if (mAudioControl == null) {
                    mAudioControl = new AudioControl(context);
                }
            }
        }
        return mAudioControl;
    }

    public int getMusicStreamMaxVolume() {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return maxVolume;
    }

    public int getMusicStreamVolume() {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return volume;
    }

    public void setVolume(int volume1) {
        int maxVolume = getMusicStreamMaxVolume();
        int volume = volume1;
        android.util.Log.d(TAG, String.format(Locale.ENGLISH, "setVolume volume:%d, maxVolume:%d", volume, maxVolume));
        // Only the upper bound is checked. A value above the maximum is dropped without a change,
        // and no error is returned.
        if (volume <= maxVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public void setMaxVoice(){
        int maxVolume = getMusicStreamMaxVolume();
        android.util.Log.d(TAG, String.format(Locale.ENGLISH, "maxVolume:%d", maxVolume));
        // This raise shows the volume UI; the setStreamVolume call after it then fixes the final
        // level at the maximum.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        //设置最大音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    public void raiseVoice(){
        int volume = getMusicStreamVolume();
        int maxVolume = getMusicStreamMaxVolume();
        android.util.Log.d(TAG, String.format(Locale.ENGLISH, "raiseVoice volume:%d, maxVolume:%d", volume, maxVolume));
        // With volume 7 and maximum 15, adjust raises one step and shows the UI, then the level is
        // set to 8. That value was read before the adjust, so the final level does not depend on
        // the adjust step.
        if (volume < maxVolume) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            //音量加一
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public void lowerVoice(){
        int volume = getMusicStreamVolume();
        android.util.Log.d(TAG, String.format(Locale.ENGLISH, "lowerVoice volume:%d", volume));
        // At 0 nothing changes. From 3, adjust lowers with the UI, then the level is set to 2.
        if (volume > 0) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            //音量减一
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, AudioManager.FLAG_PLAY_SOUND);
        }
    }
}
