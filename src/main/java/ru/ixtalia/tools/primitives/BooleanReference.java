package ru.ixtalia.tools.primitives;

/**
 * Изменяемая ссылка на boolean, чтобы менять флаг из анонимных классов.
 */
public class BooleanReference {

    private boolean value;

    public BooleanReference(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
