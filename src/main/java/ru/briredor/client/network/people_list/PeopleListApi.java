/*
 * Fetches pages of user-search results and maps each JSON user into a NetworkResponse. Both public
 * methods build a fresh OkHttpClient with BASIC logging. They then send a GET to the server URL
 * plus "/api/v1/user/search" with a limit of LIMIT, a bearer token and a lang-id header, and walk
 * the "users" array. loadUserProfileList sends no offset, while uploadProfilesWithOffset adds one;
 * apart from that, the request building and the parsing are the same code written twice.
 * IOException and JSONException are both rethrown as NetworkException, so callers handle one
 * exception type.
 */
package ru.briredor.client.network.people_list;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;

public class PeopleListApi {

    /**
     * Page size sent as the "limit" query parameter, so each request asks for at most 5 users.
     */
    private final int LIMIT = 5;
    private Context context;

    /**
     * One search hit. The class is non-static, so every instance is tied to the PeopleListApi that
     * created it.
     */
    public class NetworkResponse {
        long id;
        String avatar;
        String name;
        int age;
        /**
         * Primitive double, unlike the profile result's Double, so it can never hold null.
         */
        double distance;
        /**
         * Language ids from "lang_ids", boxed as Long and kept in server order.
         */
        List<Long> languages;


        public NetworkResponse(long id, String avatar, String name, int age, double distance, List<Long> languages) {
            this.id = id;
            this.avatar = avatar;
            this.name = name;
            this.age = age;
            this.distance = distance;
            this.languages = languages;
        }

        public long getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getAge() {
            return age;
        }

        public double getDistance() {
            return distance;
        }

        public List<Long> getLanguages() {
            return languages;
        }
    }


    public PeopleListApi(Context appContext) {
        context = appContext;
    }


    /**
     * Requests the first page, because no offset parameter is sent.
     */
    public List<NetworkResponse> loadUserProfileList(long languageId, String authToken) throws NetworkException {

        List<NetworkResponse> res = new ArrayList<>();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        // If the server URL plus this path is not a well-formed HTTP URL, HttpUrl.parse returns
        // null and newBuilder throws NullPointerException.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(RequestHelper.getServerUrl()+"/api/v1/user/search").newBuilder();
        httpBuilder.addQueryParameter("limit", String.valueOf(LIMIT));

        Request request;
        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .url(httpBuilder.build())
                .build();

        try {
            Response execute = client.newCall(request).execute();
            // The status code is not checked before parsing. string() reads the whole body into
            // memory and closes it, and a body that is not JSON raises JSONException, which is
            // rethrown below.
            String response = execute.body().string();
            JSONObject jsonResponse = new JSONObject(response);

            JSONArray jData = JsonHelper.getJsonArray(jsonResponse, "users");
            for(int idx = 0; idx < jData.length(); idx++){

                JSONObject jUser = jData.getJSONObject(idx);
                long userId = JsonHelper.getLong(jUser, "id");
                // Only the big avatar is kept, and it is expanded from a server-relative path to a
                // full URL.
                String imgPath = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(jUser, "avatar_big"));
                String userName = JsonHelper.getString(jUser, "first_name");
                int userAge = JsonHelper.getInt(jUser, "age");
                double userDistance = JsonHelper.getDouble(jUser, "distance");
                JSONArray jLanguages = JsonHelper.getJsonArray(jUser, "lang_ids");

                List<Long> langs = new ArrayList<>();

                // Copies each language id. An empty "lang_ids" array gives an empty list.
                for(int idy = 0; idy < jLanguages.length(); idy++){

                    long lang = jLanguages.getLong(idy);
                    langs.add(lang);
                }

                NetworkResponse curUser = new NetworkResponse(userId, imgPath, userName, userAge, userDistance, langs);
                res.add(curUser);
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
        return res;
    }

    /**
     * Same request as loadUserProfileList plus an "offset" parameter. With offset 10 the query
     * becomes "limit=5&offset=10". Because offset is an Integer, a null value is sent as the
     * literal text "null".
     */
    public List<NetworkResponse> uploadProfilesWithOffset(long languageId, String authToken, Integer offset) throws NetworkException {

        List<NetworkResponse> res = new ArrayList<>();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        HttpUrl.Builder httpBuilder = HttpUrl.parse(RequestHelper.getServerUrl()+"/api/v1/user/search").newBuilder();
        httpBuilder.addQueryParameter("limit", String.valueOf(LIMIT))
                    .addQueryParameter("offset", String.valueOf(offset));

        Request request;
        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .url(httpBuilder.build())
                .build();

        try {
            Response execute = client.newCall(request).execute();
            String response = execute.body().string();
            JSONObject jsonResponse = new JSONObject(response);

            JSONArray jData = JsonHelper.getJsonArray(jsonResponse, "users");
            // This mapping duplicates the one in loadUserProfileList, so any change to the fields
            // read must be made in both places.
            for(int idx = 0; idx < jData.length(); idx++){

                JSONObject jUser = jData.getJSONObject(idx);
                long userId = JsonHelper.getLong(jUser, "id");
                String imgPath = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(jUser, "avatar_big"));
                String userName = JsonHelper.getString(jUser, "first_name");
                int userAge = JsonHelper.getInt(jUser, "age");
                double userDistance = JsonHelper.getDouble(jUser, "distance");
                JSONArray jLanguages = JsonHelper.getJsonArray(jUser, "lang_ids");

                List<Long> langs = new ArrayList<>();

                for(int idy = 0; idy < jLanguages.length(); idy++){

                    long lang = jLanguages.getLong(idy);
                    langs.add(lang);
                }

                NetworkResponse curUser = new NetworkResponse(userId, imgPath, userName, userAge, userDistance, langs);
                res.add(curUser);
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
        // Users are returned in server order, and an empty "users" array yields an empty list
        // rather than an exception.
        return res;
    }
}
