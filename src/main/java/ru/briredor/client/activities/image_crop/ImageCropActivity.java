/*
 * Hosts an image crop screen. The crop view reports either a selected bitmap or a cancel, and
 * selected bitmaps go to the presenter fragment to be saved. The presenter pushes its state back
 * through updateView using bit flags. The crop mode comes from an intent extra and defaults to
 * square when it is absent. After the presenter reports a successful save, the activity sets
 * RESULT_OK and finishes, at most once, and onResume redraws every part so the views match the
 * presenter's current state.
 */
package ru.briredor.client.activities.image_crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.crop.ImageCropViewLayout;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableAppCompatActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class ImageCropActivity extends PresentableAppCompatActivity {
    private static final String IS_SQUARE_CROP_KEY = "is_square_crop";


    //Widgets
    private LinearLayout mainLinearLayout;
    private TextView textViewError;
    private ProgressFrame progressFrame;
    private ImageCropViewLayout imageCropViewLayout;
    //--Widgets

    private SaveSuccessfully saveSuccessfully;
    /**
     * Set after the first finish so that repeated success notifications cannot call setResult and
     * finish again.
     */
    boolean goneOnce = false;

    private ImageCropActivityPresenterFragment presenterFragment;


    /**
     * Holder handed to the presenter so it can trigger the finish without reaching into the
     * activity's private field.
     */
    static class SaveSuccessfully {
        Action finishActivityForResultAction;
    }


    public static void startActivityForResult(Activity src, int requestCode, boolean isSquareCrop) {
        Intent i = new Intent(src, ImageCropActivity.class);
        i.putExtra(IS_SQUARE_CROP_KEY, isSquareCrop);
        src.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_crop_activity);
        // A missing extra means square crop, so a plain start of this activity crops to a square.
        boolean isSquareCrop = getIntent().getBooleanExtra(IS_SQUARE_CROP_KEY, true);

        mainLinearLayout = (LinearLayout) findViewById(R.id.main_layout);
        textViewError = (TextView) findViewById(R.id.error_text_view);
        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);
        imageCropViewLayout = (ImageCropViewLayout) findViewById(R.id.image_crop);

        imageCropViewLayout.setCallbackAndCropParam(new ImageCropViewLayout.Callback() {
            @Override
            public void onTouchSelect(Bitmap cropImage) {
                // presenterFragment is read when the touch happens, not when the callback is
                // built, so its assignment later in onCreate is in time.
                presenterFragment.saveCropImage(cropImage);
            }

            @Override
            public void onTouchCancel() {
                // Cancel behaves like back, so no result is set here and the caller gets
                // RESULT_CANCELED unless a result was set earlier.
                onBackPressed();
            }
        }, isSquareCrop);

        saveSuccessfully = new SaveSuccessfully();
        // Instance field initializers run at construction, before onCreate, so
        // finishActivityForResultAction is already non-null here even though it is declared
        // further down.
        saveSuccessfully.finishActivityForResultAction = finishActivityForResultAction;

        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, ImageCropActivityPresenterFragment.class);
        presenterFragment.showCropScreen();
    }

    @Override
    public void updateView(long updateFlag) {
        // Each bit is tested on its own, so one call can refresh several parts; for example, 5
        // (CROP | ERROR) runs the first and third branches, and UPDATE_ALL (-1) has every bit set
        // and runs all four.
        if ((ImageCropActivityPresenterFragment.UPDATE_CROP & updateFlag) != 0) {
            presenterFragment.updateCrop(imageCropViewLayout);
        }

        if ((ImageCropActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }

        if ((ImageCropActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(mainLinearLayout, textViewError);
        }

        if ((ImageCropActivityPresenterFragment.UPDATE_SUCCESSFULLY & updateFlag) != 0) {
            presenterFragment.updateSaveSuccessfully(saveSuccessfully);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView(ImageCropActivityPresenterFragment.UPDATE_ALL);
    }

    /**
     * Run by the presenter through SaveSuccessfully once a save succeeds; it returns an empty data
     * intent, so the caller learns only that the crop was saved.
     */
    private Action finishActivityForResultAction = new Action() {
        @Override
        public void doIt() {
            //Not sure if it possible to call this method twice, but just in case
            if (!goneOnce) {
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
                goneOnce = true;
            }
        }
    };

}
