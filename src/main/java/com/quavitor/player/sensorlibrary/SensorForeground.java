package com.quavitor.player.sensorlibrary;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.quavitor.player.R;

/**
 * Started and bound by an active sensor session (SensorFragment) for as long as the session runs.
 * It holds the session's timer tick and plays the session sounds.
 */
public class SensorForeground extends Service {
    private final IBinder binder = new LocalBinder();

    /**
     * Set by the bound screen, which posts it on its own handler to tick the session timer.
     */
    public Runnable timeRunnable;

    public class LocalBinder extends Binder {
        public SensorForeground getService() {
            return SensorForeground.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sound 1 starts or resumes the session, 2 ends it (also played for a lost sensor), 3 moves on
     * to the next location and 4 marks a make. The listener, which may be null, runs once the sound
     * has finished, or at once when the sound cannot be played.
     */
    public void playSound(int sound, final MediaPlayer.OnCompletionListener listener) {
        int soundRes = sound == 2 ? R.raw.air_horn : sound == 4 ? R.raw.swoosh_sound : R.raw.whistle_sound;
        MediaPlayer player = MediaPlayer.create(this, soundRes);
        if (player == null) {
            if (listener != null) {
                listener.onCompletion(null);
            }
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion(mp);
                }
                mp.release();
            }
        });
        player.start();
    }
}
