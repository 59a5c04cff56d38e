/*
 * Loads pages of a card's order history from order/list. Both public methods send the same GET
 * with card_id and a fixed limit, the second also adding an offset. Each parses every entry of the
 * reply's orders array into an OrderForList and uses parseProducts to reduce its items to
 * id-and-name OrderItem entries. Each call builds its own logging OkHttpClient, blocks the calling
 * thread, and turns IO or JSON errors into NetworkException.
 */
package ru.briredor.client.network.orders;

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

import ru.briredor.client.entities.cart.OrderForList;
import ru.briredor.client.entities.cart.OrderItem;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;
import ru.ixtalia.tools.money.Money;

public class OrdersApi {

    private Context context;

    public OrdersApi(Context context) {
        this.context = context;
    }


    /**
     * Page size sent as limit by both list methods, giving limit=10 in the query.
     */
    private final int LIMIT = 10;

    /**
     * Requests the first page, so no offset parameter is sent. A null loyaltyCardId is sent as
     * card_id=null, and the result is empty when orders is an empty array.
     */
    public List<OrderForList> ordersResponse(long languageId, String accessToken, Long loyaltyCardId) throws NetworkException {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Request request;

        HttpUrl.Builder httpBuilder = HttpUrl.parse(RequestHelper.getApiUrl() + "order/list").newBuilder();
        httpBuilder.addQueryParameter("card_id", String.valueOf(loyaltyCardId)).addQueryParameter("limit", String.valueOf(LIMIT));

        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("lang-id", Long.toString(languageId))
                .url(httpBuilder.build())
                .build();

        List<OrderForList> ordersList = new ArrayList<>();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody rb = response.body();
            // A null body becomes a NetworkException before any parsing starts.
            if(rb == null) throw new NetworkException("Response body is null");


            String resp = rb.string();


            JSONObject respJSON = new JSONObject(resp);
            // org.json's getJSONArray and getJSONObject throw JSONException when orders is
            // missing, or when any order lacks cafe or items. The whole page then fails instead of
            // that order being skipped.
            JSONArray orders = respJSON.getJSONArray("orders");

            for (int i = 0; i < orders.length(); ++i) {
                JSONObject orderJSON = orders.getJSONObject(i);

                JSONObject cafeJSON = orderJSON.getJSONObject("cafe");
                JSONArray itemsJSON = orderJSON.getJSONArray("items");

                long id = JsonHelper.getLong(orderJSON, "id");
                long cafeId = JsonHelper.getLong(cafeJSON, "id");
                // The logo comes from the order's own image field, while the address comes from
                // the nested cafe object.
                String logo = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(orderJSON, "image"));
                String address = JsonHelper.getString(cafeJSON, "address");

                List<OrderItem> orderItems = parseProducts(itemsJSON);


                long status = JsonHelper.getLong(orderJSON, "status");
                String statusText = JsonHelper.getString(orderJSON, "status_text");

                // Only the order totals are kept, because parseProducts stores just an id and a
                // name per item.
                Money money = JsonHelper.getMoney(orderJSON, "price_total");
                Money macoins = JsonHelper.getMoney(orderJSON, "macoin_total");
                Money bonuses = JsonHelper.getMoney(orderJSON, "bonus_total");


                ordersList.add(new OrderForList(id,  cafeId, logo, address, orderItems, status, statusText, money, macoins, bonuses));
            }

        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }

        return ordersList;
    }

    /**
     * Same request and parsing as ordersResponse plus an offset parameter, passed through
     * unchecked. For card 7 and offset 20 the query is card_id=7&limit=10&offset=20.
     */
    public List<OrderForList> ordersResponseByOffset(long languageId, String accessToken, long loyaltyCardId, int offset) throws NetworkException {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Request request;

        HttpUrl.Builder httpBuilder = HttpUrl.parse(RequestHelper.getApiUrl() + "order/list").newBuilder();
        httpBuilder.addQueryParameter("card_id", String.valueOf(loyaltyCardId))
                .addQueryParameter("limit", String.valueOf(LIMIT))
                .addQueryParameter("offset", String.valueOf(offset));

        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("lang-id", Long.toString(languageId))
                .url(httpBuilder.build())
                .build();

        List<OrderForList> ordersList = new ArrayList<>();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody rb = response.body();
            if(rb == null) throw new NetworkException("Response body is null");

            String resp = rb.string();


            JSONObject respJSON = new JSONObject(resp);
            // As in ordersResponse, a missing orders, cafe or items key throws JSONException,
            // which becomes a NetworkException.
            JSONArray orders = respJSON.getJSONArray("orders");

            for (int i = 0; i < orders.length(); ++i) {
                JSONObject orderJSON = orders.getJSONObject(i);

                JSONObject cafeJSON = orderJSON.getJSONObject("cafe");
                JSONArray itemsJSON = orderJSON.getJSONArray("items");

                long id = JsonHelper.getLong(orderJSON, "id");
                long cafeId = JsonHelper.getLong(cafeJSON, "id");
                String logo = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(orderJSON, "image"));
                String address = JsonHelper.getString(cafeJSON, "address");

                List<OrderItem> orderItems = parseProducts(itemsJSON);


                long status = JsonHelper.getLong(orderJSON, "status");
                String statusText = JsonHelper.getString(orderJSON, "status_text");

                Money money = JsonHelper.getMoney(orderJSON, "price_total");
                Money macoins = JsonHelper.getMoney(orderJSON, "macoin_total");
                Money bonuses = JsonHelper.getMoney(orderJSON, "bonus_total");


                ordersList.add(new OrderForList(id, cafeId, logo, address, orderItems, status, statusText, money, macoins, bonuses));
            }

        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }

        return ordersList;
    }



    /**
     * Turns an order's items array into OrderItem objects in the same order, keeping only id and
     * name. A JSONException is wrapped here, so callers receive NetworkException just as they do
     * from their own JSON handling.
     */
    private List<OrderItem> parseProducts(JSONArray jsonArray) throws NetworkException {
        List<OrderItem> orderItems = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject orderJSON = jsonArray.getJSONObject(i);

                long idProduct = JsonHelper.getLong(orderJSON, "id");
                String nameProd = JsonHelper.getString(orderJSON, "name");
                orderItems.add(new OrderItem(idProduct, nameProd));

            }
        }catch (JSONException e) {
            throw new NetworkException(e);
        }

        return orderItems;
    }





}
