/*
 * Null-tolerant string checks and a joiner: the null checks treat null as an empty string, and the
 * whitespace check trims first, so "  " also counts as empty.
 */
package ru.ixtalia.tools.string;

import java.util.List;

@SuppressWarnings("unused")
public class StringHelper {
    public static boolean isNullOrEmpty(String text) {
        return text == null ? true : text.isEmpty();
    }

    public static boolean isNullOrEmptyOrWhitespace(String text) {
        return text == null ? true : text.trim().isEmpty();
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * The separator goes only between items, so ["a","b","c"] with "," gives "a,b,c", and an empty
     * list gives "".
     */
    public static String join(List<String> list, String separator) {
        StringBuilder b = new StringBuilder();
        int lastIndex = list.size() - 1;

        for (int i = 0; i < list.size(); ++i) {
            b.append(list.get(i));
            if (i != lastIndex) {
                b.append(separator);
            }
        }

        return b.toString();
    }
}
