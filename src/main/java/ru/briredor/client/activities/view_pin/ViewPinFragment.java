/*
 * Shows a single map pin in a full-screen card. The pin is packed field by field into the
 * fragment's argument Bundle by newInstance and rebuilt from it in onCreateView, so the framework
 * can recreate the fragment from its arguments alone. The host must be MainActivity, which the
 * close button and avatar taps call back into for navigation.
 */
package ru.briredor.client.activities.view_pin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;

import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.view_pin.pin_view.PinView;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.pins.Pin;
import ru.ixtalia.tools.calendar.CalendarHelper;

public class ViewPinFragment extends Fragment {
    private MainActivity mainActivity;

    public static final String ID_ARGS_KEY = "id";
    public static final String LANG_PATHS_ARGS_KEY = "lang_paths";
    public static final String LAT_ARGS_KEY = "lat";
    public static final String LNG_ARGS_KEY = "lng";
    public static final String USER_ID_ARGS_KEY = "userId";
    public static final String FIRST_NAME_ARGS_KEY = "firstName";
    public static final String TEXT_ARGS_KEY = "text";
    public static final String USER_AVATAR_URL_ARGS_KEY = "userAvatarUrl";
    public static final String USER_PHOTOS_URL_ARGS_KEY = "userPhotosUrl";
    public static final String READ_BY_USER_ARGS_KEY = "readByUser";
    public static final String CREATED_ON_ARGS_KEY = "createdOn";

    /**
     * Each key gets exactly one Pin field, and getPinFromArguments reads them back with the same
     * keys and in the same constructor order, so adding a Pin field means changing both methods.
     */
    public static ViewPinFragment newInstance(Pin pin) {
        Bundle args = new Bundle();
        args.putLong(ID_ARGS_KEY, pin.getId());
        args.putStringArrayList(LANG_PATHS_ARGS_KEY, pin.getLangPaths());
        args.putDouble(LAT_ARGS_KEY, pin.getLat());
        args.putDouble(LNG_ARGS_KEY, pin.getLng());
        args.putLong(USER_ID_ARGS_KEY, pin.getUserID());
        args.putString(FIRST_NAME_ARGS_KEY, pin.getFirstName());
        args.putString(TEXT_ARGS_KEY, pin.getText());
        args.putString(USER_AVATAR_URL_ARGS_KEY, pin.getUserAvatarUrl());
        args.putStringArrayList(USER_PHOTOS_URL_ARGS_KEY, pin.getUserPhotosUrl());
        args.putBoolean(READ_BY_USER_ARGS_KEY, pin.isReadByUser());
        // createdOn is stored as an ISO string rather than an object, and parseISOFormat turns it
        // back into a value when the pin is rebuilt.
        args.putString(CREATED_ON_ARGS_KEY, CalendarHelper.toISOFormat(pin.getCreatedOn()));
        ViewPinFragment fragment = new ViewPinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new Pin on every call, so each onCreateView works with its own copy rather than one
     * shared instance.
     */
    public Pin getPinFromArguments() {
        Bundle args = getArguments();
        try {
            return new Pin(args.getLong(ID_ARGS_KEY),
                    args.getStringArrayList(LANG_PATHS_ARGS_KEY),
                    args.getDouble(LAT_ARGS_KEY),
                    args.getDouble(LNG_ARGS_KEY),
                    args.getLong(USER_ID_ARGS_KEY),
                    args.getString(FIRST_NAME_ARGS_KEY),
                    args.getString(TEXT_ARGS_KEY),
                    args.getString(USER_AVATAR_URL_ARGS_KEY),
                    args.getStringArrayList(USER_PHOTOS_URL_ARGS_KEY),
                    args.getBoolean(READ_BY_USER_ARGS_KEY),
                    CalendarHelper.parseISOFormat(args.getString(CREATED_ON_ARGS_KEY)));
        } catch (ParseException e){
            // A date that cannot be parsed back is turned into an unchecked exception, so a bad
            // createdOn stops view creation instead of producing a pin with no date.
            throw new RuntimeException("WTF for date");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The close and avatar callbacks call methods only MainActivity has, so any other host is
        // rejected at attach time.
        if (!(activity instanceof MainActivity)) {
            throw new RuntimeException("ViewPinFragment should be attached to MainActivity");
        }
        mainActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // PinView is built in code instead of inflated, and the inflater is not used.
        PinView pinView = new PinView(container.getContext());
        pinView.setPin(getPinFromArguments());
        pinView.setCloseButtonClickListener(new PinView.CloseButtonClickListener() {
            @Override
            public void closeButtonClick() {
                mainActivity.popFragmentBackStack();
            }
        });
        pinView.setTouchUserAvatarClickListener(new PinView.TouchUserAvatarClickListener() {
           @Override
            public void touchUserAvatar(long userID) {
                // Tapping your own avatar opens your own profile screen; any other id opens the
                // other-user profile screen for that id.
                if (userID == MApp.cnt().getProfileUC().getMyId()){
                    mainActivity.goToProfileActivity();
                } else {
                    mainActivity.goToOtherUserProfileActivity(userID);
                }
            }
        });
        return pinView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity once it is detached.
        mainActivity = null;
    }
}
