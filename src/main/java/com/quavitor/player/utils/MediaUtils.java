package com.quavitor.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Display;

import com.quavitor.player.utils.log.Log;

import java.io.IOException;

public class MediaUtils {
    private static final String TAG = "MediaUtils";

    /**
     * A player for a raw sound, prepared asynchronously: a listener set right after this returns
     * gets onPrepared. If the sound can't be read, the player stays idle and the error is logged.
     */
    public static MediaPlayer createPlayerForRaw(Context context, int rawResID) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawResID);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Can't load sound " + rawResID, e);
        }
        return player;
    }

    /**
     * Height of the navigation bar drawn over the display, 0 when there is none.
     */
    public static int getSoftButtonsBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        display.getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }
}
