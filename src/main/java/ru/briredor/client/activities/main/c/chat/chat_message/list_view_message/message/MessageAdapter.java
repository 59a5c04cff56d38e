/*
 * Binds a chat's mixed list of plain messages and meeting proposals to a RecyclerView. Each item
 * gets one of four row layouts, chosen by whether its sender is the other user and by whether it
 * is a meeting. setData replaces the adapter's own list and stores the other user's id, the other
 * user's name and a paging flag, then forces a full rebind; getItemViewType, onCreateViewHolder
 * and onBindViewHolder all read that shared state. During binding, each row decides whether to
 * show its day header by comparing its date with the previous item, and text rows decide whether
 * to show a trailing gap from the next item's sender. Binding the first row can ask the registered
 * ChatMessagesListener for more items, and taps on meeting rows are forwarded to that listener
 * with meet or cafe ids.
 */
package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.message;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.chat.MessageOrMeet;
import ru.briredor.client.tools.date_format_helper.DateFormatHelper;
import ru.briredor.client.tools.draw.RoundedWhiteBackground;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.briredor.client.tools.views.textview.Label2TextView;
import ru.ixtalia.tools.calendar.CalendarHelper;

/**
 * The date and gap logic compares each item with its neighbours by index, so items are expected in
 * creation order with the oldest loaded one at position 0, which is also where the request for
 * older items fires.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used for the inflater, for resources (strings, colours, drawables) and as the Glide request
     * context.
     */
    private Context context;
    /**
     * The adapter's own list; setData copies items into it rather than keeping the caller's list,
     * so the caller's later changes to that list do not reach the adapter.
     */
    private List<MessageOrMeet> messageOrMeets = new ArrayList<>();
    /**
     * Sender id that puts an item on the other user's side; any other fromUserId is treated as the
     * current user's.
     */
    private long otherUserId = 0;
    /**
     * Id of the item at position 0 when checkPosition last requested older items; a meet id or a
     * message id depending on that item, and 0 before the first request.
     */
    private long currentId = 0;
    /**
     * Scratch value overwritten at the start of every bind with that item's creation time and used
     * only within that bind.
     */
    private Calendar currentDate;
    /**
     * When true, binding position 0 requests older items and hides that row's day header; when
     * false the top row shows its header and no request is made. setData overwrites it on every
     * call.
     */
    private boolean isUpdateMessage = true;
    /**
     * Format argument of the rejection text on the current user's own meeting rows.
     */
    private String otherUserName;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to be distinct from each other.
     */
    private final int ITEM_TYPE_MY_MESSAGE = 1;
    private final int ITEM_TYPE_OTHER_MESSAGE = 2;
    private final int ITEM_TYPE_MY_MEET = 3;
    private final int ITEM_TYPE_OTHER_MEET = 4;

    /**
     * Inflates the layout for the given type with attachToRoot false, because RecyclerView
     * attaches the row itself. Any code other than the four constants throws, so a new type
     * returned by getItemViewType needs a matching branch here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if(viewType == ITEM_TYPE_MY_MESSAGE)
        {
            view = inflater.inflate(R.layout.chat_list_view_my_message, parent, false);
            viewHolder = new MyMessageViewHolder(view);
        }
        else if(viewType == ITEM_TYPE_OTHER_MESSAGE)
        {
            view = inflater.inflate(R.layout.chat_list_view_other_message, parent, false);
            viewHolder = new OtherMessageViewHolder(view);
        }
        else if(viewType == ITEM_TYPE_MY_MEET)
        {
            view = inflater.inflate(R.layout.chat_list_view_my_meet, parent, false);
            viewHolder = new MyMeetViewHolder(view);
        }
        else if(viewType == ITEM_TYPE_OTHER_MEET)
        {
            view = inflater.inflate(R.layout.chat_list_view_other_meet, parent, false);
            viewHolder = new OtherMeetViewHolder(view);
        }
        else
            throw new RuntimeException("Invalid viewType in onCreateViewHolder");
        return viewHolder;
    }

    /**
     * The holder's class, fixed by getItemViewType, selects exactly one of the four branches
     * below. Each branch sets the visibility of every view it manages on every bind, because
     * holders are reused and would otherwise keep the previous item's state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //запрашиваем обновление данных, для получения старых сообщений
        checkPosition(position);

        // получаем сообщение их нужной позиции
        final MessageOrMeet messageOrMeet = messageOrMeets.get(position);

        // Set before any branch so that the isSameDay checks below compare this item's date with
        // its neighbour's.
        currentDate = messageOrMeet.getCreatedOn();
        // заполняем ячейку данными
        if(holder instanceof MyMessageViewHolder){
            MyMessageViewHolder vh = (MyMessageViewHolder) holder;
            vh.textViewMessage.setText(messageOrMeet.getContent());

            //логика отображения и скрытия даты
            if(position == 0 )
            {
                // The top row shows its header only when isUpdateMessage is false. Any other row
                // shows a header only when its day differs from the previous item's. For example,
                // items at 23:50 and at 00:10 the next day each get a header, while two items on
                // the same date share one.
                if(isUpdateMessage == false)
                    vh.textViewDate.setVisibility(View.VISIBLE);
                else
                    vh.textViewDate.setVisibility(View.GONE);
            }
            else if(isSameDay(currentDate, messageOrMeets.get(position-1).getCreatedOn()))
                vh.textViewDate.setVisibility(View.GONE);
            else
                vh.textViewDate.setVisibility(View.VISIBLE);

            //логика отображения и скрытия пробела
            if(position != messageOrMeets.size() - 1)
            {
                // If the next item is also from the current user, the gap is hidden so that
                // consecutive own messages sit together. A change of sender, or being the last
                // item, shows the gap.
                if(messageOrMeets.get(position + 1).getFromUserId() != otherUserId)
                    vh.space.setVisibility(View.GONE);
                else
                    vh.space.setVisibility(View.VISIBLE);
            }
            else
                vh.space.setVisibility(View.VISIBLE);

            // Header text is filled whether or not the header is visible. The row time uses
            // 24-hour form, for example 09:05 or 21:40.
            DateFormatHelper.formatOrderArrivalDateWithPlaceholders(vh.textViewDate, messageOrMeet.getCreatedOn());
            vh.textViewMessageDate.setText(CalendarHelper.format(messageOrMeet.getCreatedOn(), "HH:mm"));
        }
        // Mirrors the branch above for the other user's text rows; the text colour stays as the
        // layout sets it, because only the own-message holder turns it white.
        if(holder instanceof OtherMessageViewHolder){
            OtherMessageViewHolder vh = (OtherMessageViewHolder) holder;
            vh.textViewMessage.setText(messageOrMeet.getContent());

            if(position == 0 )
            {
                if(isUpdateMessage == false)
                    vh.textViewDate.setVisibility(View.VISIBLE);
                else
                    vh.textViewDate.setVisibility(View.GONE);
            }
            else if(isSameDay(currentDate, messageOrMeets.get(position-1).getCreatedOn()))
                vh.textViewDate.setVisibility(View.GONE);
            else
                vh.textViewDate.setVisibility(View.VISIBLE);

            if(position != messageOrMeets.size() - 1)
            {
                // Inverted test: the gap is hidden when the next item is also from the other user.
                if(messageOrMeets.get(position + 1).getFromUserId() == otherUserId)
                    vh.space.setVisibility(View.GONE);
                else
                    vh.space.setVisibility(View.VISIBLE);
            }
            else
                vh.space.setVisibility(View.VISIBLE);

            DateFormatHelper.formatOrderArrivalDateWithPlaceholders(vh.textViewDate, messageOrMeet.getCreatedOn());
            vh.textViewMessageDate.setText(CalendarHelper.format(messageOrMeet.getCreatedOn(), "HH:mm"));
        }

        if(holder instanceof MyMeetViewHolder){
            MyMeetViewHolder vh = (MyMeetViewHolder) holder;

            // Loads the cafe logo asynchronously into the reused ImageView. Glide clears any
            // pending request on the same target when a new one starts, so a recycled row does not
            // end up showing the previous cafe's logo. The vector placeholder is shown while
            // loading and the fixed drawable on failure.
            Glide.with(context)
                    .load(messageOrMeet.getCafe().getLogo())
                    .centerCrop()
                    .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
                    .error(R.drawable.maybeecoffee_image)
                    .into(vh.cafeLogo);

            //обработка нажатия на логотип кафе
            vh.cafeLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, not at bind time, so a listener set after
                    // binding still receives the tap; with none set the tap does nothing.
                    if(chatMessagesListener != null)
                        chatMessagesListener.onClickCafeLogo(messageOrMeet.getCafe().getCafeId());
                }
            });

            //скрываем или отображаем больше нужные кнопки
            switch (messageOrMeet.getStatusId()) {
                // On the current user's own request only cancel is offered; the other-meet branch
                // shows both accept and cancel for status 1. Status codes other than 1 to 3 hide
                // all three buttons.
                case 1: //запрос новой встречи
                    vh.acceptMeet.setVisibility(View.GONE);
                    vh.cancelMeet.setVisibility(View.VISIBLE);
                    vh.successfullyMeet.setVisibility(View.GONE);

                    // offer_meet is a format string filled with the item's own user name.
                    String textReview = String.format(context.getResources().getString(R.string.offer_meet), messageOrMeet.getUserName());
                    vh.textViewMessage.setText(textReview);
                    break;
                case 2: //встреча подтверждена
                    vh.acceptMeet.setVisibility(View.GONE);
                    vh.cancelMeet.setVisibility(View.GONE);
                    vh.successfullyMeet.setVisibility(View.VISIBLE);

                    vh.textViewMessage.setText(context.getResources().getString(R.string.confirm_meet));
                    break;
                case 3: //встреча отклонена
                    vh.acceptMeet.setVisibility(View.GONE);
                    vh.cancelMeet.setVisibility(View.GONE);
                    vh.successfullyMeet.setVisibility(View.GONE);

                    // The rejection text on own meeting rows names the other user given to
                    // setData.
                    String rejectMeet = String.format(context.getResources().getString(R.string.reject_meet), otherUserName);
                    vh.textViewMessage.setText(rejectMeet);
                    break;
                default:
                    vh.acceptMeet.setVisibility(View.GONE);
                    vh.cancelMeet.setVisibility(View.GONE);
                    vh.successfullyMeet.setVisibility(View.GONE);
                    break;
            }

            //логика нажатия на кнопку подтверждения встречи
            vh.acceptMeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chatMessagesListener != null)
                        chatMessagesListener.onClickAcceptMeet(messageOrMeet.getMeetId());
                }
            });

            //логика нажатия на кнопку отмены встречи
            vh.cancelMeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chatMessagesListener != null)
                        chatMessagesListener.onClickCancelMeet(messageOrMeet.getMeetId());
                }
            });

            // getCafe() is dereferenced for every meeting item here and in the logo code above, so
            // meeting items are expected to carry a cafe.
            vh.cafeName.setText(messageOrMeet.getCafe().getCafeName());
            vh.cafeAddress.setText(messageOrMeet.getCafe().getAddress());

            // Same header rule as the text rows. Meeting rows have no gap view, so no gap logic
            // follows.
            if(position == 0 )
            {
                if(isUpdateMessage == false)
                    vh.textViewDate.setVisibility(View.VISIBLE);
                else
                    vh.textViewDate.setVisibility(View.GONE);
            }
            else if(isSameDay(currentDate, messageOrMeets.get(position-1).getCreatedOn()))
                vh.textViewDate.setVisibility(View.GONE);
            else
                vh.textViewDate.setVisibility(View.VISIBLE);

            DateFormatHelper.formatOrderArrivalDateWithPlaceholders(vh.textViewDate, messageOrMeet.getCreatedOn());
            vh.textViewMessageDate.setText(CalendarHelper.format(messageOrMeet.getCreatedOn(), "HH:mm"));
        }

        if(holder instanceof OtherMeetViewHolder){
            OtherMeetViewHolder vh = (OtherMeetViewHolder) holder;

            Glide.with(context)
                    .load(messageOrMeet.getCafe().getLogo())
                    .centerCrop()
                    .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
                    .error(R.drawable.maybeecoffee_image)
                    .into(vh.cafeLogo);

            //обработка нажатия на логотип кафе
            vh.cafeLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(chatMessagesListener != null)
                        chatMessagesListener.onClickCafeLogo(messageOrMeet.getCafe().getCafeId());
                }
            });

            //скрываем или отображаем больше нужные кнопки
            switch (messageOrMeet.getStatusId()) {
                // A request from the other user shows both accept and cancel; both forward this
                // item's meet id.
                case 1: //запрос новой встречи
                    vh.acceptMeet.setVisibility(View.VISIBLE);
                    vh.cancelMeet.setVisibility(View.VISIBLE);
                    vh.successfullyMeet.setVisibility(View.GONE);

                    String meetText = String.format(context.getResources().getString(R.string.offer_meet), messageOrMeet.getUserName());
                    vh.textViewMessage.setText(meetText);
                    break;
                case 2: //встреча подтверждена
                    vh.acceptMeet.setVisibility(View.GONE);
                    vh.cancelMeet.setVisibility(View.GONE);
                    vh.successfullyMeet.setVisibility(View.VISIBLE);

                    vh.textViewMessage.setText(context.getResources().getString(R.string.confirm_meet));
                    break;
                case 3: //встреча отклонена
                    vh.acceptMeet.setVisibility(View.GONE);
                    vh.cancelMeet.setVisibility(View.GONE);
                    vh.successfullyMeet.setVisibility(View.GONE);

                    // Here the rejection text is filled with a fixed literal instead of
                    // otherUserName.
                    String rejectMeet = String.format(context.getResources().getString(R.string.reject_meet), "Я");
                    vh.textViewMessage.setText(rejectMeet);
                    break;
                default:
                    vh.acceptMeet.setVisibility(View.GONE);
                    vh.cancelMeet.setVisibility(View.GONE);
                    vh.successfullyMeet.setVisibility(View.GONE);
                    break;
            }

            //логика нажатия на кнопку подтверждения встречи
            vh.acceptMeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chatMessagesListener != null)
                        chatMessagesListener.onClickAcceptMeet(messageOrMeet.getMeetId());
                }
            });

            //логика нажатия на кнопку отмены встречи
            vh.cancelMeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chatMessagesListener != null)
                        chatMessagesListener.onClickCancelMeet(messageOrMeet.getMeetId());
                }
            });

            vh.cafeName.setText(messageOrMeet.getCafe().getCafeName());
            vh.cafeAddress.setText(messageOrMeet.getCafe().getAddress());

            if(position == 0 )
            {
                if(isUpdateMessage == false)
                    vh.textViewDate.setVisibility(View.VISIBLE);
                else
                    vh.textViewDate.setVisibility(View.GONE);
            }
            else if(isSameDay(currentDate, messageOrMeets.get(position-1).getCreatedOn()))
                vh.textViewDate.setVisibility(View.GONE);
            else
                vh.textViewDate.setVisibility(View.VISIBLE);

            DateFormatHelper.formatOrderArrivalDateWithPlaceholders(vh.textViewDate, messageOrMeet.getCreatedOn());
            vh.textViewMessageDate.setText(CalendarHelper.format(messageOrMeet.getCreatedOn(), "HH:mm"));
        }
    }

    /**
     * The count is read from the adapter's own list, so it changes only through setData or through
     * the list returned by getMessageOrMeetsList.
     */
    @Override
    public int getItemCount() {
        return messageOrMeets.size();
    }

    /**
     * Two-level choice: the sender decides the side and isMeet decides the layout. With
     * otherUserId 42, an item from 42 with isMeet true gives ITEM_TYPE_OTHER_MEET (4), and an item
     * from 7 with isMeet false gives ITEM_TYPE_MY_MESSAGE (1).
     */
    @Override
    public int getItemViewType(int position) {
        return messageOrMeets.get(position).getFromUserId() != otherUserId ? messageOrMeets.get(position).isMeet() ? ITEM_TYPE_MY_MEET : ITEM_TYPE_MY_MESSAGE : messageOrMeets.get(position).isMeet() ? ITEM_TYPE_OTHER_MEET : ITEM_TYPE_OTHER_MESSAGE;
    }

    /**
     * Replaces the whole data set and the side-deciding user id together, so rows are never typed
     * against a stale id. notifyDataSetChanged rebinds the visible rows, so if position 0 is
     * visible and isUpdateMessage is true, another needUpdateChatMessages call follows.
     */
    public void setData(long otherUserId, String otherUserName, List<MessageOrMeet> messageOrMeets, boolean isUpdateMessage){
        this.otherUserId = otherUserId;
        this.otherUserName = otherUserName;
        this.isUpdateMessage = isUpdateMessage;
        this.messageOrMeets.clear();
        this.messageOrMeets.addAll(messageOrMeets);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's live list, not a copy; changes made through it appear on screen only
     * after a notify call.
     */
    public List<MessageOrMeet> getMessageOrMeetsList(){
        return messageOrMeets;
    }

    /**
     * Its meaning depends on whether the top item was a meeting at the time of the request, since
     * either a meet id or a message id is stored.
     */
    public long getCurrentId(){
        return currentId;
    }

    /**
     * Compares day-of-year and year, each in its own Calendar's time zone. For example, 10 Jan
     * 2019 and 10 Jan 2020 share DAY_OF_YEAR 10 but differ by YEAR, so they are not the same day.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR) && a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    /**
     * Holder for the current user's text rows. The findViewById results are cast to the custom
     * view classes, so the layout must use those classes at these ids, otherwise construction
     * throws ClassCastException.
     */
    private class MyMessageViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewDate;
        private LinearLayout layoutBackground;
        private TextView textViewMessage;
        private TextView textViewMessageDate;
        private Space space;

        public MyMessageViewHolder(View v) {
            super(v);
            textViewDate = (Label2TextView)v.findViewById(R.id.chat_list_view_date);
            textViewDate.setBackgroundDrawable(new RoundedWhiteBackground(10));
            layoutBackground = (LinearLayout)v.findViewById(R.id.layout_background);
            // The ListViewDrawable flag differs between the two text holders: true here, false in
            // the other user's holder.
            layoutBackground.setBackgroundDrawable(new ListViewDrawable(true));
            textViewMessage = (General1TextView)v.findViewById(R.id.chat_list_view_message);
            // Only own text rows get white message text.
            textViewMessage.setTextColor(context.getResources().getColor(R.color.white));
            textViewMessageDate = (TextView)v.findViewById(R.id.message_date);
            space = (Space)v.findViewById(R.id.space);
        }
    }

    /**
     * Same construction as the own-message holder except for the false background flag and the
     * unchanged text colour.
     */
    private class OtherMessageViewHolder extends RecyclerView.ViewHolder{
        private TextView textViewDate;
        private LinearLayout layoutBackground;
        private TextView textViewMessage;
        private TextView textViewMessageDate;
        private Space space;

        public OtherMessageViewHolder(View v) {
            super(v);
            textViewDate = (Label2TextView)v.findViewById(R.id.chat_list_view_date);
            textViewDate.setBackgroundDrawable(new RoundedWhiteBackground(10));
            layoutBackground = (LinearLayout)v.findViewById(R.id.layout_background);
            layoutBackground.setBackgroundDrawable(new ListViewDrawable(false));
            textViewMessage = (General1TextView)v.findViewById(R.id.chat_list_view_message);
            textViewMessageDate = (TextView)v.findViewById(R.id.message_date);
            space = (Space)v.findViewById(R.id.space);
        }
    }

    /**
     * The button icons are set once here because they do not depend on the item; binding changes
     * only their visibility and click listeners.
     */
    private class MyMeetViewHolder extends RecyclerView.ViewHolder{
        private ImageView cafeLogo;
        private TextView cafeName;
        private TextView cafeAddress;
        private ImageView acceptMeet;
        private ImageView cancelMeet;
        private ImageView successfullyMeet;
        private TextView textViewDate;
        private TextView textViewMessage;
        private TextView textViewMessageDate;
        private LinearLayout layoutBackground;

        public MyMeetViewHolder(View v) {
            super(v);
            cafeLogo = (RoundingAllCornersInTheImageView)v.findViewById(R.id.cafe_logo);
            cafeName = (Header2TextView)v.findViewById(R.id.cafe_name);
            cafeAddress = (Label1TextView)v.findViewById(R.id.cafe_address);
            acceptMeet = (ImageView)v.findViewById(R.id.accept_meet);
            acceptMeet.setImageDrawable(context.getResources().getDrawable(R.drawable.blue_complite));
            cancelMeet = (ImageView)v.findViewById(R.id.cancel_meet);
            cancelMeet.setImageDrawable(context.getResources().getDrawable(R.drawable.red_cancel));
            successfullyMeet = (ImageView)v.findViewById(R.id.successfully_meet);
            successfullyMeet.setImageDrawable(context.getResources().getDrawable(R.drawable.green_complite));
            textViewDate = (Label2TextView)v.findViewById(R.id.chat_list_view_date);
            textViewDate.setBackgroundDrawable(new RoundedWhiteBackground(10));
            textViewMessage = (Label1TextView)v.findViewById(R.id.chat_list_view_message);
            textViewMessageDate = (TextView)v.findViewById(R.id.message_date);
            layoutBackground = (LinearLayout)v.findViewById(R.id.layout_background);
            layoutBackground.setBackgroundDrawable(new RoundedWhiteBackground(15));
        }
    }

    /**
     * Built the same way as the own-meeting holder; the two differ only in how onBindViewHolder
     * shows buttons and fills texts.
     */
    private class OtherMeetViewHolder extends RecyclerView.ViewHolder{
        private ImageView cafeLogo;
        private TextView cafeName;
        private TextView cafeAddress;
        private ImageView acceptMeet;
        private ImageView cancelMeet;
        private ImageView successfullyMeet;
        private TextView textViewDate;
        private TextView textViewMessage;
        private TextView textViewMessageDate;
        private LinearLayout layoutBackground;

        public OtherMeetViewHolder(View v) {
            super(v);
            cafeLogo = (RoundingAllCornersInTheImageView)v.findViewById(R.id.cafe_logo);
            cafeName = (Header2TextView)v.findViewById(R.id.cafe_name);
            cafeAddress = (Label1TextView)v.findViewById(R.id.cafe_address);
            acceptMeet = (ImageView)v.findViewById(R.id.accept_meet);
            acceptMeet.setImageDrawable(context.getResources().getDrawable(R.drawable.blue_complite));
            cancelMeet = (ImageView)v.findViewById(R.id.cancel_meet);
            cancelMeet.setImageDrawable(context.getResources().getDrawable(R.drawable.red_cancel));
            successfullyMeet = (ImageView)v.findViewById(R.id.successfully_meet);
            successfullyMeet.setImageDrawable(context.getResources().getDrawable(R.drawable.green_complite));
            textViewDate = (Label2TextView)v.findViewById(R.id.chat_list_view_date);
            textViewDate.setBackgroundDrawable(new RoundedWhiteBackground(10));
            textViewMessage = (Label1TextView)v.findViewById(R.id.chat_list_view_message);
            textViewMessageDate = (TextView)v.findViewById(R.id.message_date);
            layoutBackground = (LinearLayout)v.findViewById(R.id.layout_background);
            layoutBackground.setBackgroundDrawable(new RoundedWhiteBackground(15));
        }
    }

    /**
     * Callbacks from the adapter to its host: needUpdateChatMessages comes from binding the top
     * row, and the other three come from taps on meeting rows.
     */
    public interface ChatMessagesListener{
        void needUpdateChatMessages(long id_message);
        void onClickAcceptMeet(long id_meet);
        void onClickCancelMeet(long id_meet);
        void onClickCafeLogo(long id_cafe);
    }

    /**
     * May stay null; every call site checks for null before using it.
     */
    private ChatMessagesListener chatMessagesListener;
    public void setChatMessagesListener(ChatMessagesListener chatMessagesListener){
        this.chatMessagesListener = chatMessagesListener;
    }

    /**
     * Runs at the start of every bind, but acts only for position 0 with a listener set and
     * isUpdateMessage true. It counts meeting items, records the top item's id in currentId, then
     * passes a count, not an id, to needUpdateChatMessages.
     */
    private void checkPosition(int position){
        if(position == 0)
            if(chatMessagesListener != null && isUpdateMessage)
            {
                // Counts the items for which isMeet is true.
                long countMessage = 0;
                for (int i = 0; i < messageOrMeets.size(); i++) {
                    if(messageOrMeets.get(i).isMeet() == true)
                        countMessage++;
                }
                // The top item's id kind follows its type: meet id for meetings, message id
                // otherwise.
                if(messageOrMeets.get(position).isMeet() == true) {
                    currentId = messageOrMeets.get(position).getMeetId();

                }
                else
                    currentId = messageOrMeets.get(position).getMessageId();

                // Item count minus meetings, that is, the number of plain messages loaded; 10
                // items with 3 meetings gives 7. The call repeats each time RecyclerView rebinds
                // position 0 while these conditions hold.
                chatMessagesListener.needUpdateChatMessages(getItemCount() - countMessage);
            }
    }
}
