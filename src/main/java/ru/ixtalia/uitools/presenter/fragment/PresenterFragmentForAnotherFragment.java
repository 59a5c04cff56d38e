/*
 * Resolves a presenter's callback from its target fragment. It returns null when there is no
 * target or the target is not callable now, and it throws when the target lacks either interface.
 */
package ru.ixtalia.uitools.presenter.fragment;

import android.support.v4.app.Fragment;

import ru.ixtalia.uitools.presenter.PresenterCallback;
import ru.ixtalia.uitools.presenter.PresenterFragment;

@SuppressWarnings({"unused", "ConstantConditions"})
public abstract class PresenterFragmentForAnotherFragment extends PresenterFragment {

    @Override
    public PresenterCallback getCallback() {
        Fragment f = getTargetFragment();
        if (f == null) {
            return null;
        }
        if (f instanceof PresenterCallback) {
            if (f instanceof MayBeCallable) {
                // With a PresentableFragment target, this is null between onDestroyView and the
                // next onCreateView, so callers get no callback while the view is gone.
                return ((MayBeCallable) f).isCallable() ? ((PresenterCallback) f) : null;
            } else {
                throw new RuntimeException("PresenterFragmentForAnotherFragment must be targeted to MayBeCallable");
            }
        } else {
            throw new RuntimeException("PresenterFragmentForAnotherFragment must be targeted to PresenterCallback");
        }
    }

}
