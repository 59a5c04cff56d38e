/*
 * Uploads a new pin in one synchronous HTTP call. It builds a logging OkHttpClient, a multipart
 * form with the text, coordinates and photo files, and a request carrying the token and language
 * id, then reads the JSON reply. Transport and parse failures, and a reply whose result field is
 * not true, all end as a NetworkException.
 */
package ru.briredor.client.network.pin;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;

public class CreatePinApi {

    /**
     * Publishes a pin at the given point: the text and the JPEG files go as one multipart POST
     * to pin/create, the photos under "images[]".
     */
    public void addPinForServer(long languageId, String authToken, String message, List<String> photoPaths,
                                double latitude, double longitude) throws NetworkException {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The body holds the photos and the headers the auth token, so only the request line is logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("text", message)
                .addFormDataPart("lat", String.valueOf(latitude))
                .addFormDataPart("lng", String.valueOf(longitude));
        // An empty list sends only the three text fields. A missing file surfaces as an
        // IOException when the body is written during execute.
        for (String path : photoPaths) {
            File file = new File(path);
            multipartBodyBuilder.addFormDataPart("images[]", file.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file));
        }

        // The URL is built by plain concatenation, so the base URL from RequestHelper must end
        // with a slash.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .post(multipartBodyBuilder.build())
                .url(RequestHelper.getApiUrl() + "pin/create")
                .build();

        try {
            // This is a blocking call, so on Android it must run off the main thread.
            Response response = client.newCall(request).execute();
            ResponseBody rb = response.body();
            if (rb == null) {
                throw new NetworkException("Response body is null");
            }
            // Success is judged from the JSON result field alone, whatever the HTTP status.
            JSONObject respJSON = new JSONObject(rb.string());
            if (!JsonHelper.getBoolean(respJSON, "result")) {
                throw new NetworkException(JsonHelper.getStringOrEmptyString(respJSON, "error"));
            }
        } catch (IOException | JSONException e) {
            // Connection errors, unreadable photo files and a non-JSON body all become a
            // NetworkException carrying the cause.
            throw new NetworkException(e);
        }
    }
}
