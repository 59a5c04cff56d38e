/*
 * Reads and writes the current user's settings at the server's "user/settings" endpoint.
 * mySettingsResponse sends an authenticated GET and passes the reply to a ResponseProcessor whose
 * success callback calls parseMySettings. updateShowMeInTheSearch posts the search flag and a
 * notification flag back as multipart form data, and discards the reply body. Both methods share
 * the RequestHelper built in the constructor and run their requests through
 * ExecuteHelper.executeSync.
 */
package ru.briredor.client.network.profile;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.profile.MySettings;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.ExecuteHelper;
import ru.briredor.client.network.tools.HeaderHelper;
import ru.briredor.client.network.tools.PHeader;
import ru.briredor.client.network.tools.PParam;
import ru.briredor.client.network.tools.PRequest;
import ru.briredor.client.network.tools.PResponse;
import ru.briredor.client.network.tools.RequestHelper;
import ru.briredor.client.network.tools.ResponseProcessor;
import ru.briredor.client.network.tools.SuccessResultProcessor;
import ru.ixtalia.tools.json.JsonHelper;

public class MySettingsApi {

    private Context appContext;
    private RequestHelper requestHelper;

    public MySettingsApi(Context appContext) {
        this.appContext = appContext;
        requestHelper = new RequestHelper(appContext);
    }

    /**
     * Returns whatever the ResponseProcessor yields, which on success is the MySettings built by
     * parseMySettings.
     */
    public MySettings mySettingsResponse(long languageId, String authToken) throws NetworkException {

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authToken, languageId);
        PRequest request = requestHelper.createGetRequest("user/settings", headers);
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<MySettings> responseProcessor = new ResponseProcessor<>();

        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<MySettings>() {
            @Override
            public MySettings processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {
                return parseMySettings(jsonObject);
            }
        });

    }

    private MySettings parseMySettings(JSONObject jsonObject) throws JSONException {
        JSONObject settings = JsonHelper.getJsonObject(jsonObject, "settings");

        // Only exactly 1 turns search visibility on. 0, 2 or -1 all give false, unlike f_read in
        // the pin parser, where any non-zero value counts.
        boolean showMeInTheSearch;
        if (JsonHelper.getInt(settings, "f_search") == 1) {
            showMeInTheSearch = true;
        } else {
            showMeInTheSearch = false;
        }

        // Starts false, so an empty notifications array reports notifications as off.
        boolean message = false;
        JSONArray notifications = JsonHelper.getJsonArray(settings, "notifications");
        // Only the first notification is checked
        if (notifications.length() > 0) {
            // "enable" is read as a long and compared with 1. For [{enable:1},{enable:0}] the
            // result is true, because later entries never affect it.
            if (JsonHelper.getLong(notifications.getJSONObject(0), "enable") == 1) {
                message = true;
            } else {
                message = false;
            }
        }
        return new MySettings(showMeInTheSearch, message);
    }

    /**
     * The int is sent unchanged as f_search, and reading treats only 1 as on, so passing 1 or 0
     * keeps a later read consistent. The single message flag is copied to all four notification
     * keys, while parseMySettings reads back only the first entry.
     */
    public void updateShowMeInTheSearch(int showMeInTheSearch, boolean message, long languageId, String authToken) throws NetworkException {

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("f_search", showMeInTheSearch));
        if (message) {
            params.add(new PParam("notifications[notification_1]", 1));
            params.add(new PParam("notifications[notification_2]", 1));
            params.add(new PParam("notifications[notification_3]", 1));
            params.add(new PParam("notifications[notification_4]", 1));
        } else {
            params.add(new PParam("notifications[notification_1]", 0));
            params.add(new PParam("notifications[notification_2]", 0));
            params.add(new PParam("notifications[notification_3]", 0));
            params.add(new PParam("notifications[notification_4]", 0));
        }
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authToken, languageId);
        // Same path as the GET, but sent as a multipart POST so the bracketed notification keys go
        // as separate form fields.
        PRequest request = requestHelper.createMultipartFormDataPostRequest("user/settings", headers, params);
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<Void> responseProcessor = new ResponseProcessor<>();

        // The callback returns null and the result is dropped, so this call only lets
        // ResponseProcessor handle the response.
        responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<Void>() {
            @Override
            public Void processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {
                return null;
            }
        });
    }
}
