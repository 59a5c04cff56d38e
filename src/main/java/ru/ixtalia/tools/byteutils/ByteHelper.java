/*
 * Finds a byte pattern by trying each start position and comparing byte by byte.
 */
package ru.ixtalia.tools.byteutils;

public final class ByteHelper {

    private ByteHelper() {
    }

    /**
     * Индекс первого вхождения pattern в data, или -1.
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        // An empty pattern matches at 0; a pattern longer than data makes the bound negative, so
        // the loop is skipped and -1 returned.
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
