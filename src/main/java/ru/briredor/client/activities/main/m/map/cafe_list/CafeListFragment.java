/*
 * Shows cafes around a fixed latitude and longitude, with a search box that switches between the
 * nearby list and a text search. The coordinates travel in the fragment arguments. onCreateView
 * reads them, wires the search box, list taps and end-of-list paging to a presenter, and starts
 * the first download. The presenter keeps the loaded data and status and reports changes through
 * updateView with bit flags. The fragment turns those flags into calls that let the presenter fill
 * the views it is given.
 */
package ru.briredor.client.activities.main.m.map.cafe_list;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.m.map.cafe_list.cafe_list_view.CafeListViewAdapter;
import ru.briredor.client.activities.main.m.map.cafe_list.cafe_list_view.CafeListViewLayout;
import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.fragment.FragmentPresenterFactory;
import ru.ixtalia.uitools.presenter.fragment.MayBeCallable;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class CafeListFragment extends Fragment implements PresenterCallback, MayBeCallable {

    /**
     * True from onCreateView until onDestroyView, the span in which the view fields below are set;
     * isCallable() returns it.
     */
    private boolean isCallable = false;
    /**
     * Set while a text search result is what the list shows; it drives both the reset to the full
     * list and whether paging passes the search text.
     */
    private boolean isUpdateCafeList = false;
    private MainActivity mainActivity;
    private CafeListFragmentPresenterFragment presenterFragment;
    private CafeListViewLayout cafeListViewLayout;
    private EditText editTextSearch;
    private LinearLayout mainLinearLayout;
    private TextView textViewError;
    private ProgressFrame progressFrame;

    /**
     * The arguments carry the coordinates so they survive the framework recreating the fragment;
     * onCreateView reads them back under the same keys.
     */
    public static CafeListFragment newInstance(double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putDouble ("latitude", latitude);
        args.putDouble("longitude", longitude);
        CafeListFragment fragment = new CafeListFragment ();
        fragment.setArguments (args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate (R.layout.cafe_list_fragment, container, false);
        Bundle bundle = getArguments ();
        // Bundle.getDouble returns 0.0 for a missing key, so a fragment built without newInstance
        // queries around 0,0.
        final double lat = bundle.getDouble ("latitude");
        final double lng = bundle.getDouble ("longitude");
        isCallable = true;

        mainLinearLayout = (LinearLayout) v.findViewById (R.id.main_layout);
        editTextSearch = (EditText) v.findViewById (R.id.search_edit_text);
        ResourceHelper.setVectorCompoundDrawble (editTextSearch, R.drawable.search, null, null, null);
        editTextSearch.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search starts from three characters; clearing below that restores the full list
                if (editTextSearch.getText ().length () > 2) {
                    presenterFragment.downloadCafeSearchByText (editTextSearch.getText ().toString (), lat, lng);
                    isUpdateCafeList = true;
                }

                // Example: typing "caf" starts a search and sets the flag. Deleting to "ca"
                // reloads the full list once and clears the flag, so deleting on to "c" sends
                // nothing. Without the flag, every short text would reload the list again.
                if (editTextSearch.getText ().length () < 3 && isUpdateCafeList) {
                    presenterFragment.downloadCafesList (lat, lng);
                    isUpdateCafeList = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        textViewError = (TextView) v.findViewById (R.id.error_text_view);
        progressFrame = (ProgressFrame) v.findViewById (R.id.progress_frame);

        cafeListViewLayout = (CafeListViewLayout) v.findViewById (R.id.cafe_list_view_layout);
        cafeListViewLayout.getListViewAdapter ().setTouchCafesListViewListener (new CafeListViewAdapter.TouchCafesListViewListener () {
            @Override
            public void openCafesProfile(long cafeId, long cafeNetworkId, String cafeLogo) {
                // Only the cafe id is used to open the profile; the network id and logo are
                // ignored here.
                mainActivity.goToCafeProfile(cafeId);
            }
        });

        cafeListViewLayout.setListViewScrollListener (new CafeListViewLayout.ListViewScrollListener() {
            @Override
            public void onScrollLastItem(int offset) {
                // Offset comes from the list view when its last item scrolls into view. A shown
                // search pages on with its text.
                presenterFragment.downloadCafesListFromOffset (lat, lng, offset,
                        isUpdateCafeList ? editTextSearch.getText ().toString () : null);
            }
        });

        // The presenter is created after the listeners are wired. The first download below shows
        // the progress frame and later fills the list through updateView.
        presenterFragment = FragmentPresenterFactory.createAndAttachPresenter(this, CafeListFragmentPresenterFragment.class);
        presenterFragment.downloadCafesList (lat,lng);
        return v;
    }

    @Override
    public void updateView(long updateFlag) {
        // Each flag is one bit (1, 2, 4), so one call can ask for several updates. UPDATE_ALL is
        // -1 with every bit set, so for example -1 & 2 is 2 and all three branches run.
        if ((CafeListFragmentPresenterFragment.UPDATE_CAFE_LIST & updateFlag) != 0) {
            presenterFragment.updateCafeList(cafeListViewLayout, editTextSearch);
        }
        if ((CafeListFragmentPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }
        if ((CafeListFragmentPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(mainLinearLayout, textViewError);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws all three parts from the state the presenter already holds, so a recreated view
        // shows the list, progress and error as they stand.
        updateView(CafeListFragmentPresenterFragment.UPDATE_ALL);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only MainActivity is accepted, because list taps call its goToCafeProfile.
        if (!(activity instanceof MainActivity))
            throw new RuntimeException("PeopleListFragment should be attached to MainActivity");
        mainActivity = ((MainActivity) activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no activity reference once detached.
        mainActivity = null;
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached and the fragment is marked not callable before the views are
        // torn down by super.onDestroyView.
        FragmentPresenterFactory.detachPresenter(this, presenterFragment);
        isCallable = false;
        super.onDestroyView();
    }

    @Override
    public boolean isCallable() {
        return isCallable;
    }
}
