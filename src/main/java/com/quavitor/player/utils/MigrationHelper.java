/*
 * Runs a caller-supplied migration at most once per key and records finished keys in the
 * MigrationMarks preferences. If the old preference file already has KEY_MIGRATION_PERFORMED set,
 * the migration is skipped but the key is still marked.
 */
package com.quavitor.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MigrationHelper {
    private static final String KEY_MIGRATION_PERFORMED = "KEY_MIGRATION_PERFORMED";

    public static SharedPreferences getOldUserPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_quavitor", Context.MODE_PRIVATE);
    }

    public static void migrateFromVersions1x(Context context, SharedPreferences oldPrefs, MigrationLogic migration, String migrationKey) {
        MigrationHelperStorage migrationHelperStorage = new MigrationHelperStorage(context);
        if (!migrationHelperStorage.isMigrationPerformed(migrationKey)) {
            boolean performedInOneorRelease = wasMigrationPerformedIn1048(oldPrefs);
            if (!performedInOneorRelease) {
                // Marking comes after the migration, so if migrateFrom1X throws, the key stays
                // unmarked and the migration runs again next time.
                migration.migrateFrom1X(context);
            }
            migrationHelperStorage.markMigrationPerformed(migrationKey);
        }
    }

    private static boolean wasMigrationPerformedIn1048(SharedPreferences oldPrefs) {
        return oldPrefs.getBoolean(KEY_MIGRATION_PERFORMED, false);
    }

    private static class MigrationHelperStorage {
        private final SharedPreferences prefs;

        private MigrationHelperStorage(Context context) {
            prefs = context.getSharedPreferences("MigrationMarks", Context.MODE_PRIVATE);
        }

        private void markMigrationPerformed(String key) {
            // commit writes synchronously, so the mark is on disk before migrateFromVersions1x
            // returns.
            prefs.edit().putBoolean(key, true).commit();
        }

        private boolean isMigrationPerformed(String key) {
            return prefs.getBoolean(key, false);
        }
    }

    public interface MigrationLogic {
        void migrateFrom1X(Context context);
    }
}
