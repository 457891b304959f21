/*
 * Retries workout syncing after a failure: when a sync-finished broadcast reports no success, it
 * starts SyncWorkoutsService again thirty minutes later, through a Handler bound to the thread
 * that created the receiver.
 */
package com.quavitor.player.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class SyncWorkoutsBroadcastReceiver extends BroadcastReceiver {

    /**
     * 1000 × 60 × 30 = 1,800,000 ms, which is thirty minutes.
     */
    private static final int RESYNC_DELAY_MILLIS = 1000*60*30;

    private Handler handler;

    public SyncWorkoutsBroadcastReceiver() {
        handler = new Handler();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (SyncWorkoutsService.INTENT_ACTION_SYNC_FINISHED.equals(intent.getAction())) {
            boolean isSuccess =
                    intent.getBooleanExtra("EXTRA_SYNC_OP_IS_SUCCESSFUL", false);
            if (!isSuccess) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent syncIntent = new Intent(context, SyncWorkoutsService.class);
                        context.startService(syncIntent);
                    }
                }, RESYNC_DELAY_MILLIS);
            }
        }
    }
}
