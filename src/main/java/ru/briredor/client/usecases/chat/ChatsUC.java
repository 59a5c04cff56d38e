/*
 * Gets the chat list and removes chats on the server. Each method reads the server language id and
 * the stored auth token, calls ChatsApi, and rethrows a NetworkException as UCException, so
 * callers handle a single exception type.
 */
package ru.briredor.client.usecases.chat;

import android.content.Context;

import java.util.List;

import ru.briredor.client.entities.chat.ChatSummary;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.chat.ChatsApi;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.usecases.exception.UCException;

public class ChatsUC {

    private Context appContext;
    private ChatsApi chatsApi;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;

    public ChatsUC(Context appContext,
                   ChatsApi chatsApi,
                   AuthStorage authStorage,
                   LanguageLogic languageLogic) {
        this.appContext = appContext;
        this.chatsApi = chatsApi;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
    }

    public List<ChatSummary> getDownloadChatList() throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            return chatsApi.chatListResponse(authToken, language);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    /**
     * Removes the chat and then downloads the list again, so the returned list already reflects
     * the removal. If the removal throws, no list is fetched and the UCException carries the
     * removal error.
     */
    public List<ChatSummary> removeChat(Long otherUserId) throws UCException{
        final long language = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();
        try {
            chatsApi.removeChat(language, authToken, otherUserId);
            return chatsApi.chatListResponse(authToken, language);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }
}
