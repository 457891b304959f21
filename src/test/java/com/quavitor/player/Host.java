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

    static {
        if (System.getenv("HOST_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final java.util.Map<ComponentName, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startId;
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

    /** Launches MainActivity as the launcher does and follows the activities the app starts. */
    public Activity launch() {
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

    /** Runs the main looper and lets the network threads answer until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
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
     * After a test: drops the LocalBroadcastManager and the app's preferences holder, else the former App's
     * receivers still get the broadcasts and the former user's preferences are read.
     */
    public static void endProcess() {
        try {
            for (java.lang.reflect.Field field : new java.lang.reflect.Field[]{
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance"),
                    com.quavitor.player.utils.STSharedPreferences.class.getDeclaredField("instance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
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
