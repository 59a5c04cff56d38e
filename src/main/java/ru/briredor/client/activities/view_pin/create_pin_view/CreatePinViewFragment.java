/*
 * Runs the pin creation screen: a message box with a 280-character countdown, a photo strip, and
 * cancel and send actions. Work is handed to a presenter fragment attached in onCreateView and
 * detached in onDestroyView, which calls back through updateView with bit flags naming which parts
 * of the screen to refresh. The host must be MainActivity, which starts gallery, camera and crop
 * activities; it passes results back through the public save methods. Success is reported to the
 * presenter through two holder objects that carry the actions to run.
 */
package ru.briredor.client.activities.view_pin.create_pin_view;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ru.briredor.client.R;
import ru.briredor.client.activities._shared.edit_photos.EditPhotosView;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.view_pin.create_pin_view.views.EditPhotosViewForPins;
import ru.briredor.client.tools.error.ErrorHelper;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.tools.uncaught_exception.UncaughtExceptionHandler;
import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.permission.FragmentPermissionHelper;
import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.fragment.FragmentPresenterFactory;
import ru.ixtalia.uitools.presenter.fragment.MayBeCallable;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class CreatePinViewFragment extends Fragment implements PresenterCallback, MayBeCallable {
    private MainActivity mainActivity;
    private CreatePinViewFragmentPresenterFragment presenterFragment;

    /**
     * A holder handed to the presenter's updateSaveSuccessfully, carrying the action that closes
     * this screen.
     */
    private SaveSuccessfully saveSuccessfully;
    static class SaveSuccessfully {
        Action closeCreatePinViewAction;
    }
    /**
     * A holder handed to the presenter's updateSaveTempFileSuccessfully, carrying the action that
     * opens the crop activity.
     */
    private SaveTempFileSuccessfully saveTempFileSuccessfully;
    static class SaveTempFileSuccessfully {
        Action goToCropActivity;
    }

    /**
     * True only from onCreateView until onDestroyView, the span in which this fragment's views
     * exist; it is returned by isCallable().
     */
    private boolean isCallable = false;

    private LinearLayout mainLinearLayout;
    private FrameLayout frameLayoutBackground;
    private EditText editTextPinMessage;
    private TextView characterCounter;
    private ImageView makePhoto;
    private TextView textViewCancel;
    private TextView textViewSend;
    private EditPhotosViewForPins editPhotosView;

    private TextView textViewError;
    private ProgressFrame progressFrame;

    private FragmentPermissionHelper addPhotoFromGalleryPermissionHelper;
    /**
     * The request code passed to the permission helper, which onRequestPermissionsResult hands
     * back so the helper can match the result to its own request.
     */
    private final int REQUEST_PERMISSION_ADD_PHOTO_FROM_GALLERY = 3;

    public static CreatePinViewFragment newInstance() {
        Bundle args = new Bundle();
        CreatePinViewFragment fragment = new CreatePinViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!(activity instanceof MainActivity)) {
            throw new RuntimeException("CreatePinViewFragment should be attached to MainActivity");
        }
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so any layout params on the root element are not applied
        // from a container.
        final View view = inflater.inflate(R.layout.create_pin_view, null);

        isCallable = true;

        mainLinearLayout = view.findViewById(R.id.main_layout);
        frameLayoutBackground = view.findViewById(R.id.create_pin_view_frame_layout);
        // Rounded white card background, drawn in code by CreatePinViewDrawable.
        frameLayoutBackground.setBackgroundDrawable(new CreatePinViewDrawable());
        editPhotosView = view.findViewById(R.id.photos_view);
        editPhotosView.setCallback(new EditPhotosView.Callback() {
            @Override
            public void onAddClicked() {
                onAddClick();
            }

            @Override
            public void onRemoveClicked(final String filePath) {
                // The photo is removed only after the user confirms; a UCException from the
                // presenter is shown as an alert and also tracked as a handled error.
                AlertHelper.yesNoAlert(getContext(), R.string.advreg_remove_photo_confirm, new AlertHelper.YesNoDefaultCallback() {
                    @Override
                    public void yesClicked() {
                        try {
                            presenterFragment.removePhoto(filePath);

                        } catch (UCException e) {
                            AlertHelper.alert(getContext(), ErrorHelper.handleCommonExceptionAndGetMessage(getContext(), e));
                            UncaughtExceptionHandler.trackImplicitly(e);
                        }
                    }
                });
            }
        });

        editTextPinMessage = view.findViewById(R.id.edit_text);
        editTextPinMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts down the characters left out of 280; for example, 30 typed characters
                // show 250.
                int charactersCount = 280 - editTextPinMessage.length();
                characterCounter.setText(String.valueOf(charactersCount));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        makePhoto = view.findViewById(R.id.make_photo);
        ResourceHelper.setVectorSource(makePhoto, R.drawable.make_photo);
        makePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });
        characterCounter = view.findViewById(R.id.character_counter);
        // Starting value of the counter for an empty message, which must match the 280 limit used
        // above.
        characterCounter.setText("280");
        textViewCancel = view.findViewById(R.id.text_view_cancel);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.popFragmentBackStack();
            }
        });
        textViewSend = view.findViewById(R.id.text_view_send);
        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty message is refused with a toast, and nothing is sent to the presenter;
                // otherwise the user must confirm before the pin is sent.
                if(editTextPinMessage.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), R.string.edit_text_is_empty, Toast.LENGTH_SHORT).show();
                } else {
                    AlertHelper.yesNoAlert(getContext(), R.string.you_confirm_the_publication, new AlertHelper.YesNoDefaultCallback() {
                        @Override
                        public void yesClicked() {
                            presenterFragment.addPinForServer(editTextPinMessage.getText().toString());
                        }
                    });
                }
            }
        });

        textViewError = view.findViewById(R.id.error_text_view);

        progressFrame = view.findViewById(R.id.progress_frame);

        // The gallery picker opens only once READ_EXTERNAL_STORAGE is granted; the two strings
        // passed are the explanation and the text shown when permission is missing.
        addPhotoFromGalleryPermissionHelper = new FragmentPermissionHelper(this, REQUEST_PERMISSION_ADD_PHOTO_FROM_GALLERY, R.string.advreg_add_proto_permission_explanation,
                R.string.advreg_no_read_storage_permission, new FragmentPermissionHelper.PermissionGetter() {
            @Override
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            public String[] getPermissions() {
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }
        }, new FragmentPermissionHelper.PermittedAction() {
            @Override
            public void doPermittedAction() {
                mainActivity.addPhotoFromGalery();
            }
        });

        saveSuccessfully = new SaveSuccessfully();
        // Both actions are instance field initializers, so they are already set when onCreateView
        // runs and these assignments never copy null.
        saveSuccessfully.closeCreatePinViewAction = closeCreatePinViewAction;
        saveTempFileSuccessfully = new SaveTempFileSuccessfully();
        saveTempFileSuccessfully.goToCropActivity = goToCropActivityAction;

        // The presenter must be attached before it is used on the next line, and before any of the
        // listeners above can fire.
        presenterFragment = FragmentPresenterFactory.createAndAttachPresenter(this, CreatePinViewFragmentPresenterFragment.class);

        presenterFragment.downloadPinForStorage();

        return view;
    }

    private void onAddClick() {
        // The presenter enforces the photo limit; when it is reached, no choice dialog is shown.
        if (!presenterFragment.canWeAddMorePhotos()) {
            AlertHelper.alert(getContext(), R.string.advreg_max_photos_reached);
        } else {
            AlertHelper.choiceAlert(getContext(), R.string.advreg_add_photo_choice_title, R.array.advreg_add_photo_choice, new AlertHelper.ChoiceAlertCallback() {
                @Override
                public void itemClicked(int index) {
                    // Index 0 is the gallery and index 1 is the camera, which must match the order
                    // of the choice array resource; any other index throws.
                    if (index == 0) {
                        addPhotoFromGalleryPermissionHelper.requestPermissionAndDoAction();

                    } else if (index == 1) {
                        mainActivity.addPhotoFromCamera();

                    } else {
                        throw new RuntimeException("Invalid index" + index);
                    }
                }
            });
        }
    }

    /**
     * Set once the screen has closed, so closeCreatePinViewAction acts only once.
     */
    boolean goneOnce = false;

    /**
     * Only the first call pops the back stack and refreshes the map; later calls do nothing, so
     * the action running again cannot pop a second fragment.
     */
    private Action closeCreatePinViewAction = new Action() {
        @Override
        public void doIt() {
            if (!goneOnce) {
                mainActivity.popFragmentBackStackAndUpdateMap();
                goneOnce = true;
            }
        }
    };

    private Action goToCropActivityAction = new Action() {
        @Override
        public void doIt() {
            mainActivity.goToImageCropActivityForResult();
        }
    };

    @Override
    public void updateView(long updateFlag) {
        // Each flag is tested on its own, so one call can refresh several parts; for example,
        // UPDATE_PROGRESS and UPDATE_ERROR together refresh the progress frame and the error text.
        if((updateFlag & CreatePinViewFragmentPresenterFragment.UPDATE_PHOTOS_VIEW) != 0) {
            presenterFragment.updatePhotosView(makePhoto, editPhotosView);
        }

        if ((updateFlag & CreatePinViewFragmentPresenterFragment.UPDATE_MESSAGE) != 0) {
            presenterFragment.updateMessage(editTextPinMessage);
        }

        if ((updateFlag & CreatePinViewFragmentPresenterFragment.UPDATE_PROGRESS) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }

        if ((updateFlag & CreatePinViewFragmentPresenterFragment.UPDATE_ERROR) != 0) {
            presenterFragment.updateError(mainLinearLayout, textViewError);
        }

        if ((updateFlag & CreatePinViewFragmentPresenterFragment.UPDATE_SAVE_SUCCESSFULLY) != 0) {
            presenterFragment.updateSaveSuccessfully(saveSuccessfully);
        }

        if ((updateFlag & CreatePinViewFragmentPresenterFragment.UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY) != 0) {
            presenterFragment.updateSaveTempFileSuccessfully(saveTempFileSuccessfully);
        }
    }

    /**
     * Called by MainActivity with the image chosen in the gallery; the presenter saves it to a
     * temporary file and then signals that cropping should start.
     */
    public void saveImageFromGallery(Uri imageUri) {
        presenterFragment.saveTempFileFromGalery(imageUri);
    }

    public void saveCropImageFromStorage() {
        presenterFragment.saveCropImageFromStorage();
    }

    public void saveTempResizeFileFromCamera() {
        presenterFragment.saveTempFileFromCamera();
    }

    /**
     * Gives MainActivity the file the camera should write to; a UCException from the presenter is
     * passed on to the caller.
     */
    public File getPlaceForCameraPhoto() throws UCException{
        return presenterFragment.getPlaceForCameraPhoto();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result is passed to the gallery helper, which needs the request code to
        // tell whether the result is its own.
        addPhotoFromGalleryPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isCallable() {
        return isCallable;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every part from presenter state on each resume, such as after returning from the
        // gallery, camera or crop activities.
        updateView(CreatePinViewFragmentPresenterFragment.UPDATE_ALL);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached while the views still exist, and isCallable is cleared before
        // the framework tears the views down.
        FragmentPresenterFactory.detachPresenter(this, presenterFragment);
        isCallable = false;
        super.onDestroyView();
    }
}
