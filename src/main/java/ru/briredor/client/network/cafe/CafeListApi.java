/*
 * Loads pages of cafe previews for a list view from the server's cafe/search-list endpoint. Its
 * three download methods build the same kind of request: a fresh OkHttp client with body logging
 * and a masked Authorization header. Each sends the searched point, a fixed radius and the shared
 * limit in the query, and the token, language id and user coordinates in headers. They differ only
 * in the query extras offset and search text q. Each parses the items array into
 * CafePreviewNetwork objects and rewraps IO and JSON failures as NetworkException.
 */
package ru.briredor.client.network.cafe;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;

public class CafeListApi {

    /**
     * This is the page size sent as the limit parameter of every request, set once in the
     * constructor to 5.
     */
    private final String LIMIT;
    private Context appContext;

    public CafeListApi(Context appContext) {
        LIMIT = "5";
        this.appContext = appContext;
    }

    /**
     * Requests the first block of results without an offset or search text. lat and lng are boxed
     * Doubles, and String.valueOf receives them as objects, so a null argument is sent as the
     * literal text null instead of failing here.
     */
    public List<CafePreviewNetwork> downloadCafeList(long systemLanguageId, String authToken,
                                                     UserLocation location, Double lat, Double lng)
            throws NetworkException {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps the bearer token out of the BODY-level log, which otherwise prints every header.
        logging.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
        // All three methods target the same endpoint; only the query parameters added below tell
        // them apart.
        HttpUrl.Builder httpBuider = HttpUrl.parse(RequestHelper.getApiUrl()+"cafe/search-list").newBuilder();
        httpBuider
                .addQueryParameter("lat", String.valueOf(lat))
                .addQueryParameter("lng", String.valueOf(lng))
                .addQueryParameter("radius", "200")
                .addQueryParameter("limit", LIMIT);
        // The headers carry the user's own position, while the query carries the point being
        // searched; location must not be null.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(systemLanguageId))
                .addHeader("lat", Double.toString(location.getLatitude()))
                .addHeader("lng", Double.toString(location.getLongitude()))
                .url(httpBuider.build())
                .build();

        List<CafePreviewNetwork> cafePreviewList = new ArrayList<>();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            // OkHttp may report a missing body; it is turned into a NetworkException here rather
            // than a null pointer during parsing.
            if (body == null)
                throw new NetworkException("Response body is null");
            // body.string() reads the whole body into memory and can be called only once per
            // response.
            String jsonString =  body.string();
            // There is no text check for access errors here, so an error reply without an items
            // array surfaces as a JSONException wrapped in NetworkException.
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jsonArray = jObject.getJSONArray("items");
            // Items keep the order the server sent, and an empty array yields an empty list rather
            // than an exception.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataObject = jsonArray.getJSONObject(i);
                long networkId = JsonHelper.getLong(dataObject, "network_id") ;
                long id = JsonHelper.getLong(dataObject, "id") ;
                String name= JsonHelper.getString(dataObject, "name");
                double distance = JsonHelper.getDouble(dataObject,"distance");
                String address = JsonHelper.getString(dataObject, "address");
                String logo = JsonHelper.getStringOrNull(dataObject, "logo");
                // The logo is passed through RequestHelper.getFullUrlFromServerRelativeUrl before
                // it is stored, the same as in the other two methods.
                logo = RequestHelper.getFullUrlFromServerRelativeUrl(logo);
                boolean hasActions = JsonHelper.getBoolean(dataObject, "has_actions");
                cafePreviewList.add(new CafePreviewNetwork(networkId, id, name, distance, address, logo , hasActions ));
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
        return cafePreviewList;
    }

    /**
     * Same request as downloadCafeList plus an "offset" query parameter, passed as given, and the
     * search text as "q" when letters is not null. The lat/lng parameters are primitive here, so
     * the query always carries numeric text.
     */
    public List<CafePreviewNetwork> downloadCafeListFromOffset(long systemLanguageId, String authToken, UserLocation location, double lat, double lng, int offset, String letters) throws NetworkException {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
        HttpUrl.Builder httpBuider = HttpUrl.parse(RequestHelper.getApiUrl()+"cafe/search-list").newBuilder();
        httpBuider
                .addQueryParameter("lat", String.valueOf(lat))
                .addQueryParameter("lng", String.valueOf(lng))
                .addQueryParameter("radius", "200")
                .addQueryParameter("limit", LIMIT)
                .addQueryParameter("offset", String.valueOf(offset));
        // An empty string is not null, so it still adds q with an empty value.
        if (letters != null)
            httpBuider.addQueryParameter("q", letters);

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(systemLanguageId))
                .addHeader("lat", Double.toString(location.getLatitude()))
                .addHeader("lng", Double.toString(location.getLongitude()))
                .url(httpBuider.build())
                .build();
        // The parsing below repeats downloadCafeList field for field, so a change to the item
        // format has to be made in all three methods.
        List<CafePreviewNetwork> cafePreviewList = new ArrayList<>();
        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body == null)
                throw new NetworkException("Response body is null");
            String jsonString =  body.string();
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jsonArray = jObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataObject = jsonArray.getJSONObject(i);
                long networkId = JsonHelper.getLong(dataObject, "network_id") ;
                long id = JsonHelper.getLong(dataObject, "id") ;
                String name= JsonHelper.getString(dataObject, "name");
                double distance = JsonHelper.getDouble(dataObject,"distance");
                String address = JsonHelper.getString(dataObject, "address");
                String logo = JsonHelper.getStringOrNull(dataObject, "logo");
                logo = RequestHelper.getFullUrlFromServerRelativeUrl(logo);
                boolean hasActions = JsonHelper.getBoolean(dataObject, "has_actions");
                cafePreviewList.add(new CafePreviewNetwork(networkId, id, name, distance, address, logo , hasActions ));
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
        return cafePreviewList;
    }

    /**
     * The argument order differs from the other two methods: coordinates and search text come
     * first, then the language id, token and location. Here q is always added and no offset is
     * sent.
     */
    public List<CafePreviewNetwork> downloadCafesByLetters(double lat, double lng, String input, long systemLanguageId, String authToken, UserLocation location) throws NetworkException {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
        HttpUrl.Builder httpBuider = HttpUrl.parse(RequestHelper.getApiUrl()+"cafe/search-list").newBuilder();
        httpBuider
                .addQueryParameter("lat", String.valueOf(lat))
                .addQueryParameter("lng", String.valueOf(lng))
                .addQueryParameter("radius", "200")
                .addQueryParameter("q", input)
                .addQueryParameter("limit", LIMIT);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(systemLanguageId))
                .addHeader("lat", Double.toString(location.getLatitude()))
                .addHeader("lng", Double.toString(location.getLongitude()))
                .url(httpBuider.build())
                .build();
        List<CafePreviewNetwork> cafePreviewList = new ArrayList<>();
        try {
            // execute blocks the calling thread until the reply arrives, so on Android these
            // methods must run off the main thread.
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body == null)
                throw new NetworkException("Response body is null");
            String jsonString =  body.string();
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jsonArray = jObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataObject = jsonArray.getJSONObject(i);
                long networkId = JsonHelper.getLong(dataObject, "network_id") ;
                long id = JsonHelper.getLong(dataObject, "id") ;
                String name= JsonHelper.getString(dataObject, "name");
                double distance = JsonHelper.getDouble(dataObject,"distance");
                String address = JsonHelper.getString(dataObject, "address");
                String logo = JsonHelper.getStringOrNull(dataObject, "logo");
                logo = RequestHelper.getFullUrlFromServerRelativeUrl(logo);
                boolean hasActions = JsonHelper.getBoolean(dataObject, "has_actions");
                cafePreviewList.add(new CafePreviewNetwork(networkId, id, name, distance, address, logo , hasActions ));
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
        return cafePreviewList;
    }


    /**
     * This is a non-static inner class: each instance holds a reference to the CafeListApi that
     * built it and cannot be created without one. Its fields are set only through the constructor,
     * and there are no setters.
     */
    public class CafePreviewNetwork {

        private long networkId;
        private long   id;
        private String name;
        /**
         * Taken as-is from the item's distance field; no unit conversion happens here.
         */
        private double distance;
        private String address;
        /**
         * Holds the value returned by getFullUrlFromServerRelativeUrl, not the raw logo field.
         */
        private String logo;
        /**
         * Read from has_actions and exposed through isHasActions.
         */
        private boolean hasActions;

        /**
         * The argument order mirrors the parse loops, with networkId first and then id; both are
         * longs, so swapping them would still compile.
         */
        public CafePreviewNetwork(long networkId, long id, String name, double distance, String address, String logo, boolean hasActions) {
            this.networkId = networkId;
            this.id = id;
            this.name = name;
            this.distance = distance;
            this.address = address;
            this.logo = logo;
            this.hasActions = hasActions;
        }

        public long getNetworkId() {
            return networkId;
        }

        public long  getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getDistance() {
            return distance;
        }

        public String getAddress() {
            return address;
        }

        public String getLogo() {
            return logo;
        }

        public boolean isHasActions() {
            return hasActions;
        }
    }
}
