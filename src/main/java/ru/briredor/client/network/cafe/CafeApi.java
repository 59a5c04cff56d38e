/*
 * Fetches cafe markers near a map point from the server's cafe/search endpoint and turns the JSON
 * reply into CafeMarker objects. getMarkersInArea builds a logging OkHttp client and puts the map
 * point and a fixed radius in the query. It puts the token, language id and the user's own
 * coordinates in headers, then runs the call synchronously on the calling thread. Transport and
 * parsing failures reach the caller as NetworkException, and the results come back bundled in
 * CafeMarkersResult.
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

import ru.briredor.client.entities.MapObjectsCluster;
import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.entities.pins.CafeMarker;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;

public class CafeApi {

    private Context appContext;

    public CafeApi(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * mapLat and mapLong choose the searched area, while userLocation travels separately in the
     * lat and lng headers, so the two may differ; userLocation must not be null because its
     * coordinates are read while the request is built.
     */
    public CafeMarkersResult getMarkersInArea(long languageId, String authToken, UserLocation userLocation , double mapLat, double mapLong) throws NetworkException {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // BODY-level logging prints headers and bodies, so the bearer token is masked in the log
        // output.
        logging.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
        HttpUrl.Builder httpBuider = HttpUrl.parse(RequestHelper.getApiUrl()+"cafe/search").newBuilder();
        httpBuider
                .addQueryParameter("lat", String.valueOf(mapLat))
                .addQueryParameter("lng", String.valueOf(mapLong))
                .addQueryParameter("radius", "200");


        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .addHeader("lat", Double.toString(userLocation.getLatitude()))
                .addHeader("lng", Double.toString(userLocation.getLongitude()))
                .url(httpBuider.build())
                .build();
        List<CafeMarker> cafeMarkers = new ArrayList<>();
        List<MapObjectsCluster> clusters = new ArrayList<>();
        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body == null)
                throw new NetworkException("Response body is null");
            String jsonString =  body.string();
            // The raw text is scanned before parsing, so a body containing either word anywhere
            // ends the call with NetworkException("AccessDenied") and no markers.
            boolean isLoginCredentialsInvalid = jsonString.contains("AccessDenied") ||
                    jsonString.contains("Unauthorized");
            if(isLoginCredentialsInvalid)
                throw new NetworkException("AccessDenied");


            // A body that is not a JSON object, or that lacks the items array or an item's geo
            // object, raises JSONException, which is rewrapped below as NetworkException.
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jsonArray = jObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataObject = jsonArray.getJSONObject(i);
                JSONObject geoObject = dataObject.getJSONObject("geo");
                long id = JsonHelper.getLong(dataObject, "id") ;
                double lat = JsonHelper.getDouble(geoObject, "lat");
                double lng = JsonHelper.getDouble(geoObject, "lng");
                long networkId = JsonHelper.getLong(dataObject, "network_id");
                boolean hasActions = JsonHelper.getBoolean(dataObject, "has_actions");
                String logoUrl = JsonHelper.getStringOrNull(dataObject, "logo");
                // The logo value is passed through RequestHelper.getFullUrlFromServerRelativeUrl
                // before it is stored on the marker.
                logoUrl = RequestHelper.getFullUrlFromServerRelativeUrl(logoUrl);
                cafeMarkers.add(new CafeMarker(id, lat, lng, networkId, hasActions, logoUrl ));
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }

        return new CafeMarkersResult(cafeMarkers, clusters);
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing CafeApi and keeps a
     * reference to it.
     */
    public class CafeMarkersResult {

        public final List<CafeMarker> cafeMarkers;
        public final List<MapObjectsCluster> clusters;
        public CafeMarkersResult(List<CafeMarker> cafeMarkers, List<MapObjectsCluster> clusters) {
            this.cafeMarkers = cafeMarkers;
            this.clusters = clusters;
        }
    }
}
