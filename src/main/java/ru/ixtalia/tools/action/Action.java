package ru.ixtalia.tools.action;

/**
 * Обработчик события без параметров.
 */
public interface Action {

    /**
     * Runs the handler. It takes no argument, returns no result and throws no checked exception.
     */
    void doIt();
}
