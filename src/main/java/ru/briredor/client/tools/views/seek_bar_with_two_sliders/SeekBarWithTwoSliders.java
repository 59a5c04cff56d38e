/*
 * Draws a horizontal range selector with two circular thumbs that the user drags, and gives the
 * chosen range back as two integers. setData turns integer values into pixel offsets with a
 * pixels-per-unit step. The touch listener moves those offsets directly, and getAgeFrom and
 * getAgeTo divide by the step to get integers back. A setData call made while the width is 0 is
 * held and replayed from onSizeChanged. The listener gets slidersTouch on each accepted drag move
 * and slidersDeTouch on release or cancel.
 */
package ru.briredor.client.tools.views.seek_bar_with_two_sliders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.briredor.client.R;

public class SeekBarWithTwoSliders extends View {
    private int minValue = 0;
    private int maxValue = 100;

    /**
     * Track bounds in pixels, 0 and the view width once setData has run; onSizeChanged reads a
     * nonzero right as proof that setData has already run.
     */
    private float left, right;
    private float radius;
    private float radiusTouch;
    /**
     * Pixel inset: the track runs from INDENT to width minus INDENT, the left thumb is drawn
     * INDENT right of its offset and the right thumb INDENT left of its offset.
     */
    private final int INDENT = 15;

    private float heightValue;
    private Paint gray;
    private Paint blue;

    private SlidersTouchListener slidersTouchListener;

    /**
     * Starts at 1 so getAgeFrom and getAgeTo don't divide by zero before setData.
     */
    private float step = 1;

    private float actualValueLeft = 1;
    private float actualValueRight = 1;

    /**
     * The data given to setData while the width was 0, applied once the view has its size.
     */
    private int[] dataBeforeLayout;

    /**
     * Set while a thumb is held; onDraw draws that thumb larger and the move handler moves only
     * flagged thumbs.
     */
    boolean isTouchLeftSliders = false;
    boolean isTouchRightSliders = false;

    public SeekBarWithTwoSliders(Context context) {
        super(context);
        init();
    }

    public SeekBarWithTwoSliders(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarWithTwoSliders(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SeekBarWithTwoSliders(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A gray track 2 pixels tall, with a 6 pixel blue bar drawn over it between the two thumb
        // centers.
        canvas.drawRect(left + INDENT, heightValue - 1, right - INDENT, heightValue + 1, gray);

        canvas.drawRect(actualValueLeft + INDENT, heightValue - 3, actualValueRight - INDENT, heightValue + 3, blue);

        if (isTouchLeftSliders) {
            canvas.drawCircle(actualValueLeft + INDENT, heightValue, radiusTouch, blue);
        } else {
            canvas.drawCircle(actualValueLeft + INDENT, heightValue, radius, blue);
        }
        if (isTouchRightSliders) {
            canvas.drawCircle(actualValueRight - INDENT, heightValue, radiusTouch, blue);
        } else {
            canvas.drawCircle(actualValueRight - INDENT, heightValue, radius, blue);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (dataBeforeLayout != null) {
            int[] data = dataBeforeLayout;
            dataBeforeLayout = null;
            setData(data[0], data[1], data[2], data[3]);
        } else if (right != 0) {
            // On a later resize, minValue + maxValue rebuilds the maximum from the stored length,
            // and the values are read through the old step before the new one is set. Example:
            // width 500 to 1000, min 18, length 50, left offset 100 reads as 28 and becomes offset
            // 200.
            setData(minValue, minValue + maxValue, getAgeFrom(), getAgeTo());
        }
    }

    /**
     * While the width is 0 the data waits for the first layout. The maxValue field stores the
     * range length, not the maximum. Example: width 500, min 18 and max 68 give step 10, and a
     * left position of 28 gives offset 100.
     */
    public void setData(int minValue, int maxValue, int currentLeftPosition, int currentRightPosition) {
        if (this.getWidth() != 0) {
            this.minValue = minValue;
            this.maxValue = maxValue - minValue;

            left = 0;
            right = getWidth();
            heightValue = getHeight() / 2;

            step = (float) getWidth() / (float) (maxValue - minValue);
            actualValueLeft = step * (float) (currentLeftPosition - minValue);
            actualValueRight = step * (float) (currentRightPosition - minValue);

            // A quarter of the smaller side, a third while dragged; integer division drops
            // fractions, so height 50 gives 12 and 16.
            if (getWidth() > getHeight()) {
                radius = getHeight() / 4;
                radiusTouch = getHeight() / 3;
            } else {
                radius = getWidth() / 4;
                radiusTouch = getWidth() / 3;
            }

            invalidate();
        } else {
            dataBeforeLayout = new int[] {minValue, maxValue, currentLeftPosition, currentRightPosition};
        }
    }

    /**
     * Reverses setData: 100 / 10 + 18 = 28. The cast truncates, so fractional offsets from
     * dragging round down. Before the first setData and layout this returns 1 (step 1, offset 1,
     * min 0).
     */
    public int getAgeFrom() {
        return (int) (actualValueLeft / step) + minValue;
    }

    public int getAgeTo() {
        return (int) (actualValueRight / step) + minValue;
    }

    private void init() {
        gray = new Paint();
        gray.setColor(getResources().getColor(R.color.mbc_text_3));
        gray.setAntiAlias(true);
        gray.setStyle(Paint.Style.FILL);

        blue = new Paint();
        blue.setColor(getResources().getColor(R.color.mbc_aqua));
        blue.setAntiAlias(true);
        blue.setStyle(Paint.Style.FILL);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    // A press within 20 pixels of a thumb's drawn center grabs it; if both are in
                    // reach, the right thumb wins because its check runs second and clears the
                    // left flag.
                    if ((event.getX() > actualValueLeft + INDENT - 20) && (event.getX() < actualValueLeft + INDENT + 20)) {
                        isTouchLeftSliders = true;
                    }
                    if ((event.getX() > actualValueRight - INDENT - 20) && (event.getX() < actualValueRight - INDENT + 20)) {
                        isTouchRightSliders = true;
                        isTouchLeftSliders = false;
                    }
                }

                if(MotionEvent.ACTION_MOVE == action) {
                    // The left thumb follows the finger only while the finger stays more than 25
                    // pixels left of the right thumb's center and its offset stays above 0; moves
                    // outside these bounds are dropped, not clamped.
                    if (isTouchLeftSliders && (event.getX() < actualValueRight - INDENT - 25) && (event.getX() - INDENT > left)) {
                        actualValueLeft = event.getX() - INDENT;
                        if (slidersTouchListener != null) {
                            slidersTouchListener.slidersTouch();
                        }
                    }
                    // Mirror rule: more than 25 pixels right of the left thumb's center and its
                    // center more than INDENT inside the right edge.
                    if (isTouchRightSliders && event.getX() > actualValueLeft + INDENT + 25 && (event.getX() + INDENT < right)) {
                        actualValueRight = event.getX() + INDENT;
                        if (slidersTouchListener != null) {
                            slidersTouchListener.slidersTouch();
                        }
                    }
                }

                if(MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                    if (slidersTouchListener != null) {
                        slidersTouchListener.slidersDeTouch();
                    }
                    isTouchLeftSliders = false;
                    isTouchRightSliders = false;
                }

                invalidate();

                // Consuming the press keeps the move and up events of the same gesture coming to
                // this view.
                return true;
            }
        });
    }

    public void setSlidersTouchListener(SlidersTouchListener slidersTouchListener) {
        this.slidersTouchListener = slidersTouchListener;
    }

    /**
     * Neither callback carries values; the current range is read through getAgeFrom and getAgeTo.
     */
    public interface SlidersTouchListener {
        void slidersTouch();

        void slidersDeTouch();
    }
}
