/*
 * Builds one UserModel and passes it to each per-feature model, so they all work from the same
 * user. It also supplies two helpers that parse JSON into cache entities with the shared Gson
 * instance, save them through Cache and return the parsed result. persist handles a single object
 * and persistList an array.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.api.GsonHolder;

public class Model2x {
    public final UserModel user;
    final UserSettingsModel userSettings;
    final GoalsModel goalsModel;
    final TeamsModel teamsModel;
    public final AllTeamsModel allTeamsModel;
    final SensorsModel sensorsModel;
    final ProfileModel profileModel;
    final LastWorkoutModel lastWorkoutModel;
    final MessagesCacheStorage messagesCacheStorage;
    final BackendMessages backendMessages;

    /**
     * The user model must be created first because most of the other models take it. SensorsModel
     * takes nothing, and BackendMessages also receives the backend passed in here.
     */
    public Model2x(final Context context, final Backend backend) {
        user = new UserModel(context);
        userSettings = new UserSettingsModel(user);
        goalsModel = new GoalsModel(user);
        teamsModel = new TeamsModel(user);
        lastWorkoutModel = new LastWorkoutModel(user);
        allTeamsModel = new AllTeamsModel(user);
        sensorsModel = new SensorsModel();
        profileModel = new ProfileModel(user);
        messagesCacheStorage = new MessagesCacheStorage(user);
        backendMessages = new BackendMessages(backend, user);
    }

    static <T extends CacheEntity> T persist(final Context context, final JsonElement jsonElement,
                                             final Class<T> type) throws ContentProviderCacheException {
        final T entity = GsonHolder.getGSONInstance().fromJson(jsonElement, type);
        Cache.saveToCache2x(context, entity);
        return entity;
    }

    /**
     * The element type comes from the array class, for example HomeCourtActivityMessage[].class as
     * passed by MessagesCacheStorage.
     */
    static <T extends CacheEntity> T[] persistList(final Context context, final JsonElement jsonElement,
                                              final Class<T[]> type) throws ContentProviderCacheException {
        final T[] entity = GsonHolder.getGSONInstance().fromJson(jsonElement, type);
        Cache.saveList2x(context, entity);
        return entity;
    }
}
