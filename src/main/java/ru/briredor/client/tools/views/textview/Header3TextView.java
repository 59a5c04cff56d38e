/*
 * Text view preset to medium Roboto, mbc_text_3 color and 17 dp, shown in capitals, otherwise
 * sized like Header2TextView.
 */
package ru.briredor.client.tools.views.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.briredor.client.R;
import ru.briredor.client.tools.typeface.RobotoMediumTypeface;

public class Header3TextView extends AppCompatTextView {
    public Header3TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Header3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Header3TextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTypeface(RobotoMediumTypeface.get());
        setTextColor(getResources().getColor(R.color.mbc_text_3));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        // All caps is a display transformation, so getText still returns the text in the case it
        // was set; like the lines above, this overrides the layout.
        setAllCaps(true);
    }


}
