/*
 * Plays the alarm: a repeating vibration and a looping alert sound, with the music volume raised
 * to at least 5. cancel stops both and restores the saved volume. The shared instance holds the
 * vibrator, the player and the saved volume between calls.
 */
package com.mitetro.bhealth.ring.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.app.GlobalContext;
import com.mitetro.bhealth.utils.AudioControl;

public class VibratorUtils {

    public Vibrator vibrator;

    public MediaPlayer mediaplayer;
    public int oldVolume = 0;
    public static volatile VibratorUtils instance;

    public static VibratorUtils getInstance(){
        if (instance == null){
            synchronized (VibratorUtils.class){
                if (instance == null)
                    instance = new VibratorUtils();
            }
        }
        return instance;
    }

    public VibratorUtils() {
        // Fetched once at construction; vibrate and cancel skip it when it is null.
        vibrator = (Vibrator) GlobalContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    //交替依次执行，0关，1开

    /**
     * 开始震动
     * pattern:静止1s，震动1s，循环执行（偶数索引值表示阻塞时间，奇数索引值表示震动时间，单位为毫秒）
     */
    public void vibrate(){
        // The volume is captured before cancel(), which restores oldVolume, so the level saved
        // here is the one restored later. While an alarm is already playing the saved level is kept.
        if (mediaplayer == null)
            oldVolume = AudioControl.get(GlobalContext.getContext()).getMusicStreamVolume();

        // Stops any running alarm first, so a second vibrate restarts cleanly instead of stacking
        // vibrations and players.
        cancel();
        if (AudioControl.get(GlobalContext.getContext()).getMusicStreamVolume() < 5)
            AudioControl.get(GlobalContext.getContext()).setVolume(5);
        long[] pattern = {1000,1000};
        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(pattern,0);
        if (mediaplayer != null) {
            mediaplayer.stop();
            mediaplayer.release();
            mediaplayer = null;
        }
        mediaplayer = MediaPlayer.create(GlobalContext.getContext(),R.raw.alert_music);
        try {
            mediaplayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally, so playback starts even if setLooping throws, in which case the
            // sound plays only once.
            mediaplayer.start();
        }
    }

    /**
     * 停止震动
     */
    public void cancel(){
        AudioControl.get(GlobalContext.getContext()).setVolume(oldVolume);

        if (vibrator != null) {
            vibrator.cancel();
        }

        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.stop();
            }
            // The player is released and nulled so the next vibrate saves the volume afresh.
            mediaplayer.reset();
            mediaplayer.release();
            mediaplayer = null;
        }
    }
}
