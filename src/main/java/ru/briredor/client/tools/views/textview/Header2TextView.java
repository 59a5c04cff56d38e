/*
 * Text view preset to medium Roboto, mbc_text_1 color and 17 dp, the heavier face setting it apart
 * from the regular presets.
 */
package ru.briredor.client.tools.views.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.briredor.client.R;
import ru.briredor.client.tools.typeface.RobotoMediumTypeface;

public class Header2TextView extends AppCompatTextView {
    public Header2TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Header2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Header2TextView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs after the super constructor, so these settings replace XML ones; 17 dp stays fixed when
     * the user changes the system font scale.
     */
    private void init() {
        setTypeface(RobotoMediumTypeface.get());
        setTextColor(getResources().getColor(R.color.mbc_text_1));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
    }


}
