/*
 * Three-choice alert view: each constructor runs init, which inflates the cancel-order layout over
 * a PreviewPinViewDrawable background and wires its three labels to the matching methods of a
 * single listener. Every label handler reads the listener field at click time and skips the call
 * when it is null, so nothing fires before setData. Unlike AlertView, setData only supplies the
 * listener; all label text comes from the layout.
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
import ru.ixtalia.uitools.touchable.TouchableRelativeLayout;

public class CancelOrderAlertView extends TouchableRelativeLayout {

    private TextView textViewCancelOrder;
    private TextView textViewGoTo;
    private TextView textViewCancel;

    private AlertClickListener alertClickListener;

    public CancelOrderAlertView(Context context) {
        super(context);
        init();
    }

    public CancelOrderAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CancelOrderAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CancelOrderAlertView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // A null parent means the root's XML layout params are ignored; the inflated view gets
        // default params when addView attaches it below.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.cancel_order_alert_view, null);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // A software layer renders the frame and its custom background without hardware
        // acceleration.
        frameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        frameLayout.setBackgroundDrawable(new PreviewPinViewDrawable());

        textViewCancelOrder = (TextView) view.findViewById(R.id.cancel_order);
        textViewCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel-order label calls cancelOrderClick, the go-to label calls goToClick
                // and the cancel label calls cancelClick; each checks for a null listener first.
                if(alertClickListener != null){
                    alertClickListener.cancelOrderClick();
                }
            }
        });

        textViewGoTo = (TextView) view.findViewById(R.id.text_view_go_to);
        textViewGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertClickListener != null){
                    alertClickListener.goToClick();
                }
            }
        });

        textViewCancel = (TextView) view.findViewById(R.id.cancel);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertClickListener != null){
                    alertClickListener.cancelClick();
                }
            }
        });

        addView(view);
    }

    /**
     * Replaces the listener used by all three labels; passing null makes every click a no-op.
     */
    public void setData(AlertClickListener alertClickListener){
        this.alertClickListener = alertClickListener;
    }

    public interface AlertClickListener{
        void cancelOrderClick();
        void goToClick();
        void cancelClick();
    }
}
