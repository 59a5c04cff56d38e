/*
 * Gathers what a chat with another user shows: the other user's id, avatar URL and name, the mixed
 * list of messages and meets, the cafe networks, a confirmed meet, a flag for refreshing the list
 * view and a draft text for the message field. Everything is set by the one constructor and read
 * through getters.
 */
package ru.briredor.client.entities.chat;

import java.util.ArrayList;
import java.util.List;

public class ChatWithOtherUser {
    /**
     * The constructor always replaces this empty list with cafeNetworksList, so a null argument
     * makes getCafeNetworks return null.
     */
    private List<CafeNetworks> cafeNetworks = new ArrayList<>();
    private long otherUserId;
    private String urlAvatar;
    private String name;
    private List<MessageOrMeet> messageOrMeets;
    private Meet confirmedMeet;
    private boolean isNeedUpdateListView;
    private String messageEditText;

    public ChatWithOtherUser(long otherUserId, String urlAvatar, String name, List<MessageOrMeet> messageOrMeets, List<CafeNetworks> cafeNetworksList, Meet confirmedMeet, boolean isNeedUpdateListView, String messageEditText) {
        this.otherUserId = otherUserId;
        this.urlAvatar = urlAvatar;
        this.name = name;
        this.messageOrMeets = messageOrMeets;
        this.cafeNetworks = cafeNetworksList;
        this.confirmedMeet = confirmedMeet;
        this.isNeedUpdateListView = isNeedUpdateListView;
        this.messageEditText = messageEditText;
    }

    public String getUrlAvatar() {
        return urlAvatar;
    }

    public String getName() {
        return name;
    }

    public long getOtherUserId() {
        return otherUserId;
    }

    public List<CafeNetworks> getCafeNetworks() {
        return cafeNetworks;
    }

    public boolean isNeedUpdateListView() {
        return isNeedUpdateListView;
    }

    public String getMessageEditText() {
        return messageEditText;
    }

    public Meet getConfirmedMeet() {
        return confirmedMeet;
    }

    public List<MessageOrMeet> getMessageOrMeets() {
        return messageOrMeets;
    }
}
