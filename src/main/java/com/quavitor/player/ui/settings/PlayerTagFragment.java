/*
 * Lets the signed-in player link a scanned sensor tag to one or more of their teams. When the view
 * is created, the fragment asks the server through the API call manager to refresh the player's
 * managed teams. Whether that call succeeds or fails, a CursorLoader then reads the teams from the
 * local content provider, rebuilds the shared associatedTeams list and calls getFromServer for
 * each team. Tapping a row toggles that team's selection. The update button is enabled only while
 * a team is selected; it asks for the camera permission and opens a scanner, and the scanned text
 * is sent in one PUT per selected team.
 */
package com.quavitor.player.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.network.api.requests.GetPlayerTeamsManagedRequest;
import com.quavitor.player.network.core2.UnexpectedStateHandler;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class PlayerTagFragment extends STAPIFragment
{
    private static final String TAG =  PlayerTagFragment.class.getSimpleName();
    private static final String ENDPOINT_SENSORS_PUT = "sensors";
    /**
     * The PUT and the GET use the same path, and the GET adds the team as a query, so teamId "T1"
     * formats to "sensors?teamId=T1".
     */
    private static final String ENDPOINT_SENSORS_GET = ENDPOINT_SENSORS_PUT + "?teamId=%s";
    /**
     * These codes keep the callbacks apart: loader id 1 is the team cursor (refreshToken uses
     * loader id 0), 32 marks the scanner result and 3 marks the team reload API call.
     */
    private static final int LOADER_LOAD_TEAMS = 1;
    private static final int REQ_CODE_SCAN = 32;
    private static final int REQUEST_RELOAD_USER_TEAMS = 3;

    /**
     * Retry counter shared by all teams; RefreshRetryCallback reads and increments it, and it is
     * reset to zero each time the team list is reloaded from the database.
     */
    int refreshTokenAttempts;
    /**
     * TeamsAdapter holds this same instance, so the list is cleared and refilled in place rather
     * than replaced, and changes appear only after notifyDataSetChanged.
     */
    ArrayList<AssociatedTeam> associatedTeams = new ArrayList<>();

    TeamsAdapter teamsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_settings_player_tags, container, false);
    }

    /**
     * restartLoader is used so a repeated call drops the old cursor and queries again, which picks
     * up rows written by the server refresh.
     */
    private void refreshTeamsFromDB()
    {
        //reload teams from local db:
        getLoaderManager().restartLoader(LOADER_LOAD_TEAMS, null, callback);
    }

    private void refreshTeamsFromServer()
    {
        // The indicator is hidden again in onAPICallSucceeded or onAPICallFailed; the request is
        // keyed by the stored user name.
        startLoadingIndicator();

        getAPICallManager().callAPIRequest(REQUEST_RELOAD_USER_TEAMS,
                                           GetPlayerTeamsManagedRequest.class,
                                           GetPlayerTeamsManagedRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName()));
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle args, Bundle result)
    {
        // Only the team reload request is handled here; once it completes, the local table is read
        // again.
        if (requestCode == REQUEST_RELOAD_USER_TEAMS)
        {
            stopLoadingIndicator();
            refreshTeamsFromDB();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String reason, Bundle args)
    {
        if (requestCode == REQUEST_RELOAD_USER_TEAMS)
        {
            stopLoadingIndicator();
            // The local rows are still loaded after a failure, so teams stored earlier are listed
            // next to the error.
            refreshTeamsFromDB();
            showError(reason);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        View updateBtn = view.findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The scanner opens only after the camera permission is granted and only when at
                // least one team is loaded; its result returns to onActivityResult under
                // REQ_CODE_SCAN.
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess()
                    {
                        if (associatedTeams.size() > 0)
                        {
                            Intent intent = new Intent(getContext(), ScannerActivity.class);
                            startActivityForResult(intent, REQ_CODE_SCAN);
                        }
                    }
                }, Manifest.permission.CAMERA);
            }
        });
        // Starts disabled because a freshly shown list has no selected team.
        updateBtn.setEnabled(false);

        ListView teamsList = (ListView) view.findViewById(R.id.teams_list);
        // The adapter is kept in a field so the loader and network callbacks can refresh the list.
        teamsList.setAdapter(teamsAdapter = new TeamsAdapter(associatedTeams));
        teamsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's activated state is copied into the team so getView can restore it when
                // the row view is recycled; the button then follows whether any team is still
                // selected.
                view.setActivated(!view.isActivated());
                associatedTeams.get(position).isActivated = view.isActivated();
                updateBtn.setEnabled(isAtLeastOneSelected());
            }
        });

        refreshTeamsFromServer();
    }

    /**
     * Returns true at the first selected team, and false for an empty list or when none is
     * selected.
     */
    private boolean isAtLeastOneSelected()
    {
        final Iterator<AssociatedTeam> iterator = associatedTeams.iterator();
        while (iterator.hasNext())
        {
            AssociatedTeam next = iterator.next();
            if (next.isActivated)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes and a null Intent are ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQ_CODE_SCAN)
            {
                if (data != null)
                {
                    String tagValue =  data.getStringExtra("ARG_SCAN_TEXT");
                    Log.d(TAG, "new sensor tag: " + tagValue);
                    // Every selected team gets the same scanned value and its own PUT, so two
                    // selected teams send two requests.
                    final Iterator<AssociatedTeam> iterator = associatedTeams.iterator();
                    while (iterator.hasNext())
                    {
                        AssociatedTeam next = iterator.next();
                        if (next.isActivated)
                        {
                            // The local value is set before the request completes, so the list
                            // shows the new tag at once; a failed request puts the earlier one back.
                            String previousSensorId = next.sensorId;
                            next.sensorId = tagValue;
                            long playerId = STSharedPreferences.getInstance(getContext()).getUserID();
                            updateSensors(next, previousSensorId, playerId, tagValue);
                        }
                    }
                    // One refresh after the loop covers every team changed above.
                    teamsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends a PUT to WEB_SERVICE_ROOT + "team/v1/api/sensors" with teamId, serialNumber and
     * playerId as query parameters, adds the common headers and authorization, and on completion
     * either keeps the new tag or restores previousSensorId.
     */
    private void updateSensors(final AssociatedTeam team, final String previousSensorId, long playerId, String sensorId)
    {
        Backend backend = Lookup.getInstance().lookup(Backend.class);
        BackendAuthorization authorizer = Lookup.getInstance().lookup(BackendAuthorization.class);
        Log.d(TAG, "trying to update sensor..");
        Builders.Any.B sensorsReq = Ion.with(this).load("PUT", com.quavitor.player.BuildConfig.WEB_SERVICE_ROOT + "team/v1/api/" + ENDPOINT_SENSORS_PUT);
        sensorsReq.addQuery("teamId",       team.teamId);
        sensorsReq.addQuery("serialNumber", sensorId);
        sensorsReq.addQuery("playerId",     String.valueOf(playerId));
        backend.setCommonHeaders(sensorsReq);
        try
        {
            // An authorization failure is passed to UnexpectedStateHandler, and execution then
            // continues on to send the request.
            authorizer.authorize(getClass(), sensorsReq);
        }
        catch (UserNotAuthorizedException e)
        {
            UnexpectedStateHandler.onUnExpectedState(e);
        }
        sensorsReq.asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> response)
            {
                // An error in the transfer arrives in e, while a failure recorded on the response
                // comes from getException; merging the two lets one check cover both.
                if (e == null)
                    e = response.getException();
                // Failures are reported to Crashlytics. A failure on the network or on the server
                // (any code but 200) puts the team's earlier tag back and tells the user.
                if (e != null)
                    Crashlytics.logException(e);
                // e is tested first, so the response headers are read only when no exception was
                // reported.
                if (e != null || response.getHeaders().code() != HttpURLConnection.HTTP_OK)
                {
                    team.sensorId = previousSensorId;
                    teamsAdapter.notifyDataSetChanged();
                    showError("Can't update sensor tag");
                }
                else
                {
                    Log.d(TAG, "sensor has been updated: " + response.getResult());
                }
            }
        });
    }


    /**
     * Runs an AuthTokenRefreshLoader under loader id 0 and calls back with (null, null) when it
     * finishes, whatever Throwable the loader delivers. The loader is destroyed at once, so the
     * next initLoader call with id 0 builds a new one instead of returning the finished one.
     */
    public void refreshToken(FutureCallback<JsonObject> callback)
    {
        LoaderManager.LoaderCallbacks<Throwable> callbacks = new LoaderManager.LoaderCallbacks<Throwable>()
        {
            @NonNull
            @Override
            public Loader<Throwable> onCreateLoader(int id, Bundle args)
            {
                return new AuthTokenRefreshLoader(getContext());
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Throwable> loader, Throwable data)
            {
                getLoaderManager().destroyLoader(loader.getId());
                callback.onCompleted(null, null);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Throwable> loader)
            {

            }
        };
        getLoaderManager().initLoader(0, null, callbacks);

    }


    /**
     * For LOADER_LOAD_TEAMS, loads the player's teams from the PlayerTeamTable content URI,
     * filtered by the stored user id and sorted by team name; any other id gets no loader.
     */
    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            if (LOADER_LOAD_TEAMS == id)
            {
                return new CursorLoader(
                        getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerTeamTable.class), new String[]{
                        "_id",
                        "SYSTEM_ID",
                        "TEAM_NAME"},
                        "USER_ID = ? ",
                        new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
                        "TEAM_NAME ASC ");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor)
        {
            // An empty cursor fails moveToFirst and leaves the list unchanged, so teams shown
            // earlier stay on screen.
            if (loader.getId() == LOADER_LOAD_TEAMS && cursor.moveToFirst() && cursor.getCount() > 0)
            {
                // Rebuilt teams start unselected and with a null sensorId, which the row shows as
                // the empty-tag text.
                associatedTeams.clear();
                do
                {
                    String teamId = cursor.getString(cursor.getColumnIndex("SYSTEM_ID"));
                    String teamName = cursor.getString(cursor.getColumnIndex("TEAM_NAME"));
                    AssociatedTeam team = new AssociatedTeam();
                    team.teamId = teamId;
                    team.teamName = teamName;
                    associatedTeams.add(team);
                }
                while (cursor.moveToNext());

                teamsAdapter.notifyDataSetChanged();
                // The retry budget starts over for the new round of per-team lookups.
                refreshTokenAttempts = 0;
                for (AssociatedTeam associatedTeam : associatedTeams)
                {
                    getFromServer(associatedTeam);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {

        }
    };



    public void getFromServer(AssociatedTeam associatedTeam)
    {
        startLoadingIndicator();
        Backend backend = Lookup.getInstance().lookup(Backend.class);
        BackendAuthorization authorizer = Lookup.getInstance().lookup(BackendAuthorization.class);


        Builders.Any.B sensorsReq = Ion.with(this).load("GET", com.quavitor.player.BuildConfig.WEB_SERVICE_ROOT + "team/v1/api/" + String.format(ENDPOINT_SENSORS_GET, associatedTeam.teamId));
        throw new RuntimeException("not supported any more");
    }

    /**
     * Adapter over the fragment's team list, with each position used as its item id. Each row
     * shows the team name, the sensor tag or a placeholder when there is none, and the team's
     * selection as the view's activated state.
     */
    class TeamsAdapter extends BaseAdapter
    {
        private ArrayList<AssociatedTeam> teams;

        TeamsAdapter(ArrayList<AssociatedTeam> teams)
        {
            this.teams = teams;
        }

        @Override
        public int getCount()
        {
            return teams.size();
        }

        @Override
        public AssociatedTeam getItem(int position)
        {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Row views are inflated once and then reused; the ViewHolder stored in the tag avoids
            // repeated findViewById calls.
            if (convertView == null)
            {
                convertView = View.inflate(getActivity(), R.layout.list_item_normal, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            AssociatedTeam item = getItem(position);
            if (item != null)
            {
                holder.name.setText(item.teamName);
                // The activated state is set on every bind because a recycled view may still carry
                // another team's state.
                convertView.setActivated(item.isActivated);

                if (item.sensorId == null)
                    holder.desc.setText(R.string.player_tag_empty);
                else
                    holder.desc.setText(item.sensorId);
            }
            return convertView;
        }


        private class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView name;
            TextView desc;
            View checkMark;

            public ViewHolder(View view)
            {
                super(view);
                this.name = (TextView) view.findViewById(R.id.name);
                this.desc = (TextView) view.findViewById(R.id.item_desc);
                this.checkMark = view.findViewById(R.id.check_mark);
            }
        }
    }

    /**
     * Row model: teamId and teamName come from the database, sensorId from the server or a scan,
     * and isActivated from taps. The private constructor allows creation only inside
     * PlayerTagFragment.
     */
    static class AssociatedTeam
    {
        public String teamId;
        public String teamName;
        public String sensorId;
        public boolean isActivated;

        private AssociatedTeam()
        {
        }
    }
}
