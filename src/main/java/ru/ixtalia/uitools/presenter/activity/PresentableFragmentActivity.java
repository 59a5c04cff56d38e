package ru.ixtalia.uitools.presenter.activity;

import android.support.v4.app.FragmentActivity;

import ru.ixtalia.uitools.presenter.PresenterCallback;

/**
 * Парный с PresenterFragmentForActivity класс,
 * необходим так как PresenterFragmentForActivity нуждается в определенности родительское активити, а в списке предков любого активити
 * нет общего предка который бы имплементировал интерфейс PresenterCallback, для этого в иерархии контекса вводится конкретный класс
 * PresentableFragmentActivity
 */
public abstract class PresentableFragmentActivity extends FragmentActivity implements PresenterCallback {

}
