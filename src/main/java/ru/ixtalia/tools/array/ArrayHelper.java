/*
 * Static conversions between arrays and lists; every list from toList is a new ArrayList, so
 * callers may add to it or remove from it.
 */
package ru.ixtalia.tools.array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Преобразования между массивами и списками. Списки изменяемые; null-массив даёт пустой список
 * (File.list() возвращает null для отсутствующей папки).
 */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    public static long[] toArray(List<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Unboxing here throws NullPointerException if the list holds a null element.
            result[i] = list.get(i);
        }
        return result;
    }

    public static String[] toArrayString(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    public static List<String> toList(String[] array) {
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList to allow add
        // and remove.
        return array == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(array));
    }

    public static List<Long> toList(long[] array) {
        List<Long> result = new ArrayList<>();
        if (array != null) {
            for (long value : array) {
                result.add(value);
            }
        }
        return result;
    }
}
