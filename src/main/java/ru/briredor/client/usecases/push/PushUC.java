/*
 * Connects the push-notification flow to the server and to local push storage. sendToken gathers
 * the server language id and the saved auth token and sends them with the device token through
 * PushApi, turning a network failure into UCException. Every other method passes its values
 * straight to PushStorage without checking them.
 */
package ru.briredor.client.usecases.push;

import android.content.Context;

import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.push.PushApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.push.PushStorage;
import ru.briredor.client.usecases.exception.UCException;

public class PushUC {

    private Context context;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private PushApi pushApi;
    private PushStorage pushStorage;

    public PushUC(Context context, AuthStorage authStorage, LanguageLogic languageLogic, PushApi pushApi, PushStorage pushStorage) {
        this.context = context;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.pushApi = pushApi;
        this.pushStorage = pushStorage;
    }

    public void sendToken(String token) throws UCException {

        // Both values are read before the request and outside the try, so only a NetworkException
        // from the send itself is wrapped as UCException.
        final long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        final String authToken = authStorage.getAuthToken();

        try {
            pushApi.sendFirebaseToken(languageId, authToken, token);
        } catch (NetworkException e) {
            // Wrapping keeps network exceptions out of the caller's signature while keeping the
            // original as the cause.
            throw new UCException(e);
        }
    }

    public void addNewUserIdFromNewMessagePin(long userId) {
        pushStorage.addNewUserIdFromNewMessagePin(userId);
    }

    public void setUserIdFromChatTransition(long userId) {
        pushStorage.setUserIdFromChatTransition(userId);
    }

    public void setOrderCompleteText(String orderCompleteText) {
        pushStorage.setOrderCompleteText(orderCompleteText);
    }

    public void setOrderIdFromCreateOrderTransition(long orderId, long cafeId) {
        pushStorage.setOrderIdFromCreateOrderTransition(orderId, cafeId);
    }
}
