/*
 * Downloads another user's profile and sends a complaint about a user. downloadOtherUserProfile
 * builds a GET to "user/detail" through RequestHelper and runs it with ExecuteHelper. It hands the
 * response to ResponseProcessor, whose success callback calls parseUserProfile. parseUserProfile
 * reads the scalar fields itself and uses getLangIDs, getInterests and getPhotos to turn the JSON
 * arrays into the result object. The context and RequestHelper are fixed at construction and
 * shared by every download call. sendComplaint uses neither the helper pipeline nor any state
 * other than its arguments.
 */
package ru.briredor.client.network.other_user_profile_api;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.profile.Interest;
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

public class OtherUserProfileApi {

    // ======================================================
    // Fields
    // ======================================================

    private RequestHelper requestHelper;
    /**
     * Kept because ExecuteHelper and ResponseProcessor each take the context on every call.
     */
    private Context appContext;

    // ======================================================
    // Constructor
    // ======================================================

    public OtherUserProfileApi(Context appContext) {
        this.appContext = appContext;
        // One RequestHelper per api instance, reused by every downloadOtherUserProfile call.
        requestHelper = new RequestHelper(appContext);
    }

    /**
     * Sends the profile id as the "id" parameter and the token and language id as headers. JSON
     * parsing happens only inside the success callback handed to processResponse.
     */
    public DownloadOtherUserProfileResult downloadOtherUserProfile(final long systemLanguageId, final String authtoken, long id) throws
            NetworkException {

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("id", id));

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authtoken, systemLanguageId);

        // создаем GET запрос и отправляем на сервер
        PRequest request = requestHelper.createGetRequest("user/detail", headers, params);
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<DownloadOtherUserProfileResult> responseProcessor = new ResponseProcessor<>();
        // The callback ignores the response headers it receives and parses only the JSON body.
        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<DownloadOtherUserProfileResult>() {
            @Override
            public DownloadOtherUserProfileResult processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {
                return parseUserProfile(jsonObject);
            }
        });
    }

    /**
     * Keys read with jsonObject.getString throw JSONException when absent, while distance goes
     * through getDoubleOrNull so that a missing value becomes null.
     */
    private DownloadOtherUserProfileResult parseUserProfile(JSONObject jsonObject) throws JSONException{
        String firstName = jsonObject.getString("first_name");
        int age = JsonHelper.getInt(jsonObject, "age");
        Double distanceToUser = JsonHelper.getDoubleOrNull(jsonObject, "distance");
        // The about text arrives percent-encoded, so, for example, "Hi%20there" becomes "Hi
        // there".
        String about = Uri.decode(jsonObject.getString("about"));
        JSONArray jsonArrayLangIDs = JsonHelper.getJsonArray(jsonObject, "lang_ids");
        int[] langIDs = getLangIDs(jsonArrayLangIDs);
        JSONArray jsonArrayInterestIDs = JsonHelper.getJsonArray(jsonObject, "interests");
        List<Interest> interestIDs = getInterests(jsonArrayInterestIDs);
        // Only the "big" variant of the avatar is kept, and it becomes the first photo.
        String avatars = JsonHelper.getJsonObject(jsonObject, "avatar").getString("big");
        JSONArray jsonArrayPhotos = JsonHelper.getJsonArray(jsonObject, "photos");
        String[] photos = getPhotos(avatars, jsonArrayPhotos);

        return new DownloadOtherUserProfileResult(firstName, age, distanceToUser, about, langIDs, interestIDs, photos);
    }

    /**
     * The array is one longer than the photos array so the avatar can sit in front. With two
     * photos the result has length 3: [avatar, photo0, photo1]. With an empty photos array it
     * holds only the avatar. Each relative path is expanded to a full URL.
     */
    private String[] getPhotos(String avatars, JSONArray jsonArrayPhotos) throws JSONException{
        String[] photos = new String[jsonArrayPhotos.length() + 1];
        photos[0] = RequestHelper.getFullUrlFromServerRelativeUrl(avatars);
        for (int i = 0; i < jsonArrayPhotos.length(); i++) {
            JSONObject jsonObject = jsonArrayPhotos.getJSONObject(i);
            photos[i + 1] = RequestHelper.getFullUrlFromServerRelativeUrl(jsonObject.getString("big"));
        }
        return photos;
    }

    /**
     * Each element must be an object with a numeric "id" and a "name", or JSONException is thrown.
     * An empty array gives an empty list.
     */
    private List<Interest> getInterests(JSONArray jsonArray) throws JSONException{
        List<Interest> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject interest =  jsonArray.getJSONObject(i);
            list.add(new Interest(interest.getLong("id"), interest.getString("name")));
        }
        return list;
    }

    /**
     * Reads each element as an int, and a non-numeric element raises JSONException. An empty array
     * gives a zero-length array.
     */
    private int[] getLangIDs(JSONArray jsonArray) throws JSONException{
        int[] langIDs = new int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            langIDs[i] = jsonArray.getInt(i);
        }
        return langIDs;
    }

    /**
     * Posts a multipart form to "user/complain" through its own OkHttpClient, not through
     * RequestHelper or ExecuteHelper. An IOException or an error status becomes a
     * NetworkException.
     */
    public void sendComplaint (long languageId, String authToken, long complaintId, long otherUserId) throws NetworkException {
        // BASIC level makes OkHttp log only the request line and the response status, size and
        // timing, without headers or bodies. A new client and interceptor are built on every call.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        // FORM type sends multipart/form-data with the reported user's id under "user_id" and the
        // complaint reason id under "complaint_id".
        multipartBody.setType(MultipartBody.FORM)
                .addFormDataPart("user_id", String.valueOf(otherUserId))
                .addFormDataPart("complaint_id", String.valueOf(complaintId));

        RequestBody requestBody = multipartBody.build();

        Request request;
        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .post(requestBody)
                .url(RequestHelper.getApiUrl() + "user/complain")
                .build();
        try {
            Response response = client.newCall(request).execute();
            // The body is never read, so the response is closed at once to release the connection.
            // The status code stays readable after closing.
            response.close();
            // isSuccessful is true only for 2xx codes, so any other status is reported with its
            // code in the message.
            if (!response.isSuccessful())
                throw new NetworkException("Complaint failed with status " + response.code());
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }
};
