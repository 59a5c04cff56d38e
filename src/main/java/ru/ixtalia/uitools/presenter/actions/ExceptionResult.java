package ru.ixtalia.uitools.presenter.actions;

/**
 * Результат фоновой операции: либо данные, либо исключение. getError() == null означает успех.
 */
public class ExceptionResult<T> {

    private final T data;
    private final Exception error;

    public ExceptionResult(T data, Exception error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }
}
