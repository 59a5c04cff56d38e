/*
 * Finds or creates a headless presenter fragment in the client fragment's FragmentManager and
 * points it at that fragment through setTargetFragment, so the presenter can reach the fragment
 * later. The presenter class's canonical name is the tag, so each presenter class has one instance
 * per FragmentManager. Detaching clears the target only. Detaching and removing also removes the
 * presenter through a transaction. Any exception, including reflective creation failure, is
 * rethrown wrapped in a RuntimeException.
 */
package ru.ixtalia.uitools.presenter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.ixtalia.uitools.presenter.PresenterCallback;

@SuppressWarnings({"unused", "ConstantConditions"})
public class FragmentPresenterFactory {

    /**
     * Create and attach to fragment
     */
    public static <
            TPresenter extends PresenterFragmentForAnotherFragment,
            TPresentableFagment extends Fragment & PresenterCallback & MayBeCallable>
    TPresenter createAndAttachPresenter(TPresentableFagment fragment, Class<TPresenter> presenterClass) {
        try {
            // Because the tag depends only on the class, two fragments asking for the same
            // presenter class get the same instance, and the later caller becomes its target.
            String tag = presenterClass.getCanonicalName();
            FragmentManager fm = fragment.getFragmentManager();
            TPresenter presenter = (TPresenter) fm.findFragmentByTag(tag);
            if (presenter == null) {
                // newInstance needs an accessible no-argument constructor; its checked exceptions
                // end up wrapped at the catch below.
                presenter = presenterClass.newInstance();
                fm.beginTransaction().add(presenter, tag).commit();
            }
            // The target is set on every call, including for a reused presenter, so it always
            // points at the fragment that asked last; request code 0 is unused here.
            presenter.setTargetFragment(fragment, 0);
            return presenter;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public static <
            TPresenter extends PresenterFragmentForAnotherFragment,
            TPresentableFagment extends Fragment & PresenterCallback & MayBeCallable>
    void detachPresenter(TPresentableFagment fragment, TPresenter presenter) {
        try {
            presenter.setTargetFragment(null, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Detach presenter from fragment AND REMOVE PRESENTER FROM STACK!!!
     */
    public static <
            TPresenter extends PresenterFragmentForAnotherFragment,
            TPresentableFagment extends Fragment & PresenterCallback & MayBeCallable>
    void detachAndRemovePresenter(TPresentableFagment fragment, TPresenter presenter) {
        try {
            FragmentManager fm = fragment.getFragmentManager();
            // The target is cleared first so the presenter stops resolving a callback even before
            // the scheduled removal runs.
            presenter.setTargetFragment(null, 0);
            fm.beginTransaction().remove(presenter).commit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
