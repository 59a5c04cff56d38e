/*
 * Runs the edit-profile screen: it builds the views, hands user input to an attached
 * EditProfilePresenterFragment, and redraws parts of the screen when updateView is called with bit
 * flags. Child screens for gender, languages, gallery, camera and image crop are started for a
 * result, and onActivityResult routes each result back to the presenter by request code. Adding a
 * photo goes through a permission check, then the gallery or camera, then a temporary file, then
 * the crop screen, then the presenter. Two small holder objects carry finishing and crop-launching
 * actions to the presenter during updateView.
 */
package ru.briredor.client.activities.main.o.profile.edit_profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities._shared.edit_photos.EditPhotosView;
import ru.briredor.client.activities._shared.select_gender.SelectGenderActivity;
import ru.briredor.client.activities._shared.select_languages.SelectLanguagesActivity;
import ru.briredor.client.activities.image_crop.ImageCropActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.briredor.client.tools.views.leftright.LeftHeader4RightGeneral2View;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.uncaught_exception.UncaughtExceptionHandler;
import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.permission.PermissionHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableAppCompatActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.toast.ToastHelper;

/**
 * The base activity supplies the presenter plumbing and declares updateView, which this class
 * overrides to redraw only the flagged parts of the screen.
 */
public class EditProfileActivity extends PresentableAppCompatActivity {

    /**
     * Created in onCreate before any view is set up, and used by every listener and lifecycle
     * method below.
     */
    private EditProfilePresenterFragment editProfilePresenterFragment;

    /**
     * All six request codes are different, so onActivityResult and the permission helper can tell
     * results apart; changing one to match another would send results down the wrong branch.
     */
    private final int GENDER_FLAG = 1;
    private final int LANGUAGE_FLAG = 2;
    private final int SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE = 3;
    private final int TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE = 4;
    private final int REQUEST_PERMISSION_ADD_PHOTO_FROM_GALLERY = 5;
    private final int IMAGE_CROP_ACTIVITY_REQUEST_CODE = 6;

    private LinearLayout layoutLanguage;
    private LeftHeader4RightGeneral2View viewBirthday;
    private LeftHeader4RightGeneral2View viewGender;
    private EditPhotosView editPhotosView;
    private TextView textViewCounter;
    private EditText editTextAbout;
    private BlueButton buttonReadily;
    private ProgressFrame progressFrame;
    private TextView textViewError;
    private LinearLayout mainLinearLayout;

    /**
     * Both holders are created in initializationComponents and reach the presenter only through
     * the UPDATE_SAVE_* branches of updateView.
     */
    private SaveSuccessfully saveSuccessfully;
    private SaveTempFileSuccessfully saveTempFileSuccessfully;

    /**
     * Requests READ_EXTERNAL_STORAGE and opens the gallery only once the permission is granted; it
     * must get every permission result, see onRequestPermissionsResult.
     */
    private PermissionHelper addPhotoFromGalleryPermissionHelper;

    /**
     * The caller receives RESULT_OK once a save has finished, through finishActivityAction.
     */
    public static void startActivityForResult(Activity src, int requestCode){
        Intent intent = new Intent(src, EditProfileActivity.class);
        src.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializationComponents, because that method looks up
        // every view by id.
        setContentView(R.layout.edit_profile_activity);
        GeolocationService.startService(this);

        // The presenter is attached before the listeners are wired and before downloadProfile,
        // because both use this field.
        editProfilePresenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, EditProfilePresenterFragment.class);
        initializationComponents();
        editProfilePresenterFragment.downloadProfile();
    }

    @Override
    public void updateView(long updateFlag) {
        // Each branch checks its own bit, so one call can redraw any mix of parts: a flag of
        // UPDATE_PHOTOS | UPDATE_COUNTER runs only the photos and counter branches, as long as the
        // constants are distinct bits.
        if ((EditProfilePresenterFragment.UPDATE_PHOTOS & updateFlag) != 0)
            editProfilePresenterFragment.updatePhotos(editPhotosView);
        if ((EditProfilePresenterFragment.UPDATE_ABOUT & updateFlag) != 0)
            editProfilePresenterFragment.updateAbout(editTextAbout);
        if ((EditProfilePresenterFragment.UPDATE_COUNTER & updateFlag) != 0)
            editProfilePresenterFragment.updateCounter(editTextAbout, textViewCounter);
        if((EditProfilePresenterFragment.UPDATE_BIRTHDAY & updateFlag) != 0)
            editProfilePresenterFragment.updateBirthday(viewBirthday);
        if((EditProfilePresenterFragment.UPDATE_GENDER & updateFlag) != 0)
            editProfilePresenterFragment.updateGender(viewGender);
        if((EditProfilePresenterFragment.UPDATE_LANGUAGE & updateFlag) != 0)
            editProfilePresenterFragment.updateLanguage(layoutLanguage);
        if((EditProfilePresenterFragment.UPDATE_PROGRESS & updateFlag) != 0)
            editProfilePresenterFragment.updateProgress(progressFrame);
        if((EditProfilePresenterFragment.UPDATE_ERROR & updateFlag) != 0)
            editProfilePresenterFragment.updateError(mainLinearLayout, textViewError);
        if((EditProfilePresenterFragment.UPDATE_SAVE_SUCCESSFULLY & updateFlag) != 0)
            editProfilePresenterFragment.updateSaveSuccessfully(saveSuccessfully);
        if((EditProfilePresenterFragment.UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY & updateFlag) != 0)
            editProfilePresenterFragment.updateSaveTempFileSuccessfully(saveTempFileSuccessfully);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every part on each resume, including after returning from a child screen whose
        // result the presenter has just stored.
        updateView(EditProfilePresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onPause() {
        // Stores the about text before the activity leaves the foreground, so typed text that was
        // never saved still reaches the presenter before a child screen opens or the app goes to
        // the background.
        editProfilePresenterFragment.saveAboutOnStorage(editTextAbout.getText().toString());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch is independent and needs RESULT_OK, so cancelled or failed child screens
        // change nothing.
        if(requestCode == GENDER_FLAG && resultCode == RESULT_OK) {
            editProfilePresenterFragment.saveGenderOnStorage(SelectGenderActivity.getGenderFromActivityResult(data));
        }
        if(requestCode == LANGUAGE_FLAG && resultCode == RESULT_OK) {
            editProfilePresenterFragment.saveLanguagesOnStorage(SelectLanguagesActivity.getSelectedLanguagesFromResultIntent(data));
        }
        if(requestCode == SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE && resultCode == RESULT_OK){
            // For a gallery pick the image arrives as the data URI of the result intent; this
            // branch only runs when the result is RESULT_OK.
            Uri imageUri = data.getData();
            saveTempFileFromGallery(imageUri);
        }
        // The crop screen writes its output where the presenter can find it, so only a signal is
        // passed here and the intent data is not read.
        if(requestCode == IMAGE_CROP_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){
            editProfilePresenterFragment.saveCropImageFromStorage();
        }
        // The camera wrote its full image to the URI passed as EXTRA_OUTPUT in addPhotoFromCamera,
        // so the presenter reads it from the place it handed out there.
        if(requestCode == TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            editProfilePresenterFragment.saveTempFileFromCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded, and the helper, built with
        // REQUEST_PERMISSION_ADD_PHOTO_FROM_GALLERY, decides whether it applies.
        addPhotoFromGalleryPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initializationComponents() {
        mainLinearLayout = (LinearLayout)findViewById(R.id.main_layout);

        layoutLanguage = (LinearLayout)findViewById(R.id.layout_language);
        layoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current language selection from the use case is passed in so the picker
                // opens with it; the chosen list returns under LANGUAGE_FLAG.
                SelectLanguagesActivity.startActivityForResult(EditProfileActivity.this, LANGUAGE_FLAG, MApp.cnt().getEditProfileUC().getSelectLanguages());
            }
        });

        viewBirthday = (LeftHeader4RightGeneral2View)findViewById(R.id.view_birthday);
        viewBirthday.setTitle(R.string.advreg_birthdate);
        viewBirthday.setDataVectorCompoundDrawable(null, null, R.drawable.chevron_right, null);
        // Converts 10 dp to pixels and truncates: density 2.0 gives 20 px, and density 1.33 gives
        // 13.3, cast to 13.
        viewBirthday.setDataCompoundPadding((int)(getApplicationContext().getResources().getDisplayMetrics().density * 10));
        viewBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog fragment is managed by the fragment manager, and its date reaches
                // this activity through birthDateSelected.
                DialogFragment newFragment = new BirthDatePickerFragment();
                newFragment.show(getSupportFragmentManager(), null);
            }
        });

        viewGender = (LeftHeader4RightGeneral2View)findViewById(R.id.view_gender);
        viewGender.setTitle(R.string.sex);
        viewGender.setDataVectorCompoundDrawable(null, null, R.drawable.chevron_right, null);
        viewGender.setDataCompoundPadding((int)(getApplicationContext().getResources().getDisplayMetrics().density * 10));
        viewGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectGenderActivity.startActivityForResult(EditProfileActivity.this, GENDER_FLAG);
            }
        });

        editPhotosView = (EditPhotosView)findViewById(R.id.edit_photos_view);
        editPhotosView.setCallback(new EditPhotosView.Callback() {
            @Override
            public void onAddClicked() {
                // The presenter sets the photo limit; when it is reached only an alert shows and
                // no source choice is offered.
                if(!editProfilePresenterFragment.canWeAddMorePhotos())
                    AlertHelper.alert(EditProfileActivity.this, R.string.advreg_max_photos_reached);
                else {
                    AlertHelper.choiceAlert(EditProfileActivity.this, R.string.advreg_add_photo_choice_title, R.array.advreg_add_photo_choice,
                            new AlertHelper.ChoiceAlertCallback() {
                                @Override
                                public void itemClicked(int index) {
                                    // Index 0 is the gallery, which needs the storage permission
                                    // first; index 1 is the camera, which writes through a granted
                                    // content URI and needs no storage permission here.
                                    if (index == 0) {
                                        addPhotoFromGalleryPermissionHelper.requestPermissionAndDoAction();
                                    } else if (index == 1) {
                                        addPhotoFromCamera();
                                    } else {
                                        // Any index other than 0 or 1 throws, so the choice array
                                        // needs exactly these two entries in this order.
                                        throw new RuntimeException("Invalid index" + index);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onRemoveClicked(final String filePath) {
                // The file path is captured from the callback and passed to the presenter only
                // when the user confirms.
                AlertHelper.yesNoAlert(EditProfileActivity.this, R.string.advreg_remove_photo_confirm, new AlertHelper.YesNoDefaultCallback() {
                    @Override
                    public void yesClicked() {
                        editProfilePresenterFragment.removePhoto(filePath);
                    }
                });
            }
        });

        textViewCounter = (TextView)findViewById(R.id.character_counter);
        textViewError = (TextView)findViewById(R.id.error_text_view);

        editTextAbout = (EditText)findViewById(R.id.edit_text_about);
        editTextAbout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit and redraws only the counter, which reads its text from
                // editTextAbout.
                updateView(EditProfilePresenterFragment.UPDATE_COUNTER);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonReadily = (BlueButton)findViewById(R.id.button_readily);
        buttonReadily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBlueButtonClicked();
            }
        });

        progressFrame = (ProgressFrame)findViewById(R.id.progress_frame);
        // The holders get their actions here; the actions are field initializers, so they already
        // exist when this runs.
        saveSuccessfully = new SaveSuccessfully();
        saveSuccessfully.finishActivityAction = finishActivityAction;
        saveTempFileSuccessfully = new SaveTempFileSuccessfully();
        saveTempFileSuccessfully.goToCropActivity = goToCropActivityAction;

        addPhotoFromGalleryPermissionHelper = new PermissionHelper(this, REQUEST_PERMISSION_ADD_PHOTO_FROM_GALLERY,
                R.string.advreg_add_proto_permission_explanation,
                R.string.advreg_no_read_storage_permission, new PermissionHelper.PermissionGetter() {
            @Override
            @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
            public String[] getPermissions() {
                // The single permission needed to read the picked image from shared storage.
                return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
            }
        }, new PermissionHelper.PermittedAction() {
            @Override
            public void doPermittedAction() {
                addPhotoFromGalery();
            }
        });
    }

    /**
     * Plain field holders with package access, so the presenter can read the action without
     * reaching into the activity.
     */
    static class SaveSuccessfully{
        Action finishActivityAction;
    }
    static class SaveTempFileSuccessfully{
        Action goToCropActivity;
    }

    /**
     * Launches the crop screen under IMAGE_CROP_ACTIVITY_REQUEST_CODE, whose OK result makes
     * onActivityResult call saveCropImageFromStorage.
     */
    private Action goToCropActivityAction = new Action() {
        @Override
        public void doIt() {
            ImageCropActivity.startActivityForResult(EditProfileActivity.this, IMAGE_CROP_ACTIVITY_REQUEST_CODE, true);
        }
    };

    boolean goneOnce = false; //Переходим на активити только один раз а не много
    /**
     * Sets RESULT_OK with an empty intent and finishes; after the first run goneOnce makes later
     * runs do nothing, so the result is never set twice.
     */
    private Action finishActivityAction = new Action() {
        @Override
        public void doIt() {
            if(!goneOnce){
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
                goneOnce = true;
            }
        }
    };

    private void onBlueButtonClicked(){
        // Sends the about text and the photo data from the photos view to the presenter, which
        // updates the server and local storage; finishing is left to finishActivityAction.
        editProfilePresenterFragment.updateProfileOnServerAndStorage(editTextAbout.getText().toString(), editPhotosView.getDate());
    }

    private void addPhotoFromGalery(){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // resolveActivity returns null when no app handles the intent, and in that case a toast
        // shows instead.
        if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoPickerIntent, SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE);
        } else {
            ToastHelper.show(this, "No gallery app found");
        }
    }

    private void addPhotoFromCamera(){
        // The camera saves the full image to the file given as EXTRA_OUTPUT, so no image data is
        // read from the result intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File tempFile;
            try {
                // The presenter chooses the file and may throw UCException, which skips the whole
                // launch and goes to the catch block.
                tempFile = editProfilePresenterFragment.getPlaceForCameraPhoto();

                // Continue only if the File was successfully created
                Uri photoURI = FileProvider.getUriForFile(this,
                        "ru.briredor.client.fileprovider",
                        tempFile);

                // Let every camera app that can handle the intent write to the file
                List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    // A FileProvider content URI cannot be opened by another app without a grant,
                    // so each camera activity that matches the intent gets read and write access
                    // to this one URI.
                    this.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE);
            } catch (UCException e) {
                // The failure is logged without crashing, and its message is shown to the user.
                UncaughtExceptionHandler.trackImplicitly(e);
                ToastHelper.show(this, e.getMessage());
            }
        } else {
            ToastHelper.show(this, "No camera app found");
        }
    }

    private void saveTempFileFromGallery(Uri imageUri){
        // The presenter copies the picked image into a temporary file; success is reported through
        // UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY, whose holder carries the crop launch.
        editProfilePresenterFragment.saveTempFileFromGalery(imageUri);
    }

    private void birthDateSelected(int year, int month, int day){
        // The picker's year, month and day are passed on unchanged; building the Calendar is left
        // to CalendarHelper.
        Calendar calendar = CalendarHelper.create(year, month, day);
        editProfilePresenterFragment.saveBirthDate(calendar);
    }

    /**
     * Public static with an implicit no-argument constructor, as fragment recreation needs; it
     * reaches its activity only through getActivity.
     */
    public static class BirthDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Starts at the stored birthday, or today when none is stored: with no birthday set on
            // 5 March the dialog opens on that date.
            Calendar calendar = MApp.cnt().getEditProfileUC().getUserBirthday();
            if(calendar == null){
                calendar = Calendar.getInstance();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH and DatePickerDialog both count months from 0, so March, which is 2,
            // shows as March without any shift.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            ((EditProfileActivity)getActivity()).birthDateSelected(year, month, dayOfMonth);
        }
    }
}
