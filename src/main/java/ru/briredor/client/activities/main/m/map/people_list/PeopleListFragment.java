/*
 * Shows a scrollable row of user profile previews, a details strip (name, age, distance, language
 * flags) for the card currently scrolled to, and progress and error states. The fragment holds
 * only view references. All data and visibility decisions live in
 * PeopleListFragmentPresenterFragment, which it obtains in onCreateView and asks to repaint parts
 * of the screen through updateView's bit flags. Scroll events from PreviewUserProfilesView go to
 * the presenter for position tracking and page loading, while avatar taps go to MainActivity.
 * isCallable reports whether the view hierarchy currently exists.
 */
package ru.briredor.client.activities.main.m.map.people_list;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.tools.views.photos_view.preview_user_profile_view.PreviewUserProfilesView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.fragment.FragmentPresenterFactory;
import ru.ixtalia.uitools.presenter.fragment.MayBeCallable;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class PeopleListFragment extends Fragment implements PresenterCallback, MayBeCallable {

    /**
     * The Bundle is empty, and this class reads no arguments from it.
     */
    public static PeopleListFragment newInstance() {
        Bundle args = new Bundle();

        PeopleListFragment fragment = new PeopleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView textViewError;
    private TextView textViewListIsEmpty;
    private ProgressFrame progressFrame;

    private PreviewUserProfilesView previewUserProfilesView;
    private LinearLayout flagContainer;
    private LinearLayout mainLayout;
    private TextView name;
    private TextView age;
    private TextView distance;

    private PeopleListFragmentPresenterFragment presenterFragment;
    private MainActivity mainActivity;

    /**
     * True only between onCreateView and onDestroyView, and exposed through isCallable().
     */
    private boolean isCallable = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.people_list_fragment, container, false);
        isCallable = true;

        textViewError = (TextView) v.findViewById(R.id.error_text_view);
        textViewListIsEmpty = (General1TextView) v.findViewById(R.id.text_view_list_is_empty);
        progressFrame = (ProgressFrame) v.findViewById(R.id.progress_frame);

        previewUserProfilesView = (PreviewUserProfilesView) v.findViewById(R.id.preview_user_profile_view);

        // Avatar taps depend on mainActivity having been set in onAttach. A scroll near the end
        // passes the current position so the presenter can ask for more profiles at that offset.
        // Every new position is stored by the presenter, which then requests an info-strip redraw.
        previewUserProfilesView.setCallback(new PreviewUserProfilesView.Callback() {
            @Override
            public void onAvatarClick(long userId) {
                mainActivity.goToOtherUserProfileActivity(userId);
            }

            @Override
            public void onScrollAlmostToTheEnd(int recyclerPosition) {
                presenterFragment.uploadUserProfiles(recyclerPosition);
            }

            @Override
            public void onScrollNewPosition(int recyclerPosition) {
                presenterFragment.setRecyclerPosition(recyclerPosition);
            }
        });

        mainLayout = (LinearLayout) v.findViewById(R.id.main_layout);

        name = (General1TextView) v.findViewById(R.id.text_view_name);
        age = (General1TextView) v.findViewById(R.id.text_view_age);

        distance = (Label1TextView) v.findViewById(R.id.text_view_distance);
        ResourceHelper.setVectorCompoundDrawble(distance, R.drawable.arrow_distance, null, null, null);

        flagContainer = (LinearLayout) v.findViewById(R.id.flag_container);

        // The presenter must be in place before downloadUsers, which only delegates to it. As a
        // result, a fresh download starts every time the view is created.
        presenterFragment = FragmentPresenterFactory.createAndAttachPresenter(this, PeopleListFragmentPresenterFragment.class);
        downloadUsers();

        return v;
    }

    public void downloadUsers() {
        presenterFragment.downloadUsers();
    }

    /**
     * Each flag bit selects one render step, tested independently. For example, updateFlag = 2
     * gives 1&2 = 0, so the recycler is skipped, and 2&2 = 2, so updateInfo runs. Combined flags
     * such as 6 run both info and progress.
     */
    @Override
    public void updateView(long updateFlag) {
        if ((PeopleListFragmentPresenterFragment.UPDATE_RECYCLER & updateFlag) != 0) {
            presenterFragment.updateRecycler(previewUserProfilesView, textViewListIsEmpty);
        }
        if ((PeopleListFragmentPresenterFragment.UPDATE_INFO & updateFlag) != 0) {
            presenterFragment.updateInfo(name, age, distance, flagContainer);
        }
        if ((PeopleListFragmentPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }
        if ((PeopleListFragmentPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(mainLayout, textViewError);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // UPDATE_ALL is -1, with every bit set, so all four render steps run and repaint the views
        // from the state the presenter holds.
        updateView(PeopleListFragmentPresenterFragment.UPDATE_ALL);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity fails fast, because the avatar callback needs MainActivity's
        // navigation method.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        } else {
            throw new RuntimeException("PeopleListFragment should be attached to MainActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach and set again by the next onAttach.
        mainActivity = null;
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached first, then the flag is cleared, and only then does the
        // superclass tear the views down.
        FragmentPresenterFactory.detachPresenter(this, presenterFragment);
        isCallable = false;
        super.onDestroyView();
    }

    @Override
    public boolean isCallable() {
        return isCallable;
    }
}
