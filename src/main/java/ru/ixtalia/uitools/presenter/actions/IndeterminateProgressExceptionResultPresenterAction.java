/*
 * Adds the same Exception wrapping to the indeterminate progress action, so a failing step still
 * returns normally and onPostExecute or onCancelled runs, clearing the progress flag that
 * onPreExecute set.
 */
package ru.ixtalia.uitools.presenter.actions;

import ru.ixtalia.uitools.presenter.ICanPublishProgress;

public abstract class IndeterminateProgressExceptionResultPresenterAction<TParam, TProgress, TResult> extends IndeterminateProgressPresenterAction<TParam, TProgress, ExceptionResult<TResult>> {

    @Override
    public ExceptionResult<TResult> doInBackground(TParam[] tParams, ICanPublishProgress<TProgress> iCanPublishProgress) {
        try {
            TResult result = doInBackgroundWithException(tParams, iCanPublishProgress);
            return new ExceptionResult<>(result, null);
        } catch (Exception e) {
            return new ExceptionResult<>(null, e);
        }
    }

    public abstract TResult doInBackgroundWithException(TParam[] tParams, ICanPublishProgress<TProgress> iCanPublishProgress) throws Exception;
}
