/*
 * Holds one meet: the user id, meet id, creation time, a numeric status id, the Cafe involved and
 * a user name. All are given to the constructor and read by getters.
 */
package ru.briredor.client.entities.chat;

import java.util.Calendar;

import ru.briredor.client.entities.cafes.Cafe;

public class Meet {
    private long userId;
    private long meetId;
    private Calendar createdOn;
    /**
     * A plain int; the meaning of each value is not defined in this class.
     */
    private int statusId;
    private Cafe cafe;
    private String userName;

    public Meet(long userId, long meetId, Calendar createdOn, int statusId, Cafe cafe, String userName) {
        this.userId = userId;
        this.meetId = meetId;
        this.createdOn = createdOn;
        this.statusId = statusId;
        this.cafe = cafe;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public long getMeetId() {
        return meetId;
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
