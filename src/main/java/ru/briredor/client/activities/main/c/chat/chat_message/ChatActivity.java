/*
 * Runs a one-to-one chat screen with another user whose id arrives as a long extra in the starting
 * Intent. onCreate wires every view to a presenter fragment and asks it to load the chat; the
 * presenter then pushes changes back through updateView as bit flags, each refreshing one group of
 * views. Between onResume and onPause the presenter's timer runs and a local broadcast receiver
 * refreshes the chat, and onPause stores the unsent draft. Clicks on meet, cafe, complaint and
 * send controls are forwarded to the presenter together with otherUserId.
 */
package ru.briredor.client.activities.main.c.chat.chat_message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafe_networks.CafeNetworksAdapter;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafe_networks.CafeNetworksRecycleViewLayout;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafe_serch.CafeSearchViewLayout;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafes.CafesAdapter;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafes.CafesWithCafeNetworkLayout;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.message.ChatRecyclerLayout;
import ru.briredor.client.activities.main.m.map.cafe_profile.CafeProfileActivity;
import ru.briredor.client.activities.other_user_profile.OtherUserProfileActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.alert.ComplaintAlertView;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class ChatActivity extends PresentableFragmentActivity {

    private ImageView avatarView;
    private ImageView imageBack;
    private ImageView backListView;
    private ImageView meetLogo;
    private ImageView cancelImage;
    private ImageView threeBluePoints;
    private ImageView airplane;

    private TextView meetCafeName;
    private TextView meetCafeAddress;

    private TextView name;
    private EditText message;
    private TextView errorTextView;

    private LinearLayout mainLinearLayout;
    private LinearLayout linearLayoutTopPanel;
    private LinearLayout topMeetLayout;

    private ChatRecyclerLayout chatRecyclerLayout;

    private ProgressFrame progressFrame;
    private ProgressFrame messageProgress;

    private CafeNetworksRecycleViewLayout cafeNetworksRecycleViewLayout;
    private CafesWithCafeNetworkLayout cafesWithCafeNetworkLayout;
    private ComplaintAlertView complaintAlertView;
    private CafeSearchViewLayout cafeSearchViewLayout;
    private ChatActivityPresenterFragment chatActivityPresenterFragment;
    private SendComplaintSuccessfully sendComplaintSuccessfully;

    /**
     * Set when a text search for cafes is sent and cleared once the search box is emptied, so the
     * default cafe list is downloaded again only after a text search replaced it, not on every
     * empty box.
     */
    private boolean isUpdateCafeList = false;
    /**
     * Request codes tell apart which launched activity a result belongs to; onActivityResult acts
     * on the profile code only, so results from the cafe profile are ignored.
     */
    private final int CAFE_PROFILE_ACTIVITY_REQUEST = 1000;
    private final int OTHER_USER_PROFILE_REQUEST_CODE = 1001;
    /**
     * Read at click time by the listeners built in initializationComponents, so they see the value
     * assigned at the end of that method even though they are created before it.
     */
    private long otherUserId;

    /**
     * Stores the id under "id", the same key getOtherUserId reads; starting this screen any other
     * way without that extra makes onCreate throw.
     */
    public static void startActivityForResult(Activity src, int requestCode, long otherUserId) {
        Intent i = new Intent(src, ChatActivity.class);
        i.putExtra("id", otherUserId);
        src.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OTHER_USER_PROFILE_REQUEST_CODE) {
            // Only result code 1005 from the other user's profile closes the chat; any other
            // result leaves it open.
            if (resultCode == 1005) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        GeolocationService.startService(this);
        // Must come before the download: it attaches the presenter and reads otherUserId, so
        // reversing these lines would call a null presenter with an id of 0.
        initializationComponents();
        chatActivityPresenterFragment.downloadChatWithOtherUser(otherUserId);
    }

    /**
     * updateFlag is a bit mask tested against the presenter's constants one bit at a time, so one
     * call may refresh several groups; for example UPDATE_CHAT | UPDATE_PROGRESS refreshes the
     * message list and the progress frame and skips the rest, in the order the checks are written.
     */
    @Override
    public void updateView(long updateFlag) {
        if ((chatActivityPresenterFragment.UPDATE_TOP_PANEL & updateFlag) != 0) {
            chatActivityPresenterFragment.updateTopPanel(linearLayoutTopPanel, avatarView, name);
        }

        if ((chatActivityPresenterFragment.UPDATE_TOP_MEET & updateFlag) != 0) {
            chatActivityPresenterFragment.updateTopMeet(topMeetLayout, meetLogo, meetCafeName, meetCafeAddress);
        }

        if ((chatActivityPresenterFragment.UPDATE_CHAT & updateFlag) != 0) {
            chatActivityPresenterFragment.updateChat(chatRecyclerLayout, message);
        }

        if ((chatActivityPresenterFragment.UPDATE_MEET_PANEL & updateFlag) != 0) {
            chatActivityPresenterFragment.updateMeet(cafeNetworksRecycleViewLayout, cafesWithCafeNetworkLayout);
        }

        if ((chatActivityPresenterFragment.UPDATE_CAFE_SEARCH & updateFlag) != 0) {
            chatActivityPresenterFragment.updateCafeSearch(cafeSearchViewLayout);
        }

        if ((chatActivityPresenterFragment.UPDATE_MESSAGE_PROGRESS & updateFlag) != 0) {
            chatActivityPresenterFragment.updateMessageProgress(airplane, messageProgress);
        }

        if ((chatActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            chatActivityPresenterFragment.updateProgress(progressFrame);
        }

        if ((chatActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            chatActivityPresenterFragment.setUpdateError(mainLinearLayout, errorTextView);
        }

        if ((chatActivityPresenterFragment.UPDATE_ALERT & updateFlag) != 0) {
            chatActivityPresenterFragment.updateAlert(complaintAlertView);
        }

        if ((chatActivityPresenterFragment.UPDATE_SEND_COMPLAINT_SUCCESSFULLY & updateFlag) != 0) {
            chatActivityPresenterFragment.updateSendComplaintSuccessfully(sendComplaintSuccessfully);
        }
    }

    /**
     * Reacts only to "update_chat_action" by calling the presenter's no-argument updateChat; an
     * Intent with a null action or any other action is ignored.
     */
    private BroadcastReceiver chatMessageNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "update_chat_action":
                        chatActivityPresenterFragment.updateChat();
                        break;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every view group on each resume so the screen matches presenter state after
        // returning from another activity or after a configuration change.
        updateView(chatActivityPresenterFragment.UPDATE_ALL);
        chatActivityPresenterFragment.enableTimer();
        IntentFilter iff = new IntentFilter("update_chat_action");
        // Registered only while resumed and removed in onPause, so chat refresh broadcasts
        // arriving while the screen is paused are not delivered to it.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatMessageNotice, iff);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        chatActivityPresenterFragment.disableTimer();
        // The draft is saved per otherUserId, letting each conversation keep its own unsent text;
        // the presenter timer is stopped first so no refresh runs during the pause.
        MApp.cnt().getOtherUserChatUC().saveMessageForEditText(message.getText().toString(), otherUserId);
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatMessageNotice);
    }

    /**
     * Throws when the Intent has no extras at all; when extras exist but lack "id", Bundle.getLong
     * returns 0 and that value is used as the user id.
     */
    private long getOtherUserId() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();


        if (bundle == null) {
            throw new RuntimeException("id not found");
        } else {
            return bundle.getLong("id");
        }
    }

    private void initializationComponents() {
        // Created first because setData and every listener below call into this presenter.
        chatActivityPresenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, ChatActivityPresenterFragment.class);
        avatarView = (RoundingAllCornersInTheImageView) findViewById(R.id.chat_activity_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherUserProfileActivity.startActivityForResult(ChatActivity.this, OTHER_USER_PROFILE_REQUEST_CODE, otherUserId);
            }
        });
        complaintAlertView = (ComplaintAlertView) findViewById(R.id.complaint_alert_view);
        complaintAlertView.setData(chatActivityPresenterFragment.getComplaintsList());
        complaintAlertView.setAlertViewClickListener(new ComplaintAlertView.AlertViewClickListener() {
            @Override
            public void onComplain(final long complainId) {
                // The complaint sheet is hidden before the confirmation dialog; the complaint is
                // sent only on yes, and choosing no leaves the sheet closed without sending
                // anything.
                chatActivityPresenterFragment.isShowAlertView(false);
                AlertHelper.yesNoAlert(ChatActivity.this, R.string.you_complaint_for_this_user, new AlertHelper.YesNoCallback() {
                    @Override
                    public void yesClicked() {
                        chatActivityPresenterFragment.sendComplaint(otherUserId, complainId);
                    }

                    @Override
                    public void noClicked() {

                    }
                });
            }

            @Override
            public void cancelClick() {
                chatActivityPresenterFragment.isShowAlertView(false);
            }
        });
        threeBluePoints = (ImageView) findViewById(R.id.chat_activity_three_blue_points);
        ResourceHelper.setVectorSource(threeBluePoints, R.drawable.three_blue_point);
        threeBluePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatActivityPresenterFragment.isShowAlertView(true);
            }
        });
        airplane = (ImageView) findViewById(R.id.chat_activity_airplane);
        ResourceHelper.setVectorSource(airplane, R.drawable.blue_airplane);
        airplane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is never sent; after non-empty text is handed to the presenter the
                // box is cleared, so the draft saved in onPause is empty for sent text.
                if (!message.getText().toString().isEmpty()) {
                    chatActivityPresenterFragment.sendMessageAndUpdateChat(message.getText().toString());
                    message.setText("");
                }
            }
        });
        messageProgress = (ProgressFrame) findViewById(R.id.message_progress);
        imageBack = (ImageView) findViewById(R.id.image_back);
        ResourceHelper.setVectorSource(imageBack, R.drawable.blue_back);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        name = (General1TextView) findViewById(R.id.chat_activity_name);
        errorTextView = (TextView) findViewById(R.id.chat_activity_error_text_view);
        mainLinearLayout = (LinearLayout) findViewById(R.id.chat_activity_main_linear_layout);
        mainLinearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_back));
        linearLayoutTopPanel = (LinearLayout) findViewById(R.id.chat_activity_liner_layout_top_panel);
        chatRecyclerLayout = (ChatRecyclerLayout) findViewById(R.id.chat_recycler_layout);
        // The list asks for older history with an offset and reports meet accept or cancel clicks
        // by meet id; meet actions are sent with otherUserId added here.
        chatRecyclerLayout.setCallback(new ChatRecyclerLayout.Callback() {
            @Override
            public void needUpdateChatMessages(long offset) {
                chatActivityPresenterFragment.downloadChatHistory(offset);
            }

            @Override
            public void onClickCancelMeet(long meetId) {
                chatActivityPresenterFragment.cancelMeet(otherUserId, meetId);
            }

            @Override
            public void onClickAcceptMeet(long meetId) {
                chatActivityPresenterFragment.acceptMeet(otherUserId, meetId);
            }

            @Override
            public void onClickCafeLogo(long cafeId) {
                // Opened with request code 1000, whose result onActivityResult does not handle.
                CafeProfileActivity.startActivityForResult(ChatActivity.this, CAFE_PROFILE_ACTIVITY_REQUEST, cafeId, true);
            }
        });
        message = (EditText) findViewById(R.id.chat_activity_edit_text);
        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);
        cafeNetworksRecycleViewLayout = (CafeNetworksRecycleViewLayout) findViewById(R.id.cafe_networks_layout);
        cafeNetworksRecycleViewLayout.setItemClickListener(new CafeNetworksAdapter.ItemClickListener() {
            @Override
            public void onSearchClick() {
                // Both list actions only ask the presenter to download; the views change later
                // when it calls updateView with the matching flag.
                chatActivityPresenterFragment.downloadCafeSearch();
            }

            @Override
            public void onCafeNetworkClick(long cafeNetworkId) {
                chatActivityPresenterFragment.downloadAndShowCafesListView(cafeNetworkId);
            }
        });
        cafesWithCafeNetworkLayout = (CafesWithCafeNetworkLayout) findViewById(R.id.cafe_with_cafe_network_list);
        cafesWithCafeNetworkLayout.setCafeClickListener(new CafesAdapter.CafeClickListener() {
            @Override
            public void onCafeClick(long cafeId) {
                // Choosing a cafe from a network's list offers a meet with the other user at that
                // cafe.
                chatActivityPresenterFragment.offerMeet(otherUserId, cafeId);
            }
        });
        backListView = (ImageView) findViewById(R.id.back);
        ResourceHelper.setVectorSource(backListView, R.drawable.remove_photo);
        backListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the presenter to close the meet list panel rather than hiding views
                // directly.
                chatActivityPresenterFragment.showMeetListView(false);
            }
        });
        topMeetLayout = (LinearLayout) findViewById(R.id.meet_layout);
        meetLogo = (RoundingAllCornersInTheImageView) findViewById(R.id.meet_logo);
        meetLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cafe id is read from the confirmed meet at click time, so this depends on the
                // presenter's current chat having a confirmed meet with a cafe.
                CafeProfileActivity.startActivityForResult(ChatActivity.this, CAFE_PROFILE_ACTIVITY_REQUEST, chatActivityPresenterFragment.getChatWithOtherUser().getConfirmedMeet().getCafe().getCafeId(), true);
            }
        });
        cancelImage = (ImageView) findViewById(R.id.cancel_image);
        ResourceHelper.setVectorSource(cancelImage, R.drawable.remove_photo);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the meet held as confirmed in the presenter's chat at the moment of the
                // click, using its meet id.
                chatActivityPresenterFragment.cancelMeet(otherUserId, chatActivityPresenterFragment.getChatWithOtherUser().getConfirmedMeet().getMeetId());
            }
        });
        meetCafeName = (Label1TextView) findViewById(R.id.meet_name);
        meetCafeAddress = (Label1TextView) findViewById(R.id.meet_address);
        ResourceHelper.setVectorCompoundDrawble(meetCafeAddress, R.drawable.street_pin, null, null, null);
        cafeSearchViewLayout = (CafeSearchViewLayout) findViewById(R.id.cafe_search_view_layout);
        cafeSearchViewLayout.setCallback(new CafeSearchViewLayout.Callback() {
            @Override
            public void onClickCancel() {
                chatActivityPresenterFragment.showCafeSearch(false);
            }

            @Override
            public void onClickCafe(long cafeId, long cafeNetworkId, String cafeLogo) {
                // Offering a meet from search results also passes the cafe's network id and logo
                // to the presenter along with the cafe id.
                chatActivityPresenterFragment.offerMeetAndAddCafeNetworksFromStorage(otherUserId, cafeId, cafeNetworkId, cafeLogo);
            }

            @Override
            public void onSendMoreThreeLetters(String letters) {
                // Sends the typed text as a search query and marks the list as replaced by search
                // results.
                chatActivityPresenterFragment.downloadCafeSearchByText(letters);
                isUpdateCafeList = true;
            }

            @Override
            public void onEditTextIsEmpty() {
                // Reloads the default cafe list once after a text search and then clears the flag,
                // so repeated empty-box events do not trigger repeated downloads.
                if (isUpdateCafeList) {
                    chatActivityPresenterFragment.downloadCafeSearch();
                    isUpdateCafeList = false;
                }
            }
        });

        // Assigned after all listeners are attached but before onCreate starts the chat download
        // that uses it.
        otherUserId = getOtherUserId();


        // The holder passes the presenter an action that finishes this screen; it is applied
        // through updateSendComplaintSuccessfully when the UPDATE_SEND_COMPLAINT_SUCCESSFULLY bit
        // is set.
        sendComplaintSuccessfully = new SendComplaintSuccessfully();
        sendComplaintSuccessfully.finishActivityAction = finishActivityAction;
    }

    /**
     * A field initializer runs during construction, before onCreate, so this action is already
     * non-null when initializationComponents copies it into the holder.
     */
    private Action finishActivityAction = new Action() {
        @Override
        public void doIt() {
            finish();
        }
    };

    /**
     * Static nested class, so it holds no hidden reference to the activity; its one field carries
     * the action.
     */
    static class SendComplaintSuccessfully {
        Action finishActivityAction;
    }

}
