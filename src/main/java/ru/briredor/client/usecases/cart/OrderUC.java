/*
 * Handles the user's cart for one cafe at a time. Reading the cart and removing promo actions or
 * products work on local cart storage only and return the order as storage reports it afterwards.
 * createOrder sends the order's promo action ids and product ids to the server, then removes those
 * same items from the local cart. Storage and network failures are converted to UCException.
 */
package ru.briredor.client.usecases.cart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.cart.Order;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.orders.OrderApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.cart.CartStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.usecases.exception.UCException;

public class OrderUC {

    private Context context;

    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private CartStorage cartStorage;
    private OrderApi orderApi;

    public OrderUC(
            Context context,
            AuthStorage authStorage,
            LanguageLogic languageLogic,
            CartStorage cartStorage,
            OrderApi orderApi
    ) {
        this.context = context;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.cartStorage = cartStorage;
        this.orderApi = orderApi;
    }

    public Order downloadOrder(Long cafeId) throws UCException {
        try {
            // No request is made; the order comes only from local cart storage for this cafe.
            return cartStorage.getOrderByCafeId(cafeId);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    public Order removePromoAction(Long promoActionId, long cafeId) throws UCException {
        try {
            // Returns the order as storage returns it after the removal.
            return cartStorage.removePromoAction(promoActionId, cafeId);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    public Order removeProduct(long productId, long cafeId) throws UCException {
        try {
            return cartStorage.removeProduct(productId, cafeId);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    public Long createOrder(Order order) throws UCException {
        String token = authStorage.getAuthToken();
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        // Ids are collected in the order of the order's lists, and duplicates are kept.
        List<Long> promoActionIds = new ArrayList<>();
        for (int i = 0; i < order.getCafePromoActions().size(); i++) {
            promoActionIds.add(order.getCafePromoActions().get(i).getActionId());
        }
        List<Long> productIds = new ArrayList<>();
        for (int i = 0; i < order.getProducts().size(); i++) {
            productIds.add(order.getProducts().get(i).getProductId());
        }
        try {
            // If this request fails, nothing is removed from the cart.
            long orderId = orderApi.createOrder(languageId, token, order.getCafeId(), promoActionIds, productIds);
            // The ordered items leave the local cart once the server has accepted the order
            for (int i = 0; i < promoActionIds.size(); i++) {
                // A StorageException in either removal loop still surfaces as UCException even
                // though the server has already created the order, and items not yet removed stay
                // in the cart.
                cartStorage.removePromoAction(promoActionIds.get(i), order.getCafeId());
            }
            for (int i = 0; i < productIds.size(); i++) {
                cartStorage.removeProduct(productIds.get(i), order.getCafeId());
            }
            // The id returned is the one assigned by the server.
            return orderId;
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }
}
