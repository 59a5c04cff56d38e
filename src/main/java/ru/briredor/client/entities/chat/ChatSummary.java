/*
 * Summarises one chat with another user: that user's id, first name and avatar, the last message
 * text and two flags. Values are fixed by the constructor and only read afterwards.
 */
package ru.briredor.client.entities.chat;

public class ChatSummary {
    private long otherUserId;
    private String firstName;
    private String avatar;
    private String lastMessage;
    /**
     * Read through isLastMessageIdMy; the constructor takes it as the fifth argument, just before
     * isRead.
     */
    private boolean lastMessageIdMy;
    private boolean isRead;

    public ChatSummary(long otherUserId, String firstName, String avatar, String lastMessage, boolean lastMessageIdMy, boolean isRead) {
        this.otherUserId = otherUserId;
        this.firstName = firstName;
        this.avatar = avatar;
        this.lastMessage = lastMessage;
        this.lastMessageIdMy = lastMessageIdMy;
        this.isRead = isRead;
    }

    public long getOtherUserId() {
        return otherUserId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public boolean isLastMessageIdMy() {
        return lastMessageIdMy;
    }

    public boolean isRead() {
        return isRead;
    }
}
