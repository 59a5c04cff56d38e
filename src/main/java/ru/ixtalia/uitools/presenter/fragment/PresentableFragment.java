/*
 * Base fragment that obtains its presenter from the factory in onCreate and releases it in
 * onDestroy. It reports itself callable only between onCreateView and onDestroyView. onResume and
 * onDestroy throw if the flag shows that an override skipped the base view callbacks.
 */
package ru.ixtalia.uitools.presenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ixtalia.uitools.presenter.PresenterCallback;

@Deprecated
@SuppressWarnings({"unused", "ConstantConditions"})
public abstract class PresentableFragment<TPresenter extends PresenterFragmentForAnotherFragment>
        extends Fragment implements PresenterCallback, MayBeCallable {

    private boolean callable = false;
    private TPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view exists, so getPresenterClass must not depend on the view.
        createAndAttachPresenter();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Overrides must call super.onCreateView; otherwise the flag stays false and onResume
        // throws.
        callable = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        if (!callable) throw new RuntimeException("Base onCreateView was not called");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        callable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A flag still set here means super.onDestroyView was skipped.
        if (callable) throw new RuntimeException("Base onDestroyView was not called");
        detachPresenter();
        super.onDestroy();
    }


    @Override
    public boolean isCallable() {
        return callable;
    }

    protected TPresenter getPresenter() {
        return presenter;
    }

    protected abstract Class<TPresenter> getPresenterClass();

    private void createAndAttachPresenter() {
        presenter = FragmentPresenterFactory.createAndAttachPresenter(this, getPresenterClass());
    }

    // Only the target is cleared, so the presenter stays in the FragmentManager under its tag, and
    // the next createAndAttachPresenter for that class finds it again.
    private void detachPresenter() {
        presenter.setTargetFragment(null, 0);
        presenter = null;
    }
}
