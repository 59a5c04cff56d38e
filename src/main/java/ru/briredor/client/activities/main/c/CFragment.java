/*
 * Shows the user's chat list inside MainActivity and hands all data work to a
 * CFragmentPresenterFragment. onCreateView inflates the layout, wires the chat-open,
 * pull-to-refresh and chat-removal listeners, obtains the presenter through
 * FragmentPresenterFactory and starts a download. The presenter holds the list and the visibility
 * state, and it calls updateView with a bit mask. updateView then passes each affected view back
 * to the presenter to fill. isCallable is true only between onCreateView and onDestroyView, and
 * the presenter is detached when the view is destroyed.
 */
package ru.briredor.client.activities.main.c;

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
import ru.briredor.client.activities.main.c.list_view_chat_list.ChatsAdapter;
import ru.briredor.client.activities.main.c.list_view_chat_list.ListViewChatsLayout;
import ru.briredor.client.tools.pull_to_refresh.PullToRefreshView;
import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.fragment.FragmentPresenterFactory;
import ru.ixtalia.uitools.presenter.fragment.MayBeCallable;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

/**
 * Implements PresenterCallback so the presenter can push updateView calls, and MayBeCallable to
 * report whether the views currently exist.
 */
public class CFragment extends Fragment implements PresenterCallback, MayBeCallable
{
    private CFragmentPresenterFragment cFragmentPresenterFragment;


    /**
     * Set in onAttach and cleared in onDetach; the chat-open listener uses it to switch to the
     * messenger screen.
     */
    private MainActivity mainActivity;

    // get the empty CFragment
    public static CFragment newInstance()
    {
        // An empty argument bundle is attached, so the fragment takes no parameters.
        Bundle args = new Bundle();
        CFragment fragment = new CFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Attaching to any other activity fails at once with a RuntimeException, because the chat
        // listener needs MainActivity.goToChatActivity.
        if(!(activity instanceof MainActivity))
        {
            throw new RuntimeException("CFragment should be attached to MainActivity");
        }
        this.mainActivity = (MainActivity) activity;
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropped so that the fragment does not keep the activity it has left.
        this.mainActivity = null;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the presenter fragment. We tell here, what exactly should be changed in the view
     */
    @Override
    public void updateView(long updateFlag)
    {
        // Each flag is one bit tested on its own, so one call can refresh several parts. A mask of
        // 6 (UPDATE_PROGRESS 2 plus UPDATE_ERROR 4) updates the progress frame and the error text
        // but not the list, since 6 & 1 is 0. UPDATE_ALL (-1) has every bit set and passes all
        // three tests.
        if ((CFragmentPresenterFragment.UPDATE_CHAT_LIST & updateFlag) != 0)
        {
            // Update chat list
            cFragmentPresenterFragment.updateChat(listViewChatsLayout);
        }

        if ((CFragmentPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0)
        {
            // Update progress
            cFragmentPresenterFragment.updateProgress(progressFrame);
        }

        if ((CFragmentPresenterFragment.UPDATE_ERROR & updateFlag) != 0)
        {
            // Update error message
            cFragmentPresenterFragment.updateError(mainLinearLayout, textViewError);
        }
    }


    /**
     * View references found in onCreateView; they only point at live views while isCallable is
     * true.
     */
    private LinearLayout mainLinearLayout;
    private TextView textViewError;
    private ProgressFrame progressFrame;
    private ListViewChatsLayout listViewChatsLayout;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.c_chat_list_fragment, container, false);
        // Marked callable as soon as the layout is inflated, before the view fields below are
        // filled.
        isCallable = true;

        // Remember the parent layout field
        mainLinearLayout = (LinearLayout) v.findViewById(R.id.chat_list_activity_main_layout);

        textViewError = (TextView) v.findViewById(R.id.chat_list_activity_error_text_view);
        listViewChatsLayout = (ListViewChatsLayout) v.findViewById(R.id.chat_list_activity_list_view_layout);
        // Set a listener for the ChatsAdapter to open new activity with messenger
        listViewChatsLayout.getChatsAdapter().setTouchMessageChatsListViewListener(new ChatsAdapter.TouchMessageChatsListViewListener()
        {
            @Override
            public void openChatMessenger(long otherUserId)
            {
                // Opens the messenger for the touched chat's other user through the activity kept
                // from onAttach.
                mainActivity.goToChatActivity(otherUserId);
            }
        });
        // Set a listener to the pull to refresh
        listViewChatsLayout.getPullToRefreshView().setOnRefreshListener(new PullToRefreshView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Reload the list on the next pass and hide the refresh indicator at once
                listViewChatsLayout.getPullToRefreshView().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        downloadChatList();
                    }
                }, 0);
                // This runs before the posted download, because the posted Runnable waits until
                // the current callback returns; the presenter's own progress frame then shows the
                // loading.
                listViewChatsLayout.getPullToRefreshView().setRefreshing(false);
            }
        });
        // Set a listener for the ListViewChatsLayout to process chat removal
        listViewChatsLayout.setCallback(new ListViewChatsLayout.Callback()
        {
            @Override
            public void onRemoveChat(long id)
            {
                // Removal runs in the presenter, which replaces its list with the one returned
                // after the delete.
                cFragmentPresenterFragment.removeChat(id);
            }
        });
        // The presenter must be obtained before downloadChatList below, which dereferences
        // cFragmentPresenterFragment; the listeners above only use it later, when they fire.
        progressFrame = (ProgressFrame) v.findViewById(R.id.progress_frame);

        // Create and attach a presenter fragment if isn't exist
        cFragmentPresenterFragment = FragmentPresenterFactory.createAndAttachPresenter(this, CFragmentPresenterFragment.class);

        // Download chat list
        downloadChatList();

        return v;
    }


    @Override
    public void onResume()
    {
        // Reapplying UPDATE_ALL pushes the presenter's current state into views that may be
        // freshly created, for example a list loaded before this view existed.
        super.onResume();

        // Update all fields
        updateView(CFragmentPresenterFragment.UPDATE_ALL);
    }


    @Override
    public void onDestroyView()
    {
        // Detach a presenter fragment
        FragmentPresenterFactory.detachPresenter(this, cFragmentPresenterFragment);
        // Cleared after the presenter is detached, so isCallable reports false once the views are
        // being torn down.
        isCallable = false;
        super.onDestroyView();
    }

    private boolean isCallable = false;

    @Override
    public boolean isCallable()
    {
        return isCallable;
    }


    /**
     * Download chat list
     */
    public void downloadChatList()
    {
        // Starts a new background task on each call; calling it before onCreateView has set the
        // presenter would fail on the null field.
        cFragmentPresenterFragment.downloadChatList();
    }

}
