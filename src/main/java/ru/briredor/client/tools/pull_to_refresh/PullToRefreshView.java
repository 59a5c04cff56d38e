package ru.briredor.client.tools.pull_to_refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * «Потяните, чтобы обновить» вокруг одного дочернего view (списка), добавленного через addView.
 * Когда список в самом верху, жест вниз сдвигает его, а под ним открывается полоса RefreshDrawable.
 * Отпускание дальше getTotalDragDistance() вызывает onRefresh().
 */
public class PullToRefreshView extends ViewGroup {

    private static final int DRAG_MAX_DISTANCE_DP = 64;
    // The content follows the finger at half its speed.
    private static final float DRAG_RATE = .5f;
    private static final int ANIMATION_DURATION = 300;

    private int totalDragDistance;
    private int touchSlop;
    // Child 0: the refresh strip behind. Child 1: the content, added by the user of this view.
    private ImageView refreshView;
    private RefreshDrawable refreshDrawable;
    private int currentOffsetTop;
    private float initialMotionY;
    private boolean beingDragged;
    private ValueAnimator animator;
    private OnRefreshListener listener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before the drawable is created: its constructor reads it.
        totalDragDistance = Math.round(DRAG_MAX_DISTANCE_DP * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDrawable = new RefreshDrawable(context, this);
        refreshView = new ImageView(context);
        // No intrinsic size, so the ImageView gives the drawable its whole area as bounds.
        refreshView.setImageDrawable(refreshDrawable);
        addView(refreshView);
    }

    /**
     * In px: how far the content must be pulled to refresh, and where it waits while refreshing.
     */
    public int getTotalDragDistance() {
        return totalDragDistance;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * True holds the content open at the refresh strip; false slides it back up.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            animateOffsetTo(totalDragDistance);
            refreshDrawable.setEndOfRefreshing(true);
            refreshDrawable.start();
        } else {
            animateOffsetTo(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        refreshView.layout(0, 0, r - l, b - t);
        View target = getChildAt(1);
        if (target != null) {
            target.layout(0, currentOffsetTop, r - l, b - t + currentOffsetTop);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getChildAt(1);
        // No pull while the content is away from the top or still moving back.
        if (target == null || currentOffsetTop != 0 || target.canScrollVertically(-1)) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialMotionY = ev.getY();
            beingDragged = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - initialMotionY > touchSlop) {
            // Counted from here, so the content does not jump by the slop.
            initialMotionY += touchSlop;
            beingDragged = true;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches the content did not take come here from the start.
        if (!beingDragged) {
            onInterceptTouchEvent(ev);
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float overScroll = (ev.getY() - initialMotionY) * DRAG_RATE;
                refreshDrawable.setPercent(overScroll / totalDragDistance);
                int offset = (int) Math.max(0, Math.min(overScroll, 2 * totalDragDistance));
                setTargetOffsetTop(offset - currentOffsetTop);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && currentOffsetTop >= totalDragDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                break;
        }
        return true;
    }

    private void animateOffsetTo(int offset) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(currentOffsetTop, offset);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTargetOffsetTop((Integer) animation.getAnimatedValue() - currentOffsetTop);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back at the top: the strip starts over with the pull text.
                if (currentOffsetTop == 0) {
                    refreshDrawable.stop();
                }
            }
        });
        animator.start();
    }

    /**
     * Moves the content and the lower edge of the strip by the same amount.
     */
    private void setTargetOffsetTop(int offset) {
        getChildAt(1).offsetTopAndBottom(offset);
        refreshDrawable.offsetTopAndBottom(offset);
        currentOffsetTop += offset;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
