/*
 * Handles the server calls for one existing order. downloadOrder GETs the order's details and
 * turns the JSON into a CreateOrder holding its promo actions and plain products. The other three
 * methods POST the order id as a form to pay in cash, pay with MaCoins, or cancel. Each method
 * builds its own OkHttpClient with a BODY-level logging interceptor, sends a bearer token and a
 * lang-id header, and runs the call synchronously on the caller's thread. IO and JSON failures
 * reach the caller as NetworkException, and nothing is shared between calls.
 */
package ru.briredor.client.network.orders;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.entities.cafes.products.PromoActionProduct;
import ru.briredor.client.entities.cafes.promo_action.PromoActionForOrder;
import ru.briredor.client.entities.cart.CreateOrder;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;
import ru.ixtalia.tools.money.Money;

/**
 * The methods are independent of one another. Each takes the language id, access token and order
 * id it needs as arguments instead of keeping them on the instance.
 */
public class CreateOrderApi {

    private Context context;

    public CreateOrderApi(Context context) {
        this.context = context;
    }

    /**
     * Fetches order/detail?id=<orderId>, reads status, totals, payment type and cafe, then maps
     * items.actions into PromoActionForOrder objects and items.products into Product objects. The
     * call blocks, so it must run off the Android main thread.
     */
    public CreateOrder downloadOrder(long languageId, String accessToken, Long orderId) throws NetworkException {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Hides the bearer token in the logs, while the BODY level still prints the other headers
        // and the full request and response bodies.
        logging.redactHeader("Authorization");
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Request request;

        // The path is appended by plain string concatenation, so the base from getApiUrl() must
        // supply any separator. HttpUrl.parse returns null if the result is not a valid http or
        // https URL.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(RequestHelper.getApiUrl() + "order/detail").newBuilder();
        // addQueryParameter encodes the value, so orderId 42 gives a URL ending in
        // order/detail?id=42. String.valueOf turns a null orderId into the text "null".
        httpBuilder.addQueryParameter("id", String.valueOf(orderId));

        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("lang-id", Long.toString(languageId))
                .url(httpBuilder.build())
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody rb = response.body();
            // A missing body is reported as a NetworkException here rather than failing later on
            // rb.string().
            if(rb == null){
                throw new NetworkException("Response body is null");
            }

            // string() reads the whole body into memory and closes it. The HTTP status is not
            // examined, so a non-JSON error body fails in the JSONObject constructor and arrives
            // as a wrapped JSONException.
            String resp = rb.string();
            JSONObject respJSON = new JSONObject(resp);

            // The cafe object supplies both the address shown for the order and the id stamped
            // onto every product and promo action parsed below.
            JSONObject cafe = JsonHelper.getJsonObject(respJSON, "cafe");
            int statusId = JsonHelper.getInt(respJSON, "status");
            String status = JsonHelper.getString(respJSON, "status_text");
            String address = JsonHelper.getString(cafe, "address");
            // The server's image value goes through getFullUrlFromServerRelativeUrl, as every
            // image value below does.
            String image = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(respJSON, "image"));

            Money priceTotal = JsonHelper.getMoney(respJSON, "price_total");
            Money macoinTotal = JsonHelper.getMoney(respJSON, "macoin_total");
            Money bonusTotal = JsonHelper.getMoney(respJSON, "bonus_total");
            // available_macoins feeds the balanceTotal argument of CreateOrder, next to the three
            // order totals.
            Money balanceTotal = JsonHelper.getMoney(respJSON, "available_macoins");

            int paymentType = JsonHelper.getInt(respJSON, "payment_type");

            // payment type 2 means the order is paid with MaCoins
            boolean payByMaCoins = paymentType == 2;

            JSONObject items = JsonHelper.getJsonObject(respJSON, "items");


            List<PromoActionForOrder> promoActions = new ArrayList<>();
            List<Product> products = new ArrayList<>();


            JSONArray jsonArray = JsonHelper.getJsonArrayOrEmptyArray(items, "actions");
            // cafeId is read once and reused for each promo action, its main product and extras,
            // and each plain product.
            long cafeId = JsonHelper.getLong(cafe, "id");

            // Each action carries its own price, macoin and bonus, one main product and a list of
            // extras. PromoActionProduct takes no Money, so prices are kept only at the action
            // level.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject promoActionJSON = jsonArray.getJSONObject(i);
                long promoActionId = JsonHelper.getLong(promoActionJSON, "id");
                String imagePromo = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getStringOrEmptyString(promoActionJSON, "image"));
                String nameActionPromo = JsonHelper.getString(promoActionJSON, "name");
                String descriptionPromo = JsonHelper.getStringOrEmptyString(promoActionJSON, "description");

                Money price = JsonHelper.getMoney(promoActionJSON, "price");
                Money macoin = JsonHelper.getMoney(promoActionJSON, "macoin");
                Money bonus = JsonHelper.getMoney(promoActionJSON, "bonus");

                JSONObject productJSON = JsonHelper.getJsonObject(promoActionJSON, "product");

                long productId = JsonHelper.getLong(productJSON, "id");
                List<String> imageProduct = new ArrayList<>();
                // Each product gets a one-element image list built from its single image field.
                imageProduct.add(RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(productJSON, "image")));
                String nameProduct = JsonHelper.getString(productJSON, "name");
                String descriptionProduct = JsonHelper.getStringOrEmptyString(productJSON, "description");


                PromoActionProduct promoActionProduct = new PromoActionProduct(cafeId, productId, imageProduct, nameProduct, descriptionProduct);

                // Unlike the other fields, extra is read with org.json directly. An action without
                // an extra array therefore throws JSONException and fails the whole download,
                // while an empty array yields an empty extras list.
                JSONArray arrayExtra = promoActionJSON.getJSONArray("extra");

                List<PromoActionProduct> promoActionExtraProducts = new ArrayList<>();

                for (int k = 0; k < arrayExtra.length(); k++) {
                    JSONObject extraJSON = arrayExtra.getJSONObject(k);


                    long productIdExtra = JsonHelper.getLong(extraJSON, "id");
                    List<String> imageProductExtra = new ArrayList<>();
                    imageProductExtra.add(RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(extraJSON, "image")));
                    String nameProductExtra = JsonHelper.getString(extraJSON, "name");
                    String descriptionProductExtra = JsonHelper.getStringOrEmptyString(extraJSON, "description");

                    PromoActionProduct promoActionExtraProduct = new PromoActionProduct(cafeId, productIdExtra, imageProductExtra, nameProductExtra, descriptionProductExtra);
                    promoActionExtraProducts.add(promoActionExtraProduct);
                }

                // Actions are appended in the server's order, so list positions match
                // items.actions.
                promoActions.add(new PromoActionForOrder(cafeId,promoActionId, imagePromo, nameActionPromo, descriptionPromo, price,macoin,bonus,  promoActionProduct, promoActionExtraProducts));
            }


            // Each entry becomes a Product that carries its own price, macoin and bonus, kept in
            // the order the server lists them.
            JSONArray productsJSON = JsonHelper.getJsonArray(items, "products");


            for (int i = 0; i < productsJSON.length(); ++i) {
                JSONObject productJSON = productsJSON.getJSONObject(i);

                long productId = JsonHelper.getLong(productJSON, "id");
                List<String> imageProduct = new ArrayList<>();
                imageProduct.add(RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(productJSON, "image")));
                String nameProduct = JsonHelper.getString(productJSON, "name");
                String descriptionProduct = JsonHelper.getStringOrEmptyString(productJSON, "description");

                Money price = JsonHelper.getMoney(productJSON, "price");
                Money macoin = JsonHelper.getMoney(productJSON, "macoin");
                Money bonus = JsonHelper.getMoney(productJSON, "bonus");

                products.add(new Product(cafeId, productId, imageProduct, nameProduct, descriptionProduct, price, macoin, bonus));
            }

            // The orderId passed in, not a value from the response, becomes the order's id.
            return new CreateOrder(orderId, statusId, status, address, image, promoActions, products, priceTotal, macoinTotal, bonusTotal, balanceTotal, payByMaCoins);

        } catch (IOException e) {
            // Failures during the call or while reading the body, and malformed or mistyped JSON,
            // all reach the caller as NetworkException.
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * POSTs the order id as form field id to order/user/pay/cash. The response is closed at once
     * without reading its status or body, so the method returns normally on any HTTP status and
     * throws only when the call itself fails.
     */
    public void payByMoneyResponse(long languageId, String accessToken, long orderId) throws NetworkException {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.redactHeader("Authorization");
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Request request;

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        // FORM sets the multipart/form-data type; without setType the builder defaults to
        // multipart/mixed.
        multipartBodyBuilder.setType(MultipartBody.FORM);
        multipartBodyBuilder.addFormDataPart("id", String.valueOf(orderId));

        RequestBody multipartBody = multipartBodyBuilder.build();


        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("lang-id", Long.toString(languageId))
                .post(multipartBody)
                .url(RequestHelper.getApiUrl() + "order/user/pay/cash")
                .build();

        try {
            // close() releases the connection even though the body is never consumed.
            client.newCall(request).execute().close();


        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Same request shape and result handling as payByMoneyResponse, but posted to
     * order/user/pay/macoin.
     */
    public void payByMacoinsResponse(long languageId, String accessToken, long orderId) throws NetworkException {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.redactHeader("Authorization");
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Request request;

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        multipartBodyBuilder.addFormDataPart("id", String.valueOf(orderId));

        RequestBody multipartBody = multipartBodyBuilder.build();


        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("lang-id", Long.toString(languageId))
                .post(multipartBody)
                .url(RequestHelper.getApiUrl() + "order/user/pay/macoin")
                .build();

        try {
            client.newCall(request).execute().close();


        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Cancels by POSTing the id to order/cancel. Like the payment calls, it closes the response
     * unread, and a null orderId is sent as "null".
     */
    public void cancelOrderResponse(long languageId, String accessToken, Long orderId) throws NetworkException {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.redactHeader("Authorization");
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Request request;

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        multipartBodyBuilder.addFormDataPart("id", String.valueOf(orderId));

        RequestBody multipartBody = multipartBodyBuilder.build();


        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("lang-id", Long.toString(languageId))
                .post(multipartBody)
                .url(RequestHelper.getApiUrl() + "order/cancel")
                .build();

        try {
            client.newCall(request).execute().close();
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

}
