/*
 * Talks to the server's login and profile endpoints. login posts a social network token and turns
 * the reply into a session token plus the set of profile fields the server reports as missing.
 * getUserInfo then sends that token as a Bearer header to fetch the profile through its own
 * logging OkHttp client. getImageStream opens a plain HTTP stream for a given image URL. Only
 * login goes through the shared request, execute and response-processing helpers; the other two
 * build and read their requests themselves.
 */
package ru.briredor.client.network.login;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.AdvancedRegistrationField;
import ru.briredor.client.entities.SocialNetwork;
import ru.briredor.client.network.exception.ErrorCodeRetrievedException;
import ru.briredor.client.network.exception.InvalidResponseException;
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

public class LoginApi {

    /**
     * Used for localized exception messages and handed to the request and execution helpers.
     */
    private Context appContext;
    private RequestHelper requestHelper;

    public LoginApi(Context appContext) {
        this.appContext = appContext;
        this.requestHelper = new RequestHelper(appContext);
    }

    /**
     * On plain success the result has an empty lacking-field set. An InvalidUserData error is not
     * thrown but also becomes a result, so a non-empty set tells the caller which profile fields
     * are still missing.
     */
    public LoginResult login(long systemLanguageId, SocialNetwork socialNetwork,
                             String socialToken) throws NetworkException {

        String socialNetworkCode;
        // Only Facebook and Vkontakte map to server codes; any other value, null included, fails
        // with an unchecked exception before a request is built.
        if (socialNetwork == SocialNetwork.Facebook) {
            socialNetworkCode = "fb";
        } else if (socialNetwork == SocialNetwork.Vkontakte) {
            socialNetworkCode = "vk";
        } else
            throw new RuntimeException("Invalid SocialNetwork " + socialNetwork);

        // A multipart POST to auth/social carrying the lang-id header and the form fields code and
        // token. ExecuteHelper.executeSync runs it, and its response goes to the response
        // processor.
        PRequest request = requestHelper.createMultipartFormDataPostRequest("auth" +
                        "/social", Arrays.asList(HeaderHelper.generateLangIdHeader(systemLanguageId)),
                new PParam("code", socialNetworkCode), new PParam("token", socialToken));
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        LoginResult result;
        try {
            // The success callback reads only the token, so a normal login yields an empty
            // lacking-field set.
            result = new ResponseProcessor<LoginResult>().processResponse(appContext, response,
                    new SuccessResultProcessor<LoginResult>() {
                @Override
                public LoginResult processResult(JSONObject resultJsonObject,
                                                 List<PHeader> headers) throws JSONException {

                    String authToken = JsonHelper.getString(resultJsonObject, "token");
                    return new LoginResult(authToken, new HashSet<AdvancedRegistrationField>());
                }
            });
        } catch (ErrorCodeRetrievedException e) {
            // Only InvalidUserData is recovered; every other server error code is rethrown
            // unchanged.
            if (!e.getErrorCode().equals("InvalidUserData")) {
                throw e;
            }

            // A token is still issued; error_fields lists the profile fields still to be filled in
            try {
                // Any JSONException from reading token or error_fields is wrapped in
                // InvalidResponseException.
                String authToken = JsonHelper.getString(e.getResponse(), "token");
                JSONObject errorFields = JsonHelper.getJsonObject(e.getResponse(), "error_fields");
                Set<AdvancedRegistrationField> lackingFields = new HashSet<>();
                // Only the keys of error_fields matter, not their values; for example, keys sex
                // and avatar give {Gender, Avatar}, and keys not listed here are ignored.
                if (errorFields.has("name"))
                    lackingFields.add(AdvancedRegistrationField.FirstName);
                if (errorFields.has("lang_ids"))
                    lackingFields.add(AdvancedRegistrationField.Languages);
                if (errorFields.has("sex"))
                    lackingFields.add(AdvancedRegistrationField.Gender);
                if (errorFields.has("bdate"))
                    lackingFields.add(AdvancedRegistrationField.BirthDate);
                if (errorFields.has("avatar"))
                    lackingFields.add(AdvancedRegistrationField.Avatar);
                result = new LoginResult(authToken, lackingFields);
            } catch (JSONException e1) {
                throw new InvalidResponseException(appContext, e1);
            }
        }
        return result;
    }

    /**
     * Sends a GET to user/profile with the token as a Bearer header and the language id in
     * lang-id. The HTTP status is not checked; the body is parsed as JSON whatever status comes
     * back.
     */
    public AdvRegInfo getUserInfo(String authToken, long systemLanguageId)
            throws NetworkException {

        // Request and response bodies are logged in full, while the Authorization header value is
        // masked so the token does not reach the log.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        // HttpUrl.parse yields null for a string it cannot parse, so this needs the API base URL
        // to be a valid http or https URL.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(RequestHelper
                .getApiUrl() + "user/profile").newBuilder();

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(systemLanguageId))
                .url(httpBuilder.build())
                .build();

        try {

            // execute blocks the calling thread until the reply arrives or fails.
            Response response = httpClient.newCall(request).execute();
            ResponseBody body = response.body();
            if (body == null)
                throw new NetworkException("Response body is null");

            // string() reads the whole body into memory and closes it, so it can be read only
            // once.
            String stringResponse = body.string();
            JSONObject jsonResponse = new JSONObject(stringResponse);

            String firstName = JsonHelper.getStringOrEmptyString(jsonResponse, "first_name");
            String sex = JsonHelper.getStringOrEmptyString(jsonResponse, "sex");
            String birthday = JsonHelper.getStringOrEmptyString(jsonResponse, "birthdate");

            List<Long> languageIds = new ArrayList<>();
            JSONArray arrayJSON = JsonHelper.getJsonArray(jsonResponse, "lang_ids");
            // Each element is read as a long in server order; lang_ids [1, 3] becomes [1, 3].
            for (int i = 0; i < arrayJSON.length(); i++) {
                languageIds.add(arrayJSON.getLong(i));
            }

            // mainPhoto stays empty when there is no avatar object, which keeps it out of the
            // combined list below.
            String mainPhoto = "";
            JSONObject avatarJSON = JsonHelper.getJsonObjectOrNull(jsonResponse, "avatar");
            if (avatarJSON != null) {
                mainPhoto = JsonHelper.getStringOrEmptyString(avatarJSON, "big");
                // The big image path from the server is turned into a full URL with the helper.
                mainPhoto = RequestHelper.getFullUrlFromServerRelativeUrl(mainPhoto);
            }

            List<String> additionalPhotos = new ArrayList<>();
            JSONArray additionalPhotosJson = JsonHelper.getJsonArray(jsonResponse, "photos");
            // Photo entries are not filtered; each one yields a URL, in array order.
            for (int i = 0; i < additionalPhotosJson.length(); i++) {
                JSONObject photoJSON = additionalPhotosJson.getJSONObject(i);
                String photo = JsonHelper.getStringOrEmptyString(photoJSON, "big");
                photo = RequestHelper.getFullUrlFromServerRelativeUrl(photo);
                additionalPhotos.add(photo);
            }

            // A non-empty avatar comes first, then the additional photos; an avatar plus two
            // photos gives three URLs with the avatar at index 0.
            List<String> allPhotos = new ArrayList<>();
            if (!mainPhoto.isEmpty())
                allPhotos.add(mainPhoto);
            allPhotos.addAll(additionalPhotos);

            AdvRegInfo result = new AdvRegInfo(firstName, sex, birthday, languageIds, allPhotos);
            return result;

        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Returns the open body stream, which the caller must read and close. A malformed URL is an
     * IOException and so becomes a NetworkException, as does an HTTP error status, which makes
     * getInputStream throw.
     */
    public InputStream getImageStream(String urlString) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return input;
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Holds the session token and the registration fields still missing. As an inner class, each
     * instance keeps a reference to its LoginApi.
     */
    public class LoginResult {

        public final String token;
        public final Set<AdvancedRegistrationField> lackingFields;

        public LoginResult(String token, Set<AdvancedRegistrationField> lackingAdvancedFields) {
            this.token = token;
            this.lackingFields = lackingAdvancedFields;
        }
    }

    /**
     * Profile data built by getUserInfo, where photos lists the avatar first when there is one.
     * getUserInfo always passes newly created lists, never null.
     */
    public class AdvRegInfo {

        private String firstName;
        private String sex;
        private String birthday;
        private List<Long> languageIds;
        private List<String> photos;

        public AdvRegInfo(String firstName, String sex, String birthday,
                          List<Long> languageIds,
                          List<String> photos) {
            this.firstName = firstName;
            this.sex = sex;
            this.birthday = birthday;
            this.languageIds = languageIds;
            this.photos = photos;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public List<Long> getLanguageIds() {
            return languageIds;
        }

        public List<String> getPhotos() {
            return photos;
        }
    }
}
