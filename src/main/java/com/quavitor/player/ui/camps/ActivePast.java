/*
 * Shows the user's virtual camps as a list of banner images, filtered to either open or past camps
 * by the Mode passed in the fragment arguments. On first creation it asks the server for the
 * user's camps and, once that request ends either way, reads the local VirtualCampTable through a
 * CursorLoader whose cursor feeds CampCursorAdapter. Tapping a camp either starts registration or
 * opens its tabbed detail screen, depending on the row's CAN_REGISTER and IS_REGISTERED flags.
 * Server results come back through onAPICallSucceeded and onAPICallFailed, matched by request id,
 * and a successful registration triggers a fresh server fetch of the list.
 */
package com.quavitor.player.ui.camps;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetUserVirtualCampRequest;
import com.quavitor.player.network.api.requests.RegisterForVirtualCampRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.homecourt.VCRegistrationResultDialogFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

import io.intercom.android.sdk.Intercom;

public class ActivePast extends STAPIFragment {
    static final String TAG = ActivePast.class.getSimpleName();

    /**
     * Key under which createArguments stores the Mode and onViewCreated reads it back.
     */
    private static final String ARG_MODE = "ARG_MODE";

    /**
     * Picks the loader query: MODE_ACTIVE reads camps whose CAN_REGISTER is 1, MODE_PAST those
     * whose CAN_REGISTER is 0.
     */
    enum Mode
    {
        MODE_ACTIVE,
        MODE_PAST
    };

    private static final int LOADER_LOAD_CAMPS = 1;

    /**
     * Request ids go to the API call manager and loader ids to the LoaderManager, so sharing the
     * value 1 with LOADER_LOAD_CAMPS causes no clash; each callback compares only against its own
     * kind.
     */
    private static final int REQUEST_LOAD_CAMPS = 1;
    private static final int REQUEST_REGISTER_FOR_VIRTUAL_CAMP = 2;

    private CampCursorAdapter campsAdapter;
    private Mode mode;

    /**
     * Build the fragment's arguments with this, because the Mode read from them decides which
     * query onCreateLoader builds.
     */
    public static Bundle createArguments(Mode mode)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, mode);

        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null)
            mode = (Mode) getArguments().getSerializable(ARG_MODE);

        ListView lv = (ListView) view.findViewById(R.id.camps_main_list);
        // The adapter starts with no cursor; rows appear only when the loader delivers one in
        // onLoadFinished.
        lv.setAdapter(campsAdapter = new CampCursorAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                long campId = campsAdapter.getCampId(i);
                String campName = campsAdapter.getCampName(i);
                boolean registered = campsAdapter.isRegisteredForTheCamp(i);
                boolean canRegister = campsAdapter.canRegisterForTheCamp(i);

                // For example, a row with CAN_REGISTER 1 and IS_REGISTERED 0 starts registration,
                // while IS_REGISTERED 1 or CAN_REGISTER 0 opens details; every MODE_PAST row has
                // CAN_REGISTER 0, so past camps open details.
                if(!registered && canRegister)
                    startRegistration(campId);
                else
                    showCampDetails(campName, campId);
            }
        });

        // The ListView shows this message whenever the adapter has no rows, including before the
        // first cursor arrives.
        TextView emptyView = (TextView) view.findViewById(R.id.empty_message);
        emptyView.setAllCaps(true);
        emptyView.setText(R.string.empty_camps);
        lv.setEmptyView(emptyView);

        // A fresh fragment goes to the server first and reads the cache only after the request
        // ends; a recreated view reads the cache directly with no network call.
        if(savedInstanceState == null) {
            refreshCampsFromServer();
        } else {
            loadCampsFromCache();
        }
    }

    /**
     * Opens VCTabbedFragment in a container activity titled with the upper-cased camp name,
     * passing the SYSTEM_ID column value as the camp id.
     */
    private void showCampDetails(String campName, long campId)
    {
        new FragmentContainerActivity.Builder(getActivity(), VCTabbedFragment.class)
                .setActivityTitle(campName.toUpperCase())
                .setFragmentArguments(VCTabbedFragment.createArguments(campId))
                .startActivity();
    }

    private void startRegistration(long campId)
    {
        startLoadingIndicator();
        // The result comes back in onAPICallSucceeded or onAPICallFailed under
        // REQUEST_REGISTER_FOR_VIRTUAL_CAMP.
        getAPICallManager().callAPIRequest(REQUEST_REGISTER_FOR_VIRTUAL_CAMP, RegisterForVirtualCampRequest.class, RegisterForVirtualCampRequest.createArguments(campId));
    }

    private void loadCampsFromCache() {
        // initLoader reuses an existing loader with this id and its last result instead of
        // building a new query.
        getLoaderManager().initLoader(LOADER_LOAD_CAMPS, null, callback);
    }

    private void refreshCampsFromServer() {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_LOAD_CAMPS, GetUserVirtualCampRequest.class, null);
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle results, Bundle extra) {
        if(requestId == REQUEST_LOAD_CAMPS)
        {
            stopLoadingIndicator();
            // The list is read from the local table only after the server call has finished.
            loadCampsFromCache();
        }
        else if(requestId == REQUEST_REGISTER_FOR_VIRTUAL_CAMP)
        {
            stopLoadingIndicator();
            // The result dialog is skipped while the hosting activity is finishing.
            if(!getActivity().isFinishing())
                VCRegistrationResultDialogFragment.newInstance(RegisterForVirtualCampRequest.getRegistrationResult(results))
                        .show(getChildFragmentManager(), null);
            // The camp list is fetched again, which in turn reloads the cache when that request
            // ends.
            refreshCampsFromServer();

            Intercom.client().logEvent("user signed up for camp");
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String error, Bundle extra) {
        if(requestId == REQUEST_LOAD_CAMPS)
        {
            stopLoadingIndicator();
            // The cache is loaded even on failure, so camps stored earlier still show alongside
            // the error.
            loadCampsFromCache();
            showError(error);
        }
        else if(requestId == REQUEST_REGISTER_FOR_VIRTUAL_CAMP)
        {
            stopLoadingIndicator();
            showError(error);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if(id == LOADER_LOAD_CAMPS)
            {
                if(mode == Mode.MODE_ACTIVE)
                    return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.VirtualCampTable.class),
                        new String[] {"_id", "SYSTEM_ID", "IMAGE_PATH", "NAME", "CAN_REGISTER", "IS_REGISTERED"},
                        "CAN_REGISTER = ?", new String[] {String.valueOf(1)}, null);
                else if(mode == Mode.MODE_PAST)
                    return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.VirtualCampTable.class),
                        new String[] {"_id", "SYSTEM_ID", "IMAGE_PATH", "NAME", "CAN_REGISTER", "IS_REGISTERED"},
                        "CAN_REGISTER = ?", new String[] {String.valueOf(0)}, null);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if(loader.getId() == LOADER_LOAD_CAMPS)
            {
                // swapCursor leaves the previous cursor open because the loader, not the adapter,
                // owns it.
                campsAdapter.swapCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == LOADER_LOAD_CAMPS) {
                // Drops the adapter's reference so it no longer reads a cursor the loader is
                // releasing.
                campsAdapter.swapCursor(null);
            }
        }
    };

    /**
     * Reads each row by its index in the loader's projection: 1 SYSTEM_ID, 2 IMAGE_PATH, 3 NAME, 4
     * CAN_REGISTER, 5 IS_REGISTERED.
     */
    private class CampCursorAdapter extends CursorAdapter
    {

        public CampCursorAdapter()
        {
            super(getActivity(), null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.virtual_camp_list_item, null);
            CampBannerViewHolder holder = new CampBannerViewHolder(view);
            // The holder rides on the view's tag so bindView can reach the child views without
            // looking them up again.
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CampBannerViewHolder holder = (CampBannerViewHolder) view.getTag();

            // The downloader gets the path without its first character, e.g. "/a/b.png" becomes
            // "a/b.png"; empty or null paths start no download.
            String imagePath = cursor.getString(2);
            if(!TextUtils.isEmpty(imagePath))
                STImageDownloader.getInstance(getActivity()).loadImageByPath(imagePath.substring(1), holder.bannerImageView, holder.progress);
        }

        public long getCampId(int index)
        {
            // CursorAdapter.getItem moves the cursor to the index and returns it, or null when no
            // cursor is set, in which case -1 is returned.
            Cursor c = (Cursor) getItem(index);
            if(c != null)
                return c.getLong(1);
            else
                return -1L;
        }

        public String getCampName(int index)
        {
            Cursor c = (Cursor) getItem(index);
            if(c != null)
                return c.getString(3);
            else
                return null;
        }

        public boolean isRegisteredForTheCamp(int index)
        {
            Cursor c = (Cursor) getItem(index);
            // Only a stored value of exactly 1 counts as true; any other value, or no cursor,
            // gives false.
            return c != null && c.getInt(5) == 1;
        }

        public boolean canRegisterForTheCamp(int index)
        {
            Cursor c = (Cursor) getItem(index);
            return c != null && c.getInt(4) == 1;
        }

    }

    /**
     * Holds the banner image and its progress bar, found once per inflated row and handed to the
     * image downloader.
     */
    private static class CampBannerViewHolder
    {
        private ImageView bannerImageView;
        private ProgressBar progress;

        public CampBannerViewHolder(View view)
        {
            bannerImageView = (ImageView) view.findViewById(R.id.camp_image);
            progress = (ProgressBar) view.findViewById(R.id.progress);
        }


    }


}
