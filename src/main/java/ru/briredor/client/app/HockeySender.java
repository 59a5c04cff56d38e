/*
 * Builds a plain-text crash log from fields of an ACRA CrashReportData and posts it synchronously
 * with OkHttp as a multipart form. The log has header lines first, then a blank line, then the
 * stack trace. A network failure or a reply outside the 2xx range becomes a ReportSenderException,
 * which tells ACRA this sender failed.
 */
package ru.briredor.client.app;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.briredor.client.BuildConfig;

/**
 * Sends an ACRA report to the HockeyApp crash upload API as a crash log. The endpoint is the
 * setting briredor.crash.url; the sources name no HockeyApp app id, so the default uses the
 * application id in its place.
 */
public class HockeySender implements ReportSender {

    /**
     * Read once when the class loads, so the property must be set before then; later changes have
     * no effect.
     */
    private static final String CRASH_URL = System.getProperty("briredor.crash.url",
            "https://rink.hockeyapp.net/api/2/apps/" + BuildConfig.APPLICATION_ID + "/crashes/upload");

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData report) throws ReportSenderException {
        // A missing field appears as the text null, since string concatenation prints a null
        // reference that way.
        String log = "Package: " + report.getProperty(ReportField.PACKAGE_NAME) + "\n"
                + "Version: " + report.getProperty(ReportField.APP_VERSION_CODE) + "\n"
                + "OS: " + report.getProperty(ReportField.ANDROID_VERSION) + "\n"
                + "Manufacturer: " + report.getProperty(ReportField.BRAND) + "\n"
                + "Model: " + report.getProperty(ReportField.PHONE_MODEL) + "\n"
                + "Date: " + report.getProperty(ReportField.USER_CRASH_DATE) + "\n"
                + "CrashReporter Key: " + report.getProperty(ReportField.INSTALLATION_ID) + "\n\n"
                + report.getProperty(ReportField.STACK_TRACE);

        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("log", "crash.log", RequestBody.create(MediaType.parse("text/plain"), log))
                .build();
        Request request = new Request.Builder().url(CRASH_URL).post(body).build();
        try {
            // A new client is made for each report, and execute blocks the calling thread until
            // the reply arrives.
            Response response = new OkHttpClient().newCall(request).execute();
            // Closing first frees the connection, and the status code can still be read
            // afterwards.
            response.close();
            // isSuccessful is true only for codes from 200 to 299.
            if (!response.isSuccessful()) {
                throw new ReportSenderException("Crash upload failed: HTTP " + response.code());
            }
        } catch (IOException e) {
            throw new ReportSenderException("Crash upload failed", e);
        }
    }
}
