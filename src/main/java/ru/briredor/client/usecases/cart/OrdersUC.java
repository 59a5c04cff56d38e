/*
 * Supplies order lists with paging. The first page puts locally stored orders of a cafe network
 * ahead of server orders for a loyalty card. Later pages are requested by offset and appended to
 * the current list, skipping ids it already holds. ContentOrderForList pairs the list with a flag
 * that is false once a server page comes back empty.
 */
package ru.briredor.client.usecases.cart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.cart.ContentOrderForList;
import ru.briredor.client.entities.cart.OrderForList;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.orders.OrdersApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.cart.CartStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.usecases.exception.UCException;

public class OrdersUC {

    private Context context;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private CartStorage cartStorage;
    private OrdersApi ordersApi;

    public OrdersUC(
            Context context,
            AuthStorage authStorage,
            LanguageLogic languageLogic,
            OrdersApi ordersApi,
            CartStorage cartStorage
    ) {
        this.context = context;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.ordersApi = ordersApi;
        this.cartStorage = cartStorage;
    }

    public ContentOrderForList downloadOrders(Long cafeNetworkId, long loyaltyCardId) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String token = authStorage.getAuthToken();
        List<OrderForList> ordersNetwork = new ArrayList<>();
        List<OrderForList> allOrders = new ArrayList<>();
        try {
            // A card id of 0 skips the server request, leaving only stored orders.
            if (loyaltyCardId != 0)
                ordersNetwork = ordersApi.ordersResponse(languageId, token, loyaltyCardId);
            List<OrderForList> ordersStorage = cartStorage.getOrdersByCafeNetworkId(cafeNetworkId);
            // Stored orders are placed before server orders.
            allOrders.addAll(ordersStorage);
            allOrders.addAll(ordersNetwork);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
        // The first page always reports that more can be loaded.
        return new ContentOrderForList(true, allOrders);
    }

    /**
     * currentContent must be non-null; its list is copied, not changed.
     */
    public ContentOrderForList downloadOrdersByOffset(long loyaltyCardId, int offset, ContentOrderForList currentContent) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String token = authStorage.getAuthToken();
        List<OrderForList> ordersNetwork = new ArrayList<>();
        try {
            if (loyaltyCardId != 0)
                ordersNetwork = ordersApi.ordersResponseByOffset(languageId, token, loyaltyCardId, offset);
            boolean isNeedUpdate;
            // An empty server page, which is also the result when loyaltyCardId is 0, sets the
            // flag to false.
            if (ordersNetwork.isEmpty()) {
                isNeedUpdate = false;
            } else {
                isNeedUpdate = true;
            }
            // Only network errors are caught here because this path never reads storage.
            List<OrderForList> allOrders = parseCurrentListAndNetworkList(currentContent.getOrderForLists(), ordersNetwork);
            return new ContentOrderForList(isNeedUpdate, allOrders);
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    // Appends the network orders that are not already in the current list
    private List<OrderForList> parseCurrentListAndNetworkList(List<OrderForList> currentList, List<OrderForList> cafesNetwork) {
        // Working on a copy leaves the caller's list untouched, but the network list passed in is
        // modified.
        List<OrderForList> list = new ArrayList<>(currentList);
        for (int i = 0; i < cafesNetwork.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (cafesNetwork.get(i).getId() == list.get(j).getId()) {
                    // After removing a duplicate, i steps back so the element that shifted into
                    // its place is checked next, and one match is enough to break. For example,
                    // current ids [1, 2] and network ids [2, 3] give [1, 2, 3].
                    cafesNetwork.remove(i);
                    i--;
                    break;
                }
            }
        }
        list.addAll(cafesNetwork);
        return list;
    }
}
