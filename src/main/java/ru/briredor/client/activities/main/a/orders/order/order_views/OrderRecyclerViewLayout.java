/*
 * Wraps a vertical RecyclerView driven by OrderAdapter and adds swipe-left removal of promo-action
 * and product rows. Row taps from the adapter and swipe removals all go to one optional Callback,
 * which is read when each event happens. A swipe does not change the order itself: it reports the
 * removed item's id and rebinds the list. Any update is left to the callback handler, which
 * supplies new data through setData. While a promo or product row is dragged, a coloured strip
 * with a white delete icon is painted in the space it uncovers.
 */
package ru.briredor.client.activities.main.a.orders.order.order_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ru.briredor.client.R;
import ru.briredor.client.entities.cart.Order;

public class OrderRecyclerViewLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private OrderAdapter orderAdapter;

    /**
     * Drawing resources for the swipe strip, created lazily by initBackground on the first swipe
     * draw. initiated records that they exist.
     */
    private Drawable background;
    private Drawable deleteIcon;
    private int xMarkMargin;
    private boolean initiated;
    /**
     * Screen density, used to turn the 10dp icon margin into pixels.
     */
    private float dp;
    private Callback callback;

    public OrderRecyclerViewLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public OrderRecyclerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderRecyclerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OrderRecyclerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.order_recycler_view, this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        orderAdapter = new OrderAdapter(getContext());
        orderAdapter.setRecyclerItemClickListener(new OrderAdapter.RecyclerItemClickListener() {
            @Override
            public void onAddPromoActionClick() {
                if(callback != null) callback.onAddPromoActionClick();
            }

            @Override
            public void onAddProductClick() {
                if(callback != null) callback.onAddProductClick();
            }

            @Override
            public void onPlaceAnOrder() {
                if(callback != null) callback.onPlaceAnOrder();
            }
        });

        // No drag directions are enabled, and only left swipes.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be reordered, so a move is never accepted.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if(viewHolder instanceof OrderAdapter.PromoActionViewHolder) {
                    // Promo rows start at position 2, matching OrderAdapter's layout, so position
                    // 3 is promo index 1.
                    int position = viewHolder.getAdapterPosition() - 2;
                    if(callback != null)
                        callback.onRemovePromoAction(orderAdapter.getOrder().getCafePromoActions().get(position).getActionId());
                }
                if(viewHolder instanceof OrderAdapter.ProductViewHolder) {
                    // Products start after four fixed rows and the promo rows. With 2 promos,
                    // position 7 gives 7 - 4 - 2 = index 1.
                    int position = viewHolder.getAdapterPosition() - 4 - orderAdapter.getOrder().getCafePromoActions().size();
                    if(callback != null)
                        callback.onRemoveProduct(orderAdapter.getOrder().getProducts().get(position).getProductId());
                }
                // Rebinds the rows after the swipe. The order is not changed here, so the item
                // stays listed until new data is set.
                orderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only promo and product rows get the strip and the swipe movement drawn by super.
                // Other rows are not drawn offset.
                if(viewHolder instanceof OrderAdapter.PromoActionViewHolder
                        || viewHolder instanceof OrderAdapter.ProductViewHolder) {
                    View itemView = viewHolder.itemView;

                    // Builds the strip and icon on the first draw only. Later draws reuse them.
                    if (!initiated) {
                        initBackground();
                    }

                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    ((ColorDrawable) background).setColor(
                            getContext().getResources().getColor(R.color.mbc_text_2));
                    // dX is negative when swiping left, so the strip reaches back from the row's
                    // right edge by the swiped distance. For example, dX = -120 on a row ending at
                    // 1080 fills 960 to 1080.
                    background.setBounds(
                            itemView.getRight() + (int) dX,
                            itemView.getTop(),
                            itemView.getRight(),
                            itemView.getBottom()
                    );
                    background.draw(c);

                    int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                    int intrinsicHeight = deleteIcon.getIntrinsicHeight();
                    // Pins the icon xMarkMargin pixels in from the row's right edge, so it stays
                    // put while the strip grows.
                    int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - xMarkMargin;
                    // Centres the icon vertically. A 100 px row with a 48 px icon puts the icon's
                    // top 26 px below the row top.
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    deleteIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                    deleteIcon.draw(c);

                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(orderAdapter);
    }

    public void setData(Order order) {
        // Hands the order to the adapter, which rebuilds all rows.
        orderAdapter.setData(order);
    }

    private void initBackground() {
        dp = getContext().getResources().getDisplayMetrics().density;
        background = new ColorDrawable();
        // Ten density-independent pixels. At a density of 2.0 this is 20 px.
        xMarkMargin = (int) (10 * dp);
        deleteIcon = getContext().getResources().getDrawable(android.R.drawable.ic_menu_delete);
        // SRC_ATOP paints white only where the icon has pixels, so it keeps its shape but turns
        // white.
        deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        initiated = true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the adapter's row taps, plus the ids of swiped promo actions and products.
     */
    public interface Callback {
        void onAddPromoActionClick();
        void onAddProductClick();
        void onRemovePromoAction(long actionId);
        void onRemoveProduct(long productId);
        void onPlaceAnOrder();
    }
}
