/*
 * A fragment that shows the user's loyalty cards, loads them when its view is created and hands
 * touches on a card to the hosting MainActivity to open its orders. A presenter fragment, attached
 * through a factory, holds the loaded state. It reports changes through updateView with a bit
 * mask, and the fragment passes the views it owns to the presenter method for each set bit.
 * isCallable is true from onCreateView until onDestroyView, which marks the span in which these
 * views exist. onAttach refuses any host that is not MainActivity.
 */
package ru.briredor.client.activities.main.a;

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
import ru.briredor.client.activities.main.a.loyalty_card_views.LoyaltyCardListViewAdapter;
import ru.briredor.client.activities.main.a.loyalty_card_views.LoyaltyCardListViewLayout;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.fragment.FragmentPresenterFactory;
import ru.ixtalia.uitools.presenter.fragment.MayBeCallable;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class LoyaltyCardFragment extends Fragment implements PresenterCallback, MayBeCallable {

    private TextView textViewError;
    private boolean isCallable = false;
    private MainActivity mainActivity;
    private TextView textViewLoyaltyCardIsEmpty;
    private ProgressFrame progressFrame;
    private LoyaltyCardListViewLayout listViewLayout;
    private LoyaltyCardFragmentPresenterFragment presenterFragment;
    private LinearLayout mainLayout;

    /**
     * The arguments bundle is empty, so the fragment needs no input values.
     */
    public static LoyaltyCardFragment newInstance() {

        Bundle args = new Bundle();

        LoyaltyCardFragment fragment = new LoyaltyCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                    @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loyality_card_fragment, container, false);
        // Marks the fragment as ready for view updates from the moment its view exists, and it
        // stays so until onDestroyView clears it.
        isCallable = true;
        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        listViewLayout = (LoyaltyCardListViewLayout) view.findViewById(R.id.list_view_layout);
        // The touch callback reads mainActivity when a card is tapped, and that field is null
        // after onDetach.
        listViewLayout.getListViewAdapter().setTouchLoyaltyCardListener(new LoyaltyCardListViewAdapter.TouchLoyaltyCardListener() {
            @Override public void touchLoyaltyCard(long cardNetworkId, long loyaltyCardId) {
                mainActivity.goToOrdersActivity(cardNetworkId, loyaltyCardId);
            }
        });
        textViewLoyaltyCardIsEmpty = (General2TextView) view.findViewById(R.id.text_view_if_loyalty_card_is_empty);
        textViewError = (TextView) view.findViewById(R.id.text_view_error);
        progressFrame = (ProgressFrame) view.findViewById(R.id.progress_frame);
        // A presenter is attached each time the view is created, and a download starts at once, so
        // a rebuilt view loads the cards again.
        presenterFragment = FragmentPresenterFactory.createAndAttachPresenter(this, LoyaltyCardFragmentPresenterFragment.class);
        presenterFragment.downloadLoyaltyCards();
        return view;
    }

    /**
     * Each bit runs one refresh. For example, UPDATE_PROGRESS | UPDATE_ERROR is 2 | 4 = 6, which
     * refreshes the error and progress views but leaves the card list alone. UPDATE_ALL (-1) has
     * every bit set, so it runs all three.
     */
    @Override public void updateView(long updateFlag) {
        if ((LoyaltyCardFragmentPresenterFragment.UPDATE_LOYALTY_CARD & updateFlag) != 0) {
            presenterFragment.updateLoyaltyCard(listViewLayout, textViewLoyaltyCardIsEmpty);
        }
        if ((LoyaltyCardFragmentPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(textViewError, mainLayout);
        }
        if ((LoyaltyCardFragmentPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }
    }

    @Override public boolean isCallable() {
        return isCallable;
    }

    @Override public void onResume() {
        super.onResume();
        // Applies the presenter's stored state to the views on every resume, so a recreated view
        // shows the current progress, error and list.
        updateView(LoyaltyCardFragmentPresenterFragment.UPDATE_ALL);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast on the wrong host, because card touches rely on
        // MainActivity.goToOrdersActivity.
        if (!(activity instanceof MainActivity))
            throw new RuntimeException("LoyaltyCardFragment should be attached to MainActivity");
        else mainActivity = (MainActivity) activity;
    }

    @Override public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment does not keep it.
        mainActivity = null;
    }

    @Override public void onDestroyView() {
        // The presenter is detached before isCallable is cleared and before the views are torn
        // down by super.
        FragmentPresenterFactory.detachPresenter(this, presenterFragment);
        isCallable = false;
        super.onDestroyView();
    }
}
