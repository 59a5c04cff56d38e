/*
 * Creates an order on the server. createOrder posts the cafe id plus the chosen promo action ids
 * and product ids as a multipart form to order/create, then returns the new order's id from the
 * JSON reply. Each call builds a fresh OkHttpClient with BODY logging and a redacted Authorization
 * header, blocks the calling thread, and wraps IO and JSON failures in NetworkException.
 */
package ru.briredor.client.network.orders;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.tools.RequestHelper;
import ru.ixtalia.tools.json.JsonHelper;

public class OrderApi {

    private Context context;

    public OrderApi(Context context) {
        this.context = context;
    }


    /**
     * actionsIds and productsIds must be non-null. Either may be empty, in which case no fields of
     * that kind are sent, and a duplicate id is sent as a separate indexed field.
     */
    public Long createOrder(long languageId, String accessToken, long cafeId, List<Long> actionsIds, List<Long> productsIds) throws NetworkException {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        multipartBodyBuilder.addFormDataPart("cafe_id", String.valueOf(cafeId));

        for (int i = 0; i < actionsIds.size(); ++i) {
            // Each id gets its own indexed field: actionsIds [5, 9] become action_ids[0]=5 and
            // action_ids[1]=9. Product ids follow the same pattern below.
            multipartBodyBuilder.addFormDataPart("action_ids[" + i + "]", String.valueOf(actionsIds.get(i)));
        }

        for (int i = 0; i < productsIds.size(); ++i) {
            multipartBodyBuilder.addFormDataPart("product_ids[" + i + "]", String.valueOf(productsIds.get(i)));
        }

        RequestBody multipartBody = multipartBodyBuilder.build();

        Request request;

        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("lang-id", Long.toString(languageId))
                .post(multipartBody)
                .url(RequestHelper.getApiUrl() + "order/create")
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody rb = response.body();
            if(rb == null){
                throw new NetworkException("Response body is null");
            }

            // string() loads and closes the body. The status code is not examined, so a non-JSON
            // error reply fails as a wrapped JSONException.
            String resp = rb.string();

            JSONObject respJSON = new JSONObject(resp);
            // Only the id field of the reply is read.
            return JsonHelper.getLong(respJSON, "id");

        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
    }

}
