/*
 * Routes the user through onboarding by launching the first activity whose condition still holds,
 * checked in order: authorization, sensor setup, then tutorial. nextStep chains the checks with
 * short-circuit OR, so a check that launches its activity returns true and the later checks are
 * not evaluated. Step state lives in a private SharedPreferences file wrapped by the nested
 * storage class, and other code updates it through the public setters. reStart wipes that state
 * and starts MainActivity when nextStep reports that no step applied.
 */
package com.quavitor.player.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavitor.player.WelcomeScreenActivity2x;
import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.tutorial.TutorialActivity;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.MigrationHelper;
import com.quavitor.player.utils.log.Log;

public class RegistrationFlow {
    private static final String TAG = RegistrationFlow.class.getName();

    private final Context context;
    /**
     * Wraps the registration_flow preference file; creating it also runs the migration.
     */
    private final RegistrationFlowStateStorage stateStorage;

    public RegistrationFlow(Context c) {
        context = c;
        stateStorage = new RegistrationFlowStateStorage(context);
    }

    public void reStart() {
        // After clearing, reads fall back to their defaults, so the sensor check reads true and an
        // authorized user is sent to the welcome screen.
        stateStorage.clear();

        if (!nextStep()) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because context may be any Context, including one that is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean nextStep() {
        // Order matters: for example, an authorized user who has finished sensor setup but not
        // watched the tutorial falls through the first checks and gets TutorialActivity.
        return notAuthorized() || setupProfileForNewUser() || setupSensorsForUser() || watchTutorial();
    }

    private boolean notAuthorized() {
        // The authorization is looked up through Lookup on each call rather than kept in a field.
        BackendAuthorization authorization = Lookup.getInstance().lookup(BackendAuthorization.class);
        if (!authorization.isAuthorized()) {
            Intent intent = new Intent(context, AuthorizationFlowActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    private boolean setupSensorsForUser() {
        if (stateStorage.isNeedSensorSetup()) {
            WelcomeScreenActivity2x.startActivityOnTop(context);
            return true;
        }
        return false;
    }

    private boolean watchTutorial() {
        // The default is false, so a user with no stored state is shown the tutorial.
        if (!stateStorage.isAlreadyWatchedTutorial()) {
            Intent intent = new Intent(context, TutorialActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public void setNewUserState(boolean isNewUser) {
        stateStorage.setNewUserState(isNewUser);
    }

    public void setNeedSensorsSetup(boolean needSetupSensors) {
        stateStorage.setNeedSensorSetup(needSetupSensors);
    }

    public void setWatchTutorialState(boolean watched) {
        stateStorage.setWatchedTutorialState(watched);
    }

    private boolean setupProfileForNewUser() {
        return false;
    }

    /**
     * Persists three boolean flags with commit, so each write is stored synchronously before its
     * setter returns.
     */
    private static class RegistrationFlowStateStorage {
        private static final String KEY_NEW_USER = "KEY_NEW_USER";
        private static final String KEY_NEED_SENSOR_SETUP = "KEY_NEED_SENSOR_SETUP";
        private static final String KEY_ALREADY_WATCHED_TUTORIAL = "KEY_ALREADY_WATCHED_TUTORIAL";

        private final SharedPreferences prefs;

        private RegistrationFlowStateStorage(Context c) {
            // MODE_PRIVATE limits the file to this app.
            prefs = c.getSharedPreferences("registration_flow", Context.MODE_PRIVATE);

            // Migrate from old versions.
            MigrationHelper.migrateFromVersions1x(c, prefs, new MigrationLogic(), "RegistrationFlowStateStorage");
        }

        private boolean isNewUser() {
            return prefs.getBoolean(KEY_NEW_USER, false);
        }

        private boolean isNeedSensorSetup() {
            // Defaults to true, so sensor setup counts as required until set otherwise.
            return prefs.getBoolean(KEY_NEED_SENSOR_SETUP, true);
        }

        private boolean isAlreadyWatchedTutorial() {
            return prefs.getBoolean(KEY_ALREADY_WATCHED_TUTORIAL, false);
        }

        private void setNewUserState(boolean isNewUser) {
            prefs.edit().putBoolean(KEY_NEW_USER, isNewUser).commit();
        }

        private void setNeedSensorSetup(boolean needSetupSensors) {
            prefs.edit().putBoolean(KEY_NEED_SENSOR_SETUP, needSetupSensors).commit();
        }

        private void setWatchedTutorialState(boolean watched) {
            prefs.edit().putBoolean(KEY_ALREADY_WATCHED_TUTORIAL, watched).commit();
        }

        private void clear() {
            // Removes every key, including any values that were migrated.
            prefs.edit().clear().commit();
        }

        private class MigrationLogic implements MigrationHelper.MigrationLogic {
            @Override
            public void migrateFrom1X(Context c) {
                Log.d(TAG, "Performing migration of registration flow data");
                // Reads two flags from the older user preferences under package-prefixed keys and
                // writes them here through the storage setters; tutorial state is not copied, so
                // it stays at its default.
                final String KEY_IS_NEW_USER = "com.quavitor.player".concat(".KEY_IS_NEW_USER");
                final String KEY_NEED_SETUP_SENSORS = "com.quavitor.player".concat(".KEY_NEED_SETUP_SENSORS");

                SharedPreferences oldPrefs = MigrationHelper.getOldUserPrefs(c);

                boolean oldIsNewUser = oldPrefs.getBoolean(KEY_IS_NEW_USER, false);
                setNewUserState(oldIsNewUser);

                // A missing old value defaults to true, matching the default in isNeedSensorSetup.
                boolean oldNeedSetupSenosrs = oldPrefs.getBoolean(KEY_NEED_SETUP_SENSORS, true);
                setNeedSensorSetup(oldNeedSetupSenosrs);
            }
        }
    }
}
