/*
 * Holds the host activity as the presenter's callback only between onAttach and onDetach, so view
 * updates reach the current activity and are dropped while detached.
 */
package ru.ixtalia.uitools.presenter.activity;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.PresenterFragment;

/**
 * Фрагмент-презентер, который публикует изменения в активити определенного типа, к которому он прикреплен
 */
public abstract class PresenterFragmentForActivity<TActivity extends FragmentActivity & PresenterCallback> extends PresenterFragment {

    TActivity callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Generics are erased, so only the two bounds are checked here; the cast to TActivity
        // itself is unchecked.
        if (activity instanceof FragmentActivity && activity instanceof PresenterCallback) {
            callback = (TActivity) activity;
        } else {
            throw new RuntimeException("ActivityPresenterFragment should be attached to PresenterActivity");
        }
    }

    @Override
    public PresenterCallback getCallback() {
        return callback;
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

}
