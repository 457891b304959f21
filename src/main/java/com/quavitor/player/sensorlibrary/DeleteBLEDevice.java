package com.quavitor.player.sensorlibrary;

import android.content.Context;
import android.os.AsyncTask;

import com.quavitor.player.db.QuaviTorContract;

/**
 * Deletes the BLEDataTable rows of the given device ids (Bluetooth addresses). Tasks run one after
 * another, so a delete executed before a CreateBLEDevicesAsyncTask finishes first.
 */
public class DeleteBLEDevice extends AsyncTask<String, Void, Void> {
    private final Context context;

    public DeleteBLEDevice(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... deviceIds) {
        for (String deviceId : deviceIds) {
            context.getContentResolver().delete(QuaviTorContract.contentUri(QuaviTorContract.BLEDataTable.class),
                    QuaviTorContract.BLEDataTable.DEVICE_ID + " = ?", new String[]{deviceId});
        }
        return null;
    }
}
