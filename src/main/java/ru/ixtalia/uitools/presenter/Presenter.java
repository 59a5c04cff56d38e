package ru.ixtalia.uitools.presenter;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

/**
 * Сущьность реализующая логику разделения прорисовки и долгих операций, имеет возможность публиковать изменения
 * в каллбэк (который представлен вью), метод верхнего уровня - executeAsync
 * Важно - бизнес логика не должна лезть в проперти которые связаны с вью, должна только публиковать данные.
 */
public abstract class Presenter {

    /**
     * Compared by equals, so "once" means once per action instance for the life of this presenter.
     * Entries are never removed.
     */
    List<PresenterAction> executedActions = new LinkedList<>();

    /**
     * Добавляет задачу в очередь на постинг, делает это единожды
     */
    public <TParam, TProgress, TResult> void executeAsyncOnceInPost(
            final PresenterAction<TParam, TProgress, TResult> action,
            final TParam... params
    ) {
        // A Handler made this way binds to the calling thread's Looper, so the caller needs a
        // Looper. The action starts on a later pass of that loop.
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                executeAsyncOnce(action, params);
            }
        });
    }

    /**
     * Добавляет задачу в очередь на постинг
     */
    public <TParam, TProgress, TResult> void executeAsyncInPost(
            final PresenterAction<TParam, TProgress, TResult> action,
            final TParam... params
    ) {
        executeAsyncInPost(action, null, params);
    }

    /**
     * Добавляет задачу в очередь на постинг
     */
    public <TParam, TProgress, TResult> void executeAsyncInPost(
            final PresenterAction<TParam, TProgress, TResult> action,
            final Cancellator cancellator,
            final TParam... params
    ) {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                executeAsync(action, cancellator, params);
            }
        });
    }

    /**
     * Выполняет единожды данную операцию, за позитивный результат берет - начало операции
     */
    public <TParam, TProgress, TResult> void executeAsyncOnce(
            PresenterAction<TParam, TProgress, TResult> action,
            TParam... params
    ) {
        // The action is marked before it starts, so a run that fails or is cancelled still counts
        // as executed.
        if (!executedActions.contains(action)) {
            executedActions.add(action);
            executeAsync(action, params);
        }
    }

    public <TParam, TProgress, TResult> void executeAsync(
            PresenterAction<TParam, TProgress, TResult> action,
            TParam... params
    ) {
        executeAsync(action, null, params);
    }

    /**
     * Запускает операцию в AsyncTask и после каждого этапа публикует изменения в каллбэк.
     * Если cancellator сообщает об отмене, вместо onPostExecute вызывается onCancelled.
     */
    public <TParam, TProgress, TResult> void executeAsync(
            final PresenterAction<TParam, TProgress, TResult> action,
            final Cancellator cancellator,
            final TParam... params
    ) {
        // executeOnExecutor calls onPreExecute synchronously on the calling thread. The other
        // callbacks except doInBackground run on the main thread.
        AsyncTask<TParam, TProgress, TResult> asyncTask = new AsyncTask<TParam, TProgress, TResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                action.onPreExecute();
                updateViewIfPossible(action.getPreExecuteUpdateFlags());
            }

            @Override
            protected TResult doInBackground(TParam[] objects) {
                TResult result = action.doInBackground(objects, new ICanPublishProgress<TProgress>() {
                    @Override
                    public void publishProgressPlease(TProgress... values) {
                        publishProgress(values);
                    }
                });
                // Cancellation is checked only after the work is done. cancel(false) does not
                // interrupt anything. It only makes AsyncTask call onCancelled instead of
                // onPostExecute, so the result is dropped.
                if (cancellator != null && cancellator.isCancelled()) {
                    cancel(false);
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(TProgress... values) {
                super.onProgressUpdate(values);
                action.onPublishProgress(values);
                updateViewIfPossible(action.getProgressUpdateFlags());
            }

            @Override
            protected void onPostExecute(TResult result) {
                super.onPostExecute(result);
                action.onPostExecute(result);
                updateViewIfPossible(action.getPostExecuteUpdateFlags());
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                action.onCancelled();
                updateViewIfPossible(action.getCancelledUpdateFlags());
            }
        };
        // The thread pool lets several actions run in parallel rather than one after another on
        // the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * With no callback, for example while no view is attached, the update is dropped and not
     * replayed later.
     */
    public void updateViewIfPossible(long updateFlags) {
        PresenterCallback callback = getCallback();
        if (callback != null) {
            callback.updateView(updateFlags);
        }
    }

    public abstract PresenterCallback getCallback();

}
