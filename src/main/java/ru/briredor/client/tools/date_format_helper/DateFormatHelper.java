/*
 * Writes a Calendar into a TextView as day, month name and time. When the date falls on today,
 * yesterday or tomorrow, the day and month are replaced by the matching localized word. Both
 * methods hand the pattern to CalendarHelper.format.
 */
package ru.briredor.client.tools.date_format_helper;

import android.widget.TextView;

import java.util.Calendar;

import ru.briredor.client.R;
import ru.ixtalia.tools.calendar.CalendarHelper;

public class DateFormatHelper {

    public static void formatOrderArrivalDateForStep3(TextView tv, Calendar date) {
        tv.setText(CalendarHelper.format(date, "d MMMM, HH:mm"));
    }

    public static void formatOrderArrivalDateWithPlaceholders(TextView tv, Calendar date) {
        Calendar now = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        // Adding one day rolls over month and year, so on 31 December tomorrow carries the next
        // year and still matches field by field.
        tomorrow.add(Calendar.DATE, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);


        String formatTemplate = null;
        // Days are matched by their year, month and day-of-month fields, ignoring the time; the
        // three targets are different days, so at most one branch sets the template.
        if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && date.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && date.get(Calendar.DATE) == now.get(Calendar.DATE)) {
            formatTemplate = tv.getContext().getString(R.string.today);
        }
        if (date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && date.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
                && date.get(Calendar.DATE) == yesterday.get(Calendar.DATE)) {
            formatTemplate = tv.getContext().getString(R.string.yesterday);
        }
        if (date.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && date.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH)
                && date.get(Calendar.DATE) == tomorrow.get(Calendar.DATE)) {
            formatTemplate = tv.getContext().getString(R.string.tomorrow);
        }

        if (formatTemplate == null) {
            tv.setText(CalendarHelper.format(date, "d MMMM, HH:mm"));
        } else {
            // The localized word becomes part of the pattern itself, e.g. tomorrow at 14:05 uses
            // the pattern "<tomorrow word>, HH:mm".
            tv.setText(CalendarHelper.format(date, formatTemplate + ", HH:mm"));
        }
    }
}
