/*
 * Runs as a background task that deletes, from the connected wrist sensor, each stored profile
 * whose key is not in the set the task was built with. execute registers two listeners, asks the
 * sensor for its profile list and blocks on lock until the scan callback sets scanFinished. The
 * scan callback issues the first deletion, and each delete response issues the next, both walking
 * mPSDList through the shared index mPSDIndex. execute therefore returns once the first deletion
 * is sent, and later deletions continue through onDeletePSD. Only the key set is written to a
 * Parcel, and CREATOR rebuilds an instance from it.
 */
package com.quavitor.player.sync;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.background.BackgroundTaskService;
import com.quavitor.player.background.Task;
import com.quavitor.player.obj.TrainShotProfile;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.utils.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class SyncShotProfilesTask implements Task, Parcelable {
    private HashSet<String> shotProfileKeys = new HashSet<>();
    private ArrayList<String> mPSDList;
    private int mPSDIndex;
    private SensorService sensorService;
    private final Object lock = new Object();
    private boolean scanFinished;

    /**
     * Reads the count and then the array, in the same order that writeToParcel writes them.
     */
    private SyncShotProfilesTask(Parcel source) {
        String[] shotProfileArray = new String[source.readInt()];
        source.readStringArray(shotProfileArray);
        shotProfileKeys.addAll(Arrays.asList(shotProfileArray));
    }

    public SyncShotProfilesTask(TrainShotProfile[] shotProfiles) {
        for (TrainShotProfile shotProfile : shotProfiles) {
            shotProfileKeys.add(shotProfile.getKey());
        }
    }

    public static void executeAsync(Context context, TrainShotProfile[] profiles) {
        BackgroundTaskService.startTask(context, new SyncShotProfilesTask(profiles));
    }

    @Override
    public void execute(Context context) {
        sensorService = SensorService.getSensorService(context);

        // If no wrist is connected, the method returns at once without scanning.
        if (sensorService.isWristConnected()) {
            sensorService.registerPsdScanListener(psdScanListener);
            sensorService.setMyDeletePSDListener(onDeletePSD);
            sensorService.readWristPSDs();
            try {
                synchronized (this.lock) {
                    // The loop handles spurious wakeups, and it also handles a notify that arrives
                    // before wait, because scanFinished is already true in that case.
                    while (!scanFinished) {
                        this.lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                Log.e("SyncShotProfilesTask", "Error in multithreading");
            }
        }
    }

    private SensorService.OnPsdScanListener psdScanListener = new SensorService.OnPsdScanListener() {
        @Override
        public void onScanPSDFinished(ArrayList<String> psdList) {
            // mPSDIndex is shared with onDeletePSD, so deletions run one at a time. Each delete
            // response resumes after the profile it answers.
            mPSDList = new ArrayList<>(psdList);
            mPSDIndex = 0;
            // Stops at the first profile that must be deleted. For example, with sensor list [a,
            // b, c] and keys {a}, it deletes b at index 1 and breaks; the delete response then
            // moves to index 2 and deletes c. Unknown profiles are skipped while the wrist is
            // disconnected.
            while (mPSDIndex < mPSDList.size()) {
                String shotProfile = mPSDList.get(mPSDIndex);
                if (!shotProfileKeys.contains(shotProfile)) {
                    if (sensorService.isWristConnected()) {
                        sensorService.deleteTrainingShot(shotProfile);
                        break;
                    }
                }
                mPSDIndex++;
            }
            // The listener is unregistered before waking execute, so a later scan result does not
            // reach this task.
            sensorService.unregisterPsdScanListener(this);
            synchronized (lock) {
                scanFinished = true;
                lock.notify();
            }
        }
    };

    private SensorService.deletePSDListener onDeletePSD = new SensorService.deletePSDListener() {
        @Override
        public void onDeletePSDResponse(boolean ok) {
            // Moves past the profile that was just answered, whether or not ok reports success.
            mPSDIndex++;
            while (mPSDIndex < mPSDList.size()) {
                String shotProfile = mPSDList.get(mPSDIndex);
                if (!shotProfileKeys.contains(shotProfile)) {
                    if (sensorService.isWristConnected()) {
                        sensorService.deleteTrainingShot(shotProfile);
                        break;
                    }
                }
                mPSDIndex++;
            }
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] shotProfileArray = shotProfileKeys.toArray(new String[shotProfileKeys.size()]);
        // The size is written first because the Parcel constructor needs the length to allocate
        // the array before reading it.
        dest.writeInt(shotProfileKeys.size());
        dest.writeStringArray(shotProfileArray);
    }

    public final static Parcelable.Creator<SyncShotProfilesTask> CREATOR
            = new Parcelable.Creator<SyncShotProfilesTask>() {

        @Override
        public SyncShotProfilesTask createFromParcel(Parcel source) {
            return new SyncShotProfilesTask(source);
        }

        @Override
        public SyncShotProfilesTask[] newArray(int size) {
            return new SyncShotProfilesTask[size];
        }
    };
}
