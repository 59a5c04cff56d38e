/*
 * Registers a push token with the server by sending one blocking multipart POST to the "user/uid"
 * path under RequestHelper's API base URL, with the token as form field "uid" and bearer-auth and
 * "lang-id" headers. Each call builds its own OkHttp client with a logging interceptor, and any
 * I/O failure is rethrown as NetworkException.
 */
package ru.briredor.client.network.push;

import android.content.Context;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;

public class PushApi {

    private Context context;

    public PushApi(Context context) {
        this.context = context;
    }

    public void sendFirebaseToken(long language, String authToken, String token) throws NetworkException {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Headers and body carry the auth token and the push token, so only the request line is logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // A new client is built on every call, so nothing such as a connection pool is shared
        // between calls.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        RequestBody requestBody;

        // String.valueOf turns a null token into the text "null" instead of failing.
        multipartBody.setType(MultipartBody.FORM).addFormDataPart("uid", String.valueOf(token));
        requestBody = multipartBody.build();

        Request request = new Request.Builder().addHeader("Authorization",
                "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(language)).post(requestBody)
                .url(RequestHelper.getApiUrl() + "user/uid")
                .build();

        try {
            // execute() blocks the calling thread, so Android requires this to run off the main
            // thread; closing the response releases its body and connection without reading them.
            client.newCall(request).execute().close();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }
}
