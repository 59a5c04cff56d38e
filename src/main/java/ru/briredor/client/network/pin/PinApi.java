/*
 * Fetches pins around a map point from the server's "pin/search" endpoint and turns the JSON reply
 * into a PinsResult. getPinsInArea builds the request from the search area and the user's own
 * position, and runs it through ExecuteHelper.executeSync. It then hands the response to a
 * ResponseProcessor whose success callback parses each pin into a PinNetwork, using
 * parsePhotosArray for the image list. PinsResult and PinNetwork are inner (non-static) classes,
 * so each instance keeps a reference to the PinApi that created it.
 */
package ru.briredor.client.network.pin;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.MapObjectsCluster;
import ru.briredor.client.entities.UserLocation;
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
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.json.JsonHelper;

public class PinApi {

    private Context appContext;
    private RequestHelper requestHelper;

    public PinApi(Context appContext) {
        this.appContext = appContext;
        requestHelper = new RequestHelper(appContext);
    }

    /**
     * Two positions are sent. mapLat, mapLng and radiusKilometers go in as query parameters
     * describing the searched area. The user's own coordinates go in the "lat" and "lng" headers,
     * next to the auth and language headers. executeSync hands back the response directly, and the
     * parsing below works on it before this method returns.
     */
    public PinsResult getPinsInArea(long systemLanguageId, String authtoken, UserLocation userLocation, double mapLat, double mapLng, double radiusKilometers) throws NetworkException  {

        List<PParam> params = new ArrayList<PParam>();
        params.add(new PParam("lat", mapLat));
        params.add(new PParam("lng", mapLng));
        params.add(new PParam("radius", radiusKilometers));

        // The returned header list has more headers added to it afterwards, so the helper must
        // hand back a modifiable list.
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(authtoken, systemLanguageId);
        // Double.toString writes plain decimal text for ordinary coordinates, e.g. 55.75 becomes
        // "55.75".
        headers.add(new PHeader("lat", Double.toString(userLocation.getLatitude())));
        headers.add(new PHeader("lng", Double.toString(userLocation.getLongitude())));

        PRequest request = requestHelper.createGetRequest("pin/search", headers, params);
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<PinsResult> responseProcessor = new ResponseProcessor<>();

        PinsResult result = responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<PinsResult>() {
            @Override
            public PinsResult processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException {
                JSONArray pinsJson = JsonHelper.getJsonArray(jsonObject, "pins");

                // Every element of "pins" goes through fromJson in turn. A JSONException from any
                // single pin ends the whole parse rather than skipping that pin.
                List<PinNetwork> pins = JsonHelper.getListFromJsonArray(pinsJson, new JsonHelper.JsonParser<PinNetwork>() {
                    @Override
                    public PinNetwork fromJson(JSONObject jsonPin) throws JSONException {

                        JSONObject geoJson = JsonHelper.getJsonObject(jsonPin, "geo");
                        JSONObject userJson = JsonHelper.getJsonObject(jsonPin, "user");

                        // If there is no images key we are trying to put an empty array.
                        JSONArray photosArray = JsonHelper.getJsonArrayOrEmptyArray(jsonPin, "images");
                        ArrayList<String> pinImages = parsePhotosArray(photosArray);

                        // Language ids come from the nested user object, not from the pin itself.
                        // Each entry is read with getLong, so [1, 3] becomes [1L, 3L].
                        JSONArray langIdsArray = JsonHelper.getJsonArray(userJson, "lang_ids");
                        List<Long> langsIds = new ArrayList<Long>();
                        for (int i = 0; i < langIdsArray.length(); i++) {
                            langsIds.add(langIdsArray.getLong(i));
                        }

                        // parseISOFormat can throw ParseException, which fromJson may not declare.
                        // It is rewrapped as a JSONException below that keeps only the message.
                        // f_read counts any non-zero integer as read, e.g. 2 gives true and 0
                        // gives false.
                        try {
                            return new PinNetwork(
                                    JsonHelper.getLong(jsonPin, "id"),
                                    langsIds,
                                    JsonHelper.getDouble(geoJson, "lat"),
                                    JsonHelper.getDouble(geoJson, "lng"),
                                    JsonHelper.getLong(userJson, "id"),
                                    JsonHelper.getString(userJson, "first_name"),
                                    JsonHelper.getString(jsonPin, "text"),
                                    RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(userJson, "avatar_small")),
                                    pinImages,
                                    JsonHelper.getInt(jsonPin, "f_read") != 0,
                                    CalendarHelper.parseISOFormat(JsonHelper.getStringOrEmptyString(jsonPin, "created_on"))
                            );
                        } catch (ParseException e) {
                            throw new JSONException(e.getMessage());
                        }
                    }
                });

                // The result always carries an empty cluster list; nothing in the reply is read
                // into it.
                List<MapObjectsCluster> clusters = new ArrayList<>();

                return new PinsResult(pins, clusters);
            }
        });

        return result;
    }

    /**
     * Each array element must be an object with a "url" string, which is turned from a
     * server-relative path into a full URL. An empty array yields an empty list, which is what the
     * "images" fallback above relies on.
     */
    private ArrayList<String> parsePhotosArray(JSONArray photosArray) throws JSONException {
        ArrayList<String> photos = new ArrayList<>();
        for(int i = 0; i < photosArray.length(); i++) {

            String photoString = RequestHelper
                    .getFullUrlFromServerRelativeUrl(JsonHelper
                            .getString(photosArray.getJSONObject(i), "url"));
            photos.add(photoString);
        }
        return photos;
    }

    /**
     * Holds the parsed pins and clusters. The fields are final, but they point at the very lists
     * passed to the constructor.
     */
    public class PinsResult {
        public final List<PinNetwork> pins;
        public final List<MapObjectsCluster> clusters;

        public PinsResult(List<PinNetwork> pins, List<MapObjectsCluster> clusters) {
            this.pins = pins;
            this.clusters = clusters;
        }
    }

    /**
     * One parsed pin. It has no setters, but getLangIds and getUserPhotosUrl return the stored
     * lists themselves, so a caller that changes them changes this pin. userAvatarUrl and the
     * photo URLs arrive already expanded to full URLs.
     */
    public class PinNetwork {

        private long id;
        private List<Long> langIds;
        private double lat;
        private double lng;
        private long userID;
        private String firstName;
        private String text;
        private String userAvatarUrl;
        private ArrayList<String> userPhotosUrl;
        private boolean readByUser;
        private Calendar createdOn;

        /**
         * Arguments are positional, and lat/lng (both double) and id/userID (both long) share
         * types. Swapping either pair still compiles and silently stores wrong values.
         */
        public PinNetwork(long id, List<Long> langIds, double lat, double lng, long userID, String firstName, String text, String userAvatarUrl, ArrayList<String> userPhotosUrl, boolean readByUser, Calendar createdOn) {
            this.id = id;
            this.langIds = langIds;
            this.lat = lat;
            this.lng = lng;
            this.userID = userID;
            this.firstName = firstName;
            this.text = text;
            this.userAvatarUrl = userAvatarUrl;
            this.userPhotosUrl = userPhotosUrl;
            this.readByUser = readByUser;
            this.createdOn = createdOn;
        }

        public long getId() {
            return id;
        }

        public List<Long> getLangIds() { return langIds; }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getUserAvatarUrl() { return userAvatarUrl; }

        public ArrayList<String> getUserPhotosUrl() {
            return userPhotosUrl;
        }

        public boolean isReadByUser() { return readByUser; }

        public long getUserID() {
            return userID;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getText() {
            return text;
        }

        public Calendar getCreatedOn() {
            return createdOn;
        }

    }
}
