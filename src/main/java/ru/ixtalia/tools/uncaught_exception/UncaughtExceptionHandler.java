/*
 * init captures whichever default handler is installed when it runs and chains to it, so one
 * installed later replaces this wrapper. trackImplicitly logs a caught exception and sends it
 * through ACRA without ending the process.
 */
package ru.ixtalia.tools.uncaught_exception;

import android.content.Context;

import org.acra.ACRA;

import ru.ixtalia.tools.log.ALog;

/**
 * Учёт исключений: необработанные пишутся в лог и передаются прежнему обработчику (ACRA),
 * обработанные отправляются через ACRA как "тихие" отчёты.
 */
public final class UncaughtExceptionHandler {

    private UncaughtExceptionHandler() {
    }

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                ALog.error(throwable);
                // With no previous handler the throwable is only logged.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void trackImplicitly(Throwable throwable) {
        ALog.warn(throwable);
        ACRA.getErrorReporter().handleSilentException(throwable);
    }
}
