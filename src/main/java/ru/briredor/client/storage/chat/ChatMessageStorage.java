/*
 * Keeps an unsent chat text for each other user in a SQLite table through Cupboard, keyed by that
 * user's id. Saving deletes that user's rows and then inserts the new one, reading selects by the
 * same id, and clearing removes all rows.
 */
package ru.briredor.client.storage.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

import ru.briredor.client.storage.chat.entities.ChatMessageForStorage;

public class ChatMessageStorage {

    private Context appContext;

    private DatabaseCompartment dbc;

    public ChatMessageStorage(Context appContext) {
        this.appContext = appContext;
        ChatMessageSQLiteOpenHelper chatMessageSQLiteOpenHelper = new ChatMessageSQLiteOpenHelper(appContext);
        // getWritableDatabase opens the database on the calling thread, creating or upgrading it
        // if needed, and the connection is reused by every later call.
        SQLiteDatabase db = chatMessageSQLiteOpenHelper.getWritableDatabase();
        dbc = CupboardFactory.cupboard().withDatabase(db);
    }

    public void saveMessageForEditText(String message, long otherUserId) {
        // Deleting first leaves a single row for this user; without it, repeated saves would add
        // rows, and get() would return only one of them.
        dbc.delete(ChatMessageForStorage.class, "userId = " + otherUserId);
        ChatMessageForStorage chatMessageForStorage = new ChatMessageForStorage(otherUserId, message);
        dbc.put(chatMessageForStorage);
    }

    public String getMessageEditText(long otherUserId) {
        ChatMessageForStorage chatMessageForStorage = dbc.query(ChatMessageForStorage.class)
                .withSelection("userId = " + otherUserId).get();
        // An empty string is returned when no row exists, so callers never get null.
        return chatMessageForStorage!= null ? chatMessageForStorage.getMessage() : "";
    }

    public void clearStorage() {
        // A null selection deletes every row, for all users.
        dbc.delete(ChatMessageForStorage.class, null);
    }
}
