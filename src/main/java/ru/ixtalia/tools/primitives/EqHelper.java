package ru.ixtalia.tools.primitives;

/**
 * Вспомогательный класс для сравнения объектов.
 */
public class EqHelper {

    /**
     * Сравнить два объекта
     */
    public static boolean areEqual(Long l1, Long l2) {
        // Null-safe: two nulls are equal, and null is never equal to a value.
        return (l1 == null) ? (l2 == null) : l1.equals(l2);
    }

    /**
     * Сравнить два объекта
     */
    public static boolean areEqual(Integer i1, Integer i2) {
        return (i1 == null) ? (i2 == null) : i1.equals(i2);
    }
}
