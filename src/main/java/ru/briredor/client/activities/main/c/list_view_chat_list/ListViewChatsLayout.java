/*
 * Builds a pull-to-refresh vertical list of chat summaries in which a row swiped left is reported
 * for removal. Every constructor calls init, which nests a RecyclerView inside a PullToRefreshView
 * and attaches a ChatsAdapter and an ItemTouchHelper; the touch callback reads rows from that same
 * adapter. setData fills the adapter, a swipe hands the row's other-user id to the registered
 * Callback, and the swipe's red-zone background and delete icon are created lazily on the first
 * child draw.
 */
package ru.briredor.client.activities.main.c.list_view_chat_list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.chat.ChatSummary;
import ru.briredor.client.tools.pull_to_refresh.PullToRefreshView;

public class ListViewChatsLayout extends RelativeLayout {

    private PullToRefreshView pullToRefreshView;
    private RecyclerView recyclerView;
    private ChatsAdapter chatsAdapter;

    private float dp;
    private Drawable background;
    private Drawable deleteIcon;
    private int xMarkMargin;
    /**
     * Set only by initBackground, so the drawables and margin are created once, on the first swipe
     * draw, and onChildDraw can rely on them afterwards.
     */
    private boolean initiated;
    private Callback callback;

    public ListViewChatsLayout(Context context) {
        super(context);
        init();
    }

    public ListViewChatsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewChatsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ListViewChatsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        pullToRefreshView = new PullToRefreshView(getContext());
        pullToRefreshView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = new RecyclerView(getContext());
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Drag directions are 0, so moving rows is disabled, and only leftward swipes are
        // recognised.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The adapter position indexes getChatSummaryList directly, so that list must
                // still match what the adapter shows when the swipe completes.
                int position = viewHolder.getAdapterPosition();
                // With no callback set, the swipe reports nothing but the list is still refreshed
                // below.
                if(callback != null) {
                    callback.onRemoveChat(chatsAdapter.getChatSummaryList().get(position).getOtherUserId());
                }
                // Nothing is removed here; rebinding every row puts the swiped row back on screen
                // unless the callback's handling has changed the adapter data.
                chatsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                if (!initiated) {
                    initBackground();
                }

                // draw background
                int itemHeight = itemView.getBottom() - itemView.getTop();

                ((ColorDrawable) background)
                        .setColor(getContext().getResources().getColor(R.color.mbc_text_2));
                // On a left swipe dX is negative, so the rectangle spans from the right edge back
                // by the swipe distance; for right 1080 and dX -200 it covers x 880 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(),
                        itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // draw delete icon
                int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                int intrinsicHeight = deleteIcon.getIntrinsicHeight();

                // The icon is right-aligned with xMarkMargin and vertically centred; for an item
                // height of 150 and an icon height of 48 its top sits 51 px below the item's top.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                deleteIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                deleteIcon.draw(c);

                // Calling super last draws the translated row over the background and icon painted
                // above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                        actionState, isCurrentlyActive);
            }

        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        chatsAdapter = new ChatsAdapter(getContext());
        recyclerView.setAdapter(chatsAdapter);

        pullToRefreshView.addView(recyclerView);
        addView(pullToRefreshView);

    }

    public PullToRefreshView getPullToRefreshView() {
        return pullToRefreshView;
    }

    public ChatsAdapter getChatsAdapter() {
        return chatsAdapter;
    }

    public void setData(List<ChatSummary> chatSummaryList) {
        chatsAdapter.setData(chatSummaryList);
    }

    private void initBackground() {
        dp = getContext().getResources().getDisplayMetrics().density;

        background = new ColorDrawable();

        // A 10 dp margin turned into pixels, for example 30 px at density 3.
        xMarkMargin = (int) (10 * dp);
        deleteIcon = getContext().getResources().getDrawable(android.R.drawable.ic_menu_delete);
        // SRC_ATOP tints the icon's opaque pixels white while keeping its shape.
        deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        initiated = true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onRemoveChat(long otherUserId);
    }
}
