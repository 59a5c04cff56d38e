package ru.briredor.client.activities.main.c.list_view_chat_list;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.chat.ChatSummary;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

/**
 * Adapter for the chat list rows. It keeps its own list of summaries, which setData replaces as a
 * whole.
 */
public class ChatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ChatSummary> chatSummaryList = new ArrayList<>();

    private TouchMessageChatsListViewListener touchMessageChatsListViewListener;

    class ChatsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        TextView name;
        TextView message;
        ImageView avatar;
        ImageView greenPin;

        public ChatsViewHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            name = (General1TextView) itemView.findViewById(R.id.chats_view_name);
            message = (General2TextView) itemView.findViewById(R.id.chats_view_last_message);
            avatar = (RoundingAllCornersInTheImageView) itemView.findViewById(R.id.chats_view_avatar);
            greenPin = (ImageView) itemView.findViewById(R.id.green_pin);

            ResourceHelper.setVectorSource(greenPin, R.drawable.green_pin);
        }
    }

    public ChatsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.chats_view, viewGroup, false);
        return new ChatsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder Holder, final int position) {

        ChatsViewHolder viewHolder = (ChatsViewHolder) Holder;
        ChatSummary chatSummary = chatSummaryList.get(position);

        viewHolder.name.setText(chatSummary.getFirstName());

        // Your own last message is shown as the "you" string, a space, then the text. An empty own
        // message skips setText, so the view keeps whatever text it already had.
        if (chatSummary.isLastMessageIdMy()) {
            if (!chatSummary.getLastMessage().isEmpty()) {
                viewHolder.message.setText(context.getResources().getString(R.string.you) + " " + chatSummary.getLastMessage());
            }
        } else {
            viewHolder.message.setText(chatSummary.getLastMessage());
        }

        // Taps do nothing until a TouchMessageChatsListViewListener is set. The listener receives
        // the other user's id, not the row position.
        viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchMessageChatsListViewListener != null) {
                    touchMessageChatsListViewListener.openChatMessenger(chatSummaryList.get(position).getOtherUserId());
                }
            }
        });

        // While the avatar loads, the loading vector shows; if loading fails, the error vector
        // shows. centerCrop fills the rounded view.
        Glide.with(context).load(chatSummary.getAvatar())
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.loading_drawable, null))
                .error(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.error_drawable, null))
                .into(viewHolder.avatar);


        // The green pin shows only for unread chats whose last message came from the other user.
        if (chatSummary.isRead()) {
            viewHolder.greenPin.setVisibility(View.GONE);
        } else if (chatSummary.isLastMessageIdMy()) {
            viewHolder.greenPin.setVisibility(View.GONE);
        } else {
            viewHolder.greenPin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return chatSummaryList.size();
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the passed list have
     * no effect. The whole list is then redrawn.
     */
    public void setData(List<ChatSummary> chatSummaries) {
        chatSummaryList.clear();
        chatSummaryList.addAll(chatSummaries);
        notifyDataSetChanged();
    }

    /**
     * This is the live list, not a copy. The swipe handler reads ids from it by adapter position.
     */
    public List<ChatSummary> getChatSummaryList() {
        return chatSummaryList;
    }

    public void setTouchMessageChatsListViewListener(TouchMessageChatsListViewListener touchMessageChatsListViewListener) {
        this.touchMessageChatsListViewListener = touchMessageChatsListViewListener;
    }

    public interface TouchMessageChatsListViewListener {
        void openChatMessenger(long otherUserId);
    }
}
