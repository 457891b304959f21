/*
 * Lists shot profiles from the local content provider and marks each one whose key appears among
 * the profile ids read from the wrist sensor. On resume, it registers a scan listener with
 * SensorService and restarts a cursor loader. Each finished cursor load swaps the cursor into the
 * adapter and then asks the sensor to read its stored profile ids. The scan result replaces the
 * shared id set on the UI thread and rebinds the list, so the check marks follow the latest scan.
 * A fresh start also requests profiles from the server, and tapping a row opens the training info
 * screen for that profile's key.
 */
package com.quavitor.player.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.TrainInfoFragment2x;
import com.quavitor.player.common.adapters.ListItemViewHolder;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetShotProfilesRequest;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class ShotProfilesFragment extends STAPIFragment {

    private static final String TAG = ShotProfilesFragment.class.getName();
    /**
     * The request id and the loader id live in separate id spaces, so both can be 1.
     */
    private static final int REQUEST_LOAD_SHOT_PROFILES = 1;
    private static final int LOADER_LOAD_SHOT_PROFILES = 1;
    private ShotProfilesAdapter shotProfilesListAdapter;
    private SensorService sensorService;
    /**
     * Profile ids last reported by the sensor. It is written only inside runOnUiThread in the scan
     * listener, and bindView reads it to set the marks.
     */
    private HashSet<String> psdListFromDevice = new HashSet<>();
    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only the shot-profiles id is recognized; any other id gets no loader.
            if (id == LOADER_LOAD_SHOT_PROFILES) {
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.ShotProfilesTable.class),
                        null, null, null, null);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOADER_LOAD_SHOT_PROFILES) {
                shotProfilesListAdapter.swapCursor(data);
                // Reading the sensor's ids after each cursor delivery means every reload also
                // refreshes the check marks once the scan listener fires.
                sensorService.readWristPSDs();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == LOADER_LOAD_SHOT_PROFILES) {
                // On reset, the adapter drops its cursor so it holds no reference to the cursor
                // the loader releases.
                shotProfilesListAdapter.swapCursor(null);
            }
        }
    };

    private SensorService.OnPsdScanListener sensorOnPsdScanListener = new SensorService.OnPsdScanListener() {
        @Override
        public void onScanPSDFinished(ArrayList<String> psdList) {
            // setMode(3) is applied only when the sensor reported at least one id. An empty list
            // still clears the marks below.
            if (psdList.size() > 0) {
                sensorService.setMode(3);
            }
            // Updates to the set and the adapter are posted to the UI thread, where bindView also
            // reads the set.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing before adding replaces the set wholesale, so ids from earlier scans
                    // do not linger.
                    psdListFromDevice.clear();
                    psdListFromDevice.addAll(psdList);
                    shotProfilesListAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shot_profiles, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained once in onCreate. onResume, onPause and the loader callback all rely on it
        // being set.
        sensorService = SensorService.getSensorService(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before the load so that the scan requested in onLoadFinished
        // is heard. onPause removes it.
        sensorService.registerPsdScanListener(sensorOnPsdScanListener);
        loadCachedProfiles();
    }

    @Override
    public void onPause() {
        sensorService.unregisterPsdScanListener(sensorOnPsdScanListener);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.sensors_list);

        shotProfilesListAdapter = new ShotProfilesAdapter(getActivity());
        shotProfilesListAdapter.notifyDataSetChanged();
        listView.setAdapter(shotProfilesListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key comes from the cursor row at the tapped position, and it is null if
                // there is no row there.
                String trainingProfileId = shotProfilesListAdapter.getItemKey(position);
                new FragmentContainerActivity.Builder(getActivity(), TrainInfoFragment2x.class)
                        .setFragmentArguments(TrainInfoFragment2x.createArguments(trainingProfileId, getString(R.string.activity_train_title)))
                        .setBackgroundImgRes(R.drawable.bg_color_ball)
                        .setActivityTitle(getString(R.string.activity_train_title))
                        .setNoHistory().startActivity();
            }
        });

        // The server refresh runs only on a fresh start, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null) {
            refreshFromServer();
        }
    }

    private void refreshFromServer() {
        getAPICallManager().callAPIRequest(REQUEST_LOAD_SHOT_PROFILES, GetShotProfilesRequest.class, null);
    }

    private void loadCachedProfiles() {
        try {
            // The loader restart waits one second on the calling thread before it is issued.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getLoaderManager().restartLoader(LOADER_LOAD_SHOT_PROFILES, null, callback);
    }

    /**
     * A profile counts as completed only when the sensor's last scan listed its key.
     */
    private boolean isShotProfileCompleted(String shotProfileId) {
        return psdListFromDevice.contains(shotProfileId);
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle resultData, Bundle params) {

    }

    @Override
    public void onAPICallFailed(int requestId, String message, Bundle params) {

    }

    private class ShotProfilesAdapter extends CursorAdapter {

        /**
         * Column positions are looked up on each non-null swap, so bindView and getItemKey reuse
         * them for every row. getColumnIndex gives -1 for a missing column.
         */
        private int shotProfileKeyColumnIdx;
        private int shotProfileNameColumnIdx;
        private int shotProfileDescColumnIndex;

        public ShotProfilesAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            if (newCursor != null) {
                shotProfileKeyColumnIdx = newCursor.getColumnIndex("PROFILE_KEY");
                shotProfileNameColumnIdx = newCursor.getColumnIndex("PROFILE_VALUE");
                shotProfileDescColumnIndex = newCursor.getColumnIndex("PROFILE_DESCRIPTION");
            }
            return super.swapCursor(newCursor);
        }

        private String getItemKey(int position) {
            Cursor item = (Cursor) getItem(position);
            if (item != null) {
                return item.getString(shotProfileKeyColumnIdx);
            }
            return null;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.shot_profile_list_item, parent, false);
            if (view != null) {
                // The holder is kept in the view's tag so that bindView reuses the views it found
                // when rows are recycled.
                view.setTag(new ListItemViewHolder(view));
            }
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ListItemViewHolder holders = (ListItemViewHolder) view.getTag();

            String key = cursor.getString(shotProfileKeyColumnIdx);
            String name = cursor.getString(shotProfileNameColumnIdx);
            String description = cursor.getString(shotProfileDescColumnIndex);

            boolean isProfileCompleted = isShotProfileCompleted(key);
            // Selected state drives the check mark. It is set on every bind, so a recycled row
            // never keeps the previous row's mark.
            holders.checkMarkView.setSelected(isProfileCompleted);

            holders.nameTextView.setText(name);
            holders.descriptionTextView.setText(description);
        }
    }
}
