/*
 * Wraps a Presenter in a retained fragment, so running actions and the record of once-only actions
 * outlive activity recreation; each execute method forwards straight to the inner presenter, whose
 * view updates go to whatever getCallback returns at that moment.
 */
package ru.ixtalia.uitools.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class PresenterFragment extends Fragment {

    /**
     * The anonymous presenter asks the fragment for its callback on every update, so a task
     * already running picks up a callback that changed after recreation.
     */
    private Presenter presenter = new Presenter() {
        @Override
        public PresenterCallback getCallback() {
            return PresenterFragment.this.getCallback();
        }
    };

    public <TParam, TProgress, TResult> void executeAsync(PresenterAction<TParam, TProgress, TResult> action, Cancellator cancellator, TParam... tParams) {
        presenter.executeAsync(action, cancellator, tParams);
    }

    public <TParam, TProgress, TResult> void executeAsyncInPost(PresenterAction<TParam, TProgress, TResult> action, Cancellator cancellator, TParam... tParams) {
        presenter.executeAsyncInPost(action, cancellator, tParams);
    }

    /**
     * The inner presenter's list is never emptied and is checked with contains, so an action equal
     * to one already passed here is skipped for the life of this fragment.
     */
    public <TParam, TProgress, TResult> void executeAsyncOnceInPost(PresenterAction<TParam, TProgress, TResult> presenterAction, TParam... params) {
        presenter.executeAsyncOnceInPost(presenterAction, params);
    }

    public <TParam, TProgress, TResult> void executeAsyncInPost(PresenterAction<TParam, TProgress, TResult> presenterAction, TParam... params) {
        presenter.executeAsyncInPost(presenterAction, params);
    }

    public <TParam, TProgress, TResult> void executeAsyncOnce(PresenterAction<TParam, TProgress, TResult> presenterAction, TParam... params) {
        presenter.executeAsyncOnce(presenterAction, params);
    }

    public <TParam, TProgress, TResult> void executeAsync(PresenterAction<TParam, TProgress, TResult> presenterAction, TParam... params) {
        presenter.executeAsync(presenterAction, params);
    }

    public void updateViewIfPossible(long updateFlags) {
        presenter.updateViewIfPossible(updateFlags);
    }

    /**
     * May return null, in which case updates are silently dropped.
     */
    public abstract PresenterCallback getCallback();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Фрагмент (и его presenter) переживает пересоздание активити
        setRetainInstance(true);
    }
}
