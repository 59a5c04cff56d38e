/*
 * Holds one chat message: the sending user's id, the message id, its text and its creation time,
 * all set by the constructor.
 */
package ru.briredor.client.entities.chat;

import java.util.Calendar;

public class ChatMessage {
    private long fromUserId;
    private long messageId;
    private String content;
    /**
     * The Calendar reference given is kept, so later changes to that object also change what
     * getCreatedOn returns.
     */
    private Calendar createdOn;

    public ChatMessage(long fromUserId, long messageId, String content, Calendar createdOn) {
        this.fromUserId = fromUserId;
        this.messageId = messageId;
        this.content = content;
        this.createdOn = createdOn;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public Calendar getCreatedOn() {
        return createdOn;
    }
}
