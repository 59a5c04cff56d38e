/*
 * A row with a Header4 title on the left and a right-aligned General2TextView value on the right.
 * The value's text, compound drawables and drawable padding can be changed after construction.
 */
package ru.briredor.client.tools.views.leftright;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import ru.briredor.client.tools.views.textview.General2TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class LeftHeader4RightGeneral2View extends LeftHeader4RightView {

    /**
     * Created in createRightView, which runs from the LeftRightView constructor before this
     * class's own initialisers. Leaving the field without an initialiser keeps that assignment.
     */
    private TextView dataView;

    public LeftHeader4RightGeneral2View(Context context) {
        super(context);
        init();
    }

    public LeftHeader4RightGeneral2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftHeader4RightGeneral2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected View createRightView() {
        dataView = new General2TextView(getContext());
        dataView.setGravity(Gravity.RIGHT);
        return dataView;
    }

    public void setData(CharSequence title) {
        dataView.setText(title);
    }

    public void setData(@StringRes int titleRes) {
        setData(getContext().getString(titleRes));
    }

    /**
     * Each argument is a drawable resource id for one side of the value text. They are passed
     * unchanged to ResourceHelper in start, top, end, bottom order.
     */
    public void setDataVectorCompoundDrawable(Integer drawableStartRes, Integer drawableTopRes, Integer drawableEndRes, Integer drawableBottomRes) {
        ResourceHelper.setVectorCompoundDrawble(dataView, drawableStartRes, drawableTopRes, drawableEndRes, drawableBottomRes);
    }

    /**
     * Sets the gap between the value text and its compound drawables.
     */
    public void setDataCompoundPadding(int padding) {
        dataView.setCompoundDrawablePadding(padding);
    }
}
