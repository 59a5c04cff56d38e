/*
 * Writes log messages at info, debug, warning and error level under one fixed tag. Each overload
 * first builds a single string, by String.format for the varargs forms or from a throwable's stack
 * trace, then cuts it with splitTooLongMessages. Every piece is sent as its own log call at the
 * same level, so long output arrives as several consecutive entries.
 */
package ru.ixtalia.tools.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ALog {

    /**
     * Every entry from this class shares this tag, so filtering the log by it shows all of this
     * class's output.
     */
    private static final String TAG = "BrireDor";

    /**
     * Вывод INFO сообщения
     */
    public static void info(String msg) {
        List<String> messages = splitTooLongMessages(msg);
        for (String m : messages) {
            Log.i(TAG, m);
        }
    }

    /**
     * Вывод INFO сообщения
     */
    public static void info(String msg, Object... args) {
        // A call with only a string picks the single-argument overload, where percent signs are
        // printed as they are; here they are format specifiers, and a bad pattern makes
        // String.format throw.
        final String s = String.format(msg, args);
        List<String> messages = splitTooLongMessages(s);
        for (String m : messages) {
            Log.i(TAG, m);
        }
    }

    /**
     * Вывод DEBUG сообщения
     */
    public static void debug(String msg) {
        List<String> messages = splitTooLongMessages(msg);
        for (String m : messages) {
            Log.d(TAG, m);
        }
    }

    /**
     * Вывод DEBUG сообщения
     */
    public static void debug(String msg, Object... args) {
        final String s = String.format(msg, args);
        List<String> messages = splitTooLongMessages(s);
        for (String m : messages) {
            Log.d(TAG, m);
        }
    }

    /**
     * Вывод WARNING сообщения
     */
    public static void warn(String msg) {
        List<String> messages = splitTooLongMessages(msg);
        for (String m : messages) {
            Log.w(TAG, m);
        }
    }

    /**
     * Вывод WARNING сообщения по исключению
     */
    public static void warn(Throwable exc) {
        final String s = createExcString(exc);
        List<String> messages = splitTooLongMessages(s);
        for (String m : messages) {
            Log.w(TAG, m);
        }
    }

    /**
     * Вывод WARNING сообщения по исключению
     */
    public static void warn(String localMsg, Throwable exc) {
        // A Throwable as second argument selects this overload rather than the varargs one,
        // because Java prefers a match without varargs; the local message comes first, then a
        // newline and the full stack trace.
        final String msg = String.format("%s\n%s", localMsg, createExcString(exc));
        List<String> messages = splitTooLongMessages(msg);
        for (String m : messages) {
            Log.w(TAG, m);
        }
    }

    /**
     * Вывод WARNING сообщения
     */
    public static void warn(String msg, Object... args) {
        final String s = String.format(msg, args);
        List<String> messages = splitTooLongMessages(s);
        for (String m : messages) {
            Log.w(TAG, m);
        }
    }

    /**
     * Вывод ERROR сообщения
     */
    public static void error(String msg) {
        List<String> messages = splitTooLongMessages(msg);
        for (String m : messages) {
            Log.e(TAG, m);
        }
    }

    /**
     * Вывод ERROR сообщения по исключению
     */
    public static void error(Throwable exc) {
        final String s = createExcString(exc);
        List<String> messages = splitTooLongMessages(s);
        for (String m : messages) {
            Log.e(TAG, m);
        }
    }

    /**
     * Вывод ERROR сообщения по исключению
     */
    public static void error(String localMsg, Throwable exc) {
        final String msg = String.format("%s\n%s", localMsg, createExcString(exc));
        List<String> messages = splitTooLongMessages(msg);
        for (String m : messages) {
            Log.e(TAG, m);
        }
    }

    /**
     * Вывод ERROR сообщения
     */
    public static void error(String msg, Object... args) {
        final String s = String.format(msg, args);
        List<String> messages = splitTooLongMessages(s);
        for (String m : messages) {
            Log.e(TAG, m);
        }
    }

    /**
     * Разбиваем сообщение на несколько, если оно слишком длинное
     */
    private static List<String> splitTooLongMessages(final String msg){
        List<String> res = new ArrayList<>();
        final int maxLength = 1000;
        // A message of up to 1000 characters, newlines included, goes out as one entry; a longer
        // one is first split at every newline.
        if(msg.length() <= maxLength){
            res.add(msg);
        }else{
            // String.split removes the newline characters and drops trailing empty lines from the
            // pieces.
            String[] splittedByNewLine = msg.split("\\n");
            for(String s : splittedByNewLine){
                if(s.length() <= maxLength){
                    res.add(s);
                }else{
                    // A line still over the limit is cut into fixed 1000-character slices, the
                    // last one shorter; a 2500-character line gives slices of 1000, 1000 and 500
                    // characters.
                    for(int i = 0; i < s.length(); i += maxLength){
                        res.add(s.substring(i, Math.min(i+maxLength, s.length())));
                    }
                }
            }
        }
        return res;
    }

    private static String createExcString(Throwable exc){
        return Log.getStackTraceString(exc);
    }
}
