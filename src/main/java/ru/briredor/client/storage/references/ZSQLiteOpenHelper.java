/*
 * Opens briredor.db, which holds the reference tables for Complaint and Language; Cupboard builds
 * their schema from the classes registered in the static block. onCreate creates the tables on
 * first open. When MigrationInfo.getDatabaseVersion rises above the stored version,
 * SQLiteOpenHelper calls onUpgrade, which hands the change to upgradeTables whatever the two
 * version numbers are.
 */
package ru.briredor.client.storage.references;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.Language;
import ru.briredor.client.storage.MigrationInfo;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * База справочников: причины жалоб и языки.
 */
public class ZSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = MigrationInfo.getDatabaseVersion();
    private static final String DATABASE_NAME = "briredor.db";

    static {
        cupboard().register(Complaint.class);
        cupboard().register(Language.class);
    }

    public ZSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        cupboard().withDatabase(sqLiteDatabase).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        cupboard().withDatabase(sqLiteDatabase).upgradeTables();
    }
}
