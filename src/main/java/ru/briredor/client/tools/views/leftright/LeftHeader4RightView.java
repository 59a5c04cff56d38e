/*
 * Base for rows whose left side is a Header4TextView title set through setTitle. Subclasses still
 * supply the right-hand view through createRightView.
 */
package ru.briredor.client.tools.views.leftright;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.briredor.client.tools.views.textview.Header4TextView;

public abstract class LeftHeader4RightView extends LeftRightView {

    /**
     * Set by createLeftView while the LeftRightView constructor runs. It has no initialiser, so
     * this class's own field setup leaves that value in place.
     */
    private TextView headerView;

    public LeftHeader4RightView(Context context) {
        super(context);
        init();
    }

    public LeftHeader4RightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftHeader4RightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected View createLeftView() {
        headerView = new Header4TextView(getContext());
        return  headerView;
    }

    public void setTitle(CharSequence title) {
        headerView.setText(title);
    }

    /**
     * Looks up the string resource and passes it to setTitle(CharSequence).
     */
    public void setTitle(@StringRes int titleRes) {
        setTitle(getContext().getString(titleRes));
    }
}
