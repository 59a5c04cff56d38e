package ru.ixtalia.uitools.presenter.activity;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import ru.ixtalia.uitools.presenter.PresenterCallback;

public class ActivityPresenterFactory {

    /**
     * Релизация паттерна Фабрика для прикрепления фрагментов, которые реализуют логику активити (презенитруют контент)
     * через базовый класс для того чтобы иметь возможность единообразно взаимодействовать с активити с помощью базового интерфейса
     */
    public static <TPresenterFragment extends PresenterFragmentForActivity, TPresentableActivity extends FragmentActivity & PresenterCallback>
        TPresenterFragment createAndAttachPresenter (TPresentableActivity activity, Class<TPresenterFragment> presenterFragmentClazz) {
        try {
            // The canonical class name is the tag, which allows one fragment per class per
            // activity. After recreation the retained instance is found and reused. Anonymous or
            // local classes have no canonical name.
            String tag = presenterFragmentClazz.getCanonicalName();
            FragmentManager fm = activity.getSupportFragmentManager();
            TPresenterFragment fragment = (TPresenterFragment) fm.findFragmentByTag(tag);
            if (fragment == null) {
                // Needs a public no-arg constructor. commit is asynchronous, so a second call
                // before it runs may not find this fragment and adds another.
                fragment = presenterFragmentClazz.newInstance();
                fm.beginTransaction().add(fragment, tag).commit();
            }
            return fragment;
        } catch (Exception e) {
            // Reflection and cast failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
