package com.quavitor.player.sensorlibrary;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.quavitor.player.db.QuaviTorContract;

/**
 * Stores each given device as a BLEDataTable row. The table's REPLACE strategy and its unique type
 * column leave one row per type. A null date is stored as 0, which AppDataLoadManager reads back as
 * null.
 */
public class CreateBLEDevicesAsyncTask extends AsyncTask<BLEDevice, Void, Void> {
    private final Context context;

    public CreateBLEDevicesAsyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(BLEDevice... devices) {
        for (BLEDevice device : devices) {
            ContentValues values = new ContentValues();
            values.put(QuaviTorContract.BLEDataTable.DEVICE_ID, device.deviceId);
            values.put(QuaviTorContract.BLEDataTable.DEVICE_NAME, device.deviceName);
            values.put(QuaviTorContract.BLEDataTable.DEVICE_TYPE, device.deviceType);
            values.put(QuaviTorContract.BLEDataTable.DATE_TS_LAST_CONNECT,
                    device.dateLastConnect != null ? device.dateLastConnect.getTime() : 0);
            context.getContentResolver().insert(QuaviTorContract.contentUri(QuaviTorContract.BLEDataTable.class), values);
        }
        return null;
    }
}
