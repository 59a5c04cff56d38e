package ru.ixtalia.tools.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Форматирование и разбор дат. ISO-формат - ISO 8601 с часовым поясом, например
 * 2018-06-10T14:35:00+0300; при разборе принимаются также "Z", "+03:00" и доли секунды.
 */
public final class CalendarHelper {

    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    private CalendarHelper() {
    }

    /**
     * month начинается с 0, как в Calendar и DatePicker.
     */
    public static Calendar create(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    public static String format(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    public static Calendar parseFormat(String text, String pattern) throws ParseException {
        return parse(text, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static String toISOFormat(Calendar calendar) {
        return new SimpleDateFormat(ISO_PATTERN, Locale.US).format(calendar.getTime());
    }

    /**
     * null даёт null (значение ещё не сохранено), пустая строка - ParseException.
     */
    public static Calendar parseISOFormat(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        String normalized = text.trim()
                .replaceFirst("Z$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2")
                .replaceFirst("\\.\\d+(?=[+-]\\d{4}$)", "");
        return parse(normalized, new SimpleDateFormat(ISO_PATTERN, Locale.US));
    }

    private static Calendar parse(String text, SimpleDateFormat format) throws ParseException {
        format.setLenient(false);
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(text));
        return c;
    }
}
