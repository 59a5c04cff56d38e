/*
 * Downloads the signed-in user's loyalty cards. One call builds a logging OkHttp client and sends
 * a GET to loyalty/list with a Bearer token and a lang-id header. Each element of the cards array
 * becomes a LoyaltyCard, with its logo and image paths turned into full URLs. Access failures,
 * transport errors and parse errors all reach the caller as NetworkException.
 */
package ru.briredor.client.network.loyalty_card;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;
import ru.ixtalia.tools.money.Money;

public class LoyaltyCardApi {

    private Context context;

    public LoyaltyCardApi(Context context) {
        this.context = context;
    }

    /**
     * Blocks the calling thread and returns the cards in server order; an empty cards array gives
     * an empty list.
     */
    public List<LoyaltyCard> downloadLoyaltyCards(long languageId, String authToken)
            throws NetworkException {
        // Bodies are logged in full, while the Authorization header value is masked.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + authToken)
                .addHeader("lang-id", Long.toString(languageId))
                .url(RequestHelper
                .getApiUrl() + "loyalty/list")
                .build();

        List<LoyaltyCard> loyaltyCards = new ArrayList<>();

        try {

            Response response = httpClient.newCall(request).execute();
            ResponseBody body = response.body();
            if (body == null)
                throw new NetworkException("Response body is null");

            String stringResponse = body.string();

            // Access failures are recognised by searching the raw text for either word rather than
            // by status code or a JSON field. A match anywhere in the body raises NetworkException
            // with the message AccessDenied before any parsing.
            if (stringResponse.contains("AccessDenied") || stringResponse.contains("Unauthorized"))
                throw new NetworkException("AccessDenied");

            JSONObject jsonObject = new JSONObject(stringResponse);

            // getJSONArray throws JSONException when cards is missing or is not an array, and that
            // is wrapped as a NetworkException below.
            JSONArray items = jsonObject.getJSONArray("cards");

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);

                long id = JsonHelper.getLong(item, "id");
                long networkId = JsonHelper.getLong(item, "network_id");
                String networkName = JsonHelper.getString(item, "network_name");
                // address is read with getStringOrEmptyString and stored as cafeName; the other
                // fields use the plain getters.
                String cafeName = JsonHelper.getStringOrEmptyString(item, "address");
                String logo = JsonHelper.getString(item, "logo");
                // logo and image are converted from server-relative paths to full URLs so callers
                // can load them directly.
                logo = RequestHelper.getFullUrlFromServerRelativeUrl(logo);
                String image = JsonHelper.getString(item, "image");
                image = RequestHelper.getFullUrlFromServerRelativeUrl(image);
                // The value field is parsed into a Money amount and kept as macoins.
                Money macoins = JsonHelper.getMoney(item, "value");

                loyaltyCards.add(new LoyaltyCard(id, networkId, networkName, cafeName, logo, image,
                        macoins));
            }
            return loyaltyCards;
        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Holder for one card; getCafeName returns what the server sent as address.
     */
    public class LoyaltyCard {

        private long id;
        private long networkId;
        private String networkName;
        private String cafeName;
        private String logo;
        private String image;
        private Money macoins;

        public LoyaltyCard(long id, long networkId, String networkName, String cafeName, String logo,
                           String image, Money macoins) {
            this.id = id;
            this.networkId = networkId;
            this.networkName = networkName;
            this.cafeName = cafeName;
            this.logo = logo;
            this.image = image;
            this.macoins = macoins;
        }

        public long getId() {
            return id;
        }

        public long getNetworkId() {
            return networkId;
        }

        public String getNetworkName() {
            return networkName;
        }

        public String getCafeName() { return cafeName; }

        public String getLogo() {
            return logo;
        }

        public String getImage() {
            return image;
        }

        public Money getMacoins() {
            return macoins;
        }
    }
}
