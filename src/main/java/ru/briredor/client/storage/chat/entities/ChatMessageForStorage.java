/*
 * Cupboard-mapped draft row registered by ChatMessageSQLiteOpenHelper. _id is null in objects
 * built with the two-argument constructor, and only the message has a getter.
 */
package ru.briredor.client.storage.chat.entities;

/**
 * Черновик сообщения в чате с пользователем userId.
 */
public class ChatMessageForStorage {

    private Long _id;
    private long userId;
    private String message;

    public ChatMessageForStorage() {
    }

    public ChatMessageForStorage(long userId, String message) {
        this.userId = userId;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
