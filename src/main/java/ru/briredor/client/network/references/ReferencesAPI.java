/*
 * Fetches the server's reference data, the complaint types and the languages, with one synchronous
 * GET to "references" and returns both lists together. The request comes from RequestHelper,
 * ExecuteHelper sends it after an online check, and ResponseProcessor hands the JSON result to the
 * anonymous SuccessResultProcessor, which maps the "complaints" and "langs" arrays through two
 * per-element parsers.
 */
package ru.briredor.client.network.references;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.Language;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.ExecuteHelper;
import ru.briredor.client.network.tools.PHeader;
import ru.briredor.client.network.tools.PRequest;
import ru.briredor.client.network.tools.PResponse;
import ru.briredor.client.network.tools.RequestHelper;
import ru.briredor.client.network.tools.ResponseProcessor;
import ru.briredor.client.network.tools.SuccessResultProcessor;
import ru.ixtalia.tools.json.JsonHelper;

public class ReferencesAPI {

    /**
     * This is a non-static inner class, so each instance keeps a reference to the ReferencesAPI
     * that created it; its constructor stores the two lists as given, without copying them.
     */
    public class RefRequestResult {
        public final List<Complaint> complaints;
        public final List<Language> languages;

        public RefRequestResult(List<Complaint> complaints, List<Language> languages) {
            this.complaints = complaints;
            this.languages = languages;
        }
    }

    private Context appContext;
    private RequestHelper requestHelper;

    public ReferencesAPI(Context appContext) {
        this.appContext = appContext;
        requestHelper = new RequestHelper(appContext);
    }

    /**
     * Blocks until the response is handled and throws NetworkException when the device reports no
     * active connection; what happens on a server error is decided inside ResponseProcessor.
     */
    public RefRequestResult loadReferences() throws NetworkException {
        PRequest request = requestHelper.createGetRequest("references");

        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<RefRequestResult> responseProcessor = new ResponseProcessor<>();
        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<RefRequestResult>() {
            @Override
            public RefRequestResult processResult(JSONObject result, List<PHeader> headers) throws JSONException {

                JsonHelper.JsonParser<Complaint> complaintParser = new JsonHelper.JsonParser<Complaint>() {
                    @Override
                    public Complaint fromJson(JSONObject json) throws JSONException {
                        return new Complaint(JsonHelper.getLong(json, "id"),
                                JsonHelper.getString(json, "name"));
                    }
                };

                // Image paths arrive relative to the server and are made absolute here; "system"
                // becomes true only for the value 1, so 0 or 2 both give false.
                JsonHelper.JsonParser<Language> languageParser = new JsonHelper.JsonParser<Language>() {
                    @Override
                    public Language fromJson(JSONObject json) throws JSONException {
                        return new Language(JsonHelper.getLong(json, "id"),
                                JsonHelper.getString(json, "name"),
                                JsonHelper.getString(json, "code"),
                                RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(json, "image")),
                                (JsonHelper.getInt(json, "system") == 1));
                    }
                };

                // getJSONArray throws JSONException when the key is missing or is not an array, so
                // a reply without "complaints" or "langs" fails the whole parse instead of giving
                // an empty list.
                List<Complaint> complaints = JsonHelper.getListFromJsonArray(
                        result.getJSONArray("complaints"),
                        complaintParser);

                List<Language> languages = JsonHelper.getListFromJsonArray(
                        result.getJSONArray("langs"),
                        languageParser);

                return new RefRequestResult(complaints, languages);
            }
        });
    }
}
