package ru.ixtalia.tools.action;

/**
 * Обработчик события с дополнительным параметром.
 */
public interface Action1<TParam> {

    /**
     * Runs the handler with the event's parameter. It throws no checked exception.
     */
    void doIt(TParam param);
}
