/*
 * Holds the display state of the my-notes screen and applies it to views the caller passes in, so
 * the fragment keeps no view references of its own. Two flags and an error text decide whether the
 * progress frame is visible and whether the main layout or the error message is shown.
 */
package ru.briredor.client.activities.main.o.profile.my_notes;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class MyNotesActivityPresenterFragment extends PresenterFragmentForActivity<MyNotesActivity> {


    /**
     * These are bit flags: UPDATE_PROGRESS is 64 and UPDATE_ERROR is 128, two distinct bits.
     * UPDATE_ALL is -1 with all bits set, so ANDing it with either mask gives a non-zero result.
     */
    public static long  UPDATE_ALL                                   = -1,
                        UPDATE_PROGRESS                              = 0b1000000,
                        UPDATE_ERROR                                 = 0b10000000;



    private boolean isShowProgressFrame = false,
            isShowErrorMessage = false;
    private String errorText;


    public void updateProgress(ProgressFrame progressFrame){
        if(isShowProgressFrame){
            progressFrame.setVisibility(View.VISIBLE);

        } else {
            progressFrame.setVisibility(View.GONE);
        }
    }


    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView){
        // The main layout and the error text are always put in opposite visibility states, and the
        // text is cleared whenever it is hidden.
        if(isShowErrorMessage){
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        } else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText(null);
        }
    }


}
