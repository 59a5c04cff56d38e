/*
 * A row with a Header4 title on the left and a single-line, right-aligned General2EditText on the
 * right, whose text is set from strings or resources and read back as a String.
 */
package ru.briredor.client.tools.views.leftright;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import ru.briredor.client.tools.views.textview.General2EditText;

public class LeftHeader4RightGeneral2EditView extends LeftHeader4RightView {

    /**
     * Assigned by createRightView while the LeftRightView constructor runs, before this class's
     * field initialisers. With no initialiser here the assignment is kept, and adding one would
     * reset it to null.
     */
    private EditText dataView;

    public LeftHeader4RightGeneral2EditView(Context context) {
        super(context);
        init();
    }

    public LeftHeader4RightGeneral2EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftHeader4RightGeneral2EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected View createRightView() {
        dataView = new General2EditText(getContext());
        // A transparent background replaces any background the edit text would otherwise draw, so
        // only its text shows inside the row.
        dataView.setBackgroundColor(Color.TRANSPARENT);
        dataView.setGravity(Gravity.RIGHT);
        dataView.setSingleLine(true);
        dataView.setMaxLines(1);
        return dataView;
    }

    public void setData(CharSequence title) {
        dataView.setText(title);
    }

    /**
     * Looks up the string resource and stores it through the CharSequence overload.
     */
    public void setData(@StringRes int titleRes) {
        setData(getContext().getString(titleRes));
    }

    /**
     * Returns the current text, including any edits made by the user.
     */
    public String getData() {
        return dataView.getText().toString();
    }
}
