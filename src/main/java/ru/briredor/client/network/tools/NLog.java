/*
 * Gates debug logging through ALog by comparing a fixed level against each message's level: None
 * (0), ShortLog (1) or FullLog (2).
 */
package ru.briredor.client.network.tools;

import ru.ixtalia.tools.log.ALog;

class NLog {

    public static final int None = 0;
    public static final int ShortLog = 1;
    public static final int FullLog = 2;

    /**
     * Fixed at FullLog here, so both short and full messages are logged; setting it to ShortLog
     * would drop only the logFullLevel calls.
     */
    private static final int Current = FullLog;

    public static void logShortLevel(String message) {
        if (Current >= ShortLog) {
            ALog.debug(message);
        }
    }

    public static void logShortLevel(String format, Object... args) {
        if (Current >= ShortLog) {
            ALog.debug(format, args);
        }
    }

    public static void logFullLevel(String message) {
        if (Current >= FullLog) {
            ALog.debug(message);
        }
    }

    public static void logFullLevel(String format, Object... args) {
        if (Current >= FullLog) {
            ALog.debug(format, args);
        }
    }

    public static int getCurrentLogLevel() {
        return Current;
    }
}
