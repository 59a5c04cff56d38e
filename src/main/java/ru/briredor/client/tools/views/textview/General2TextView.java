/*
 * Text view preset to regular Roboto, mbc_text_2 color and 15 dp, matching General2EditText so
 * static and editable text look alike.
 */
package ru.briredor.client.tools.views.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.briredor.client.R;
import ru.briredor.client.tools.typeface.RobotoRegularTypeface;

public class General2TextView extends AppCompatTextView {
    public General2TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public General2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public General2TextView(Context context) {
        super(context);
        init();
    }

    /**
     * Called last in every constructor, so typeface, color and size set in XML are replaced; the
     * dp unit is not scaled by the user's font size setting.
     */
    private void init() {
        setTypeface(RobotoRegularTypeface.get());
        setTextColor(getResources().getColor(R.color.mbc_text_2));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    }
}
