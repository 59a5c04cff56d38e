/*
 * Turns exceptions into user-facing error text and shows it in an alert. Use-case exceptions pass
 * their own message through. Any other exception is logged, reported through the
 * uncaught-exception tracker, and wrapped into a localized template with its message and top two
 * stack frames.
 */
package ru.briredor.client.tools.error;

import android.content.Context;
import android.support.annotation.StringRes;

import ru.briredor.client.R;
import ru.briredor.client.usecases.exception.UCException;
import ru.briredor.client.usecases.migration.MigrationUC;
import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.tools.uncaught_exception.UncaughtExceptionHandler;
import ru.ixtalia.uitools.alert.AlertHelper;

public class ErrorHelper {

    public static void commonErrorAlert(Context context, Exception ex) {
        AlertHelper.alert(context, context.getString(R.string.alert_error_title), handleCommonExceptionAndGetMessage(context, ex));
    }

    public static String handleCommonExceptionAndGetMessage(Context context, Exception exception) {
        // A null exception yields a null message, which commonErrorAlert then passes to the alert
        // as is.
        if (exception == null) return null;
        if (exception instanceof UCException) return exception.getMessage();
        else {
            ALog.error(exception);
            UncaughtExceptionHandler.trackImplicitly(exception);

            int msgTemplate = R.string.unknown_error_message;
            if (exception instanceof MigrationUC.MigrationException) {
                msgTemplate = R.string.migration_error_message;
            }

            return createDetailedErrorMessage(context, msgTemplate, exception);
        }
    }

    /**
     * Builds the text "message\n  at frame0\n  at frame1". The middle newline is always appended,
     * so with no stack frames the result is the message followed by two newlines, and a null
     * message appends the text "null".
     */
    private static String createDetailedErrorMessage(Context context, @StringRes int errorMessageTemplateRes, Exception exception) {
        StringBuilder exceptionDescription = new StringBuilder();
        exceptionDescription.append(exception.getMessage());
        exceptionDescription.append('\n');
        if (exception.getStackTrace().length > 0) {
            exceptionDescription.append("  at ");
            exceptionDescription.append(exception.getStackTrace()[0].toString());
        }
        exceptionDescription.append('\n');
        if (exception.getStackTrace().length > 1) {
            exceptionDescription.append("  at ");
            exceptionDescription.append(exception.getStackTrace()[1].toString());
        }

        // The StringBuilder is passed as the format argument and rendered through its toString.
        return context.getString(errorMessageTemplateRes, exceptionDescription);
    }
}
