package ru.briredor.client.network.tools;

/**
 * Параметр запроса: имя и значение, которое передаётся как value.toString().
 */
public class PParam<T> {

    private final String name;
    private final T value;

    public PParam(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
