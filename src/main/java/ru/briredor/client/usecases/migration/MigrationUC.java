/*
 * Keeps a version number in a private SharedPreferences file and decides whether stored data must
 * be migrated to the version reported by MigrationInfo. doMigrationIfNeeded reads the stored value
 * and writes the current version when none exists. Equal versions are left alone. A stored version
 * above current or below zero is rejected with MigrationException. Otherwise doMigration runs
 * before the new version is written, so if doMigration throws, the old version stays stored.
 */
package ru.briredor.client.usecases.migration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ru.briredor.client.storage.MigrationInfo;
import ru.ixtalia.tools.log.ALog;

public class MigrationUC {

    /**
     * Do not forget to increase the version in MigrationInfo, when you add new migration
     */
    private final int CURRENT_VERSION = MigrationInfo.getDatabaseVersion();

    private Context appContext;

    private final String MIGRATION_SP_FILENAME = "migration";
    private final String CURRENT_VERSION_SP_KEY = "CURRENT_VERSION_SP_KEY";

    public MigrationUC(Context appContext) {
        this.appContext = appContext;
    }

    public void doMigrationIfNeeded() throws MigrationException {
        ALog.info("-----Migration-----");
        // Null means the key has never been written, which is treated as a first run with nothing
        // to migrate.
        Integer versionOnDisc = getVersionOnDisc();
        if (versionOnDisc == null) {
            ALog.info("No version on disc");
            writeVersionToDisc(CURRENT_VERSION);
        } else {
            // The Integer is unboxed here, so the versions are compared by value.
            if (versionOnDisc == CURRENT_VERSION) {
                ALog.info("Version on disc is equal to current " + CURRENT_VERSION);
            } else if (versionOnDisc > CURRENT_VERSION) {
                ALog.info("Version on disc is greater than current. WTF?");
                throw new MigrationException("Version on disc is greater than current, cannot downgrade");
            } else if (versionOnDisc < 0) {
                ALog.info("Version on disc is below zero. WTF?");
                throw new MigrationException("Version on disc is below zero, cannot migrate");
            } else {
                ALog.info("Migrating from %s to %s", versionOnDisc, CURRENT_VERSION);
                doMigration(versionOnDisc, CURRENT_VERSION);
                writeVersionToDisc(CURRENT_VERSION);
                ALog.info("Migration from %s to %s completed", versionOnDisc, CURRENT_VERSION);
            }
        }
    }

    private Integer getVersionOnDisc() {
        SharedPreferences sp = appContext.getSharedPreferences(MIGRATION_SP_FILENAME, Activity.MODE_PRIVATE);
        if (!sp.contains(CURRENT_VERSION_SP_KEY)) {
            return null;
        } else {
            return sp.getInt(CURRENT_VERSION_SP_KEY, -1);
        }
    }

    /**
     * commit writes synchronously and returns false on failure. That false becomes a
     * MigrationException, so the caller learns that the version was not saved.
     */
    private void writeVersionToDisc(int version) throws MigrationException {
        SharedPreferences sp = appContext.getSharedPreferences(MIGRATION_SP_FILENAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putInt(CURRENT_VERSION_SP_KEY, version);
        boolean res = spEditor.commit();
        if (!res) {
            throw new MigrationException(String.format("Writing version %s to disc returned false", version));
        }
        ALog.info("Version " + version + " written");
    }

    private void doMigration(int from, int to) throws MigrationException {
    }

    /**
     * Every message is prefixed with "Migration failed: ".
     */
    public static class MigrationException extends Exception {
        public MigrationException(String detailMessage) {
            super("Migration failed: " + detailMessage);
        }
    }

}
