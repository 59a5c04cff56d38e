/*
 * Downloads a cafe's product menu and a cafe's details from the server with OkHttp, and turns the
 * JSON bodies into Product objects and a CafeResponse. Each download method builds its own client
 * with a body-logging interceptor. It sends the bearer token and language id as headers, runs the
 * call synchronously on the calling thread and rethrows IOException and JSONException as
 * NetworkException. RequestHelper turns the relative image and logo paths from the server into
 * full URLs.
 */
package ru.briredor.client.network.cafe.menu;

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
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;
import ru.ixtalia.tools.money.Money;

public class MenuApi {

    private Context appContext;

    public MenuApi(Context context) {
        appContext = context;
    }

    /**
     * Sends a GET to cafe/products?id=<cafeId> and returns one Product per element of the "items"
     * array, in array order, each tagged with the cafeId passed in; an empty array gives an empty
     * list.
     */
    public List<Product> downloadMenu(Long cafeId, long langId, String token) throws NetworkException {
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers and whole bodies, so the Authorization header is redacted to
        // keep the token out of the log.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

        // The path is appended with no separator, so the base API URL must end with a slash for
        // the path to be formed correctly.
        final HttpUrl.Builder httpBuilder = HttpUrl.parse(RequestHelper.getApiUrl() + "cafe/products").newBuilder();
        // String.valueOf on the boxed id sends its decimal text, e.g. 42 becomes "42".
        httpBuilder.addQueryParameter("id", String.valueOf(cafeId));
        final Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("lang-id",  Long.toString(langId))
                .url(httpBuilder.build()).build();

        String responseBodyString;
        List<Product> productList = new ArrayList<>();
        try {
            // execute() blocks until the response arrives, so on Android this method has to run
            // off the main thread.
            final Response response = client.newCall(request).execute();
            final ResponseBody responseBody = response.body();
            if(responseBody == null) {
                throw new NetworkException("Response body is null");
            }
            // string() reads the whole body into memory and closes it; the status code is not
            // checked, so an error body is parsed like any other.
            responseBodyString = responseBody.string();
            JSONObject getMenuJson = new JSONObject(responseBodyString);

            // getJSONArray throws JSONException when "items" is missing or not an array, and that
            // surfaces to the caller as a NetworkException.
            JSONArray productListJsonArray = getMenuJson.getJSONArray("items");
            for (int i = 0; i < productListJsonArray.length(); i++) {
                JSONObject productJsonObj = productListJsonArray.getJSONObject(i);
                // The or-empty helper lets a product without "images" get an empty image list
                // instead of failing the whole menu.
                JSONArray images = JsonHelper.getJsonArrayOrEmptyArray(productJsonObj,"images");

                long id = JsonHelper.getLong(productJsonObj, "id");
                String name = JsonHelper.getString(productJsonObj, "name");
                String description = JsonHelper.getString(productJsonObj, "description");
                Money price = JsonHelper.getMoney(productJsonObj, "price");
                Money priceMacoin = JsonHelper.getMoney(productJsonObj, "price_macoin");
                Money bonusMacoin = JsonHelper.getMoney(productJsonObj, "bonus_macoin");

                List<String> imagesList = new ArrayList<>();
                for (int j = 0; j < images.length(); j++) {
                    // Each relative server path is resolved to a full URL before it reaches the
                    // Product.
                    imagesList.add(
                            RequestHelper.getFullUrlFromServerRelativeUrl(
                                    images.getString(j)
                            )
                    );
                }
                productList.add(
                        new Product(
                                cafeId,
                                id,
                                imagesList,
                                name,
                                description,
                                price,
                                priceMacoin,
                                bonusMacoin
                        )
                );
            }
        } catch (IOException e) {
            // Both catch blocks wrap the cause so the caller deals with a single exception type.
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }

        return productList;
    }

    /**
     * Sends a GET to cafe?id=<cafeId> with the user's coordinates as lat and lng headers and
     * builds a CafeResponse from the single JSON object returned; userLocation must be non-null
     * because its getters are called while the request is built.
     */
    public CafeResponse downloadCafe(Long cafeId, long langId, String token, UserLocation userLocation) throws NetworkException {
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

        final HttpUrl.Builder httpBuilder = HttpUrl.parse(RequestHelper.getApiUrl() + "cafe").newBuilder();
        httpBuilder.addQueryParameter("id", String.valueOf(cafeId));
        final Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("lang-id",  Long.toString(langId))
                .addHeader("lat",  Double.toString(userLocation.getLatitude()))
                .addHeader("lng",  Double.toString(userLocation.getLongitude()))
                .url(httpBuilder.build()).build();

        try {
            final Response response = client.newCall(request).execute();
            final ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new NetworkException("Response body is null");
            }
            final String responseBodyString = responseBody.string();

            JSONObject jsonGetCafeObj = new JSONObject(responseBodyString);
            long networkId = JsonHelper.getLong(jsonGetCafeObj, "network_id");
            long id = JsonHelper.getLong(jsonGetCafeObj, "id");
            String networkName = JsonHelper.getString(jsonGetCafeObj, "network_name");
            String name = JsonHelper.getStringOrEmptyString(jsonGetCafeObj, "name");
            String address = JsonHelper.getString(jsonGetCafeObj, "address");
            String workTime = JsonHelper.getString(jsonGetCafeObj, "work_time");
            // The logo path is resolved to a full URL the same way as the images.
            String logo = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(jsonGetCafeObj, "logo"));
            // Unlike the menu parser, this uses the plain getJsonArray rather than the or-empty
            // variant for "images".
            JSONArray images = JsonHelper.getJsonArray(jsonGetCafeObj, "images");
            List<String> imagesList = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                imagesList.add(
                        RequestHelper.getFullUrlFromServerRelativeUrl(
                                images.getString(i)
                        )
                );
            }
            double distance;
            try {
                // unboxing throws when the distance is absent
                distance =  JsonHelper.getDoubleOrNull(jsonGetCafeObj, "distance");
            } catch (NullPointerException e) {
                // A missing distance is stored as 0.0, so callers cannot tell it apart from a cafe
                // at zero distance.
                distance = 0.0;
            }

            return new CafeResponse(
                    networkId,
                    id,
                    imagesList,
                    logo,
                    networkName,
                    name,
                    distance,
                    address,
                    workTime
            );
        } catch (JSONException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the MenuApi that created it.
     * It can only be constructed through a MenuApi instance, as downloadCafe does. Its fields are
     * set only in the constructor and are exposed only through getters.
     */
    public class CafeResponse {
        private long cafeNetworkId;
        private long cafeId;
        private List<String> cafeImages;
        /**
         * Holds an already resolved full URL, not the server-relative path.
         */
        private String logo;
        private String cafeNetworkName;
        private String cafeName;
        /**
         * Is 0.0 when the server sent no distance.
         */
        private double distance;
        private String address;
        private String workTime;

        public CafeResponse(long cafeNetworkId, long cafeId, List<String> cafeImages,
                            String logo, String cafeNetworkName, String cafeName,
                            double distance, String address, String workTime) {
            this.cafeNetworkId = cafeNetworkId;
            this.cafeId = cafeId;
            this.cafeImages = cafeImages;
            this.logo = logo;
            this.cafeNetworkName = cafeNetworkName;
            this.cafeName = cafeName;
            this.distance = distance;
            this.address = address;
            this.workTime = workTime;
        }

        public long getCafeNetworkId() {
            return cafeNetworkId;
        }

        public long getCafeId() {
            return cafeId;
        }

        /**
         * Returns the same list given to the constructor, so changes made by a caller are visible
         * through this object.
         */
        public List<String> getCafeImages() {
            return cafeImages;
        }

        public String getLogo() {
            return logo;
        }

        public String getCafeNetworkName() {
            return cafeNetworkName;
        }

        public String getCafeName() {
            return cafeName;
        }

        public double getDistance() {
            return distance;
        }

        public String getAddress() {
            return address;
        }

        public String getWorkTime() {
            return workTime;
        }
    }

}
