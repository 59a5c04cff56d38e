/*
 * Holds the state of a chat screen with another user and runs each network step for it off the UI
 * thread. Each public action starts an AsyncTask. Its doInBackground calls the chat use case from
 * MApp.cnt() and wraps either the result or the UCException in an ExceptionResult. Its
 * onPostExecute, back on the UI thread, sets the show flags and cached data, then passes a bitmask
 * of UPDATE_ constants to updateViewIfPossible. The update methods copy those flags and data into
 * views handed in by the caller, so any section can be redrawn from this state alone. A successful
 * first download starts a polling chain of chat refreshes. The actions that pass chat fields
 * (refresh, send, history, offer, cancel, accept) read chatWithOtherUser, so they need a loaded
 * chat.
 */
package ru.briredor.client.activities.main.c.chat.chat_message;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafe_networks.CafeNetworksRecycleViewLayout;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafe_serch.CafeSearchViewLayout;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafes.CafesWithCafeNetworkLayout;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.message.ChatRecyclerLayout;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.cafe_list.CafePreview;
import ru.briredor.client.entities.chat.ChatWithOtherUser;
import ru.briredor.client.tools.views.alert.ComplaintAlertView;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

/**
 * The tasks touch fields only in onPreExecute and onPostExecute, which AsyncTask runs on the UI
 * thread. doInBackground works on its parameters alone and declares a local that shadows the
 * chatWithOtherUser field, so the background thread never reads or writes this object's state.
 */
public class ChatActivityPresenterFragment extends PresenterFragmentForActivity<ChatActivity> {

    /**
     * All 64 bits are set, so this mask includes every flag below. Each other constant is one
     * distinct bit, so masks are combined with OR; for example UPDATE_CHAT | UPDATE_ERROR is 0x4 |
     * 0x80 = 0x84, and adding UPDATE_TOP_MEET gives 0x86.
     */
    public static long UPDATE_ALL               = 0xFFFFFFFFFFFFFFFFL;
    public static long UPDATE_TOP_PANEL         = 0x1;
    public static long UPDATE_TOP_MEET          = 0x2;
    public static long UPDATE_CHAT              = 0x4;
    public static long UPDATE_MEET_PANEL        = 0x8;
    public static long UPDATE_CAFE_SEARCH       = 0x10;
    /**
     * UPDATE_MESSAGE_PROGRESS covers the airplane and spinner pair next to the message field,
     * which only the send task switches. UPDATE_PROGRESS covers the full ProgressFrame that most
     * other tasks show.
     */
    public static long UPDATE_MESSAGE_PROGRESS  = 0x20;
    public static long UPDATE_PROGRESS          = 0x40;
    public static long UPDATE_ERROR             = 0x80;
    public static long UPDATE_ALERT             = 0x100;
    public static long UPDATE_SEND_COMPLAINT_SUCCESSFULLY = 0x200;


//    1) Top panel
//    5) Chat

    private boolean isShowTopPanel = false;
    private boolean isShowChat = false;
    /**
     * Starts true and is cleared after the first render that has a chat. The draft text from
     * chatWithOtherUser is therefore copied into the EditText once, and later refreshes and polls
     * do not overwrite what the user is typing.
     */
    private boolean isNeedChangeForEditText = true;

//    3) Meet list view

    private boolean isShowMeetListView = false;
    /**
     * Cafes for the panel under the chosen cafe network. Only a successful
     * DownloadAndShowCafesListViewAsyncTask replaces it. A failure leaves the previous list in
     * place and only hides the panel.
     */
    private List<Cafe> cafes = new ArrayList<>();

//    4) Cafe search

    private boolean isShowCafeSearch = false;
    /**
     * Search results for the cafe search panel. On success, both the full search task and the
     * search-by-letters task replace the whole list.
     */
    private List<CafePreview> cafePreviews = new ArrayList<>();

//    6) Message and airplane progress

    private boolean isShowMessageProgress = false;
    /**
     * Shared by every task that shows the full progress frame. UpdateChatAsyncTask and
     * DownloadChatHistoryAsyncTask also clear it, although they never set it.
     */
    private boolean isShowProgressFrame = false;

//    7) Error TextView

    private boolean isShowErrorMessage = false;
    /**
     * Holds the message of the last UCException. setUpdateError shows it only while
     * isShowErrorMessage is true. When the error is hidden, the TextView is blanked but this field
     * keeps its old value.
     */
    private String errorText;

//    8) Alert view

    private boolean isShowAlertView = false;

//    9) Finish activity

    private boolean sendComplaintSuccessfully = false;

//    10) Timer

    private boolean runTimer;
    /**
     * The timer of the pending poll. Scheduling a new poll cancels it, so one chain runs at most.
     */
    private Timer pendingTimer;

    /**
     * runTimer is read when the poll is scheduled and again when it fires. Once the chat is loaded,
     * enabling it starts the chain again, which a pause longer than one tick has ended. Disabling
     * it stops the chain at the next tick.
     */
    public void enableTimer(){
        runTimer = true;
        // Before the first download finishes, chatWithOtherUser is still null. In that case
        // DownloadChatWithOtherUserAsyncTask starts the chain itself on success, so nothing is
        // scheduled here.
        if (chatWithOtherUser != null) {
            runAutoUpdateMessage();
        }
    }
    public void disableTimer(){
        runTimer = false;
    }


    /**
     * Only toggles visibility. The cafes shown are whatever the last successful cafe list download
     * left in cafes.
     */
    public void showMeetListView(boolean showMeetListView){
        isShowMeetListView = showMeetListView;
        updateViewIfPossible(UPDATE_MEET_PANEL);
    }

    /**
     * Only toggles visibility. The panel shows the cafePreviews left by the last successful
     * search.
     */
    public void showCafeSearch(boolean isShowCafeSearch){
        this.isShowCafeSearch = isShowCafeSearch;
        updateViewIfPossible(UPDATE_CAFE_SEARCH);
    }




    /**
     * Stays null until the first successful download. Each chat task replaces it with the object
     * the use case returns, and a failed task keeps the previous one. The render methods and the
     * argument-building actions all read it from here.
     */
    private ChatWithOtherUser chatWithOtherUser;

    /**
     * The entry point for the screen. It shows the full progress frame and, on success, turns on
     * the top panel and chat, stores the chat and starts polling.
     */
    public void downloadChatWithOtherUser(long otherUserId){
        new DownloadChatWithOtherUserAsyncTask().execute(otherUserId);
    }

    public void updateChat(){
        // AsyncTask takes one varargs type, so the arguments travel as Object and
        // UpdateChatAsyncTask casts them back by position as Long, Boolean, List. Changing this
        // order without changing the casts throws ClassCastException on the background thread.
        new UpdateChatAsyncTask().execute(chatWithOtherUser.getOtherUserId(), chatWithOtherUser.isNeedUpdateListView(), chatWithOtherUser.getMessageOrMeets());
    }

    public void sendMessageAndUpdateChat(String message){
        // Uses the same three leading arguments as updateChat, plus the message String at index 3.
        new SendMessageAsyncTask().execute(chatWithOtherUser.getOtherUserId(), chatWithOtherUser.isNeedUpdateListView(), chatWithOtherUser.getMessageOrMeets(), message);
    }

    public void downloadChatHistory(long offset){
        // The layout differs from updateChat here: id, then the message list, then the Long
        // offset, with no Boolean flag.
        new DownloadChatHistoryAsyncTask().execute(chatWithOtherUser.getOtherUserId(), chatWithOtherUser.getMessageOrMeets(), offset);
    }

    public void downloadAndShowCafesListView(long cafeNetworkId){
        new DownloadAndShowCafesListViewAsyncTask().execute(cafeNetworkId);
    }

    public void offerMeet(long otherUserId, long cafeId){
        // For the meet actions, the Boolean comes after the list at index 3, not at index 1 as in
        // updateChat. OfferMeetAsyncTask casts in this order.
        new OfferMeetAsyncTask().execute(otherUserId, cafeId, chatWithOtherUser.getMessageOrMeets(), chatWithOtherUser.isNeedUpdateListView());
    }

    public void offerMeetAndAddCafeNetworksFromStorage(long otherUserId, long cafeId, long cafeNetworkId, String cafeLogo){
        // Indices 0 to 3 match offerMeet. The cafe network id at index 4 and the logo String at
        // index 5 are passed on to the use case unchanged.
        new OfferMeetAndAddCafeNetworksFromStorageAsyncTask().execute(otherUserId, cafeId, chatWithOtherUser.getMessageOrMeets()
                , chatWithOtherUser.isNeedUpdateListView(), cafeNetworkId, cafeLogo);
    }

    public void cancelMeet(long otherUserId, long meetId){
        // The layout matches offerMeet, with the meet id in place of the cafe id.
        // CancelMeetAsyncTask and AcceptMeetAsyncTask cast these four the same way.
        new CancelMeetAsyncTask().execute(otherUserId, meetId, chatWithOtherUser.getMessageOrMeets(), chatWithOtherUser.isNeedUpdateListView());
    }

    public void acceptMeet(long otherUserId, long meetId){
        new AcceptMeetAsyncTask().execute(otherUserId, meetId, chatWithOtherUser.getMessageOrMeets(), chatWithOtherUser.isNeedUpdateListView());
    }

    public void downloadCafeSearch(){
        new DownloadCafeSearchAsyncTask().execute();
    }

    public void downloadCafeSearchByText(String letters){
        new DownloadCafeSearchByTextAsyncTask().execute(letters);
    }

    /**
     * Despite its name, this is a setter. It changes only the alert flag and redraws only the
     * alert section.
     */
    public void isShowAlertView(boolean isShowAlertView){
        this.isShowAlertView = isShowAlertView;

        updateViewIfPossible(UPDATE_ALERT);

    }

    public void sendComplaint(long otherUserId, long complainId){
        // The execute order is swapped relative to this method's parameters. The complaint id goes
        // first and the other user id second, and SendComplaintAsyncTask passes ids[0] and ids[1]
        // to sendComplaint in that order.
        new SendComplaintAsyncTask().execute(complainId, otherUserId);
    }

    public List<Complaint> getComplaintsList() {
        // Unlike the other actions, this runs synchronously on the caller's thread and keeps no
        // copy in this presenter.
        return MApp.cnt().getOtherUserChatUC().getComplaints();
    }

    /**
     * Schedules one chat refresh 5 seconds from now. UpdateChatAsyncTask calls this again after
     * each successful refresh, so polling continues as a chain. A new schedule replaces the pending
     * one. It stops after a failed refresh or once runTimer is false.
     */
    private void runAutoUpdateMessage(){
        if (pendingTimer != null) {
            pendingTimer.cancel();
        }
        // A fresh Timer is created on each call because a cancelled java.util.Timer throws
        // IllegalStateException on schedule. Each Timer runs its own background thread until
        // cancelled.
        final Timer timer = new Timer();
        pendingTimer = timer;
        // A no-argument Handler binds to the calling thread's Looper. This method is only called
        // from onPostExecute and onResume, so it binds to the UI thread.
        final Handler handler = new Handler();

        // If polling is off, the new timer is cancelled at once so its thread ends. pendingTimer
        // still refers to it, which is harmless because calling cancel again has no effect.
        if (runTimer) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's own thread. Posting to the UI-thread
                    // handler means runTimer is read and the AsyncTask is started on the UI
                    // thread, which AsyncTask requires.
                    handler.post(new Runnable() {
                        public void run() {
                            if (runTimer) {
                                updateChat();
                            }
                            // This cancels the captured timer, not pendingTimer, so the timer that
                            // fired is released even if a newer one has replaced it. The next tick
                            // comes from the runAutoUpdateMessage call in UpdateChatAsyncTask.
                            timer.cancel();
                        }
                    });
                }
            }, 5 * 1000);
        }else{
            timer.cancel();
        }
    }

    public ChatWithOtherUser getChatWithOtherUser() {
        return chatWithOtherUser;
    }

    /**
     * isShowTopPanel becomes true only in the same success branch that assigns chatWithOtherUser,
     * so the avatar and name read here come from a loaded chat.
     */
    public void updateTopPanel(LinearLayout linearLayoutTopPanel, ImageView avatarView, TextView name){
        if (isShowTopPanel){
            linearLayoutTopPanel.setVisibility(View.VISIBLE);
            // Glide is given the application context, so the image request follows the
            // application's lifecycle rather than an activity's. Loading shows the loading
            // drawable and failures show the error drawable.
            Glide.with(MApp.getApp())
                    .load(chatWithOtherUser.getUrlAvatar())
                    .centerCrop()
                    .placeholder(VectorDrawableCompat.create(MApp.getApp().getResources(), R.drawable.loading_drawable, null))
                    .error(VectorDrawableCompat.create(MApp.getApp().getResources(), R.drawable.error_drawable, null))
                    .into(avatarView);
            name.setText(chatWithOtherUser.getName());
        }else {
            linearLayoutTopPanel.setVisibility(View.GONE);
        }
    }

    /**
     * When no chat is loaded yet, nothing is changed and the layout keeps its current visibility.
     */
    public void updateTopMeet(LinearLayout topMeetLayout, ImageView meetLogo, TextView meetCafeName, TextView meetCafeAddress){
        if (chatWithOtherUser != null) {
            if (chatWithOtherUser.getConfirmedMeet() != null) {
                topMeetLayout.setVisibility(View.VISIBLE);

                Glide.with(MApp.getApp())
                        .load(chatWithOtherUser.getConfirmedMeet().getCafe().getLogo())
                        .centerCrop()
                        .placeholder(VectorDrawableCompat.create(MApp.getApp().getResources(), R.drawable.loading_drawable, null))
                        .error(VectorDrawableCompat.create(MApp.getApp().getResources(), R.drawable.error_drawable, null))
                        .into(meetLogo);

                // The network name gets a trailing comma and the address goes in the next view. A
                // network named A at address B therefore reads "A," followed by "B".
                meetCafeName.setText(chatWithOtherUser.getConfirmedMeet().getCafe().getCafeNetworkName() + ",");
                meetCafeAddress.setText(chatWithOtherUser.getConfirmedMeet().getCafe().getAddress());
            }else {
                topMeetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This overload draws the chat. The no-argument updateChat starts a refresh task instead.
     */
    public void updateChat(ChatRecyclerLayout chatRecyclerLayout, EditText messageEditText){
        if (isShowChat){
            chatRecyclerLayout.setVisibility(View.VISIBLE);
            // Hands over the whole message list with the flag the use case returned, so the
            // recycler decides how much of its list to redraw.
            chatRecyclerLayout.setData(chatWithOtherUser.getOtherUserId(), chatWithOtherUser.getName(), chatWithOtherUser.getMessageOrMeets(), chatWithOtherUser.isNeedUpdateListView());

            if (isNeedChangeForEditText) {
                messageEditText.setText(chatWithOtherUser.getMessageEditText());
                messageEditText.setSelection(messageEditText.length());

                isNeedChangeForEditText = false;
            }
        }else {
            chatRecyclerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The cafe network list is refreshed on every call once a chat exists, while the cafes panel
     * below it follows isShowMeetListView.
     */
    public void updateMeet(CafeNetworksRecycleViewLayout cafeNetworksRecycleViewLayout, CafesWithCafeNetworkLayout cafesWithCafeNetworkLayout){
        if (chatWithOtherUser != null) {
            cafeNetworksRecycleViewLayout.setData(chatWithOtherUser.getCafeNetworks());

            if (isShowMeetListView){
                cafesWithCafeNetworkLayout.setVisibility(View.VISIBLE);
                cafesWithCafeNetworkLayout.setData(cafes);
            }else {
                cafesWithCafeNetworkLayout.setVisibility(View.GONE);
            }
        }
    }

    public void updateCafeSearch(CafeSearchViewLayout cafeSearchViewLayout){
        if (isShowCafeSearch) {
            cafeSearchViewLayout.setVisibility(View.VISIBLE);
            cafeSearchViewLayout.setData(cafePreviews);
        }else {
            cafeSearchViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space in the layout, so swapping the airplane
     * for the spinner does not move neighbouring views.
     */
    public void updateMessageProgress(ImageView airplane, ProgressFrame messageProgress) {
        if (isShowMessageProgress) {
            airplane.setVisibility(View.INVISIBLE);
            messageProgress.setVisibility(View.VISIBLE);
        }else {
            airplane.setVisibility(View.VISIBLE);
            messageProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void updateProgress(ProgressFrame progressFrame) {
        if (isShowProgressFrame) {
            progressFrame.setVisibility(View.VISIBLE);
        }else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    /**
     * An error replaces the whole main layout rather than sitting beside it. When hidden, the text
     * is set to null so stale text never shows.
     */
    public void setUpdateError(LinearLayout mainLinearLayout, TextView errorTextView) {
        if (isShowErrorMessage) {
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        }else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText(null);
        }
    }

    public void updateAlert(ComplaintAlertView complaintAlertView) {
        if (isShowAlertView) {
            complaintAlertView.setVisibility(View.VISIBLE);
        }else {
            complaintAlertView.setVisibility(View.GONE);
        }
    }

    /**
     * This is a one-shot flag. It is cleared after every call, so the finish action runs once per
     * successful complaint even if later redraws call this again.
     */
    public void updateSendComplaintSuccessfully(ChatActivity.SendComplaintSuccessfully sendComplaintSuccessfully) {
        if (this.sendComplaintSuccessfully) {
            sendComplaintSuccessfully.finishActivityAction.doIt();
        }
        this.sendComplaintSuccessfully = false;
    }


    /**
     * Takes the other user's id as its only Long parameter and puts the whole chat into
     * chatWithOtherUser.
     */
    public class DownloadChatWithOtherUserAsyncTask extends AsyncTask<Long, Void, ExceptionResult<ChatWithOtherUser>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ChatWithOtherUser> doInBackground(Long... id) {
            ChatWithOtherUser chatWithOtherUser;

            try {
                chatWithOtherUser = MApp.cnt().getOtherUserChatUC().downloadChatWithOtherUser(id[0]);
                return new ExceptionResult<>(chatWithOtherUser, null);
            } catch (UCException e) {
                return new ExceptionResult<ChatWithOtherUser>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<ChatWithOtherUser> result) {
            super.onPostExecute(result);
            isShowProgressFrame = false;

            // On failure, the top panel and chat are hidden behind the error and no polling chain
            // is started.
            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowTopPanel = false;
                isShowChat = false;
            }else {
                isShowChat = true;
                isShowTopPanel = true;
                isShowErrorMessage = false;

                chatWithOtherUser = result.getData();

                // Starts the first poll of the chain, which later UpdateChatAsyncTask results
                // renew.
                runAutoUpdateMessage();
            }

            // Redraws every section because the top panel, chat, top meet and meet panel all
            // depend on the newly loaded chat.
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Runs each poll of the chain. It shows no progress frame, so the periodic refresh does not
     * cover the screen.
     */
    public class UpdateChatAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ChatWithOtherUser>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ExceptionResult<ChatWithOtherUser> doInBackground(Object... params) {
            ChatWithOtherUser chatWithOtherUser;

            try {
                chatWithOtherUser = MApp.cnt().getOtherUserChatUC().updateChatWithOtherUser((Long)params[0], (Boolean) params[1], (List) (params[2]));
                return new ExceptionResult<>(chatWithOtherUser, null);
            } catch (UCException e) {
                return new ExceptionResult<ChatWithOtherUser>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<ChatWithOtherUser> result) {
            super.onPostExecute(result);
            isShowProgressFrame = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                // After a failure, no new poll is scheduled, so the chain stops here until
                // enableTimer starts it again.
                isShowChat = false;
            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                chatWithOtherUser = result.getData();

                // Renewing the schedule only after a result arrives means polls never overlap: the
                // next one is five seconds after this one finishes.
                runAutoUpdateMessage();
            }

            // Includes the top meet section because updateTopMeet reads the confirmed meet from
            // the chat this poll just replaced.
            updateViewIfPossible(UPDATE_TOP_MEET | UPDATE_CHAT | UPDATE_ERROR);
        }
    }

    /**
     * Shows the small spinner next to the message field instead of the full progress frame, so the
     * chat stays visible while sending.
     */
    public class SendMessageAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ChatWithOtherUser>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowMessageProgress = true;
            updateViewIfPossible(UPDATE_MESSAGE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ChatWithOtherUser> doInBackground(Object... params) {
            ChatWithOtherUser chatWithOtherUser;

            try {
                chatWithOtherUser = MApp.cnt().getOtherUserChatUC().sendMessage((Long)params[0], (Boolean) params[1], (List) params[2], (String) params[3]);
                return new ExceptionResult<>(chatWithOtherUser, null);
            } catch (UCException e) {
                return new ExceptionResult<ChatWithOtherUser>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<ChatWithOtherUser> result) {
            super.onPostExecute(result);
            isShowMessageProgress = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;
            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                // Does not touch the polling chain. Polls keep running on their own schedule,
                // independent of this send.
                chatWithOtherUser = result.getData();
            }

            updateViewIfPossible(UPDATE_CHAT | UPDATE_ERROR | UPDATE_MESSAGE_PROGRESS);
        }
    }

    /**
     * Loads older messages for the given offset without showing any progress, then stores the chat
     * the use case returns.
     */
    public class DownloadChatHistoryAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ChatWithOtherUser>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ExceptionResult<ChatWithOtherUser> doInBackground(Object... params) {
            ChatWithOtherUser chatWithOtherUser;

            try {
                chatWithOtherUser = MApp.cnt().getOtherUserChatUC().downloadChatHistory((Long) params[0], (List) params[1], (Long) params[2]);
                return new ExceptionResult<>(chatWithOtherUser, null);
            } catch (UCException e) {
                return new ExceptionResult<ChatWithOtherUser>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<ChatWithOtherUser> result) {
            super.onPostExecute(result);
            isShowProgressFrame = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;
            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                chatWithOtherUser = result.getData();

            }

            updateViewIfPossible(UPDATE_CHAT | UPDATE_ERROR);
        }
    }

    /**
     * Loads the cafes of one cafe network, given as the only Long parameter, for the panel under
     * the network list.
     */
    public class DownloadAndShowCafesListViewAsyncTask extends AsyncTask<Long, Void, ExceptionResult<List<Cafe>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<List<Cafe>> doInBackground(Long... id) {
            List<Cafe> cafes;

            try {
                cafes = MApp.cnt().getOtherUserChatUC().downloadCafeList(id[0]);
                return new ExceptionResult<>(cafes, null);
            } catch (UCException e) {
                return new ExceptionResult<List<Cafe>>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<List<Cafe>> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            // The search panel is closed whatever the result, so choosing a network always
            // replaces search results with the network's cafes.
            isShowCafeSearch = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                // On failure, the cafes panel is hidden but the old cafes list stays, and
                // showMeetListView(true) would show it again.
                isShowMeetListView = false;
            }else {
                isShowErrorMessage = false;

                cafes = result.getData();
                isShowMeetListView = true;
            }

            updateViewIfPossible(UPDATE_MEET_PANEL | UPDATE_CAFE_SEARCH | UPDATE_ERROR | UPDATE_PROGRESS);
        }
    }

    /**
     * Offers a meet at one cafe and stores the chat the use case returns.
     */
    public class OfferMeetAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ChatWithOtherUser>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ChatWithOtherUser> doInBackground(Object... params) {
            ChatWithOtherUser chatWithOtherUser;

            try {
                chatWithOtherUser = MApp.cnt().getOtherUserChatUC().offerMeet((Long)params[0], (Long)params[1], (List) params[2], (Boolean) params[3]);
                return new ExceptionResult<>(chatWithOtherUser, null);
            } catch (UCException e) {
                return new ExceptionResult<ChatWithOtherUser>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<ChatWithOtherUser> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;

            // Both cafe pickers close whatever the result, because the choice has already been
            // sent.
            isShowMeetListView = false;
            isShowCafeSearch = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;
            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                chatWithOtherUser = result.getData();
            }

            updateViewIfPossible(UPDATE_MEET_PANEL | UPDATE_CAFE_SEARCH | UPDATE_CHAT | UPDATE_ERROR | UPDATE_PROGRESS);
        }
    }

    /**
     * The same flow as OfferMeetAsyncTask, with the cafe network id and logo passed on to the use
     * case as well.
     */
    public class OfferMeetAndAddCafeNetworksFromStorageAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ChatWithOtherUser>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ChatWithOtherUser> doInBackground(Object... params) {
            ChatWithOtherUser chatWithOtherUser;

            try {
                chatWithOtherUser = MApp.cnt().getOtherUserChatUC().offerMeetAndAddCafeNetworksFromStorage((Long)params[0], (Long)params[1], (List) params[2], (Boolean) params[3], (Long)params[4], (String) params[5]);
                return new ExceptionResult<>(chatWithOtherUser, null);
            } catch (UCException e) {
                return new ExceptionResult<ChatWithOtherUser>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<ChatWithOtherUser> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;

            isShowMeetListView = false;
            isShowCafeSearch = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;
            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                chatWithOtherUser = result.getData();
            }

            updateViewIfPossible(UPDATE_MEET_PANEL | UPDATE_CAFE_SEARCH | UPDATE_CHAT | UPDATE_ERROR | UPDATE_PROGRESS);
        }
    }



    /**
     * Cancels a meet by id. The mask includes the top meet section because the confirmed meet
     * shown there comes from the returned chat.
     */
    public class CancelMeetAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ChatWithOtherUser>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ChatWithOtherUser> doInBackground(Object... params) {
            ChatWithOtherUser chatWithOtherUser;

            try {
                chatWithOtherUser = MApp.cnt().getOtherUserChatUC().cancelMeet((Long)params[0], (Long)params[1], (List) params[2], (Boolean) params[3]);
                return new ExceptionResult<>(chatWithOtherUser, null);
            } catch (UCException e) {
                return new ExceptionResult<ChatWithOtherUser>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<ChatWithOtherUser> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;
            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                chatWithOtherUser = result.getData();
            }

            updateViewIfPossible(UPDATE_TOP_MEET |UPDATE_CHAT | UPDATE_ERROR | UPDATE_PROGRESS);
        }
    }

    /**
     * Accepts a meet by id, following the same flow and redraw mask as CancelMeetAsyncTask.
     */
    public class AcceptMeetAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ChatWithOtherUser>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ChatWithOtherUser> doInBackground(Object... params) {
            ChatWithOtherUser chatWithOtherUser;

            try {
                chatWithOtherUser = MApp.cnt().getOtherUserChatUC().acceptMeet((Long)params[0], (Long)params[1], (List) params[2], (Boolean) params[3]);
                return new ExceptionResult<>(chatWithOtherUser, null);
            } catch (UCException e) {
                return new ExceptionResult<ChatWithOtherUser>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<ChatWithOtherUser> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;
            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                chatWithOtherUser = result.getData();
            }

            updateViewIfPossible(UPDATE_TOP_MEET | UPDATE_CHAT | UPDATE_ERROR | UPDATE_PROGRESS);
        }
    }

    /**
     * Loads the default cafe search results with no argument. The cafes panel is always closed
     * first, so search and network cafes are never both shown.
     */
    public class DownloadCafeSearchAsyncTask extends AsyncTask<Void, Void, ExceptionResult<List<CafePreview>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }


        @Override
        protected ExceptionResult<List<CafePreview>> doInBackground(Void... aVoid) {
            List<CafePreview> cafePreviews;

            try {
                cafePreviews = MApp.cnt().getOtherUserChatUC().downloadCafeSearch();
                return new ExceptionResult<>(cafePreviews, null);
            } catch (UCException e) {
                return new ExceptionResult<List<CafePreview>>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<List<CafePreview>> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            isShowMeetListView = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;
                isShowCafeSearch = false;

            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                isShowCafeSearch = true;
                cafePreviews = result.getData();
            }

            updateViewIfPossible(UPDATE_MEET_PANEL | UPDATE_CAFE_SEARCH | UPDATE_ERROR | UPDATE_PROGRESS);

        }
    }

    /**
     * Unlike DownloadCafeSearchAsyncTask, this leaves isShowMeetListView alone and its mask omits
     * the meet panel, because searching by letters happens inside an already open search.
     */
    public class DownloadCafeSearchByTextAsyncTask extends AsyncTask<String, Void, ExceptionResult<List<CafePreview>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }


        @Override
        protected ExceptionResult<List<CafePreview>> doInBackground(String... letters) {
            List<CafePreview> cafePreviews;

            try {
                cafePreviews = MApp.cnt().getOtherUserChatUC().downloadCafeSearchByLetters(letters[0]);
                return new ExceptionResult<>(cafePreviews, null);
            } catch (UCException e) {
                return new ExceptionResult<List<CafePreview>>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<List<CafePreview>> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;

            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;
                isShowCafeSearch = false;

            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                isShowCafeSearch = true;
                cafePreviews = result.getData();
            }

            updateViewIfPossible(UPDATE_CAFE_SEARCH | UPDATE_ERROR |UPDATE_PROGRESS);
        }
    }

    /**
     * Object is the only parameter type, and the values arrive as the complaint id followed by the
     * other user's id.
     */
    public class SendComplaintAsyncTask extends AsyncTask<Object, Void, ExceptionResult<Void>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Object... ids) {
            // The result type is Void, so the data is always null and only the error in
            // ExceptionResult carries information.
            Void aVoid;

            try {
                aVoid = MApp.cnt().getOtherUserChatUC().sendComplaint((Long) ids[0], (Long) ids[1]);
                return new ExceptionResult<>(aVoid, null);
            } catch (UCException e) {
                return new ExceptionResult<Void>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;

            // The complaint alert closes whatever the result.
            isShowAlertView = false;


            if (result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();

                isShowChat = false;

            }else {
                isShowChat = true;
                isShowErrorMessage = false;

                // Consumed by updateSendComplaintSuccessfully, which runs the activity's finish
                // action once and then clears this flag.
                sendComplaintSuccessfully = true;
            }

            updateViewIfPossible(UPDATE_ALL);

        }
    }
}
