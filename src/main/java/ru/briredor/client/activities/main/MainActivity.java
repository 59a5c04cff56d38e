/*
 * Hosts the main screen: four bottom tabs, a content container holding one fragment at a time, a
 * global overlay container for pin screens, and an MFragmentOverlay switch bar shown only on the M
 * tab. A tab click replaces the content fragment through setContentFragment, then
 * updateTabSelectedAndOverlay refreshes selection, badge pins and overlay visibility. The M tab
 * remembers its last view (cafe or people, map or list) through MainActivityPresenterFragment. The
 * public goTo and open methods start sub-activities or overlay fragments, and onActivityResult
 * matches request codes and finds the fragment to refresh by its class-name tag.
 */
package ru.briredor.client.activities.main;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.DragEvent;
import android.view.View;

import java.io.File;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities.image_crop.ImageCropActivity;
import ru.briredor.client.activities.login.LoginActivity;
import ru.briredor.client.activities.main.a.LoyaltyCardFragment;
import ru.briredor.client.activities.main.a.orders.OrdersActivity;
import ru.briredor.client.activities.main.a.orders.create_order.CreatedOrderActivity;
import ru.briredor.client.activities.main.c.CFragment;
import ru.briredor.client.activities.main.c.chat.chat_message.ChatActivity;
import ru.briredor.client.activities.main.m.MFragmentOverlay;
import ru.briredor.client.activities.main.m.map.MapFragment;
import ru.briredor.client.activities.main.m.map.cafe_list.CafeListFragment;
import ru.briredor.client.activities.main.m.map.cafe_profile.CafeProfileActivity;
import ru.briredor.client.activities.main.m.map.people_list.PeopleListFragment;
import ru.briredor.client.activities.main.o.OFragment;
import ru.briredor.client.activities.main.o.profile.ProfileActivity;
import ru.briredor.client.activities.main.o.profile.edit_profile.EditProfileActivity;
import ru.briredor.client.activities.other_user_profile.OtherUserProfileActivity;
import ru.briredor.client.activities.view_pin.ViewPinFragment;
import ru.briredor.client.activities.view_pin.create_pin_view.CreatePinViewFragment;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.MDefaultFragmentSetting;
import ru.briredor.client.entities.pins.Pin;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.storage.geolocation.MapCoordinateStorage;
import ru.briredor.client.storage.push.PushStorage;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.uncaught_exception.UncaughtExceptionHandler;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.toast.ToastHelper;

public class MainActivity extends PresentableFragmentActivity {

    /**
     * Created in onCreate before the first showMDefaultFragment call, which reads the stored M
     * setting through it.
     */
    private MainActivityPresenterFragment presenterFragment;

    /**
     * The tab views are assigned in onCreate, and both onNotice and updateTabSelectedAndOverlay
     * dereference them. The receiver is only registered in onResume, which runs after onCreate.
     */
    private MainTab tabM;
    private MainTab tabA;
    private MainTab tabC;
    private MainTab tabO;
    /**
     * Refreshes the chat tab badge on a local "update_chat_action" broadcast. It is registered only
     * between onResume and onPause, so broadcasts sent while paused are missed.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so intents without an action
            // are skipped here.
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "update_chat_action":
                        tabC.setPin(MApp.cnt().getMainActivityUC().getConditionNewMessagePin());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Switch bar for the M tab. Its button state drives mFragmentOverlayCallback, and
     * updateTabSelectedAndOverlay hides it for every other tab.
     */
    private MFragmentOverlay mFragmentOverlay;

    /**
     * Tells updateTabSelectedAndOverlay which tab to mark selected and whether the M overlay is
     * visible.
     */
    private enum Tab {M, A, C, O}

    /**
     * onActivityResult tells results apart only by these request codes, so any new code must
     * differ from all ten.
     */
    private final int EDIT_ACTIVITY_REQUEST_CODE = 1001;
    private final int PROFILE_ACTIVITY_REQUEST_CODE = 1002;
    private final int SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE = 1003;
    private final int TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE = 1004;
    private final int CAFE_PROFILE_ACTIVITY_REQUEST_CODE = 1005;
    private final int ORDERS_ACTIVITY_REQUEST_CODE = 1006;
    private final int CHAT_ACTIVITY_REQUEST_CODE = 1007;
    private final int IMAGE_CROP_ACTIVITY_REQUEST_CODE = 1008;
    private final int CREATE_ORDER_ACTIVITY_REQUEST_CODE = 1009;
    private final int OTHER_USER_PROFILE_REQUEST_CODE = 1010;

    /**
     * NEW_TASK together with CLEAR_TASK empties the existing task, so this activity becomes its
     * root and Back does not return to the screen that launched it.
     */
    public static void startActivity(Context src) {
        Intent i = new Intent(src, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        src.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        // Started here and stopped in onDestroy, so the geolocation service runs for this
        // activity's lifetime.
        GeolocationService.startService(this);

        tabM = (MainTab) findViewById(R.id.tab_m);
        tabM.setup(R.drawable.menu_m, R.drawable.menu_m_selected);
        tabM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMDefaultFragment();
            }
        });

        tabA = (MainTab) findViewById(R.id.tab_a);
        tabA.setup(R.drawable.menu_a, R.drawable.menu_a_selected);
        tabA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showADefaultFragment();
            }
        });

        tabC = (MainTab) findViewById(R.id.tab_c);
        tabC.setup(R.drawable.menu_c, R.drawable.menu_c_selected);
        tabC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCDefaultFragment();
            }
        });
        // Dropping a drag item on the chat tab opens a chat with the user id carried as the item's
        // text.
        tabC.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // The listener returns true for every event, including ACTION_DRAG_STARTED.
                // Without that, the view would not receive the later ACTION_DROP.
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    ClipData cd = event.getClipData();
                    // Only the last clip item is used. For example, a clip with items "x" and "42"
                    // opens the chat with user 42.
                    ClipData.Item itemDrag = cd.getItemAt(cd.getItemCount() - 1);

                    try {
                        // If the item has no text, String.valueOf gives "null". That fails to
                        // parse and is ignored, like any other non-numeric text.
                        long otherUserId = Long.parseLong(String.valueOf(itemDrag.getText()));
                        goToChatActivity(otherUserId);
                    } catch (NumberFormatException ignore) {
                    }
                }
                v.invalidate();
                return true;
            }
        });

        tabO = (MainTab) findViewById(R.id.tab_o);
        tabO.setup(R.drawable.menu_o, R.drawable.menu_o_selected);
        tabO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showODefaultFragment();
            }
        });

        mFragmentOverlay = (MFragmentOverlay) findViewById(R.id.m_fragment_overlay);
        mFragmentOverlay.setCallback(mFragmentOverlayCallback);

        // Must be created before the saved-state check below, because showMDefaultFragment reads
        // the setting through it.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, MainActivityPresenterFragment.class);

        // Only on a fresh start is the M view reset to CafesMap and shown. On recreation the
        // FragmentManager restores the content fragment itself.
        if (savedInstanceState == null) {
            presenterFragment.saveMDefaultFragment(MDefaultFragmentSetting.CafesMap);
            showMDefaultFragment();
        }

        // Evaluated on every onCreate, including recreation, because it sits outside the
        // savedInstanceState check. It jumps straight to a chat or a created-order screen.
        switch (MApp.cnt().getMainActivityUC().getNotificationTransition()) {
            case CHAT: {
                long userId = MApp.cnt().getMainActivityUC().getUserIdForTransitionInChat();
                ChatActivity.startActivityForResult(this, CHAT_ACTIVITY_REQUEST_CODE, userId);
                break;
            }
            case CREATE_ORDER: {
                PushStorage.CafeAndOrderIds cafeAndOrderIds = MApp.cnt().getMainActivityUC().getOrderIdForTransitionInCreateOrder();
                CreatedOrderActivity.startActivityForResult(this, CREATE_ORDER_ACTIVITY_REQUEST_CODE, cafeAndOrderIds.getOrderId(), cafeAndOrderIds.getCafeId());
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the badge receiver is live only while the
        // activity is resumed.
        IntentFilter intentFilter = new IntentFilter("update_chat_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GeolocationService.stopService(this);
    }

    public void goToOtherUserProfileActivity(Long userID) {
        OtherUserProfileActivity.startActivityForResult(this, OTHER_USER_PROFILE_REQUEST_CODE, userID);
    }

    public void goToChatActivity(long otherUserId) {
        ChatActivity.startActivityForResult(this, CHAT_ACTIVITY_REQUEST_CODE, otherUserId);
    }

    public void goToOrdersActivity(long cafeNetworkId, long loyaltyCardId) {
        OrdersActivity.startActivityForResult(this, ORDERS_ACTIVITY_REQUEST_CODE, cafeNetworkId, loyaltyCardId);
    }

    public void openViewPinScreen(Pin pin) {
        showViewPinFragment(pin);
    }

    public void openCreatePinView() {
        showCreatePinViewFragment();
    }

    public void popFragmentBackStack() {
        this.getSupportFragmentManager().popBackStack();
    }

    /**
     * The map fragment lives in the content container, not in the overlay being popped, so it is
     * still found by its tag and told to update.
     */
    public void popFragmentBackStackAndUpdateMap() {
        popFragmentBackStack();

        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
        if (fragment != null) {
            ((MapFragment) fragment).updateMap();
        }
    }

    public void goToEditProfileActivity() {
        EditProfileActivity.startActivityForResult(this, EDIT_ACTIVITY_REQUEST_CODE);
    }

    public void goToProfileActivity() {
        ProfileActivity.startActivityForResult(this, PROFILE_ACTIVITY_REQUEST_CODE);
    }

    public void goToCafeProfile(long cafeId) {
        CafeProfileActivity.startActivityForResult(this, CAFE_PROFILE_ACTIVITY_REQUEST_CODE, cafeId, true);
    }

    public void goToImageCropActivityForResult() {
        ImageCropActivity.startActivityForResult(this, IMAGE_CROP_ACTIVITY_REQUEST_CODE, false);
    }

    /**
     * finish removes this activity, so Back from the login screen does not return here.
     */
    public void goToLoginActivity() {
        LoginActivity.startActivity(this);
        finish();
    }

    /**
     * Maps the stored M setting to a view. Both map settings go through
     * showCafeOrPeopleMapFragment, and a null or unknown setting throws.
     */
    private void showMDefaultFragment() {
        MDefaultFragmentSetting setting = presenterFragment.getMDefaultFragment();
        if (setting == MDefaultFragmentSetting.PeopleMap) {
            showCafeOrPeopleMapFragment(MFragmentOverlay.ConditionButton.peopleAndMap);
        } else if (setting == MDefaultFragmentSetting.CafesMap) {
            showCafeOrPeopleMapFragment(MFragmentOverlay.ConditionButton.cafeAndMap);
        } else if (setting == MDefaultFragmentSetting.CafesList) {
            showCafeListFragment();
        } else if (setting == MDefaultFragmentSetting.PeopleList) {
            showPeopleListFragment();
        } else {
            throw new RuntimeException("Unknown MDefaultFragmentSetting " + setting);
        }
    }

    private void showADefaultFragment() {
        setContentFragment(LoyaltyCardFragment.newInstance());
        updateTabSelectedAndOverlay(Tab.A, null, null);
    }

    private void showCDefaultFragment() {
        setContentFragment(CFragment.newInstance());
        updateTabSelectedAndOverlay(Tab.C, null, null);
    }

    private void showODefaultFragment() {
        setContentFragment(OFragment.newInstance());
        updateTabSelectedAndOverlay(Tab.O, null, null);
    }

    /**
     * When the stored setting is a map and the button asks for the other map, the existing
     * MapFragment is reused through changeData instead of being replaced. For example, stored
     * CafesMap with button peopleAndMap calls changeDataMapFragment and stores PeopleMap. Any
     * other pair, such as stored CafesList with button cafeAndMap, replaces the content with a new
     * MapFragment.
     */
    private void showCafeOrPeopleMapFragment(MFragmentOverlay.ConditionButton conditionButton) {
        MDefaultFragmentSetting setting = presenterFragment.getMDefaultFragment();
        // The decision uses the stored setting, not the fragment actually on screen.
        if ((setting == MDefaultFragmentSetting.CafesMap) && (conditionButton == MFragmentOverlay.ConditionButton.peopleAndMap)) {
            changeDataMapFragment();
            presenterFragment.saveMDefaultFragment(MDefaultFragmentSetting.PeopleMap);
            updateTabSelectedAndOverlay(Tab.M, MFragmentOverlay.CafeOrPeople.People, MFragmentOverlay.MapOrList.Map);
        } else if ((setting == MDefaultFragmentSetting.PeopleMap) && (conditionButton == MFragmentOverlay.ConditionButton.cafeAndMap)) {
            changeDataMapFragment();
            presenterFragment.saveMDefaultFragment(MDefaultFragmentSetting.CafesMap);
            updateTabSelectedAndOverlay(Tab.M, MFragmentOverlay.CafeOrPeople.Cafe, MFragmentOverlay.MapOrList.Map);
        } else {
            setContentFragment(MapFragment.newInstance());
            // Any button other than cafeAndMap selects people. From the callers shown, only the
            // two map buttons reach this branch.
            if (conditionButton == MFragmentOverlay.ConditionButton.cafeAndMap) {
                presenterFragment.saveMDefaultFragment(MDefaultFragmentSetting.CafesMap);
                updateTabSelectedAndOverlay(Tab.M, MFragmentOverlay.CafeOrPeople.Cafe, MFragmentOverlay.MapOrList.Map);
            } else {
                presenterFragment.saveMDefaultFragment(MDefaultFragmentSetting.PeopleMap);
                updateTabSelectedAndOverlay(Tab.M, MFragmentOverlay.CafeOrPeople.People, MFragmentOverlay.MapOrList.Map);
            }
        }
    }

    /**
     * Does nothing if no fragment is tagged with MapFragment's class name.
     */
    private void changeDataMapFragment() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
        if (fragment != null) {
            ((MapFragment) fragment).changeData();
        }
    }

    private void showPeopleListFragment() {
        setContentFragment(PeopleListFragment.newInstance());
        presenterFragment.saveMDefaultFragment(MDefaultFragmentSetting.PeopleList);
        updateTabSelectedAndOverlay(Tab.M, MFragmentOverlay.CafeOrPeople.People, MFragmentOverlay.MapOrList.List);
    }

    /**
     * The cafe list is built from the coordinate currently held by the map use case, read once
     * when the fragment is created.
     */
    private void showCafeListFragment() {
        MapCoordinateStorage.LatLngInStorage latLng = MApp.cnt().getMapUC().getCoordinate();
        setContentFragment(CafeListFragment.newInstance(latLng.getLat(), latLng.getLng()));
        presenterFragment.saveMDefaultFragment(MDefaultFragmentSetting.CafesList);
        updateTabSelectedAndOverlay(Tab.M, MFragmentOverlay.CafeOrPeople.Cafe, MFragmentOverlay.MapOrList.List);
    }

    /**
     * Pin screens go into the global overlay container and onto the back stack. Back, or
     * popFragmentBackStack, removes them.
     */
    private void showViewPinFragment(Pin pin) {
        Fragment f = ViewPinFragment.newInstance(pin);
        addGlobalOverlayFragment(f);
    }

    private void showCreatePinViewFragment() {
        Fragment f = CreatePinViewFragment.newInstance();
        addGlobalOverlayFragment(f);
    }

    public boolean getCafeOrPeopleCondition() {
        return mFragmentOverlay.getCafeOrPeopleCondition();
    }

    /**
     * The A and C badge pins are re-read on every tab switch. cafeOrPeople and mapOrList are used
     * only for Tab.M, so other tabs pass null.
     */
    private void updateTabSelectedAndOverlay(Tab t, MFragmentOverlay.CafeOrPeople cafeOrPeople, MFragmentOverlay.MapOrList mapOrList) {
        tabM.setSelected(t == Tab.M);
        tabA.setSelected(t == Tab.A);
        tabA.setPin(MApp.cnt().getMainActivityUC().getConditionOrdersGreenPin());
        tabC.setSelected(t == Tab.C);
        tabC.setPin(MApp.cnt().getMainActivityUC().getConditionNewMessagePin());
        tabO.setSelected(t == Tab.O);

        if (t.equals(Tab.M)) {
            mFragmentOverlay.setVisibility(View.VISIBLE);
            mFragmentOverlay.updateSelected(cafeOrPeople, mapOrList);
        } else {
            mFragmentOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * The tag is the fragment's class name, and every findFragmentByTag lookup in this activity
     * depends on it. No back stack entry is added, so Back does not undo tab switches.
     */
    private void setContentFragment(Fragment f) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container_main, f, f.getClass().getName());
        ft.commit();
    }

    /**
     * Unlike setContentFragment, this adds a back stack entry, so the overlay can be popped while
     * the content beneath it stays.
     */
    private void addGlobalOverlayFragment(Fragment f) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container_global_overlay, f, f.getClass().getName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Called when the overlay's buttons change. It reads the combined cafe/people and map/list
     * state and shows the matching M view.
     */
    private MFragmentOverlay.Callback mFragmentOverlayCallback = new MFragmentOverlay.Callback() {
        @Override
        public void conditionButtonChange() {
            MFragmentOverlay.ConditionButton conditionButton = mFragmentOverlay.getButtonCondition();
            if ((conditionButton == MFragmentOverlay.ConditionButton.cafeAndMap) || (conditionButton == MFragmentOverlay.ConditionButton.peopleAndMap)) {
                showCafeOrPeopleMapFragment(conditionButton);
            } else if (conditionButton == MFragmentOverlay.ConditionButton.cafeAndList) {
                showCafeListFragment();
            } else if (conditionButton == MFragmentOverlay.ConditionButton.peopleAndList) {
                showPeopleListFragment();
            }
        }
    };

    @Override
    public void updateView(long updateFlag) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checks are independent ifs rather than an else-if chain, and each one reacts only to
        // its own request code.
        if (requestCode == EDIT_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(OFragment.class.getName());
            if (fragment != null) {
                ((OFragment) fragment).loadProfile();
            }
        }
        // The profile is reloaded whatever the result code.
        if (requestCode == PROFILE_ACTIVITY_REQUEST_CODE) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(OFragment.class.getName());
            if (fragment != null) {
                ((OFragment) fragment).loadProfile();
            }
        }
        if (requestCode == SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
            // A RESULT_OK gallery pick carries the chosen image URI in the data intent. It is
            // passed to the create-pin screen if that screen is present.
            Uri imageUri = data.getData();

            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(CreatePinViewFragment.class.getName());
            if (fragment != null) {
                ((CreatePinViewFragment) fragment).saveImageFromGallery(imageUri);
            }
        }
        if (requestCode == IMAGE_CROP_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(CreatePinViewFragment.class.getName());
            if (fragment != null) {
                ((CreatePinViewFragment) fragment).saveCropImageFromStorage();
            }
        }

        // The camera wrote into the file passed through EXTRA_OUTPUT, so no data intent is read.
        // The fragment picks the photo up from its own file.
        if (requestCode == TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(CreatePinViewFragment.class.getName());
            if (fragment != null) {
                ((CreatePinViewFragment) fragment).saveTempResizeFileFromCamera();
            }
        }
        // Reacts only when the result code equals 1001. The tab switch is posted, so its fragment
        // transaction runs on a later message-loop pass, after onActivityResult, which runs before
        // onResume.
        if (requestCode == CAFE_PROFILE_ACTIVITY_REQUEST_CODE && resultCode == 1001) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showADefaultFragment();
                }
            });
        }
        // Returning from orders always switches to the A tab, whatever the result code, again
        // posted past onActivityResult.
        if (requestCode == ORDERS_ACTIVITY_REQUEST_CODE) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showADefaultFragment();
                }
            });
        }
        // For any result, the chat badge is refreshed and, if the C fragment exists, its chat list
        // is downloaded again.
        if (requestCode == CHAT_ACTIVITY_REQUEST_CODE) {
            tabC.setPin(MApp.cnt().getMainActivityUC().getConditionNewMessagePin());
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(CFragment.class.getName());
            if (fragment != null) {
                ((CFragment) fragment).downloadChatList();
            }
        }
        // The people list reloads only when the result code equals 1005.
        if (requestCode == OTHER_USER_PROFILE_REQUEST_CODE && resultCode == 1005) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(PeopleListFragment.class.getName());
            if (fragment != null) {
                ((PeopleListFragment) fragment).downloadUsers();
            }
        }
    }

    /**
     * The create-pin screen asks for the gallery permission through this activity, so the answer
     * is passed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(CreatePinViewFragment.class.getName());
        if (fragment != null) {
            // Forwarded whatever the request code, so the fragment must check the code itself.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If no installed app can handle ACTION_PICK for images, a toast is shown instead of starting
     * an activity.
     */
    public void addPhotoFromGalery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoPickerIntent, SELECT_IMAGE_FROM_GALLERY_REQUEST_CODE);
        } else {
            ToastHelper.show(MainActivity.this, "No gallery app found");
        }
    }

    /**
     * Needs CreatePinViewFragment to be present. Without it a RuntimeException escapes, because
     * only UCException is caught and reported with a toast.
     */
    public void addPhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File tempFile; //Create the File where the photo should go
            try {
                Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(CreatePinViewFragment.class.getName());
                if (fragment == null)
                    throw new RuntimeException("CreatePinViewFragment not found");
                tempFile = ((CreatePinViewFragment) fragment).getPlaceForCameraPhoto();
            } catch (UCException e) {
                UncaughtExceptionHandler.trackImplicitly(e);
                ToastHelper.show(MainActivity.this, e.getMessage());
                return;
            }

            // Continue only if the File was successfully created
            Uri photoURI = FileProvider.getUriForFile(this,
                    "ru.briredor.client.fileprovider",
                    tempFile);

            // Grants read and write on the URI to every activity that can handle the capture
            // intent, so whichever camera app runs can write the photo into the file.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // With EXTRA_OUTPUT set, the full-size photo goes to that file. onActivityResult then
            // lets the fragment read it.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE);
        } else {
            ToastHelper.show(MainActivity.this, "No camera app found");
        }
    }
}
