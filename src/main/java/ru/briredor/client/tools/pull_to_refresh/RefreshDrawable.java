/*
 * Draws the pull-to-refresh header: a centred status string, with thin shadow strips at its top
 * and bottom edges, clipped to a region whose height grows as the content is dragged down. The
 * owning PullToRefreshView moves the region through offsetTopAndBottom, passes drag progress to
 * setPercent and marks the refreshing phase with setEndOfRefreshing. draw then picks the text from
 * the percent and that flag. stop and resetOriginals return the percent and flag to their idle
 * values, and start does nothing. Redraw and schedule requests from other drawables are passed on
 * to this drawable's own callback under its own identity.
 */
package ru.briredor.client.tools.pull_to_refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;

import ru.briredor.client.R;
import ru.briredor.client.tools.typeface.RobotoMediumTypeface;

public class RefreshDrawable extends Drawable
        implements Drawable.Callback, Animatable {

    private Context mContext;
    private PullToRefreshView mParent;

    private float mPercent = 0.0f;
    private int mTop;
    private int mDragHeight;
    private boolean mEndOfRefreshing;

    private Paint testPaint;
    private TextPaint textPaint;
    private String pullString;
    private String releaseString;
    private String refreshString;

    private Drawable topShadowDrawable;
    private int topShadowHeight;

    private Drawable bottomShadowDrawable;
    private int bottomShadowHeight;



    public RefreshDrawable(Context context, PullToRefreshView parent) {
        mContext = context;
        mParent = parent;
        // mTop starts at minus the total drag distance so that mDragHeight + mTop is zero and the
        // header has no visible height at rest; with a distance of 120, mTop is -120, and after
        // offsets totalling 60 the visible strip is 60 px tall.
        mTop = -mParent.getTotalDragDistance();
        mDragHeight = mParent.getTotalDragDistance();

        float density = mContext.getResources().getDisplayMetrics().density;
        testPaint = new Paint();
        testPaint.setStyle(Paint.Style.STROKE);
        testPaint.setColor(0xFFFF0000);
        testPaint.setStrokeWidth(1);

        textPaint = new TextPaint();
        textPaint.setColor(mContext.getResources().getColor(R.color.mbc_text_2));
        textPaint.setTypeface(RobotoMediumTypeface.get());
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        pullString = mContext.getString(R.string.pulltorefresh_pull);
        releaseString = mContext.getString(R.string.pulltorefresh_release);
        refreshString = mContext.getString(R.string.pulltorefresh_refresh);

        topShadowDrawable = mContext.getResources().getDrawable(R.drawable.up_to_down_pulltorefresh_shadow);
        topShadowHeight = (int)(3 * density);

        bottomShadowDrawable = mContext.getResources().getDrawable(R.drawable.down_to_up_pulltorefresh_shadow);
        bottomShadowHeight = (int)(1 * density);
    }

    //===TOP AND BOTTOM================================================================
    public void offsetTopAndBottom(int offset) {
        // Offsets add up, so callers pass deltas rather than absolute positions; invalidateSelf
        // asks the host to redraw at the new height.
        mTop += offset;
        invalidateSelf();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // The host is told that this drawable changed, not the drawable that asked, so it redraws
        // the whole header; without an attached callback the request is dropped.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    //===DRAW================================================================
    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    /**
     * Only the text and shadows are painted and the rest of the bounds stays transparent, so the
     * drawable reports itself as translucent.
     */
    @Override
    public int getOpacity() {return PixelFormat.TRANSLUCENT;}


    @Override
    public boolean isRunning() {return false;}


    public void setEndOfRefreshing(boolean endOfRefreshing){
        mEndOfRefreshing = endOfRefreshing;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect bounds = getBounds();

        final int left = bounds.left;
        final int top = bounds.top;
        final int right = bounds.right;
        // The bottom edge follows the drag (bounds.top + mDragHeight + mTop) instead of
        // bounds.bottom, so the clip, the text centre and the bottom shadow all move with the
        // pull.
        final int bottom = bounds.top + mDragHeight + mTop;


        canvas.save();
        canvas.clipRect(left, top, right, bottom);//высота здесь регулируется

        // Both halves are computed in integer arithmetic before conversion, so an odd sum rounds
        // down: left 0 and right 1081 give 540.
        float x = (right + left) / 2;
        float y = (bottom + top) / 2;
        // Ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline until the glyphs' visual centre, not their baseline, sits at the middle of the
        // strip.
        y -= (textPaint.getFontMetrics().ascent + textPaint.getFontMetrics().descent) / 2f;





        final String stringToDraw;
        // The refreshing flag takes priority over progress; otherwise a percent of 1 or more
        // (pulled the full distance) shows the release text, and anything less shows the pull
        // text.
        if(mEndOfRefreshing){
            stringToDraw = refreshString;
        }else if(mPercent >= 1){
            stringToDraw = releaseString;
        }else{
            stringToDraw = pullString;
        }
        canvas.drawText(stringToDraw, x, y, textPaint);

        // The bottom shadow sits inside the moving bottom edge and the top shadow at the fixed
        // top, and both are cut by the clip while the strip is shorter than they are.
        bottomShadowDrawable.setBounds(left, bottom - bottomShadowHeight, right, bottom);
        bottomShadowDrawable.draw(canvas);

        topShadowDrawable.setBounds(left, top, right, top + topShadowHeight);
        topShadowDrawable.draw(canvas);



        // Pairs with the save above, so the clip does not limit anything the host draws
        // afterwards.
        canvas.restore();
    }



    //===PUBLICS================================================================
    public void setPercent(float percent) {
        // Only stores the value without invalidating, so the text changes at the next redraw, such
        // as the one triggered by offsetTopAndBottom.
        mPercent = percent;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        resetOriginals();
    }

    public void resetOriginals() {
        // Clears only the progress and the refreshing flag; mTop is left where the last offsets
        // put it.
        setPercent(0);
        setEndOfRefreshing(false);
    }



    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
    }
}
