/*
 * Fetches a cafe's profile, its product list and its promo actions from the REST API, and turns
 * each JSON reply into Product, CafePromoAction and CafeProfileNetwork objects. Each public method
 * builds its own OkHttp client with body-level logging that hides the Authorization header, sends
 * the bearer token and language id as headers and the cafe id as the "id" query parameter, then
 * blocks until the whole reply is read. Relative image paths from the server are turned into full
 * URLs through RequestHelper before they are stored. I/O, JSON and date parsing failures are
 * wrapped in NetworkException, and one bad element fails the whole call rather than being skipped.
 */
package ru.briredor.client.network.cafe;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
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
import ru.briredor.client.entities.cafes.products.PromoActionProduct;
import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.json.JsonHelper;
import ru.ixtalia.tools.money.Money;

/**
 * The three request methods share no state and none calls another, so they can be called in any
 * order and independently of each other.
 */
public class CafeProfileApi {
    private Context context;

    public CafeProfileApi(Context context) {
        this.context = context;
    }

    /**
     * Sends a GET to "cafe" with the user's position in headers and parses the whole profile in
     * one pass: the cafe fields and gallery, the distance, then every product and every promo
     * action with its main and extra products.
     */
    public CafeProfileNetwork downloadCafeProfileNetwork(
            long languageId,
            String authToken,
            Long cafeId,
            UserLocation userLocation
    ) throws NetworkException {

        // A new client and interceptor are built on every call. Level BODY logs full request and
        // response bodies, and redactHeader keeps the bearer token value out of those logs.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();

        // The API base URL must be a valid http or https URL, because HttpUrl.parse returns null
        // otherwise and the chained newBuilder() call would then throw.
        HttpUrl.Builder httpBuilder = HttpUrl.parse((RequestHelper.getApiUrl() + "cafe")).newBuilder();
        // For example, cafeId 42 yields a request path ending in "cafe?id=42". String.valueOf on a
        // null Long gives the text "null", which is sent as the id.
        httpBuilder.addQueryParameter("id", String.valueOf(cafeId));

        // Unlike the other two requests, this one also sends latitude and longitude as "lat" and
        // "lng" headers, so userLocation must be non-null. Double.toString of 55.75 sends "55.75".
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .addHeader("lat", Double.toString(userLocation.getLatitude()))
                .addHeader("lng", Double.toString(userLocation.getLongitude()))
                .url(httpBuilder.build())
                .build();

        try {
            // The HTTP status code is not inspected, so any body that arrives is parsed. An error
            // reply that is not the expected JSON ends up as a JSONException and is wrapped below.
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if (responseBody == null)
                throw new NetworkException("Response body is null");

            // ResponseBody.string() reads the whole body into memory and closes it, so it can be
            // read only once.
            String responseString = responseBody.string();

            JSONObject jsonObject = new JSONObject(responseString);
            long networkId = JsonHelper.getLong(jsonObject, "network_id");
            long id = JsonHelper.getLong(jsonObject, "id");
            String networkName = JsonHelper.getString(jsonObject, "network_name");
            String cafeName = JsonHelper.getString(jsonObject, "name");
            String address = JsonHelper.getString(jsonObject, "address");
            String workTime = JsonHelper.getString(jsonObject, "work_time");
            // The cafe logo and every gallery entry below pass through RequestHelper, so callers
            // receive full URLs rather than server-relative paths.
            String logo = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(jsonObject, "logo"));

            JSONArray imagesArray = JsonHelper.getJsonArray(jsonObject, "images");
            List<String> images = new ArrayList<>();
            for (int i = 0; i < imagesArray.length(); i++) {
                images.add(RequestHelper.getFullUrlFromServerRelativeUrl(imagesArray.getString(i)));
            }

            // Because the missing case is mapped to 0, a distance of 0 cannot be told apart from a
            // cafe that really is at distance 0.
            double distance;
            try {
                distance = JsonHelper.getDoubleOrNull(jsonObject, "distance");
            } catch (NullPointerException ignore) {
                // unboxing fails when the distance is missing
                distance = 0;
            }

            List<Product> products = new ArrayList<>();
            // org.json's getJSONArray throws JSONException when the key is absent, so a reply
            // without "products" or "actions" fails the whole call even when the other fields
            // parsed.
            JSONArray productsArray = jsonObject.getJSONArray("products");
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject product = productsArray.getJSONObject(i);
                JSONArray productImagesArray = product.getJSONArray("images");
                long productId = JsonHelper.getLong(product, "id");
                String productName = JsonHelper.getString(product, "name");
                String productDescription = JsonHelper.getString(product, "description");
                Money productPrice = JsonHelper.getMoney(product, "price");
                Money productPriceMacoin = JsonHelper.getMoney(product, "price_macoin");
                Money productBonusMacoin = JsonHelper.getMoney(product, "bonus_macoin");

                List<String> productImages = new ArrayList<>();
                for (int j = 0; j < productImagesArray.length(); j++) {
                    productImages.add(RequestHelper.getFullUrlFromServerRelativeUrl(productImagesArray.getString(j)));
                }

                // Each product is tagged with the cafeId that was requested, not with the "id"
                // field read from the reply.
                products.add(new Product(
                        cafeId,
                        productId,
                        productImages,
                        productName,
                        productDescription,
                        productPrice,
                        productPriceMacoin,
                        productBonusMacoin
                ));
            }

            List<CafePromoAction> promoActions = new ArrayList<>();
            JSONArray promoActionsArray = jsonObject.getJSONArray("actions");
            for (int i = 0; i < promoActionsArray.length(); i++) {
                JSONObject promoAction = promoActionsArray.getJSONObject(i);
                long promoActionId = JsonHelper.getLong(promoAction, "id");
                String promoActionName = JsonHelper.getString(promoAction, "name");
                // Here the descriptions of the promo action, its main product and its extra
                // products are read with getStringOrEmptyString, while the product descriptions
                // above use getString.
                String promoActionDescription = JsonHelper.getStringOrEmptyString(promoAction, "description");

                Money promoActionPrice = JsonHelper.getMoney(promoAction, "price");
                Money promoActionPriceMacoin = JsonHelper.getMoney(promoAction, "macoin");
                // This path reads "bonus" with getMoneyOrNull, whereas loadPromoActions reads the
                // same key with getMoney, so the two methods may yield different bonus values for
                // the same action.
                Money promoActionBonusMacoin = JsonHelper.getMoneyOrNull(promoAction, "bonus");

                // Both bounds are parsed as ISO date strings. A ParseException thrown here aborts
                // the whole profile and is wrapped in NetworkException further down.
                Calendar aFrom = CalendarHelper.parseISOFormat(JsonHelper.getString(promoAction, "active_from"));
                Calendar aTo = CalendarHelper.parseISOFormat(JsonHelper.getString(promoAction, "active_to"));

                JSONArray promoActionArray = promoAction.getJSONArray("images");
                List<String> promoActionImages = new ArrayList<>();
                for (int j = 0; j < promoActionArray.length(); j++) {
                    promoActionImages.add(RequestHelper.getFullUrlFromServerRelativeUrl(promoActionArray.getString(j)));
                }

                // The first image becomes the action's logo, and the empty string is used when
                // there are none. For example, images ["a.png", "b.png"] give the full URL of
                // a.png as the logo. Only that first URL is handed to CafePromoAction.
                String promoActionLogo = "";
                if (!promoActionImages.isEmpty())
                    promoActionLogo = promoActionImages.get(0);

                // Each action carries one main product as a nested object. It becomes a
                // PromoActionProduct below, which holds no prices.
                JSONObject jsonProduct = JsonHelper.getJsonObject(promoAction, "product");
                long productId = JsonHelper.getLong(jsonProduct, "id");
                String productName = JsonHelper.getString(jsonProduct, "name");
                String productDescription = JsonHelper.getStringOrEmptyString(jsonProduct, "description");

                JSONArray productImagesArray = JsonHelper.getJsonArray(jsonProduct, "images");
                List<String> productImages = new ArrayList<>();
                for (int j = 0; j < productImagesArray.length(); j++) {
                    productImages.add(RequestHelper.getFullUrlFromServerRelativeUrl(productImagesArray.getString(j)));
                }

                // For an empty array the loop below runs zero times and extraProducts stays an
                // empty list.
                JSONArray extraProductsArray = JsonHelper.getJsonArrayOrEmptyArray(promoAction, "extra_products");

                List<PromoActionProduct> extraProducts = new ArrayList<>();
                for (int j = 0; j < extraProductsArray.length(); j++) {
                    JSONObject extraProduct = extraProductsArray.getJSONObject(j);
                    long extraProductId = JsonHelper.getLong(extraProduct, "id");
                    String extraProductName = JsonHelper.getString(extraProduct, "name");
                    String extraProductDescription = JsonHelper.getStringOrEmptyString(extraProduct, "description");

                    JSONArray extraProductImagesArray = JsonHelper.getJsonArray(extraProduct, "images");
                    List<String> extraProductImages = new ArrayList<>();
                    for (int k = 0; k < extraProductImagesArray.length(); k++) {
                        extraProductImages.add(RequestHelper.getFullUrlFromServerRelativeUrl(extraProductImagesArray.getString(k)));
                    }

                    // Extra products are tagged with the requested cafeId in the same way as the
                    // main product.
                    extraProducts.add(new PromoActionProduct(
                            cafeId,
                            extraProductId,
                            extraProductImages,
                            extraProductName,
                            extraProductDescription
                    ));
                }

                promoActions.add(new CafePromoAction(
                        cafeId,
                        promoActionId,
                        promoActionLogo,
                        promoActionName,
                        aFrom,
                        aTo,
                        promoActionDescription,
                        promoActionPrice,
                        promoActionPriceMacoin,
                        promoActionBonusMacoin,
                        new PromoActionProduct(
                                cafeId,
                                productId,
                                productImages,
                                productName,
                                productDescription
                        ),
                        extraProducts
                ));
            }

            // The argument order must match the CafeProfileNetwork constructor. The network name
            // comes from "network_name" and the cafe name from "name".
            return new CafeProfileNetwork(networkId, id, networkName, cafeName, address, workTime, logo, images, distance,
                    products, promoActions);
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        } catch (ParseException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Sends a GET to "cafe/products" with no location headers and builds a product from each
     * element of the reply's "items" array.
     */
    public List<Product> loadProducts(long languageId,
                                      String authToken,
                                      Long cafeId
    ) throws NetworkException {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();

        HttpUrl.Builder httpBuilder = HttpUrl.parse((RequestHelper.getApiUrl() + "cafe/products")).newBuilder();
        httpBuilder.addQueryParameter("id", String.valueOf(cafeId));

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .url(httpBuilder.build())
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if (responseBody == null)
                throw new NetworkException("Response body is null");

            String responseString = responseBody.string();
            JSONObject jsonObject = new JSONObject(responseString);
            // The list sits under "items" here, not under "products" as in the full profile reply.
            // A missing key raises JSONException.
            JSONArray items = jsonObject.getJSONArray("items");

            List<Product> products = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONArray imagesArray = item.getJSONArray("images");

                long id = JsonHelper.getLong(item, "id");
                String name = JsonHelper.getString(item, "name");
                // Here the product description is read with getStringOrEmptyString, while the
                // profile path reads the same field with getString.
                String description = JsonHelper.getStringOrEmptyString(item, "description");

                Money price = JsonHelper.getMoney(item, "price");
                Money priceMacoin = JsonHelper.getMoney(item, "price_macoin");
                // All three money fields are read with getMoney, as in the profile path.
                Money bonusMacoin = JsonHelper.getMoney(item, "bonus_macoin");

                List<String> images = new ArrayList<>();
                for (int j = 0; j < imagesArray.length(); j++) {
                    images.add(RequestHelper.getFullUrlFromServerRelativeUrl(imagesArray.getString(j)));
                }

                // The products are tagged with the requested cafeId, so the result lines up with
                // what downloadCafeProfileNetwork builds for the same cafe.
                products.add(new Product(cafeId, id, images, name, description, price,
                        priceMacoin, bonusMacoin));
            }
            return products;
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Sends a GET to "cafe/actions" and parses the "items" array with the same structure as the
     * "actions" array of the profile reply. The two paths read some fields with different helpers.
     */
    public List<CafePromoAction> loadPromoActions(long languageId,
                                                  String authToken,
                                                  Long cafeId
    ) throws NetworkException {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();

        HttpUrl.Builder httpBuilder = HttpUrl.parse((RequestHelper.getApiUrl() + "cafe/actions")).newBuilder();
        httpBuilder.addQueryParameter("id", String.valueOf(cafeId));

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .url(httpBuilder.build())
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if (responseBody == null)
                throw new NetworkException("Response body is null");

            String responseString = responseBody.string();
            JSONObject jsonObject = new JSONObject(responseString);
            JSONArray items = jsonObject.getJSONArray("items");

            List<CafePromoAction> promoActions = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);

                long id = JsonHelper.getLong(item, "id");
                String name = JsonHelper.getString(item, "name");
                String description = JsonHelper.getStringOrEmptyString(item, "description");

                Money promoActionPrice = JsonHelper.getMoney(item, "price");
                Money promoActionPriceMacoin = JsonHelper.getMoney(item, "macoin");
                // "bonus" is read with getMoney here, while the profile path uses getMoneyOrNull
                // for the same key.
                Money promoActionBonusMacoin = JsonHelper.getMoney(item, "bonus");

                // As in the profile path, any unparsable date aborts the whole list through the
                // ParseException catch below.
                Calendar aFrom = CalendarHelper.parseISOFormat(JsonHelper.getString(item, "active_from"));
                Calendar aTo = CalendarHelper.parseISOFormat(JsonHelper.getString(item, "active_to"));

                JSONArray imagesArray = item.getJSONArray("images");
                List<String> images = new ArrayList<>();
                for (int j = 0; j < imagesArray.length(); j++) {
                    images.add(RequestHelper.getFullUrlFromServerRelativeUrl(imagesArray.getString(j)));
                }

                // The first image becomes the logo, or the empty string when the action has no
                // images.
                String logo = "";
                if (!images.isEmpty())
                    logo = images.get(0);

                JSONObject jsonProduct = JsonHelper.getJsonObject(item, "product");
                long productId = JsonHelper.getLong(jsonProduct, "id");
                String productName = JsonHelper.getString(jsonProduct, "name");
                String productDescription = JsonHelper.getStringOrEmptyString(jsonProduct, "description");

                JSONArray productImagesArray = JsonHelper.getJsonArray(jsonProduct, "images");
                List<String> productImages = new ArrayList<>();
                for (int j = 0; j < productImagesArray.length(); j++) {
                    productImages.add(RequestHelper.getFullUrlFromServerRelativeUrl(productImagesArray.getString(j)));
                }

                // A missing "extra_products" key is read as an empty array, so an action without
                // extras gets an empty list.
                JSONArray extraProductsArray = JsonHelper.getJsonArrayOrEmptyArray(item, "extra_products");

                List<PromoActionProduct> extraProducts = new ArrayList<>();
                for (int j = 0; j < extraProductsArray.length(); j++) {
                    JSONObject extraProduct = extraProductsArray.getJSONObject(j);
                    long extraProductId = JsonHelper.getLong(extraProduct, "id");
                    String extraProductName = JsonHelper.getString(extraProduct, "name");
                    // In this method the extra product description is read with getString, whereas
                    // the profile path uses getStringOrEmptyString.
                    String extraProductDescription = JsonHelper.getString(extraProduct, "description");

                    JSONArray extraProductImagesArray = JsonHelper.getJsonArray(extraProduct, "images");
                    List<String> extraProductImages = new ArrayList<>();
                    for (int k = 0; k < extraProductImagesArray.length(); k++) {
                        extraProductImages.add(RequestHelper.getFullUrlFromServerRelativeUrl(extraProductImagesArray.getString(k)));
                    }

                    extraProducts.add(new PromoActionProduct(
                            cafeId,
                            extraProductId,
                            extraProductImages,
                            extraProductName,
                            extraProductDescription
                    ));
                }

                // The construction of CafePromoAction matches the profile path, so both methods
                // yield objects of the same shape for the same action.
                promoActions.add(new CafePromoAction(
                        cafeId,
                        id,
                        logo,
                        name,
                        aFrom,
                        aTo,
                        description,
                        promoActionPrice,
                        promoActionPriceMacoin,
                        promoActionBonusMacoin,
                        new PromoActionProduct(
                                cafeId,
                                productId,
                                productImages,
                                productName,
                                productDescription
                        ),
                        extraProducts
                ));
            }
            return promoActions;
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        } catch (ParseException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Inner class rather than static nested, so every instance needs an enclosing CafeProfileApi.
     * downloadCafeProfileNetwork supplies it implicitly. The constructor keeps the given lists by
     * reference and the getters return those same list objects.
     */
    public class CafeProfileNetwork {
        private long networkId;
        /**
         * Cafe id as read from the reply's "id" field, distinct from networkId, the id of the
         * network the cafe belongs to.
         */
        private long id;
        private String cafeNetworkName;
        private String cafeName;
        private String address;
        private String workTime;
        /**
         * Already a full URL, resolved by RequestHelper before construction, as are the entries of
         * images.
         */
        private String logo;
        private List<String> images;
        /**
         * Set to 0 when the reply had no distance.
         */
        private double distance;
        private List<Product> products;
        /**
         * Promo actions in the order the server returned them. Each holds the cafeId that was
         * requested.
         */
        private List<CafePromoAction> cafePromoActions;

        public CafeProfileNetwork(long networkId, long id, String cafeNetworkName, String cafeName, String address,
                                  String workTime, String logo, List<String> images, double distance,
                                  List<Product> products, List<CafePromoAction> cafePromoActions) {
            this.networkId = networkId;
            this.id = id;
            this.cafeNetworkName = cafeNetworkName;
            this.cafeName = cafeName;
            this.address = address;
            this.workTime = workTime;
            this.logo = logo;
            this.images = images;
            this.distance = distance;
            this.products = products;
            this.cafePromoActions = cafePromoActions;
        }

        public long getNetworkId() {
            return networkId;
        }

        public long getId() {
            return id;
        }

        public String getCafeNetworkName() {
            return cafeNetworkName;
        }

        public String getCafeName() {
            return cafeName;
        }

        public String getAddress() {
            return address;
        }

        public String getWorkTime() {
            return workTime;
        }

        public String getLogo() {
            return logo;
        }

        public List<String> getImages() {
            return images;
        }

        public double getDistance() {
            return distance;
        }

        public List<Product> getProducts() {
            return products;
        }

        public List<CafePromoAction> getCafePromoActions() {
            return cafePromoActions;
        }
    }
}
