/*
 * Complaint picker: init inflates a framed layout over a PreviewPinViewDrawable background and
 * keeps its vertical container. setData then builds one clickable row per complaint, each followed
 * by a 1-pixel divider, and ends with a cancel row. Row clicks report the complaint's id through
 * onComplain and the cancel row calls cancelClick on the listener held when the click happens. The
 * listener may be set before or after setData.
 */
package ru.briredor.client.tools.views.alert;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.o.profile.my_notes.PreviewPinViewDrawable;
import ru.briredor.client.entities.Complaint;
import ru.ixtalia.uitools.touchable.TouchableRelativeLayout;

public class ComplaintAlertView extends TouchableRelativeLayout {

    private LinearLayout complaintContainer;
    private AlertViewClickListener alertViewClickListener;

    public ComplaintAlertView(Context context) {
        super(context);
        init();
    }

    public ComplaintAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComplaintAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ComplaintAlertView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.complaint_alert_view, null);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        frameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        frameLayout.setBackgroundDrawable(new PreviewPinViewDrawable());

        // Rows built by setData are added to this container, so its XML children, if any, stay
        // above them.
        complaintContainer = (LinearLayout) view.findViewById(R.id.complaint_container);

        addView(view);
    }

    public void setAlertViewClickListener(AlertViewClickListener alertViewClickListener){
        this.alertViewClickListener = alertViewClickListener;
    }

    /**
     * Rows are appended and the container is never cleared, so a second call adds a second set of
     * complaints and a second cancel row; an empty list yields only the cancel row, and a null
     * list throws a NullPointerException at size().
     */
    public void setData(List<Complaint> complaints){
        for(int i = 0; i < complaints.size(); i++){
            Complaint complaint = complaints.get(i);

            TextView textViewComplaint = new TextView(getContext());
            textViewComplaint.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Padding is 10 dp converted to pixels and truncated: at density 2.0 each side gets 20
            // px, at 1.5 it gets 15 px.
            textViewComplaint.setPadding(
                    (int)( 10 * getContext().getResources().getDisplayMetrics().density),
                    (int)( 10 * getContext().getResources().getDisplayMetrics().density),
                    (int)( 10 * getContext().getResources().getDisplayMetrics().density),
                    (int)( 10 * getContext().getResources().getDisplayMetrics().density));
            textViewComplaint.setTextColor(getContext().getResources().getColor(R.color.mbc_aqua));
            textViewComplaint.setText(complaint.getName());
            textViewComplaint.setGravity(Gravity.CENTER);
            textViewComplaint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(alertViewClickListener != null){
                        // Each row's handler captures its own complaint, so tapping the third row
                        // sends the third complaint's id.
                        alertViewClickListener.onComplain(complaint.getId());
                    }
                }
            });

            // A full-width view one pixel tall serves as a divider; one follows every complaint
            // row, including the last, so the cancel row is separated as well.
            TextView strip = new TextView(getContext());
            strip.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            strip.setBackgroundColor(getContext().getResources().getColor(R.color.mbc_text_2));

            complaintContainer.addView(textViewComplaint);
            complaintContainer.addView(strip);
        }

        TextView textViewCancel = new TextView(getContext());
        textViewCancel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textViewCancel.setPadding(
                (int)( 10 * getContext().getResources().getDisplayMetrics().density),
                (int)( 10 * getContext().getResources().getDisplayMetrics().density),
                (int)( 10 * getContext().getResources().getDisplayMetrics().density),
                (int)( 10 * getContext().getResources().getDisplayMetrics().density));
        // The cancel row uses the default text colour, unlike the complaint rows, which are set to
        // the aqua colour.
        textViewCancel.setText(getContext().getResources().getString(R.string.cancel));
        textViewCancel.setGravity(Gravity.CENTER);
        textViewCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertViewClickListener != null){
                    alertViewClickListener.cancelClick();
                }
            }
        });
        // Cancel is added after the loop, so it is always the last row, below all complaints and
        // their dividers.
        complaintContainer.addView(textViewCancel);
    }

    public interface AlertViewClickListener{
        void cancelClick();
        void onComplain(long complaintId);
    }
}
