/*
 * Lets a background step throw: any Exception it raises comes back as the task result instead of
 * leaving doInBackground; success gives the value paired with null, failure gives null paired with
 * the exception.
 */
package ru.ixtalia.uitools.presenter.actions;

import ru.ixtalia.uitools.presenter.ICanPublishProgress;
import ru.ixtalia.uitools.presenter.PresenterAction;

public abstract class ExceptionResultPresenterAction<TParam, TProgress, TResult> extends PresenterAction<TParam, TProgress, ExceptionResult<TResult>> {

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
