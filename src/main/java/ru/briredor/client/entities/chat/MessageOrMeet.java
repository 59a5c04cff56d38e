/*
 * Holds one chat entry that is either a message or a meet, with one set of getters for both. The
 * first constructor fills the message fields and the second fills the meet fields. Fields a
 * constructor does not fill keep Java defaults, so isMeet tells which getters hold real values.
 */
package ru.briredor.client.entities.chat;

import java.util.Calendar;

import ru.briredor.client.entities.cafes.Cafe;

public class MessageOrMeet {
    private long fromUserId;
    private long messageId;
    private String content;
    private Calendar createdOn;
    private boolean isMeet;

    /**
     * Meet-only fields. A message built by the first constructor has meetId and statusId 0 and a
     * null cafe and userName.
     */
    private long meetId;
    private int statusId;
    private Cafe cafe;
    private String userName;

    public MessageOrMeet(long fromUserId, long messageId, String content, Calendar createdOn, boolean isMeet) {
        this.fromUserId = fromUserId;
        this.messageId = messageId;
        this.content = content;
        this.createdOn = createdOn;
        this.isMeet = isMeet;
    }

    /**
     * isMeet is taken from the caller rather than forced to true, and messageId and content stay 0
     * and null.
     */
    public MessageOrMeet(long fromUserId, long meetId, Calendar createdOn, int statusId, Cafe cafe, String userName, boolean isMeet) {
        this.fromUserId = fromUserId;
        this.meetId = meetId;
        this.isMeet = isMeet;
        this.createdOn = createdOn;
        this.statusId = statusId;
        this.cafe = cafe;
        this.userName = userName;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getMeetId() {
        return meetId;
    }

    public String getContent() {
        return content;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public boolean isMeet() {
        return isMeet;
    }

    public Calendar getCreatedOn() {
        return createdOn;
    }

    public int getStatusId() {
        return statusId;
    }

    public Cafe getCafe() {
        return cafe;
    }

    public String getUserName() {
        return userName;
    }
}
