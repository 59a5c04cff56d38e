/*
 * Produces the loyalty card list shown to the user by merging cards from the server with cards
 * kept in local cart storage. Server cards come first and are rebuilt into display entities with
 * localized texts. Stored cards whose network also appears on the server are dropped, and the
 * matching server cards are flagged. Stored cards of networks the server does not return are
 * appended unchanged.
 */
package ru.briredor.client.usecases.cart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.cart.LoyaltyCard;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.loyalty_card.LoyaltyCardApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.cart.CartStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.usecases.R;
import ru.briredor.client.usecases.exception.UCException;

public class LoyaltyCardUC {

    private Context context;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private LoyaltyCardApi loyaltyCardApi;
    private CartStorage cartStorage;

    public LoyaltyCardUC(
            Context context,
            AuthStorage authStorage,
            LanguageLogic languageLogic,
            LoyaltyCardApi loyaltyCardApi,
            CartStorage cartStorage
    ) {
        this.context = context;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.loyaltyCardApi = loyaltyCardApi;
        this.cartStorage = cartStorage;
    }

    public List<LoyaltyCard> downloadLoyaltyCards() throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String token = authStorage.getAuthToken();
        try {
            // The server list is fetched first, so a network failure means storage is never read.
            List<LoyaltyCardApi.LoyaltyCard> loyaltyCardInNetwork = loyaltyCardApi.downloadLoyaltyCards(languageId, token);
            List<LoyaltyCard> loyaltyCardsStorage = cartStorage.getLoyaltyCards();
            // The merge removes matched entries from the list returned by storage.
            return compareNetworkAndStorageLists(loyaltyCardInNetwork, loyaltyCardsStorage);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    private List<LoyaltyCard> compareNetworkAndStorageLists(
            List<LoyaltyCardApi.LoyaltyCard> loyaltyCardInNetwork,
            List<LoyaltyCard> loyaltyCardsStorage) {
        List<LoyaltyCard> loyaltyCards = new ArrayList<>();
        List<Long> listIds = new ArrayList<>();
        // Drop stored cards of networks the server already knows and remember those server cards
        for (int i = 0; i < loyaltyCardInNetwork.size(); i++) {
            for (int j = 0; j < loyaltyCardsStorage.size(); j++) {
                if (loyaltyCardInNetwork.get(i).getNetworkId() == loyaltyCardsStorage.get(j).getNetworkId()) {
                    loyaltyCardsStorage.remove(j);
                    // After a removal the next element shifts into index j, so stepping back keeps
                    // it from being skipped. For example, with stored cards A (network 5), B
                    // (network 5) and C (network 7) and a server card with id 10 on network 5,
                    // both A and B are removed, C stays, and listIds becomes [10, 10].
                    j--;
                    // The server card's id is added once for each stored card it displaces, so
                    // listIds can contain duplicates; the next loop only checks membership.
                    listIds.add(loyaltyCardInNetwork.get(i).getId());
                }
            }
        }

        // isNewOrder marks a server card whose network also had a stored card. It is reset after
        // each card so the flag never carries over to the next one.
        boolean isNewOrder = false;
        for (int i = 0; i < loyaltyCardInNetwork.size(); i++) {
            for (int j = 0; j < listIds.size(); j++) {
                if (loyaltyCardInNetwork.get(i).getId() == listIds.get(j)) {
                    isNewOrder = true;
                    break;
                }
            }
            String cafeName = loyaltyCardInNetwork.get(i).getCafeName();
            // An empty cafe name is replaced with the localized network label; a null name would
            // throw here.
            if (cafeName.isEmpty()) {
                cafeName = context.getResources().getString(R.string.cafe_network);
            }
            // The card number shown is the server id as a string, and the balance text is the
            // localized macoins label, a space, and the dollar amount.
            loyaltyCards.add(new LoyaltyCard(loyaltyCardInNetwork.get(i).getId(),
                    loyaltyCardInNetwork.get(i).getNetworkId(),
                    loyaltyCardInNetwork.get(i).getLogo(),
                    loyaltyCardInNetwork.get(i).getImage(),
                    loyaltyCardInNetwork.get(i).getNetworkName(),
                    cafeName,
                    String.valueOf(loyaltyCardInNetwork.get(i).getId()),
                    context.getResources().getString(R.string.macoins) + " " +
                            loyaltyCardInNetwork.get(i).getMacoins().getDollars(),
                    isNewOrder));
            isNewOrder = false;
        }
        // The stored cards that survived the first loop go after all server cards.
        loyaltyCards.addAll(loyaltyCardsStorage);
        return loyaltyCards;
    }
}
