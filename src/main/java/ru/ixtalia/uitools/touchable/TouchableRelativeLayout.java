/*
 * A RelativeLayout whose onTouchEvent reports every touch it receives as handled, with the usual
 * four constructors passed to the superclass.
 */
package ru.ixtalia.uitools.touchable;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout, который поглощает касания, чтобы они не проходили к view под ним.
 */
public class TouchableRelativeLayout extends RelativeLayout {

    public TouchableRelativeLayout(Context context) {
        super(context);
    }

    public TouchableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument superclass constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still gets the event, so clicks and pressed state keep working, but
        // returning true claims the gesture so its later events come here too.
        super.onTouchEvent(event);
        return true;
    }
}
