/*
 * Runs server-side actions on a placed order: downloading it, paying by money, paying by macoins
 * and cancelling. Every action request is followed by a fresh download of the same order, so each
 * method returns the order's state after the action. Every request sends the server language id
 * and the auth token. The order-complete text comes from push storage with no network call.
 */
package ru.briredor.client.usecases.cart;

import android.content.Context;

import ru.briredor.client.entities.cart.CreateOrder;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.orders.CreateOrderApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.push.PushStorage;
import ru.briredor.client.usecases.exception.UCException;

public class CreateOrderUC {

    private Context context;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private CreateOrderApi createOrderApi;
    private PushStorage pushStorage;

    public CreateOrderUC(
            Context context,
            AuthStorage authStorage,
            LanguageLogic languageLogic,
            CreateOrderApi createOrderApi,
            PushStorage pushStorage
    ) {
        this.context = context;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.createOrderApi = createOrderApi;
        this.pushStorage = pushStorage;
    }

    public CreateOrder downloadOrder(Long orderId) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String token = authStorage.getAuthToken();
        try {
            // Returns the server's copy of the order; a NetworkException becomes UCException.
            return createOrderApi.downloadOrder(languageId, token, orderId);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    public CreateOrder payByMoney(Long orderId) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String token = authStorage.getAuthToken();

        try {
            // The payment response is discarded. The returned order comes from a second request,
            // so if the payment succeeds but the download fails, the caller gets UCException even
            // though the payment was already sent.
            createOrderApi.payByMoneyResponse(languageId, token, orderId);

            return createOrderApi.downloadOrder(languageId, token, orderId);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    public CreateOrder payByMacoins(Long orderId) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String token = authStorage.getAuthToken();
        try {
            // Follows the same two-step pattern as payment by money: the action result is ignored
            // and the order is downloaded again.
            createOrderApi.payByMacoinsResponse(languageId, token, orderId);
            return createOrderApi.downloadOrder(languageId, token, orderId);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    public String getOrderCompleteText() {
        // Read from local push storage only; neither language nor token is needed.
        return pushStorage.getOrderCompleteText();
    }

    public CreateOrder cancelOrder(Long orderId) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String token = authStorage.getAuthToken();
        try {
            // Only the cancel request sits inside this try block.
            createOrderApi.cancelOrderResponse(languageId, token, orderId);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
        // Called outside the try block because downloadOrder wraps its own errors; it reads the
        // language and token again.
        return downloadOrder(orderId);
    }
}
