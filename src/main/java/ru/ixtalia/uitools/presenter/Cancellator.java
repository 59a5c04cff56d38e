package ru.ixtalia.uitools.presenter;

/**
 * Интерфейс для объектов умеющих сообщать о том, что они "Отменены"
 */
public interface Cancellator {

    /**
     * Polled only once, on the worker thread, after doInBackground has returned. It is not checked
     * while the work is running.
     */
    boolean isCancelled();

}
