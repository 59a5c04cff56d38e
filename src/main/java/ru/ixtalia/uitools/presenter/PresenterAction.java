package ru.ixtalia.uitools.presenter;

/**
 * Операция AsyncTask только имеющая возможность посылать данные в каллбэк
 * @param <TParam> Тип первого параметра
 * @param <TProgress> Тип второго параметра
 * @param <TResult> Тип третьего параметра
 */
public abstract class PresenterAction<TParam, TProgress, TResult> {

    /**
     * Runs inside the superclass constructor, before subclass fields are initialized, so
     * createUpdateFlags must not read them. It needs four entries: pre-execute, progress,
     * cancelled, post-execute.
     */
    private long[] updateFlags = createUpdateFlags();

    protected abstract long[] createUpdateFlags();

    public abstract TResult doInBackground(TParam[] objects, ICanPublishProgress<TProgress> publisher);

    public void onPreExecute() {
    }

    public void onPublishProgress(TProgress... result) {
    }

    public void onCancelled() {
    }

    public void onPostExecute(TResult result) {
    }

    public final long getPreExecuteUpdateFlags() {
        return updateFlags[0];
    }

    public final long getProgressUpdateFlags() {
        return updateFlags[1];
    }

    public final long getCancelledUpdateFlags() {
        return updateFlags[2];
    }

    public final long getPostExecuteUpdateFlags() {
        return updateFlags[3];
    }
}
