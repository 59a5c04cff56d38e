/*
 * Hosts a vertical RecyclerView of chat messages and meets, inflated from a layout and driven by a
 * MessageAdapter, and passes the adapter's events (a request for more messages, meet accept or
 * cancel, cafe logo taps) on to one optional Callback. Each setData call compares the incoming
 * list with what the adapter already shows. On the first load it only hands the list over.
 * Otherwise it checks by creation time whether items arrived after the newest shown item, before
 * the oldest, or from the local user, then updates the adapter and keeps or moves the scroll
 * position to match.
 */
package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.message;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.chat.MessageOrMeet;

public class ChatRecyclerLayout extends FrameLayout {

    private RecyclerView recyclerView;

    private MessageAdapter messageAdapter;

    /**
     * Set from outside through setCallback and may stay null, so every relayed event checks it
     * first.
     */
    private Callback callback;

    public ChatRecyclerLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public ChatRecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatRecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChatRecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called by every constructor; inflates message_recycler_view into this frame, so that layout
     * must contain recycler_view, then wires the layout manager and adapter.
     */
    private void init () {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_recycler_view,this);

        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        // Stacking from the end fills the list from the bottom, so a short chat sits against the
        // bottom edge.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        messageAdapter = new MessageAdapter(getContext());
        // The listener is attached once and reads the callback field at event time, so setCallback
        // may be called before or after construction.
        messageAdapter.setChatMessagesListener(new MessageAdapter.ChatMessagesListener() {
            @Override
            public void needUpdateChatMessages(long lastId) {
                if (callback != null){
                    callback.needUpdateChatMessages(lastId);
                }
            }
            @Override
            public void onClickCancelMeet(long meetId){
                if (callback != null){
                    callback.onClickCancelMeet(meetId);
                }
            }
            @Override
            public void onClickAcceptMeet(long meetId){
                if (callback != null){
                    callback.onClickAcceptMeet(meetId);
                }
            }
            @Override
            public void onClickCafeLogo(long cafeId) {
                if (callback != null) {
                    callback.onClickCafeLogo(cafeId);
                }
            }
        });

        recyclerView.setAdapter(messageAdapter);
    }

    public void setData(long otherUserId, String header, List<MessageOrMeet> messageOrMeets, boolean needRefresh) {
        // Read before the adapter is updated, this old content is the baseline for every
        // comparison below.
        List<MessageOrMeet> messageOrMeetsWithAdapter = messageAdapter.getMessageOrMeetsList();

        // The adapter receives its own ArrayList instead of the caller's list.
        List<MessageOrMeet> messageOrMeetList = new ArrayList<>();
        messageOrMeetList.addAll(messageOrMeets);

        // With nothing shown there is no oldest or newest item to compare with, and the define
        // methods read index 0 of the adapter list, so the first load skips them.
        if (messageOrMeetsWithAdapter.isEmpty()) {
            firstStart (otherUserId, header, messageOrMeetList, needRefresh);
        } else {
            boolean isNewBottomMessage = defineNewBottomMessages(messageOrMeets,messageOrMeetsWithAdapter);
            boolean isNewTopMessage = defineNewTopMessages(messageOrMeets,messageOrMeetsWithAdapter);
            boolean isNewMyMessage = defineNewMyMessages(messageOrMeets,messageOrMeetsWithAdapter,otherUserId);
            // Runs before the adapter changes, so getCurrentId still names the item tracked in the
            // old content; its index in the new list is where the view returns after older items
            // are added at the top.
            int newPosition = definePosition(messageOrMeetList);
            setDataAndTransformPosition(otherUserId, header, messageOrMeetList,isNewBottomMessage,isNewTopMessage,isNewMyMessage,newPosition,needRefresh);
        }

    }

    // Updates the adapter and keeps the scroll position: own new messages jump to the end,
    // new bottom messages follow only if the list was at the end, older messages keep the current item in place.
    private void setDataAndTransformPosition(long otherUserId, String header, List<MessageOrMeet> messageOrMeetList,
                                             boolean isNewBottomMessage, boolean isNewTopMessage, boolean isNewMyMessage,
                                             int newPosition, boolean needRefresh) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        // Compared with getItemCount() before setData, this shows whether the last old item was
        // visible, meaning the user was at the bottom.
        int i = linearLayoutManager.findLastVisibleItemPosition();
        View v = recyclerView.getChildAt(0);
        // Pixel offset of the first attached child from the top padding, reused so the scroll
        // target keeps the same vertical offset; 0 when no child is attached.
        int offset = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());

        if (isNewMyMessage){
            messageAdapter.setData(otherUserId,header,messageOrMeetList, needRefresh);
            recyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount()-1);
        } else if (isNewBottomMessage && i == messageAdapter.getItemCount()-1){
            messageAdapter.setData(otherUserId,header,messageOrMeetList, needRefresh);
            linearLayoutManager.scrollToPositionWithOffset(messageAdapter.getItemCount() - 1, offset);
        } else if (isNewTopMessage){
            messageAdapter.setData(otherUserId,header,messageOrMeetList, needRefresh);
            linearLayoutManager.scrollToPositionWithOffset(newPosition, offset);
        } else {
            messageAdapter.setData(otherUserId,header,messageOrMeetList, needRefresh);
        }
    }

    private void firstStart(long otherUserId, String header, List<MessageOrMeet> messageOrMeets, boolean needRefresh) {
        messageAdapter.setData(otherUserId,header,messageOrMeets, needRefresh);
    }

    /**
     * Same time test as defineNewBottomMessages, for messages not sent by otherUserId, that is,
     * own messages.
     */
    private boolean defineNewMyMessages(List<MessageOrMeet> newMessagesList, List<MessageOrMeet> messageOrMeetsWithAdapter, long otherUserId) {
        int newCount = newMessagesList.size();
        Calendar maxCalendar = messageOrMeetsWithAdapter.get(messageOrMeetsWithAdapter.size()-1).getCreatedOn();
        for (int i = 0; i<newCount;i++){
            if (newMessagesList.get(i).getCreatedOn().after(maxCalendar) && newMessagesList.get(i).getFromUserId() != otherUserId ) {
                return true;
            }
        }
        return false;
    }

    private boolean defineNewTopMessages(List<MessageOrMeet> newMessagesList, List<MessageOrMeet> messageOrMeetsWithAdapter) {
        int newCount = newMessagesList.size();
        // Treats the adapter's first item as the oldest. Returns true as soon as any incoming item
        // was created strictly earlier, e.g. oldest shown 10:00 and an incoming item at 09:58.
        Calendar minCalendar = messageOrMeetsWithAdapter.get(0).getCreatedOn();
        for (int i = 0; i<newCount;i++){
            if (newMessagesList.get(i).getCreatedOn().before(minCalendar)) {
                return true;
            }
        }
        return false;
    }

    private boolean defineNewBottomMessages(List<MessageOrMeet> newMessagesList, List<MessageOrMeet> messageOrMeetsWithAdapter) {
        int newCount = newMessagesList.size();
        // Treats the adapter's last item as the newest. Only strictly later times count, so an
        // incoming item with the same time as the newest shown, both 10:05, is not new.
        Calendar maxCalendar = messageOrMeetsWithAdapter.get(messageOrMeetsWithAdapter.size()-1).getCreatedOn();
        for (int i = 0; i<newCount;i++){
            if (newMessagesList.get(i).getCreatedOn().after(maxCalendar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Meets are matched by meet id and messages by message id. Example: current id 42 and the item
     * at index 7 is a message with id 42 gives 7. No match gives 0, the top of the list.
     */
    private int definePosition(List<MessageOrMeet> messageOrMeets) {
        long lastId = messageAdapter.getCurrentId();
        for (int i = 0; i<messageOrMeets.size();i++){
            if(messageOrMeets.get(i).isMeet()){
                if (lastId == messageOrMeets.get(i).getMeetId()) {
                    return i;
                }
            } else {
                if (lastId == messageOrMeets.get(i).getMessageId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The layout manager set in init is a LinearLayoutManager, and setDataAndTransformPosition
     * casts it as such, so replacing it through this view breaks that cast.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void needUpdateChatMessages(long lastId);
        void onClickCancelMeet (long meetId);
        void onClickAcceptMeet (long meetId);
        void onClickCafeLogo (long cafeId);
    }
}
