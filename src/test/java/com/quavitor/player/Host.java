package com.quavitor.player;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quavitor.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android would do it under Robolectric: one backend stand-in for the JVM (the app
 * reads its address from the quavitor.server property once), the launcher start, each started activity
 * followed, and a PNG of each screen shown.
 */
public final class Host {
    private static BackendServer backend;
    private static com.quavitor.twitter.TwitterServer twitter;

    static {
        if (System.getenv("HOST_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // twitter4j's HttpClientFactory reads this once, when it loads: every twitter4j call goes to the Twitter stand-in.
        System.setProperty("twitter4j.http.httpClient", "twitter4j.StandInHttpClient");
        // Mixpanel's crash handler hands an uncaught exception to the default handler, or else ends the JVM: report it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught in " + thread.getName() + ":");
            e.printStackTrace();
        });
    }
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final java.util.Map<ComponentName, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startId;
    /** The start id of the last intent runServices handed each service. */
    private final java.util.Map<ComponentName, Integer> lastStartIds = new java.util.HashMap<>();
    private int screenNumber;
    /** Whether each activity opened is saved as a PNG (the start class does). */
    public boolean saveScreens;

    /** Starts the backend stand-in once and points the app at it; call before the app starts. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = new BackendServer();
            try {
                System.setProperty("quavitor.server", backend.start());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    /** Starts the Twitter stand-in once, with the app's consumer key registered; points twitter4j at it. */
    public static synchronized com.quavitor.twitter.TwitterServer twitter() {
        if (twitter == null) {
            twitter = new com.quavitor.twitter.TwitterServer(RuntimeEnvironment.getApplication().getString(R.string.twitter_consumer_key));
            try {
                twitter.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Again on each call: a test sandbox with its own Host may have pointed twitter4j elsewhere.
        twitter.pointTwitter4jHere();
        return twitter;
    }

    /**
     * Points the Mixpanel SDK at the backend stand-in's analytics collector through the SDK's own endpoint
     * settings (MPConfig), as quavitor.server points the app: the SDK reads them when it posts a batch.
     */
    public static void pointMixpanelAtBackend() {
        com.mixpanel.android.mpmetrics.MPConfig config = com.mixpanel.android.mpmetrics.MPConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setEventsEndpoint(backend().getBaseUrl() + "mixpanel/track?ip=1");
        config.setPeopleEndpoint(backend().getBaseUrl() + "mixpanel/engage");
        config.setGroupsEndpoint(backend().getBaseUrl() + "mixpanel/groups");
    }

    /** Launches MainActivity as the launcher does and follows the activities the app starts. */
    public Activity launch() {
        pointMixpanelAtBackend();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.quavitor.player.ui.main.MainActivity");
        return start(intent);
    }

    /** Starts the activity of the intent, then each activity it starts in turn; returns the last one. */
    public Activity start(Intent intent) {
        Activity last = null;
        while (intent != null) {
            last = open(intent);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return last;
    }

    /** Follows activities the app started since the last call; returns the newest, or null. */
    public Activity follow() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        Activity top = clearTop(intent, component);
        if (top != null) {
            return top;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            idle();
            if (saveScreens && !controller.get().isFinishing()) {
                screenshot(controller.get());
            }
            return controller.get();
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with the activity already running: the activities above it close; with
     * FLAG_ACTIVITY_SINGLE_TOP it gets the intent and resumes, else it closes too and a new one starts (null).
     */
    private Activity clearTop(Intent intent, ComponentName component) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return null;
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity found = controllers.get(i).get();
            if (found.isDestroyed() || found.isFinishing() || !found.getComponentName().equals(component)) {
                continue;
            }
            for (int j = controllers.size() - 1; j > i; j--) {
                close(controllers.get(j));
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                close(controllers.get(i));
                return null;
            }
            controllers.get(i).pause().newIntent(intent).resume();
            idle();
            return found;
        }
        return null;
    }

    private static void close(ActivityController<? extends Activity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }

    /** The controller of this opened activity, to take it through Android's lifecycle (Home and back: pause, stop, restart). */
    public ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException("Not opened here: " + activity);
    }

    /** The newest activity that is not finishing. */
    public Activity current() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Runs the main looper and lets the network threads answer until the condition holds (30 s at most, for a loaded machine). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a PNG of the activity's window under target/screens/. */
    public File screenshot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screenNumber, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Creates the app's service of this type as Android does on its first start or bind: whoever binds it gets its
     * binder, and each intent the app started for it is handed to it (deliverStarted).
     */
    public static <T extends android.app.Service> T runService(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
        return service;
    }

    /** Hands the intents the app started since the last call to this running service (others are dropped). */
    public static void deliverStarted(android.app.Service service) {
        int startId = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getClass().getName())) {
                service.onStartCommand(i, 0, ++startId);
            }
        }
    }

    /**
     * Runs the services the app started since the last call, as Android would: the first start creates
     * the service (then reachable for bindService), and each start is delivered to that one instance.
     */
    public void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                continue;
            }
            try {
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = services.get(component);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(android.app.Service.class), intent).create();
                    services.put(component, service);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, service.get().onBind(intent));
                }
                service.withIntent(intent).startCommand(0, ++startId);
                lastStartIds.put(component, startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Whether the IntentService of this type has handled each intent runServices handed it: it stops itself with the last start id. */
    public boolean handledAll(Class<? extends android.app.IntentService> type) {
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), type);
        Integer last = lastStartIds.get(component);
        return last == null || shadowOf(services.get(component).get()).getStopSelfId() == last;
    }

    /**
     * Makes a service the app binds with BIND_AUTO_CREATE reachable, as Android creates it on the first
     * bind (Robolectric connects a bind only to a service registered beforehand).
     */
    public void bindable(Class<? extends android.app.Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, type);
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = Robolectric.buildService(type).create();
        services.put(component, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), component, service.get().onBind(new Intent(app, type)));
    }

    /** Closes the activity's window as Android does once it is finished: paused, stopped, destroyed. */
    public void close(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                activity.finish();
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    /** Starts the activity of the intent only, without following the activities it starts. */
    public Activity startOnly(Intent intent) {
        return open(intent);
    }

    /**
     * Robolectric keeps static state from one test to the next, where a device would start a new process.
     * After a test: drops the LocalBroadcastManager, the app's preferences holder, Intercom's client, the Twitter
     * client and its preferences holder, and the FileProvider's roots, else the former App's receivers still get the
     * broadcasts, the former user's preferences, identity and Twitter sign-in are read and file URIs are made for the
     * former data directory. First lets the requests and service intents in flight finish, else they answer in the
     * next test, whose database and receivers they reach.
     */
    public static void endProcess() {
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    if (frame.getClassName().equals("android.app.IntentService$ServiceHandler")) {
                        return false;
                    }
                }
            }
            return requestsInFlight().isEmpty();
        });
        com.quavitor.player.network.core.APIRequestExecutor.cancelAlmostAllRequests(-1);
        try {
            for (java.lang.reflect.Field field : new java.lang.reflect.Field[]{
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance"),
                    com.quavitor.player.utils.STSharedPreferences.class.getDeclaredField("instance"),
                    io.intercom.android.sdk.Intercom.class.getDeclaredField("instance"),
                    io.intercom.android.sdk.Injector.class.getDeclaredField("instance"),
                    com.quavitor.player.social.twitter.TwitterHelper.class.getDeclaredField("twitterInstance"),
                    com.quavitor.player.social.twitter.TwitterHelper.class.getDeclaredField("twitterName"),
                    com.quavitor.player.social.twitter.TwitterSharedPreferences.class.getDeclaredField("instance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
            java.lang.reflect.Field fileProviderRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            fileProviderRoots.setAccessible(true);
            ((java.util.Map<?, ?>) fileProviderRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.util.Map<?, ?> requestsInFlight() {
        try {
            java.lang.reflect.Field requests = com.quavitor.player.network.core.APIRequestExecutor.class.getDeclaredField("requestMap");
            requests.setAccessible(true);
            return (java.util.Map<?, ?>) requests.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Before a test: points the models' static Model2x at the one the current App put into Lookup. */
    public static void pointModelsAtThisApp() {
        try {
            Object model2x = com.quavitor.player.utils.Lookup.getInstance().lookup(com.quavitor.player.model.Model2x.class);
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            for (Class<?> model : new Class<?>[]{com.quavitor.player.model.StatisticModel.class, com.quavitor.player.model.SharingModel.class}) {
                java.lang.reflect.Field field = model.getDeclaredField("model2x");
                unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), model2x);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
