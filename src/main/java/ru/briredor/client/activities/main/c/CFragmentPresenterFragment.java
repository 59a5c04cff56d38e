/*
 * Keeps the chat list and the show or hide state of the list, progress frame and error text for
 * CFragment, and loads or changes that data with AsyncTasks. Each task sets the progress flag in
 * onPreExecute and calls the chats use case in doInBackground. In onPostExecute it stores either
 * the new list or an error text, then requests a full refresh through updateViewIfPossible. The
 * fragment answers by calling updateChat, updateProgress and updateError, which copy this state
 * into the views it passes in.
 */
package ru.briredor.client.activities.main.c;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.c.list_view_chat_list.ListViewChatsLayout;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.chat.ChatSummary;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.fragment.PresenterFragmentForAnotherFragment;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class CFragmentPresenterFragment extends PresenterFragmentForAnotherFragment
{
    /**
     * Bit flags for updateView: each single update uses its own bit (1, 2, 4), and UPDATE_ALL is
     * -1, every bit set, so it matches all of them.
     */
    public static long UPDATE_ALL = -1L;
    public static long UPDATE_CHAT_LIST = 1L;
    public static long UPDATE_PROGRESS = 1L << 1L;
    public static long UPDATE_ERROR = 1L << 2L;

    // The presenter keeps the data for the fragment and fills its views

    private List<ChatSummary> chatSummaryList = new ArrayList<>();
    /**
     * Written only by the task callbacks on the main thread and read when filling views. All three
     * start false, so before the first result the list and the error are hidden and the main
     * layout is shown.
     */
    private boolean isShowChat = false;
    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;
    /**
     * Null until a task fails; updateError shows it only while isShowErrorMessage is true.
     */
    private String errorText;


    /*
    Downloading data operations
     */


    public void downloadChatList()
    {
        // A new task on each call; whichever task finishes last leaves its list or error in place.
        new DownloadChatListAsyncTask().execute();
    }


    public void removeChat(long id)
    {
        // The id is boxed into the task's varargs and read back as id[0].
        new RemoveChatAsyncTask().execute(id);
    }


    /*
    Filling the views with data
     */


    private void fillTheChatList(ListViewChatsLayout listViewChatsLayout)
    {
        listViewChatsLayout.setData(this.chatSummaryList);
    }


    public void updateChat(ListViewChatsLayout listViewChatsLayout)
    {
        // The list is only filled while it is shown, so a hidden list keeps whatever data it had.
        if (isShowChat)
        {
            listViewChatsLayout.setVisibility(View.VISIBLE);
            fillTheChatList(listViewChatsLayout);
        }
        else
        {
            listViewChatsLayout.setVisibility(View.GONE);
        }
    }


    public void updateProgress(ProgressFrame progressFrame)
    {
        if (isShowProgressFrame)
        {
            progressFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            progressFrame.setVisibility(View.GONE);
        }
    }


    public void updateError(LinearLayout mainLinearLayout, TextView textViewError)
    {
        // Showing an error hides the whole main layout, and hiding it sets the text to null so no
        // old message remains.
        if (isShowErrorMessage)
        {
            mainLinearLayout.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText(errorText);
        }
        else
        {
            mainLinearLayout.setVisibility(View.VISIBLE);
            textViewError.setVisibility(View.GONE);
            textViewError.setText(null);
        }
    }


    /*
    Classes for downloading or updating data
     */


    public class DownloadChatListAsyncTask extends AsyncTask<Void, Void, ExceptionResult<List<ChatSummary>>>
    {
        /**
         * An inner, non-static task, so its callbacks write the presenter's fields directly.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            isShowProgressFrame = true;
            // Only the progress bit is sent here, so the list and the error stay as they were
            // while loading.
            updateViewIfPossible(UPDATE_PROGRESS);
        }


        @Override
        protected ExceptionResult<List<ChatSummary>> doInBackground(Void... voids)
        {
            ExceptionResult<List<ChatSummary>> result;
            try
            {
                // Download the chat list
                List<ChatSummary> chatSummaryList = MApp.cnt().getChatsUC().getDownloadChatList();
                result = new ExceptionResult<>(chatSummaryList, null);
            }
            catch (UCException e)
            {
                // A UCException is wrapped instead of thrown, so onPostExecute handles it on the
                // main thread; other exceptions are not caught.
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }


        @Override
        protected void onPostExecute(ExceptionResult<List<ChatSummary>> result)
        {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null)
            {
                isShowErrorMessage = true;
                // An error whose string form contains AccessDenied is shown as the need_relog
                // resource text; any other error shows its own message.
                if (result.getError().toString().contains("AccessDenied"))
                {
                    errorText = MApp.getApp().getString(R.string.need_relog);
                }
                else
                {
                    errorText = result.getError().getMessage();
                }
                // On failure the previous list stays stored but is hidden.
                isShowChat = false;
            }
            else
            {
                isShowChat = true;
                isShowErrorMessage = false;
                chatSummaryList = result.getData();
            }

            // UPDATE_ALL is sent because the progress, error and list state may all have changed.
            updateViewIfPossible(UPDATE_ALL);
        }
    }


    public class RemoveChatAsyncTask extends AsyncTask<Long, Void, ExceptionResult<List<ChatSummary>>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }


        @Override
        protected ExceptionResult<List<ChatSummary>> doInBackground(Long... id)
        {
            ExceptionResult<List<ChatSummary>> result;
            try
            {
                // Delete chat by the other user id
                List<ChatSummary> chatSummaryList = MApp.cnt().getChatsUC().removeChat(id[0]);
                // The use case returns the list after the removal, and it replaces the stored one
                // just as a download does.
                result = new ExceptionResult<>(chatSummaryList, null);
            }
            catch (UCException e)
            {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }


        @Override
        protected void onPostExecute(ExceptionResult<List<ChatSummary>> result)
        {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null)
            {
                isShowErrorMessage = true;
                // Unlike the download task, this makes no AccessDenied check, so the error's own
                // message is always shown.
                errorText = result.getError().getMessage();
                isShowChat = false;
            }
            else
            {
                isShowChat = true;
                isShowErrorMessage = false;
                chatSummaryList = result.getData();
            }

            updateViewIfPossible(UPDATE_ALL);
        }
    }
}
