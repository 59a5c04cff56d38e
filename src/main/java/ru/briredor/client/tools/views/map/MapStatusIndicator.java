/*
 * A status indicator with three states: nothing shown, a progress frame, or an error icon whose
 * tap shows a toast. Every constructor calls init, which adds both children and then switches to
 * the idle state. The three setStatus methods set the visibility of both children together and
 * keep textError in step with them, so the toast always shows the message from the state the
 * indicator is in.
 */
package ru.briredor.client.tools.views.map;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.briredor.client.R;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;
import ru.ixtalia.uitools.toast.ToastHelper;

public class MapStatusIndicator extends FrameLayout {

    private ImageView imageError;
    private ProgressFrame progressFrame;

    /**
     * Text for the error toast: setStatusError stores it, and the idle and progress states reset
     * it to null.
     */
    private String textError;

    public MapStatusIndicator(Context context) {
        super(context);
        init();
    }

    public MapStatusIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapStatusIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public MapStatusIndicator(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){

        imageError = new ImageView(getContext());
        LayoutParams imageErrorLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageError.setLayoutParams(imageErrorLayoutParams);
        ResourceHelper.setVectorSource(imageError, R.drawable.map_error);
        // Both children use wrap-content params with the default FrameLayout gravity, so they sit
        // in the same corner; the status methods keep at most one of them visible.
        addView(imageError);

        progressFrame = new ProgressFrame(getContext());
        LayoutParams progressLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressFrame.setLayoutParams(progressLayoutParams);
        addView(progressFrame);

        imageError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastHelper.show(getContext(), textError);
            }
        });

        // This runs only after both children exist, because it touches both; a new indicator
        // starts with both hidden.
        setStatusIdle();

    }

    public void setStatusIdle(){
        imageError.setVisibility(GONE);
        progressFrame.setVisibility(GONE);
        textError = null;
    }

    public void setStatusProgress(){
        imageError.setVisibility(GONE);
        progressFrame.setVisibility(VISIBLE);
        textError = null;
    }

    /**
     * Shows the clickable error icon, hides the progress frame and keeps error for the icon's
     * click handler.
     */
    public void setStatusError(String error){
        imageError.setVisibility(VISIBLE);
        progressFrame.setVisibility(GONE);
        textError = error;
    }

}
