/*
 * Hosts the profile-completion screen as a thin view over
 * AdvancedRegistationActivityPresenterFragment. The activity builds holder objects around its
 * views, and updateView hands each holder to the presenter method that matches a bit of the update
 * flag. User actions call presenter methods: the date picker, the gender and language screens,
 * gallery, camera, crop, photo removal and Ready. Results from other screens come back through
 * onActivityResult, told apart by request code. The typed first name goes to the presenter through
 * saveInstanceState on pause and before several data-changing calls, because a data refresh
 * overwrites the field. Adding a photo runs in stages: a gallery or camera result, a temp file,
 * the crop screen opened through SaveTempFileSuccessfully, then saveCropImageFromStorage.
 */
package ru.briredor.client.activities.advanced_registration;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities._shared.edit_photos.EditPhotosView;
import ru.briredor.client.activities._shared.select_gender.SelectGenderActivity;
import ru.briredor.client.activities._shared.select_languages.SelectLanguagesActivity;
import ru.briredor.client.activities.download_profile.PostLoginActivity;
import ru.briredor.client.activities.image_crop.ImageCropActivity;
import ru.briredor.client.activities.login.LoginActivity;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.briredor.client.tools.views.leftright.LeftHeader4RightGeneral2EditView;
import ru.briredor.client.tools.views.leftright.LeftHeader4RightGeneral2View;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.uncaught_exception.UncaughtExceptionHandler;
import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.alert.AlertWrapper;
import ru.ixtalia.uitools.alert.YesNoAlertWrapper;
import ru.ixtalia.uitools.permission.PermissionHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableAppCompatActivity;
import ru.ixtalia.uitools.toast.ToastHelper;

/**
 * Collects what the profile lacks after a fresh sign-in, uploads it, then opens PostLoginActivity.
 * Back logs out and returns to LoginActivity.
 */
public class AdvancedRegistrationActivity extends PresentableAppCompatActivity {

    /**
     * Views passed to presenter.updateProgressFrame whenever the UPDATE_PROGRESS bit is set;
     * filled once in initializationComponents.
     */
    public static class ProgressHolder {
        public View progressFrame;
        public TextView textProgress;
    }

    /**
     * Carries the single error alert to presenter.updateError; its hide-by-user listener reports
     * back through errorAlertHiddenByUser.
     */
    public static class ErrorHolder {
        public YesNoAlertWrapper errorAlert;
    }

    /**
     * The editable rows, passed to presenter.updateData for redrawing and to saveInstanceState so
     * the presenter can read the typed first name back.
     */
    public static class DataHolder {
        public LeftHeader4RightGeneral2EditView viewFirstName;
        public LeftHeader4RightGeneral2View viewBirthDate;
        public LeftHeader4RightGeneral2View viewGender;
        public LinearLayout layoutLanguage;
        public EditPhotosView editPhotosView;
    }

    /**
     * Passed to updateGoFurther so the presenter can start the move to PostLoginActivity.
     */
    public static class GoFurtherHolder {
        public Action goToDownloadProfileActivityAction;
    }

    /**
     * Passed to updateSaveTempFileSuccessfully so the presenter can open the crop screen once a
     * temp file is written.
     */
    public static class SaveTempFileSuccessfully {
        public Action goToCropActivity;
    }

    /**
     * Distinct codes: onActivityResult tells the results apart only by the request code.
     */
    private final int GENDER_FLAG = 1;
    private final int LANGUAGE_FLAG = 2;
    private final int SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE = 3;
    private final int TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE = 4;
    /**
     * PermissionHelper also uses this code for the runtime permission dialog, and
     * onRequestPermissionsResult forwards it there.
     */
    private final int REQUEST_PERMISSION_ADD_PHOTO_FROM_GALLERY = 5;
    private final int IMAGE_CROP_ACTIVITY_REQUEST_CODE = 6;

    private AdvancedRegistationActivityPresenterFragment presenter;

    private ProgressHolder progressHolder;
    private ErrorHolder errorHolder;
    private DataHolder dataHolder;
    private GoFurtherHolder goFurtherHolder;
    private SaveTempFileSuccessfully saveTempFileSuccessfully;

    /**
     * Asks for READ_EXTERNAL_STORAGE and then runs addPhotoFromGalery; it only learns the user's
     * answer because onRequestPermissionsResult forwards it.
     */
    private PermissionHelper addPhotoFromGalleryPermissionHelper;

    /**
     * Starts the screen with no extras, since every value it shows comes from the presenter.
     */
    public static void startActivity(Context src) {
        Intent intent = new Intent(src, AdvancedRegistrationActivity.class);
        src.startActivity(intent);
    }

    /**
     * The next screen opens only once, however often UPDATE_GO_FURTHER arrives.
     */
    boolean goneOnce = false;
    private Action goToDownloadProfileActivity = new Action() {
        @Override
        public void doIt() {
            if (!goneOnce) {
                PostLoginActivity.startActivity(AdvancedRegistrationActivity.this);
                // finish drops this screen from the back stack, so Back on the next screen does
                // not come here.
                finish();
                goneOnce = true;
            }
        }
    };

    private Action goToCropActivityAction = new Action() {
        @Override
        public void doIt() {
            // The result returns under IMAGE_CROP_ACTIVITY_REQUEST_CODE, where onActivityResult
            // calls saveCropImageFromStorage.
            ImageCropActivity.startActivityForResult(AdvancedRegistrationActivity.this, IMAGE_CROP_ACTIVITY_REQUEST_CODE, true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_registration_activity);

        // The presenter is attached first, because the listeners call it.
        presenter = ActivityPresenterFactory.createAndAttachPresenter(this, AdvancedRegistationActivityPresenterFragment.class);
        // The holders must exist before updateView runs, because it passes them straight to the
        // presenter.
        initializationComponents();
        updateView(AdvancedRegistationActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    public void updateView(long updateFlag) {
        // Each bit is tested on its own, so one call can refresh several parts.
        if ((AdvancedRegistationActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0)
            presenter.updateProgressFrame(progressHolder);
        if ((AdvancedRegistationActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0)
            presenter.updateError(errorHolder);
        if ((AdvancedRegistationActivityPresenterFragment.UPDATE_DATA & updateFlag) != 0)
            presenter.updateData(dataHolder);
        if ((AdvancedRegistationActivityPresenterFragment.UPDATE_GO_FURTHER & updateFlag) != 0)
            presenter.updateGoFurther(goFurtherHolder);
        if ((AdvancedRegistationActivityPresenterFragment.UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY & updateFlag) != 0)
            presenter.updateSaveTempFileSuccessfully(saveTempFileSuccessfully);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Results from the gender, language, gallery, camera and crop screens reach
        // onActivityResult before onResume, so this full refresh also shows what they changed.
        updateView(AdvancedRegistationActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onPause() {
        // The typed first name lives only in its view; every UPDATE_DATA overwrites it with the
        // stored one. Not when finishing: logout or the upload has just cleared the storage.
        if (!isFinishing())
            presenter.saveInstanceState(dataHolder);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter keeps the error text, so a recreated activity shows the alert again.
        errorHolder.errorAlert.setVisible(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        presenter.logout();
        LoginActivity.startActivity(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped.
        if (resultCode != RESULT_OK)
            return;
        // These are separate ifs, but the request codes are distinct, so at most one branch
        // matches a given result.
        if (requestCode == GENDER_FLAG)
            presenter.saveGender(SelectGenderActivity.getGenderFromActivityResult(data));
        if (requestCode == LANGUAGE_FLAG)
            presenter.saveLanguages(SelectLanguagesActivity.getSelectedLanguagesFromResultIntent(data));
        // Gallery and camera copy the picture to a temp file; then goToCropActivity opens the crop.
        if (requestCode == SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE)
            presenter.saveTempFileFromGalery(data.getData());
        if (requestCode == TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE)
            presenter.saveTempFileFromCamera();
        if (requestCode == IMAGE_CROP_ACTIVITY_REQUEST_CODE)
            presenter.saveCropImageFromStorage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded; the helper was built with
        // REQUEST_PERMISSION_ADD_PHOTO_FROM_GALLERY as its code.
        addPhotoFromGalleryPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initializationComponents() {
        // The padding is 10 dp converted to pixels and truncated by the cast; for example, density
        // 2.625 gives 26.25, which becomes 26 px.
        int padding = (int) (getResources().getDisplayMetrics().density * 10);

        dataHolder = new DataHolder();
        dataHolder.viewFirstName = (LeftHeader4RightGeneral2EditView) findViewById(R.id.view_first_name);
        dataHolder.viewFirstName.setTitle(R.string.advreg_first_name);

        dataHolder.viewBirthDate = (LeftHeader4RightGeneral2View) findViewById(R.id.view_birthday);
        dataHolder.viewBirthDate.setTitle(R.string.advreg_birthdate);
        dataHolder.viewBirthDate.setDataVectorCompoundDrawable(null, null, R.drawable.chevron_right, null);
        dataHolder.viewBirthDate.setDataCompoundPadding(padding);
        dataHolder.viewBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment reads the stored date from the presenter itself, so it is shown
                // without arguments.
                new BirthDatePickerFragment().show(getSupportFragmentManager(), null);
            }
        });

        dataHolder.viewGender = (LeftHeader4RightGeneral2View) findViewById(R.id.view_gender);
        dataHolder.viewGender.setTitle(R.string.sex);
        dataHolder.viewGender.setDataVectorCompoundDrawable(null, null, R.drawable.chevron_right, null);
        dataHolder.viewGender.setDataCompoundPadding(padding);
        dataHolder.viewGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectGenderActivity.startActivityForResult(AdvancedRegistrationActivity.this, GENDER_FLAG);
            }
        });

        // The presenter fills this row; here it only gets its click.
        dataHolder.layoutLanguage = (LinearLayout) findViewById(R.id.layout_language);
        dataHolder.layoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection ids go to the picker, and the chosen list comes back under
                // LANGUAGE_FLAG.
                SelectLanguagesActivity.startActivityForResult(AdvancedRegistrationActivity.this, LANGUAGE_FLAG, presenter.getSelectedLanguageIds());
            }
        });

        dataHolder.editPhotosView = (EditPhotosView) findViewById(R.id.edit_photos_view);
        dataHolder.editPhotosView.setCallback(new EditPhotosView.Callback() {
            @Override
            public void onAddClicked() {
                // The presenter holds the limit; when it is reached, only an alert appears and the
                // source choice is never offered.
                if (!presenter.canWeAddMorePhotos()) {
                    AlertHelper.alert(AdvancedRegistrationActivity.this, R.string.advreg_max_photos_reached);
                    return;
                }
                AlertHelper.choiceAlert(AdvancedRegistrationActivity.this, R.string.advreg_add_photo_choice_title, R.array.advreg_add_photo_choice,
                        new AlertHelper.ChoiceAlertCallback() {
                            @Override
                            public void itemClicked(int index) {
                                // The order of R.array.advreg_add_photo_choice: 0 gallery, 1 camera.
                                if (index == 0) {
                                    addPhotoFromGalleryPermissionHelper.requestPermissionAndDoAction();
                                } else if (index == 1) {
                                    addPhotoFromCamera();
                                } else {
                                    throw new RuntimeException("Invalid index" + index);
                                }
                            }
                        });
            }

            @Override
            public void onRemoveClicked(final String filePath) {
                // Removal runs only from yesClicked, after the user confirms.
                AlertHelper.yesNoAlert(AdvancedRegistrationActivity.this, R.string.advreg_remove_photo_confirm, new AlertHelper.YesNoDefaultCallback() {
                    @Override
                    public void yesClicked() {
                        removePhoto(filePath);
                    }
                });
            }
        });

        progressHolder = new ProgressHolder();
        progressHolder.progressFrame = findViewById(R.id.progress_frame);
        progressHolder.textProgress = (TextView) findViewById(R.id.text_progress);

        // AlertWrapper throws if the user closes the alert with no listener set.
        errorHolder = new ErrorHolder();
        errorHolder.errorAlert = new YesNoAlertWrapper(this);
        errorHolder.errorAlert.setHideByUserListener(new AlertWrapper.HideByUserListener() {
            @Override
            public void alertHiddenByUser() {
                presenter.errorAlertHiddenByUser();
            }
        });

        goFurtherHolder = new GoFurtherHolder();
        // The same Action instance is passed, so the goneOnce guard holds however many times the
        // presenter runs it.
        goFurtherHolder.goToDownloadProfileActivityAction = goToDownloadProfileActivity;
        saveTempFileSuccessfully = new SaveTempFileSuccessfully();
        saveTempFileSuccessfully.goToCropActivity = goToCropActivityAction;

        BlueButton buttonReady = (BlueButton) findViewById(R.id.button_ready);
        buttonReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first name reaches the storage only through saveInstanceState.
                presenter.saveInstanceState(dataHolder);
                presenter.uploadProfileDetails();
            }
        });

        addPhotoFromGalleryPermissionHelper = new PermissionHelper(this, REQUEST_PERMISSION_ADD_PHOTO_FROM_GALLERY,
                R.string.advreg_add_proto_permission_explanation,
                R.string.advreg_no_read_storage_permission, new PermissionHelper.PermissionGetter() {
            @Override
            @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
            public String[] getPermissions() {
                return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
            }
        }, new PermissionHelper.PermittedAction() {
            @Override
            public void doPermittedAction() {
                // Reached through the helper once the permission is in place, so the gallery is
                // never opened without it.
                addPhotoFromGalery();
            }
        });
    }

    private void removePhoto(String filePath) {
        // A dialog does not pause the activity: keep the typed name before UPDATE_DATA redraws it.
        presenter.saveInstanceState(dataHolder);
        try {
            // A UCException is reported and shown as a toast instead of propagating out of the
            // dialog callback.
            presenter.removePhoto(filePath);
        } catch (UCException e) {
            UncaughtExceptionHandler.trackImplicitly(e);
            ToastHelper.show(this, e.getMessage());
        }
    }

    private void addPhotoFromGalery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // resolveActivity returns null when no app handles the intent; starting the intent anyway
        // would throw ActivityNotFoundException.
        if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoPickerIntent, SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE);
        } else {
            ToastHelper.show(this, "No gallery app found");
        }
    }

    private void addPhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // The presenter chooses the file and may throw UCException, in which case the
                // camera is not launched.
                File tempFile = presenter.getPlaceForCameraPhoto();
                // The authority string must equal the FileProvider authority registered for this
                // app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "ru.briredor.client.fileprovider", tempFile);
                // FileProvider URIs are private: let every camera app write to the file.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The camera writes the full picture into tempFile; the result intent carries none.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE);
            } catch (UCException e) {
                UncaughtExceptionHandler.trackImplicitly(e);
                ToastHelper.show(this, e.getMessage());
            }
        } else {
            ToastHelper.show(this, "No camera app found");
        }
    }

    private void birthDateSelected(int year, int month, int day) {
        // Stores the typed first name before saveBirthDate changes the data.
        presenter.saveInstanceState(dataHolder);
        // DatePickerDialog reports a zero-based month, the same form as the Calendar.MONTH value
        // used to open it.
        presenter.saveBirthDate(CalendarHelper.create(year, month, day));
    }

    /**
     * Public and static, so the framework can recreate the dialog after a configuration change.
     */
    public static class BirthDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getActivity is always this activity type here; the nested class may read the private
            // presenter field directly.
            Calendar calendar = ((AdvancedRegistrationActivity) getActivity()).presenter.getSavedBirthDate();
            // With no stored date, the picker opens on today.
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Hands the picked date back to the activity, which saves the name and then the date
         * through the presenter.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            ((AdvancedRegistrationActivity) getActivity()).birthDateSelected(year, month, dayOfMonth);
        }
    }
}
