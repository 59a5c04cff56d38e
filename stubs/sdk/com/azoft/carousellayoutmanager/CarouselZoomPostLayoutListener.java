package com.azoft.carousellayoutmanager;

import android.view.View;

/**
 * Small working replacement for the azoft carousel's CarouselZoomPostLayoutListener: shrinks each
 * item by its distance to the centre of the row.
 */
public class CarouselZoomPostLayoutListener {

    /** offset: the item's distance to the centre, in item widths (0 for the centre item). */
    void transformChild(View child, float offset) {
        float scale = Math.max(0.5f, 1f - 0.25f * Math.abs(offset));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
