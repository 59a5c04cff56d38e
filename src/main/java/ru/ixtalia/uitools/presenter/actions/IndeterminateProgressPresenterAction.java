package ru.ixtalia.uitools.presenter.actions;

import ru.ixtalia.tools.primitives.BooleanReference;
import ru.ixtalia.uitools.presenter.PresenterAction;

/**
  * Можно использовать для индикации долгих операций с неопределенным объемом ожидаемых работ,
  * например для ожидания результатов запроса с сервере.
  * @param <TParam> Тип первого параметра
  * @param <TProgress> Тип второго параметра
  * @param <TResult> Тип третьего параметра
  */
public abstract class IndeterminateProgressPresenterAction<TParam, TProgress, TResult> extends PresenterAction<TParam, TProgress, TResult> {

    /**
     * The flag is set before the subclass callback, and Presenter refreshes the view right after
     * this method returns.
     */
    @Override
    public void onPreExecute() {
        getProgressVisibleReference().setValue(true);
        super.onPreExecute();
    }
    @Override
    public void onPostExecute(TResult tResult) {
        // onPostExecute clears the flag; onCancelled clears it for a cancelled run.
        getProgressVisibleReference().setValue(false);
        super.onPostExecute(tResult);
    }
    @Override
    public void onCancelled() {
        getProgressVisibleReference().setValue(false);
        super.onCancelled();
    }

    public abstract BooleanReference getProgressVisibleReference();

}
