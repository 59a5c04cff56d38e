/*
 * Opens briredor_chat_message.db for chat drafts, with tables generated by Cupboard from the
 * entity registered in the static block. Registration runs at class load, before onCreate or
 * onUpgrade can hand the database to Cupboard.
 */
package ru.briredor.client.storage.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.briredor.client.storage.MigrationInfo;
import ru.briredor.client.storage.chat.entities.ChatMessageForStorage;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class ChatMessageSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Read once at class load. Raising it makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = MigrationInfo.getDatabaseChatMessageVersion();
    private static final String DATABASE_NAME = "briredor_chat_message.db";

    static {
        cupboard().register(ChatMessageForStorage.class);
    }

    public ChatMessageSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        cupboard().withDatabase(sqLiteDatabase).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Both version numbers are ignored; each upgrade is a single upgradeTables call.
        cupboard().withDatabase(sqLiteDatabase).upgradeTables();
    }
}
