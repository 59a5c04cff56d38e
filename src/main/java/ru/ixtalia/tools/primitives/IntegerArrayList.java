/*
 * An ArrayList of Integer that exposes the three standard ArrayList constructors, giving a named
 * non-generic list type with no added behavior.
 */
package ru.ixtalia.tools.primitives;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Список значений типа Integer.
 */
public class IntegerArrayList extends ArrayList<Integer> {

    public IntegerArrayList(int capacity) {
        super(capacity);
    }

    public IntegerArrayList() {
        super();
    }

    public IntegerArrayList(Collection<? extends Integer> collection) {
        super(collection);
    }
}
