/*
 * Loads the user's chat summaries and deletes a chat through the project's request layer.
 * HeaderHelper builds the auth and language headers, RequestHelper creates the request, and
 * ExecuteHelper runs it synchronously. ResponseProcessor then hands the parsed JSON to a
 * SuccessResultProcessor callback. The chat list call maps UnauthorizedException to
 * NetworkException("AccessDenied"); removeChat sends a DELETE and discards the success body.
 */
package ru.briredor.client.network.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briredor.client.entities.chat.ChatSummary;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.exception.UnauthorizedException;
import ru.briredor.client.network.tools.ExecuteHelper;
import ru.briredor.client.network.tools.HeaderHelper;
import ru.briredor.client.network.tools.PHeader;
import ru.briredor.client.network.tools.PParam;
import ru.briredor.client.network.tools.PRequest;
import ru.briredor.client.network.tools.PResponse;
import ru.briredor.client.network.tools.RequestHelper;
import ru.briredor.client.network.tools.ResponseProcessor;
import ru.briredor.client.network.tools.SuccessResultProcessor;
import ru.ixtalia.tools.json.JsonHelper;

public class ChatsApi{
    private Context appContext;
    /**
     * Created once in the constructor and shared by both requests.
     */
    private RequestHelper requestHelper;

    public ChatsApi(Context appContext) {
        this.appContext = appContext;
        requestHelper = new RequestHelper(appContext);
    }

    /**
     * Returns the summaries in the order the server lists them, parsed by parseChatList inside the
     * success callback.
     */
    public List<ChatSummary> chatListResponse(String token, long langId) throws NetworkException {
        List<PHeader> headerList = HeaderHelper.generateAuthHeaderAndLangIdHeader(token, langId);
        PRequest chatListRequest = requestHelper.createGetRequest("chat/list", headerList);
        PResponse chatListResponse = ExecuteHelper.executeSync(appContext, chatListRequest);

        ResponseProcessor<List<ChatSummary>> responseProcessor = new ResponseProcessor<>();
        try {
            // The callback's header list is not used; only the JSON body feeds the parser.
            return responseProcessor.processResponse(appContext, chatListResponse, new SuccessResultProcessor<List<ChatSummary>>() {
                @Override
                public List<ChatSummary> processResult(JSONObject jsonResponse, List<PHeader> list) throws JSONException {
                    return parseChatList(jsonResponse);
                }
            });
        } catch (UnauthorizedException e) {
            // A refused token ends up as NetworkException("AccessDenied"), which the chat list
            // shows as "log in again". An "AccessDenied" error code already carries that word.
            throw new NetworkException("AccessDenied");
        }

    }

    /**
     * Builds one ChatSummary per element of the "chats" array, keeping the array order.
     */
    private List<ChatSummary> parseChatList(JSONObject chatListJson) throws JSONException {
        JSONArray jsonArrayChats =  JsonHelper.getJsonArray(chatListJson,"chats");

        List<ChatSummary> chatSummaryList = new ArrayList<>();

        for (int i = 0; i < jsonArrayChats.length(); i++) {
            JSONObject chats = jsonArrayChats.getJSONObject(i);

            long userId = JsonHelper.getLong(chats, "user_id");
            boolean lastMessageIsMy = false;
            // The last message counts as the current user's whenever its sender differs from the
            // chat partner, e.g. user_id 7 with last_from_id 3 gives true, while 7 with 7 gives
            // false.
            if (JsonHelper.getLong(chats,"last_from_id") != userId)
                lastMessageIsMy = true;
            boolean isRead = false;
            // Only an exact 1 counts as read; 0 or any other number gives false.
            if(JsonHelper.getLong(chats,"is_read") == 1)
                isRead = true;
            chatSummaryList.add(
                    new ChatSummary(
                            userId,
                            JsonHelper.getString(chats,"user_first_name"),
                            RequestHelper.getFullUrlFromServerRelativeUrl(
                                    JsonHelper.getString(chats, "user_avatar")
                            ),
                            JsonHelper.getStringOrEmptyString(chats,"last_message"),
                            lastMessageIsMy,
                            isRead

                    )
            );

        }

        return chatSummaryList;
    }

    /**
     * Sends a DELETE to "chat" with the partner's user_id and returns nothing;
     * UnauthorizedException is not remapped here as it is in chatListResponse.
     */
    public void removeChat(long langId, String token, Long toUserId) throws NetworkException {
        List<PHeader> headerList = HeaderHelper.generateAuthHeaderAndLangIdHeader(token,langId);
        List<PParam> params = new ArrayList<>();
        params.add(new PParam("user_id", toUserId));
        PRequest removeChatRequest = requestHelper.createDeleteRequest("chat",headerList,params);
        PResponse removeChatResponse = ExecuteHelper.executeSync(appContext,removeChatRequest);
        ResponseProcessor<Void> responseProcessor = new ResponseProcessor<>();
        responseProcessor.processResponse(appContext, removeChatResponse, new SuccessResultProcessor<Void>() {
            @Override
            public Void processResult(JSONObject jsonResponse, List<PHeader> list) throws JSONException {
                // Void has no value, so null is returned; only reaching the success path matters.
                return null;
            }
        });
    }
}
