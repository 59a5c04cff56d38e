/*
 * Creates a new HockeySender on each create call. MApp's ReportsCrashes annotation names this
 * factory for ACRA crash reporting.
 */
package ru.briredor.client.app;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class HockeySenderFactory implements ReportSenderFactory {
    @Override
    @NonNull
    public ReportSender create(Context context, ACRAConfiguration config) {
        return new HockeySender();
    }
}
