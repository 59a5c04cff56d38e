package com.azoft.carousellayoutmanager;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the azoft carousel's CarouselLayoutManager: lays the items out in
 * a horizontal row, one item width apart, with the selected item in the middle of the view. The
 * post-layout listener transforms each item by its distance to the centre, and the selection
 * listeners hear of each new centre item.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CarouselZoomPostLayoutListener postLayoutListener;
    private int itemWidth;
    /** How far the row has moved, in px: item i's centre is i * itemWidth - scroll off the middle. */
    private int scroll;
    private int reportedCenter = RecyclerView.NO_POSITION;

    /** Reports the centre item once the layout or scroll that changed it is over. */
    private final Runnable reportCenter = new Runnable() {
        @Override
        public void run() {
            int center = centerPosition();
            if (center != reportedCenter) {
                reportedCenter = center;
                if (center != RecyclerView.NO_POSITION) {
                    for (OnCenterItemSelectionListener listener : listeners) {
                        listener.onCenterItemChanged(center);
                    }
                }
            }
        }
    };

    /** Only the horizontal, non-circular layout the app asks for is implemented. */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scroll = 0;
            postReport();
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = Math.max(1, getDecoratedMeasuredWidth(first));
        detachAndScrapView(first, recycler);
        scroll = Math.min(scroll, maxScroll());
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int newScroll = Math.max(0, Math.min(maxScroll(), scroll + dx));
        int consumed = newScroll - scroll;
        scroll = newScroll;
        fill(recycler);
        return consumed;
    }

    /** The px to scroll by to bring the nearest item to the middle. */
    int centerOffset() {
        return itemWidth == 0 ? 0 : centerPosition() * itemWidth - scroll;
    }

    private int maxScroll() {
        return Math.max(0, getItemCount() - 1) * itemWidth;
    }

    private int centerPosition() {
        if (getItemCount() == 0 || itemWidth == 0) {
            return RecyclerView.NO_POSITION;
        }
        return Math.min(getItemCount() - 1, Math.round(scroll / (float) itemWidth));
    }

    private void postReport() {
        handler.removeCallbacks(reportCenter);
        handler.post(reportCenter);
    }

    /** Lays out again the items that can be seen at the current scroll. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int middle = getWidth() / 2;
        int first = Math.max(0, (scroll - middle) / itemWidth - 1);
        int last = Math.min(getItemCount() - 1, (scroll + middle) / itemWidth + 1);
        for (int i = first; i <= last; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            int left = middle + i * itemWidth - scroll - width / 2;
            int top = (getHeight() - height) / 2;
            layoutDecorated(child, left, top, left + width, top + height);
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, (i * itemWidth - scroll) / (float) itemWidth);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        postReport();
    }
}
