package ru.ixtalia.uitools.presenter;

/**
 * Аналог AsyncTask.publishProgress (Интерфейс в качестве параметра класса, методом)
 */
public abstract class ICanPublishProgress<TProgress> {

    /**
     * Forwards to AsyncTask.publishProgress. The values then reach onPublishProgress on the main
     * thread.
     */
    public abstract void publishProgressPlease(TProgress... values);

}
