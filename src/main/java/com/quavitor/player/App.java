/*
 * Sets up process-wide services at startup. It registers Backend, Model2x, BackendAuthorization
 * and RegistrationFlow in Lookup, starts crash reporting and analytics, initializes the sensor
 * service, registers local broadcast receivers and schedules a daily shot-profile request. As the
 * network Service, it supplies a Volley queue, common headers, request authorization and token
 * refresh; the queue is created on the first get() call. When the initial data has loaded, saved
 * NET and WRIST device ids from AppDataLoadManager are passed to the sensor service and scanning
 * starts. Logout persists image-downloader state, then LogoutHelper wipes the user's local data
 * and, optionally, restarts at MainActivity.
 */
package com.quavitor.player;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.stetho.Stetho;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quavitor.player.common.data.repository.SessionRepository;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.Model2x;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;
import com.quavitor.player.network.api.STAPICallsResultReceiver;
import com.quavitor.player.network.api.requests.GetShotProfilesRequest;
import com.quavitor.player.network.core.APIRequestExecutor;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.social.twitter.TwitterHelper;
import com.quavitor.player.sync.SensorsStatusBroadcastReceiver;
import com.quavitor.player.sync.SyncWorkoutsBroadcastReceiver;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.auth.RegistrationFlow;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.FileUtils;
import com.quavitor.player.utils.ILogger;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.writers.LogcatWriter;

public class App extends Application implements Service {
    @Deprecated
    public static final int MIN_USER_AGE = 14;

    /**
     * These filters are built once in the static block below and used only for local broadcast
     * registration in onCreate.
     */
    private static final IntentFilter INTENT_FILTER_SENSOR_STATUS = new IntentFilter();
    private static final IntentFilter INTENT_FILTER_SYNC_WORKOUTS = new IntentFilter();
    private static final IntentFilter INTENT_FILTER_APP_DATA_LOADING = new IntentFilter();

    static {
        INTENT_FILTER_SENSOR_STATUS.addCategory(SensorService.INTENT_ACTION_SENSOR_STATUS_CATEGORY);
        INTENT_FILTER_SENSOR_STATUS.addAction(SensorService.INTENT_ACTION_WRIST_CONNECTED);

        INTENT_FILTER_SYNC_WORKOUTS.addAction(SyncWorkoutsService.INTENT_ACTION_SYNC_STARTED);
        INTENT_FILTER_SYNC_WORKOUTS.addAction(SyncWorkoutsService.INTENT_ACTION_SYNC_FINISHED);

        // Plain string actions; appDataBroadcastReceiver compares the loaded action against the
        // same literal, so the two must stay identical.
        INTENT_FILTER_APP_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADED");
        INTENT_FILTER_APP_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADING_ERROR");
    }

    private STAPICallsResultReceiver apiCallsReceiver;
    private RequestQueue queue;
    /**
     * True until get() first builds the request queue.
     */
    private boolean init = true;
    /**
     * Both self and instance point to this object, but self is set at the start of onCreate and
     * instance later; getInstance returns null to any code that runs in between.
     */
    private static App self;
    private static App instance = null;

    private AppDataLoadManager appDataLoadManager;
    private TwitterHelper twitter;
    private ScheduledExecutorService sensorsTasksScheduler = Executors.newSingleThreadScheduledExecutor();
    private LogoutHelper logoutHelper = new LogoutHelper();

    private BroadcastReceiver appDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the loaded action is handled; the loading-error action is delivered but
            // ignored.
            if ("ACTION_INITIAL_DATA_LOADED".equals(intent.getAction())) {
                SensorService sensorService = SensorService.getSensorService(App.this);
                // When no NET or WRIST device is saved, that address is left unset and scanning
                // still starts.
                BLEDevice savedNET = App.getInstance().getAppDataLoadManager().getBLEDevice("NET");
                if (savedNET != null) {
                    sensorService.setSavedNETAddress(savedNET.getDeviceId());
                }
                BLEDevice savedWRIST = App.getInstance().getAppDataLoadManager().getBLEDevice("WRIST");
                if (savedWRIST != null) {
                    sensorService.setSavedWRISTAddress(savedWRIST.getDeviceId());
                }
                sensorService.startScanning();
            }
        }
    };

    /**
     * Synchronized lazy setup: the first call builds the Volley queue and turns on Volley debug
     * logging. It needs onCreate to have set self first.
     */
    public static synchronized App get() {
        if (self.init) {
            self.queue = Volley.newRequestQueue(self);

            self.init = false;
            VolleyLog.DEBUG = true;
        }
        return self;
    }

    /**** Service ****/

    @Override
    public RequestQueue queue() {
        // Null until get() has been called once.
        return queue;
    }

    @Override
    public Map<String, String> getAppHeaders() {
        return Lookup.getInstance().lookup(Backend.class).getCommonHeaders();
    }

    @Override
    public void authorize(HttpRequest request) throws UserNotAuthorizedException {
        BackendAuthorization auth = Lookup.getInstance().lookup(BackendAuthorization.class);
        auth.authorize(request);
    }

    @Override
    public void refreshToken(HttpRequest request)
            throws IOException, UserNotAuthorizedException, MissingPreviousAuthorizationException, ServerResponseParseException
    {
        // ErrorFromServer is logged and swallowed, so callers see no exception for it; the other
        // declared exceptions propagate.
        try {
            BackendAuthorization authorization = Lookup.getInstance().lookup(BackendAuthorization.class);
            authorization.asyncRefreshToken(request);
        } catch (Backend.ErrorFromServer e) {
            Log.e(App.class.getName(),
                "Exception during token refresh for Volley request (it's not supported any more)", e);
        }
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can be loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        // Routes tinylog output to logcat.
        Configurator.currentConfig().writer(new LogcatWriter()).activate();

        // Building services

        Lookup lookup = Lookup.getInstance();
        // Backend is created first because Model2x takes it as a constructor argument.
        Backend backend = new Backend(this);
        lookup.put(backend);
        lookup.put(new Model2x(this, backend));
        lookup.put(new BackendAuthorization(this));
        lookup.put(new RegistrationFlow(this));

        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder().disabled(false).build();
        final Crashlytics crashlytics = new Crashlytics.Builder().core(crashlyticsKit).build();
        Fabric.with(this, crashlytics);
        // The stored user id tags both the analytics identity and the crash reports.
        final long userID = STSharedPreferences.getInstance(this).getUserID();
        Mixpanel.identify(userID);

        Crashlytics.setLong("user_id", userID);
        Crashlytics.setBool("debug", false);

        instance = this;
        STSharedPreferences.getInstance(this).update();
        // The manager is created before appDataBroadcastReceiver is registered, because that
        // receiver reads devices from it.
        appDataLoadManager = new AppDataLoadManager(this);
        apiCallsReceiver = new STAPICallsResultReceiver();
        twitter = new TwitterHelper(this);

        SensorService.getSensorService(this).initSensor(getApplicationContext());

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(App.this);
        broadcastManager.registerReceiver(appDataBroadcastReceiver, INTENT_FILTER_APP_DATA_LOADING);
        broadcastManager.registerReceiver(new SyncWorkoutsBroadcastReceiver(), INTENT_FILTER_SYNC_WORKOUTS);
        broadcastManager.registerReceiver(new SensorsStatusBroadcastReceiver(), INTENT_FILTER_SENSOR_STATUS);
        // Requests shot profiles on a single background thread, first after one day and then once
        // a day.
        sensorsTasksScheduler.scheduleAtFixedRate(sensorTasksSchedulerRunnable, 1, 1, TimeUnit.DAYS);
        FacebookSdk.sdkInitialize(getApplicationContext());

        Mixpanel.setMixpanelAPI(MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token)));
        Stetho.initializeWithDefaults(this);

        ILogger.getInstance().init();
        SessionRepository.init(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On low memory or trim, image-downloader state is persisted and pending analytics are
        // flushed.
        STImageDownloader.getInstance(this).persistState();
        Mixpanel.flush();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        STImageDownloader.getInstance(this).persistState();
        Mixpanel.flush();
    }
    @Override
    public void logout(){
        logout(true);
    }
    public void logout(boolean openMain){
        Crashlytics.log("App().logout()");
        // Image-downloader state is persisted before LogoutHelper deletes the image cache
        // directory.
        STImageDownloader.getInstance(this).persistState();
        logoutHelper.logout(this, openMain);
    }

    public AppDataLoadManager getAppDataLoadManager() {
        return appDataLoadManager;
    }

    public STAPICallsResultReceiver getAPICallsReceiver() {
        return apiCallsReceiver;
    }

    public TwitterHelper getTwitter(){
        return twitter;
    }

    private Runnable sensorTasksSchedulerRunnable = new Runnable() {
        @Override
        public void run() {
            APIRequestExecutor.newInstance(GetShotProfilesRequest.class).executeAsync(App.this);
        }
    };


    /**
     * Logs a user out of the application by removing their personal data
     * (preferences, cached images, database, social and sensor sessions).
     */
    private static class LogoutHelper{
        public void logout(Context context){
            logout(context, true);
        }

        public void logout(Context context, boolean openMain){
            // Does nothing unless a user is logged in, and then it skips the restart as well.
            if(STSharedPreferences.getInstance(context).isLoggedIn()) {
                clearUserData(context);

                if (openMain) {
                    Intent i;
                    // makeRestartActivityTask sets the new-task and clear-task flags, so
                    // MainActivity becomes the root of a fresh task even when started from the
                    // application context.
                    i = Intent.makeRestartActivityTask(new Intent(context, MainActivity.class).getComponent());
                    context.startActivity(i);
                }
            }
        }

        /**
         * Wipes preferences, the image cache directory, the database through its content-provider
         * URI, the Facebook, Intercom and Twitter sessions, WebView cookies, the sensor session
         * and backend authorization, in that order.
         */
        private void clearUserData(Context context){
            STSharedPreferences.getInstance(context).clearAllUserData();

            File imageCacheDir = BitmapUtils.getImageCacheDir(context);
            if(imageCacheDir != null && imageCacheDir.exists()) {
                FileUtils.deleteDir(imageCacheDir);
            }

            ContentResolver resolver = context.getContentResolver();
            resolver.delete(QuaviTorContract.URI_WIPE_OUT_DATABASE, null, null);

            LoginManager.getInstance().logOut();

            // An IllegalStateException from the Intercom reset is reported to Crashlytics instead
            // of stopping the rest of the wipe.
            try {
                Intercom.client().reset();
            }catch (IllegalStateException e){
                Crashlytics.logException(e);
            }
            TwitterHelper.clearData(context);

            CookieManager.getInstance().removeAllCookie();

            SensorService.getSensorService(context).logout();

            BackendAuthorization auth = Lookup.getInstance().lookup(BackendAuthorization.class);
            auth.logout();
        }
    }

    @Override
    public String getServer () {
        // The web service root is fixed at build time through BuildConfig.
        return BuildConfig.WEB_SERVICE_ROOT;
    }
}
