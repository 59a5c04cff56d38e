/*
 * Compound alert view: every constructor calls init, which inflates a layout with a title and two
 * action labels over a PreviewPinViewDrawable background and attaches it as the only child. Clicks
 * on the labels go to whatever listener setData last stored. Until setData is called the labels
 * show the layout's own text and clicks do nothing.
 */
package ru.briredor.client.tools.views.alert;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.o.profile.my_notes.PreviewPinViewDrawable;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.ixtalia.uitools.touchable.TouchableRelativeLayout;

public class AlertView extends TouchableRelativeLayout {

    private TextView textViewTitle;
    private TextView textViewGoTo;
    private TextView textViewResumeSearch;

    private AlertClickListener alertClickListener;

    public AlertView(Context context) {
        super(context);
        init();
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AlertView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // Inflating with a null parent ignores the layout params of the XML root; addView below
        // then attaches the view with this layout's default params.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_view, null);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame is drawn in a software layer, so its custom background is rendered without
        // hardware acceleration.
        frameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        frameLayout.setBackgroundDrawable(new PreviewPinViewDrawable());

        // The cast requires the layout to declare text_view_title as a Header2TextView, or
        // inflation here throws a ClassCastException.
        textViewTitle = (Header2TextView) view.findViewById(R.id.text_view_title);

        textViewGoTo = (TextView) view.findViewById(R.id.text_view_go_to);
        textViewGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener replaced through setData takes
                // effect at once, and a null listener makes the click a no-op.
                if(alertClickListener != null){
                    alertClickListener.goToClick();
                }
            }
        });

        textViewResumeSearch = (TextView) view.findViewById(R.id.text_view_resume_search);
        textViewResumeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertClickListener != null){
                    alertClickListener.resumeClick();
                }
            }
        });

        addView(view);
    }

    /**
     * Texts and listener are set together; passing null as the listener disables both actions but
     * still updates the labels.
     */
    public void setData(String title, String goTo, String resumeSearch, AlertClickListener alertClickListener){
        textViewTitle.setText(title);
        textViewGoTo.setText(goTo);
        textViewResumeSearch.setText(resumeSearch);
        this.alertClickListener = alertClickListener;
    }

    public interface AlertClickListener{
        void goToClick();
        void resumeClick();
    }
}
