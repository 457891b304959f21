/*
 * Gives shooting screens their shot profiles, drill shots, workouts and drills. Shot profiles are
 * read from the ShotProfilesTable through the content provider, and are refreshed by fetching them
 * from the backend, clearing the table, saving the new list and starting a sync task. The small
 * operation classes each wrap one load call and turn STModelException into
 * ModelOperationException. TrainShotProfilesOperationSet pairs the cached read with that refresh.
 */
package com.quavitor.player.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.TrainShotProfile;
import com.quavitor.player.sync.SyncShotProfilesTask;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.CachedDataOperationSet;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Available data structures and functions for the shooting-related activities
 */
public class ShootingModel {

    /**
     * Reads every row of the shot-profile table into a list, in the provider's order. The do/while
     * builds a profile before its first moveToNext, so it depends on ensureCursor leaving the
     * cursor on a row.
     */
    static List<TrainShotProfile> loadCachedTrainShotProfiles(Context context) throws STModelException {
        final Uri uri = QuaviTorContract.contentUri(QuaviTorContract.ShotProfilesTable.class);
        final Cursor baseCursor = ContentResolverCompat.query(context.getContentResolver(), uri, null, null, null, null, null);

        // Suppressed because only the wrapped base cursor is closed, in the finally block.
        @SuppressWarnings("resource")
        final ShotProfileCursor cursor;
        List<TrainShotProfile> trainShotProfileList;
        try {
            CursorHelper.ensureCursor(baseCursor, "shoot profiles");
            cursor = new ShotProfileCursor(baseCursor);
            trainShotProfileList = new ArrayList<>();
            do {
                // Built from the cursor's current row, so each pass of the loop yields one
                // profile.
                TrainShotProfile trainShotProfile = new TrainShotProfile(cursor);
                trainShotProfileList.add(trainShotProfile);
            } while (cursor.moveToNext());
        } finally {
            // Closing the base cursor also covers the wrapper, which only delegates to it.
            CursorHelper.closeCursor(baseCursor);
        }

        return trainShotProfileList;
    }

    /**
     * The fetch and parse happen before the delete, so a network or parse failure leaves the
     * cached table untouched. Deleting through the no-notify URI clears old rows before
     * Cache.saveList2x writes the new list. The sync task then starts asynchronously with the same
     * array.
     */
    static void refreshShotProfiles(Context context) throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException, ContentProviderCacheException {
        JsonElement shotProfileJson = Lookup.getInstance().lookup(Backend.class).getJSON(ShootingModel.class, R.string.request_shot_profiles);
        TrainShotProfile[] trainShotProfileArr = GsonHolder.getGSONInstance().fromJson(shotProfileJson, TrainShotProfile[].class);
        final Uri uri = QuaviTorContract.contentUriNoNotify(QuaviTorContract.ShotProfilesTable.class);
        ContentResolver cr = context.getContentResolver();
        cr.delete(uri, null, null);
        Cache.saveList2x(context,trainShotProfileArr);
        SyncShotProfilesTask.executeAsync(context,trainShotProfileArr);
    }

    /**
     * Drill shots for one drill, loaded from the local shot table through ShotLocation2x.load.
     */
    public static class GetDrillShotsOperation implements ModelOperation<ShotLocation2x[]> {

        private final String drillID;

        public GetDrillShotsOperation(String drillID) {
            this.drillID = drillID;
        }

        @Override
        public ShotLocation2x[] perform(Context context) throws ModelOperationException {
            try {
                return ShotLocation2x.load(context, this.drillID);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * One workout by numeric ID, delegated to Workout2x.load.
     */
    public static class GetWorkoutOperation implements ModelOperation<Workout2x> {

        private final long id;

        public GetWorkoutOperation(long id) {
            this.id = id;
        }

        @Override
        public Workout2x perform(Context context) throws ModelOperationException {
            try {
                return Workout2x.load(context, this.id);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * One drill by ID, delegated to Drill2x.load.
     */
    public static class GetDrillOperation implements ModelOperation<Drill2x> {

        private final String drillID;

        public GetDrillOperation(String drillID) {
            this.drillID = drillID;
        }

        @Override
        public Drill2x perform(Context context) throws ModelOperationException {
            try {
                return Drill2x.load(context, this.drillID);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Cached-then-refresh access to shot profiles: loadCachedData reads the local table, and
     * refreshCache replaces it from the backend.
     */
    public static class TrainShotProfilesOperationSet implements CachedDataOperationSet<List<TrainShotProfile>> {

        @Override
        public List<TrainShotProfile> loadCachedData(Context context) throws ModelOperationException {
            try {
                return loadCachedTrainShotProfiles(context);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        @Override
        public void refreshCache(Context context) throws ModelOperationException {
            try {
                refreshShotProfiles(context);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException e) {
                throw new ModelOperationException(e);
            }
        }
    }

}
