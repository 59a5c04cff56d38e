/*
 * Shows a summary of the user's profile inside MainActivity and sends taps on it to the profile,
 * edit-profile and two settings screens. onCreateView inflates the layout, wires the click
 * listeners, attaches an OFragmentPresenterFragment and starts a profile download. The presenter
 * keeps the download result and the visibility flags, and updateView passes it the views so it can
 * apply that state. isCallable, reported through MayBeCallable, is true only from onCreateView
 * until onDestroyView. onResume repaints from the presenter's current state whenever the fragment
 * comes back to the foreground.
 */
package ru.briredor.client.activities.main.o;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.o.profile.my_settings.MySettingsActivity;
import ru.briredor.client.activities.main.o.profile.settings_finds.SettingsOfFindsActivity;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.fragment.FragmentPresenterFactory;
import ru.ixtalia.uitools.presenter.fragment.MayBeCallable;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class OFragment extends Fragment implements PresenterCallback, MayBeCallable {

    /**
     * Created in onCreateView and detached in onDestroyView, so it is null before the first
     * onCreateView; updateView and loadProfile depend on it being set.
     */
    private OFragmentPresenterFragment oFragmentPresenterFragment;

    private LinearLayout mainLinearLayout;
    private LinearLayout mySettingsLinearLayout;

    private ImageView avatar;
    private ImageView pencil;

    private ImageView mySettingsGo;

    private ImageView settingsFinds;

    private TextView name;
    private TextView age;

    /**
     * Valid only between onAttach and onDetach; the avatar and pencil click listeners call through
     * it.
     */
    private MainActivity mainActivity;

    private LinearLayout settingsFindsLinearLayout;

    private TextView textViewTrainingScreens;

    private TextView textViewError;
    private ProgressFrame progressFrame;

    /**
     * Returned by isCallable(); raised in onCreateView and lowered in onDestroyView before super
     * runs.
     */
    private boolean isCallable = false;

    /**
     * The Bundle is empty, so the fragment reads no arguments and keeps no per-instance
     * configuration.
     */
    public static OFragment newInstance() {
        Bundle args = new Bundle();
        OFragment oFragment = new OFragment();
        oFragment.setArguments(args);
        return oFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejecting any other host means mainActivity is always a MainActivity while the fragment
        // is attached, so the listeners can call its navigation methods without a further check.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        } else {
            throw new RuntimeException("OFragment should be attached to MainActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.o_user_profile_fragment, container, false);

        isCallable = true;

        textViewError = (TextView) root.findViewById(R.id.error_text_view);

        progressFrame = (ProgressFrame) root.findViewById(R.id.progress_frame);

        mainLinearLayout = (LinearLayout) root.findViewById(R.id.main_layout);

        avatar = (RoundingAllCornersInTheImageView) root.findViewById(R.id.image_view_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.goToProfileActivity();
            }
        });
        pencil = (ImageView) root.findViewById(R.id.image_view_pencil);
        // The pencil image is set here in code; the two arrows below go through
        // ResourceHelper.setVectorSource instead.
        pencil.setImageDrawable(getResources().getDrawable(R.drawable.blue_pencil_png));
        pencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.goToEditProfileActivity();
            }
        });

        mySettingsGo = (ImageView) root.findViewById(R.id.my_settings_go);
        ResourceHelper.setVectorSource(mySettingsGo,R.drawable.blue_go);

        settingsFinds = (ImageView) root.findViewById(R.id.settings_finds_go);
        ResourceHelper.setVectorSource(settingsFinds,R.drawable.blue_go);

        name = (Header2TextView) root.findViewById(R.id.name);
        age = (Header2TextView) root.findViewById(R.id.age);

        mySettingsLinearLayout = (LinearLayout) root.findViewById(R.id.my_settings);
        mySettingsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is the attached activity, so this only works while the fragment is
                // attached.
                MySettingsActivity.startActivity(getContext());
            }
        });

        settingsFindsLinearLayout = (LinearLayout) root.findViewById(R.id.settings_finds);
        settingsFindsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsOfFindsActivity.startActivity(getContext());
            }
        });

        // This must run before loadProfile on the next step, because that call goes straight to
        // the presenter.
        oFragmentPresenterFragment = FragmentPresenterFactory.createAndAttachPresenter(this, OFragmentPresenterFragment.class);

        loadProfile();

        return root;
    }

    @Override
    public void updateView(long updateFlag) {
        // updateFlag is not used; every call hands every view to the presenter, which redraws them
        // all from its stored flags.
        oFragmentPresenterFragment.updateProfile(mainLinearLayout, avatar, name, age, textViewError, progressFrame);
    }

    @Override
    public boolean isCallable() {
        return isCallable;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers the case where the download finished while the fragment was paused, because
        // the views then pick up the stored result.
        updateView(OFragmentPresenterFragment.UPDATE_ALL);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before isCallable is cleared and before the views are
        // destroyed by super.
        FragmentPresenterFactory.detachPresenter(this, oFragmentPresenterFragment);
        isCallable = false;
        super.onDestroyView();
    }

    /**
     * Every call starts a new background download task; its result replaces the presenter's flags
     * when it finishes.
     */
    public void loadProfile() {
        oFragmentPresenterFragment.downloadProfile();
    }
}
