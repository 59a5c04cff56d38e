/*
 * Client calls for a chat with one other user: loading and sending messages, offering, rejecting
 * and approving meets, listing and searching cafes and cafe networks, reading the other user's
 * name and avatar, and filing a complaint. Most methods follow the same path: HeaderHelper builds
 * the token and language headers, RequestHelper turns an endpoint path and a PParam list into a
 * PRequest, ExecuteHelper.executeSync returns a PResponse, and ResponseProcessor.processResponse
 * gets a callback that maps the result JSONObject to entities. downloadCafeNetworks and
 * sendComplaint skip these helpers and build OkHttp requests themselves, with an Authorization
 * "Bearer" header and a "lang-id" header. The only shared state is the context and RequestHelper
 * set in the constructor. Failures reach callers as NetworkException, and date parse errors inside
 * callbacks are rethrown as JSONException.
 */
package ru.briredor.client.network.chat;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.cafe_list.CafePreview;
import ru.briredor.client.entities.chat.CafeNetworks;
import ru.briredor.client.entities.chat.ChatMessage;
import ru.briredor.client.entities.chat.Meet;
import ru.briredor.client.network.R;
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

/**
 * Holds no per-call state, so one instance can serve many requests. Each public method returns
 * only after its request has finished.
 */
public class OtherUserChatApi {
    /**
     * Passed to ExecuteHelper and ResponseProcessor on every helper-based call. It also supplies
     * the string resource that is appended to distances.
     */
    private Context appContext;
    /**
     * Built once from the context. Only the helper-based methods use this instance. The two
     * OkHttp-based methods call RequestHelper's static getApiUrl and
     * getFullUrlFromServerRelativeUrl instead.
     */
    private RequestHelper requestHelper;
    /**
     * Page size sent as the "limit" parameter by both chat message requests.
     */
    private final int LIMIT = 20;

    public OtherUserChatApi(Context context) {
        this.appContext = context;
        requestHelper = new RequestHelper(context);
    }

    /**
     * Fetches one page of messages starting at the caller's offset. Parsing is shared with
     * chatResponse through parseChat, so both return the same ChatMessage shape.
     */
    public List<ChatMessage> downloadChatWithOffset(long otherUserId, long offset, long languageId, String token) throws NetworkException {

        // Both the token and languageId are sent on every call. The caller must supply a valid
        // token.
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("user_id", otherUserId));
        params.add(new PParam("limit", LIMIT));
        // The offset is the only difference from chatResponse's request to the same endpoint.
        params.add(new PParam("offset", offset));

        PRequest request = requestHelper.createGetRequest("chat/messages", headers, params);
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<List<ChatMessage>> responseProcessor = new ResponseProcessor<>();

        // The callback only turns the result JSON into messages. Checking the response itself is
        // left to processResponse.
        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {

                return parseChat(result);
            }
        });

    }

    /**
     * Requests the same "chat/messages" endpoint as downloadChatWithOffset, but sends no "offset"
     * parameter.
     */
    public List<ChatMessage> chatResponse(long otherUserId, long languageId, String token) throws NetworkException {

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("user_id", otherUserId));
        params.add(new PParam("limit", LIMIT));

        // Declared final, but the callback below never reads it.
        final PRequest request = requestHelper.createGetRequest("chat/messages", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<List<ChatMessage>> responseProcessor = new ResponseProcessor<>();

        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                return parseChat(result);
            }
        });
    }

    /**
     * Builds a fresh OkHttpClient for each call, with a body-level logging interceptor. The
     * helpers that the other methods use are not involved here.
     */
    public List<CafeNetworks> downloadCafeNetworks(long languageId, String token) throws NetworkException {
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs request and response headers and bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Masks the bearer token in the logged headers. Without it, the token would appear in the
        // logs at BODY level.
        interceptor.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        // The URL is the API base from RequestHelper with "loyalty/list" appended. It is a GET
        // because no method is set on the builder.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("lang-id", Long.toString(languageId))
                .url(RequestHelper.getApiUrl() + "loyalty/list")
                .build();

        Response response;
        List<CafeNetworks> cafeNetworks = new ArrayList<>();
        try {
            // Executes on the calling thread. An IOException from the call is wrapped in a
            // NetworkException by the catch below.
            response = client.newCall(request).execute();

            ResponseBody responseBody = response.body();

            // Thrown inside the try but not caught by either catch, so it reaches the caller
            // unchanged.
            if (responseBody == null)
                throw new NetworkException("Response body is null");

            // string() reads the whole body into memory and closes it.
            String responseStr = responseBody.string();

            JSONObject result = new JSONObject(responseStr);

            // getJSONArray throws JSONException when "cards" is missing or not an array. That
            // exception is rethrown as a NetworkException.
            JSONArray items = result.getJSONArray("cards");

            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonCafeNetworks = items.getJSONObject(i);

                long cafeNetworkId = JsonHelper.getLong(jsonCafeNetworks, "network_id");

                // A missing "logo" becomes an empty string before conversion to a full URL.
                String logo = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getStringOrEmptyString(jsonCafeNetworks, "logo"));

                // Entries keep their order from the "cards" array. An empty array gives an empty
                // list.
                cafeNetworks.add(new CafeNetworks(cafeNetworkId, logo));
            }

        } catch (IOException e) {
            throw new NetworkException(e);
        } catch (JSONException e) {
            throw new NetworkException(e);
        }
        return cafeNetworks;
    }

    /**
     * Lists the cafes of one network, including their images, logo, distance, address and work
     * time.
     */
    public List<Cafe> downloadCafeByNetworkId(long languageId, String token, final Long cafeNetworkId) throws NetworkException {

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        // The boxed Long is passed straight into PParam.
        params.add(new PParam("network_id", cafeNetworkId));

        PRequest request = requestHelper.createGetRequest("network/cafe/list", headers, params);
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<List<Cafe>> responseProcessor = new ResponseProcessor<>();

        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<List<Cafe>>() {
            @Override
            public List<Cafe> processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {

                // Each entry in "items" becomes one Cafe, in array order.
                final JSONArray items = JsonHelper.getJsonArray(result, "items");

                final List<Cafe> cafes = new ArrayList<>();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonObjectCafe = items.getJSONObject(i);

                    long idNetwork = JsonHelper.getLong(jsonObjectCafe, "network_id");
                    long idCafe = JsonHelper.getLong(jsonObjectCafe, "id");
                    String nameNetwork = JsonHelper.getStringOrEmptyString(jsonObjectCafe, "network_name");
                    String name = JsonHelper.getStringOrEmptyString(jsonObjectCafe, "name");

                    // Every image in "images" is a relative URL that is turned into a full URL.
                    JSONArray imagesArray = JsonHelper.getJsonArray(jsonObjectCafe, "images");
                    List<String> imageList = new ArrayList<>();
                    for (int k = 0; k < imagesArray.length(); k++) {
                        // JSONArray.getString converts non-string entries to text. It throws
                        // JSONException for a missing index.
                        String relativeUrl = imagesArray.getString(k);
                        String fullUrl = RequestHelper.getFullUrlFromServerRelativeUrl(relativeUrl);
                        imageList.add(fullUrl);
                    }

                    final String logo = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getStringOrEmptyString(jsonObjectCafe, "logo"));

                    // The distance is held as a double, so its text always has a decimal part. For
                    // example, 350 becomes "350.0", and the distance_to_user resource text is
                    // appended after it.
                    double distanceInMeters = JsonHelper.getDouble(jsonObjectCafe, "distance");
                    String distance = distanceInMeters + appContext.getResources().getString(R.string.distance_to_user);

                    String address = JsonHelper.getStringOrEmptyString(jsonObjectCafe, "address");
                    String workTime = JsonHelper.getStringOrEmptyString(jsonObjectCafe, "work_time");

                    cafes.add(new Cafe(idNetwork, idCafe, imageList, logo, nameNetwork, name, distance, address, workTime));
                }
                return cafes;
            }
        });
    }

    /**
     * Lists meets with the other user, filtered by the three status values sent as indexed array
     * parameters.
     */
    public List<Meet> downloadMeets(long languageId, String token, long otherUserId) throws NetworkException {
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("user_id", otherUserId));
        // The status[n] keys send several values for one "status" filter. The values are passed as
        // they stand.
        params.add(new PParam("status[0]", 1));
        params.add(new PParam("status[1]", 2));
        params.add(new PParam("status[2]", 3));

        PRequest request = requestHelper.createGetRequest("chat/meet/list", headers, params);
        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<List<Meet>> responseProcessor = new ResponseProcessor<>();

        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<List<Meet>>() {
            @Override
            public List<Meet> processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                final JSONArray items = JsonHelper.getJsonArray(result, "items");
                final List<Meet> meets = new ArrayList<>();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonObjectMeet = items.getJSONObject(i);
                    // Each meet carries a nested "cafe" object and a nested "user_initiator"
                    // object. Both are read through JsonHelper.getJsonObject.
                    JSONObject jsonObjectCafe = JsonHelper.getJsonObject(jsonObjectMeet, "cafe");
                    JSONObject jsonUserInitiator = JsonHelper.getJsonObject(jsonObjectMeet, "user_initiator");

                    long idMeet = JsonHelper.getLong(jsonObjectMeet, "id");
                    // Reads the meet's own "created_on" through parseDate. A bad date fails the
                    // whole callback as a JSONException.
                    Calendar createdOn = parseDate(jsonObjectMeet);
                    int idStatus = JsonHelper.getInt(jsonObjectMeet, "status");
                    long idUserInitiator = JsonHelper.getLong(jsonUserInitiator, "id");
                    // The initiator's first name is passed where the Meet constructor takes
                    // nameOtherUser.
                    String nameOtherUser = JsonHelper.getString(jsonUserInitiator, "first_name");

                    long idNetwork = JsonHelper.getLong(jsonObjectCafe, "network_id");
                    long idCafe = JsonHelper.getLong(jsonObjectCafe, "id");
                    String nameNetwork = JsonHelper.getStringOrEmptyString(jsonObjectCafe, "network_name");
                    String name = JsonHelper.getStringOrEmptyString(jsonObjectCafe, "name");

                    // Meet cafes are built from fewer fields than downloadCafeByNetworkId reads.
                    // The image list stays empty and the distance is an empty string.
                    List<String> imageList = new ArrayList<>();

                    final String logo = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getStringOrEmptyString(jsonObjectCafe, "logo"));

                    String distance = "";

                    String address = JsonHelper.getStringOrEmptyString(jsonObjectCafe, "address");
                    String workTime = JsonHelper.getStringOrEmptyString(jsonObjectCafe, "work_time");

                    Cafe cafe = new Cafe(idNetwork, idCafe, imageList, logo, nameNetwork, name, distance, address, workTime);

                    meets.add(new Meet(idUserInitiator, idMeet, createdOn, idStatus, cafe, nameOtherUser));
                }
                return meets;
            }
        });
    }

    /**
     * Searches cafes around the given coordinates with a fixed radius parameter of 200. Each item
     * is mapped to a lighter CafePreview.
     */
    public List<CafePreview> downloadCafePreviews(double userLatitude, double userLongitude, long languageId, String token) throws NetworkException {

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();

        params.add(new PParam("lat", userLatitude));
        params.add(new PParam("lng", userLongitude));
        params.add(new PParam("radius", 200));

        PRequest request = requestHelper.createGetRequest("cafe/search", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<List<CafePreview>> responseProcessor = new ResponseProcessor<>();

        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<List<CafePreview>>() {
            @Override
            public List<CafePreview> processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                final JSONArray items = JsonHelper.getJsonArray(result, "items");

                final List<CafePreview> cafePreviews = new ArrayList<>();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonObject = items.getJSONObject(i);

                    // The preview id is the network id, while idCafe holds the cafe's own "id".
                    // Swapping the two would change the meaning of CafePreview's first argument.
                    long id = JsonHelper.getLong(jsonObject, "network_id");
                    long idCafe = JsonHelper.getLong(jsonObject, "id");
                    String name = JsonHelper.getStringOrEmptyString(jsonObject, "name");
                    // Stored as a double, so the text keeps a decimal part. For example, 120
                    // becomes "120.0", with the distance_to_user resource appended.
                    double meters = JsonHelper.getLong(jsonObject, "distance");
                    String maters = meters + appContext.getResources().getString(R.string.distance_to_user);

                    String shortAddress = JsonHelper.getStringOrEmptyString(jsonObject, "address");

                    final String avatarUrl = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getStringOrEmptyString(jsonObject, "logo"));

                    // has_actions is read through JsonHelper.getBoolean and passed to CafePreview
                    // unchanged.
                    boolean hasActions = JsonHelper.getBoolean(jsonObject, "has_actions");
                    cafePreviews.add(new CafePreview(id, idCafe, name, maters, shortAddress, avatarUrl, hasActions));
                }
                return cafePreviews;
            }
        });
    }

    /**
     * Sends the same request as downloadCafePreviews plus a "q" parameter holding the typed
     * letters. The parsing is an exact copy, so any change to one callback must be made in both.
     */
    public List<CafePreview> downloadCafePreviewsByLetters(double userLatitude, double userLongitude, String letters, long languageId, String token) throws NetworkException {

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();

        params.add(new PParam("lat", userLatitude));
        params.add(new PParam("lng", userLongitude));
        params.add(new PParam("radius", 200));
        // Passed exactly as typed by the caller.
        params.add(new PParam("q", letters));

        PRequest request = requestHelper.createGetRequest("cafe/search", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);

        ResponseProcessor<List<CafePreview>> responseProcessor = new ResponseProcessor<>();

        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<List<CafePreview>>() {
            @Override
            public List<CafePreview> processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                final JSONArray items = JsonHelper.getJsonArray(result, "items");

                final List<CafePreview> cafePreviews = new ArrayList<>();

                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonObject = items.getJSONObject(i);

                    long id = JsonHelper.getLong(jsonObject, "network_id");
                    long idCafe = JsonHelper.getLong(jsonObject, "id");
                    String name = JsonHelper.getStringOrEmptyString(jsonObject, "name");
                    double meters = JsonHelper.getLong(jsonObject, "distance");
                    String maters = meters + appContext.getResources().getString(R.string.distance_to_user);

                    String shortAddress = JsonHelper.getStringOrEmptyString(jsonObject, "address");

                    final String avatarUrl = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getStringOrEmptyString(jsonObject, "logo"));

                    boolean hasActions = JsonHelper.getBoolean(jsonObject, "has_actions");
                    cafePreviews.add(new CafePreview(id, idCafe, name, maters, shortAddress, avatarUrl, hasActions));
                }
                return cafePreviews;
            }
        });
    }

    /**
     * Reads the other user's details and keeps only the first name and the small avatar URL.
     */
    public AvatarAndName avatarAndNameResponce(long otherUserId, long languageId, String token) throws NetworkException {

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("id", otherUserId));

        PRequest request = requestHelper.createGetRequest("user/detail", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<AvatarAndName> responseProcessor = new ResponseProcessor<>();
        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<AvatarAndName>() {
            @Override
            public AvatarAndName processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                // The avatar is a nested object. Only its "small" entry is used.
                JSONObject avatarObject = JsonHelper.getJsonObject(result, "avatar");
                String name = JsonHelper.getString(result, "first_name");
                // The relative "small" path is turned into a full URL, the same way parseAvatar
                // does it.
                String avatar = RequestHelper.getFullUrlFromServerRelativeUrl(JsonHelper.getString(avatarObject, "small"));
                return new AvatarAndName(avatar, name);
            }


        });
    }

    /**
     * Posts one text message to the other user and returns the "id" field of the result.
     */
    public Long sendMessage(long otherUserId, String message, long languageId, String token) throws NetworkException {

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("user_id", otherUserId));
        params.add(new PParam("content", message));
        // A multipart form POST rather than GET, so user_id and content travel in the body.
        PRequest request = requestHelper.createMultipartFormDataPostRequest("chat/send", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<Long> responseProcessor = new ResponseProcessor<>();

        return responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<Long>() {
            @Override
            public Long processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                return JsonHelper.getLong(result, "id");
            }
        });
    }

    /**
     * Proposes a meet at the given cafe. Apart from the request itself, the only outcome is a
     * normal return or a NetworkException from the calls below.
     */
    public void offerMeet(long languageId, String token, Long otherUserId, Long cafeId) throws NetworkException {

        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("user_id", otherUserId));
        params.add(new PParam("cafe_id", cafeId));
        PRequest request = requestHelper.createMultipartFormDataPostRequest("chat/meet/offer", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<Void> responseProcessor = new ResponseProcessor<>();

        // The callback returns null because the result body carries nothing this method needs. The
        // call is still made so that processResponse can handle the response.
        responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<Void>() {
            @Override
            public Void processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                return null;
            }
        });

    }

    /**
     * Posts to "chat/meet/reject" with the user id and meet id. It has the same form and the same
     * void outcome as acceptMeet.
     */
    public void cancelMeet(Long otherUserId, Long meetId, long languageId, String token) throws NetworkException {
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("user_id", otherUserId));
        params.add(new PParam("meet_id", meetId));
        // Changing this path is what separates it from acceptMeet, which posts the same
        // parameters.
        PRequest request = requestHelper.createMultipartFormDataPostRequest("chat/meet/reject", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<Void> responseProcessor = new ResponseProcessor<>();

        responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<Void>() {
            @Override
            public Void processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                return null;
            }
        });
    }

    /**
     * Posts to "chat/meet/approve". The result body is ignored.
     */
    public void acceptMeet(Long otherUserId, Long meetId, long languageId, String token) throws NetworkException {
        List<PHeader> headers = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, languageId);

        List<PParam> params = new ArrayList<>();
        params.add(new PParam("user_id", otherUserId));
        params.add(new PParam("meet_id", meetId));
        PRequest request = requestHelper.createMultipartFormDataPostRequest("chat/meet/approve", headers, params);

        PResponse response = ExecuteHelper.executeSync(appContext, request);
        ResponseProcessor<Void> responseProcessor = new ResponseProcessor<>();

        responseProcessor.processResponse(appContext, response, new SuccessResultProcessor<Void>() {
            @Override
            public Void processResult(JSONObject result, List<PHeader> pHeaders) throws JSONException {
                return null;
            }
        });
    }

    /**
     * Posts a complaint about the other user as multipart form data through its own OkHttpClient.
     * It logs the same way as downloadCafeNetworks.
     */
    public void sendComplaint(long languageId, String token, long complaintId, long otherUserId) throws NetworkException {
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keeps the bearer token out of the BODY-level logs.
        interceptor.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();

        // Both ids are sent as decimal strings in FORM parts. For example, 42 becomes "42".
        multipartBody.setType(MultipartBody.FORM)
                .addFormDataPart("user_id", String.valueOf(otherUserId))
                .addFormDataPart("complaint_id", String.valueOf(complaintId));

        RequestBody requestBody = multipartBody.build();

        // Setting post(requestBody) makes this a POST to the API base URL with "user/complain"
        // appended.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("lang-id", Long.toString(languageId))
                .post(requestBody)
                .url(RequestHelper.getApiUrl() + "user/complain")
                .build();
        try {
            // The body is not read. An IOException from the call or an error status from the
            // server turns into a NetworkException.
            Response response = client.newCall(request).execute();
            // Closing first releases the connection. The status code stays readable afterwards,
            // because only the body is closed.
            response.close();
            // Covers non-2xx statuses. For example, a 403 raises "Complaint failed with status
            // 403".
            if (!response.isSuccessful())
                throw new NetworkException("Complaint failed with status " + response.code());
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * ------------------------------------------------------------------------
     * Парсинг
     * ------------------------------------------------------------------------
     */

    private String parseAvatar(JSONObject result) throws JSONException {
        // Reads the "small" entry of the "avatar" object and turns it into a full URL.
        // JSONObject.getString throws JSONException if the entry is missing.
        JSONObject userAvatar = JsonHelper.getJsonObject(result, "avatar");
        return RequestHelper.getFullUrlFromServerRelativeUrl(userAvatar.getString("small"));
    }

    /**
     * Used by both chat download methods. It maps each element of "messages" to a ChatMessage in
     * array order, so an empty array gives an empty list.
     */
    private List<ChatMessage> parseChat(JSONObject result) throws JSONException {
        JSONArray jsonArrayMessage = JsonHelper.getJsonArray(result, "messages");

        List<ChatMessage> chatMessageList = new ArrayList<>();

        for (int i = 0; i < jsonArrayMessage.length(); i++) {
            JSONObject jsonObjectMessage = jsonArrayMessage.getJSONObject(i);

            long fromUserId = JsonHelper.getLong(jsonObjectMessage, "from_user_id");
            long idMessage = JsonHelper.getLong(jsonObjectMessage, "id");
            // Uses JsonHelper.getString here, unlike the getStringOrEmptyString calls used for
            // cafe fields.
            String content = JsonHelper.getString(jsonObjectMessage, "content");
            // Each message's timestamp comes from its own "created_on" field.
            Calendar calendar = parseDate(jsonObjectMessage);
            chatMessageList.add(new ChatMessage(fromUserId, idMessage, content, calendar));
        }
        return chatMessageList;
    }

    /**
     * Wraps ISO date parsing so that a ParseException becomes a JSONException. That keeps the
     * exception within the throws clause of SuccessResultProcessor.processResult, which declares
     * only JSONException.
     */
    private Calendar parseDate(JSONObject jsonObjectDate) throws JSONException {
        try {
            return CalendarHelper.parseISOFormat(JsonHelper.getString(jsonObjectDate, "created_on"));
        } catch (ParseException e) {
            // Only the text of the ParseException is carried over. The original exception is not
            // attached as a cause.
            throw new JSONException(String.valueOf(e));
        }
    }

    /**
     * ------------------------------------------------------------------------
     * Внутренние классы
     * ------------------------------------------------------------------------
     */

    public class AvatarAndName {
        /**
         * The class is a non-static inner class, so each instance keeps a reference to the
         * OtherUserChatApi that made it. Outside this class, a new instance needs an enclosing
         * instance. Holds the small avatar URL built by avatarAndNameResponce.
         */
        private String avatar;
        /**
         * Holds the first name read from "first_name".
         */
        private String name;

        /**
         * Stores both values as given. It is called only from the avatarAndNameResponce callback
         * in this class.
         */
        public AvatarAndName(String avatar, String name) {
            this.avatar = avatar;
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }
    }
}
