/*
 * Loads a cafe's profile and single promo actions from CafeProfileApi, maps the network data into
 * CafeProfile and ProfilePromoAction entities, and adds a chosen promo action to the cart through
 * CartStorage. Both download methods use the server language id, the auth token and a fresh user
 * location, and build the Cafe part the same way, turning the distance into text by appending a
 * localized suffix. Network and storage failures are rethrown as UCException.
 */
package ru.briredor.client.usecases.cafe;

import android.content.Context;

import java.util.List;

import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.CafeNetwork;
import ru.briredor.client.entities.cafes.CafeProfile;
import ru.briredor.client.entities.cafes.products.ContentProducts;
import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;
import ru.briredor.client.entities.cafes.promo_action.ContentCafePromoActions;
import ru.briredor.client.entities.cafes.promo_action.ProfilePromoAction;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.logic.userlocation.UserLocationLogic;
import ru.briredor.client.network.cafe.CafeProfileApi;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.cart.CartStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.usecases.R;
import ru.briredor.client.usecases.exception.UCException;

public class CafeProfileUC {
    /**
     * Used only to read the localized distance suffix.
     */
    private Context context;

    private CafeProfileApi cafeProfileApi;
    private AuthStorage authStorage;
    private CartStorage cartStorage;

    private LanguageLogic languageLogic;
    private UserLocationLogic userLocationLogic;

    public CafeProfileUC(Context context,
                         LanguageLogic languageLogic,
                         AuthStorage authStorage,
                         CafeProfileApi cafeProfileApi,
                         UserLocationLogic userLocationLogic,
                         CartStorage cartStorage) {
        this.context = context;
        this.languageLogic = languageLogic;
        this.authStorage = authStorage;
        this.cafeProfileApi = cafeProfileApi;
        this.userLocationLogic = userLocationLogic;
        this.cartStorage = cartStorage;
    }

    /**
     * Products and promo actions are passed as received, each with a flag that is false only when
     * its list is empty, so the screen can tell an empty section apart from a filled one.
     */
    public CafeProfile downloadCafeProfile(Long cafeId) throws UCException {
        // Language and token are fetched outside the try, so only location lookup and the API call
        // are covered by the catch blocks.
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();
        boolean productsHas = true;
        boolean promoActionHas = true;

        try {
            UserLocation userLocation= userLocationLogic.getFreshOnlyUserLocation();
            CafeProfileApi.CafeProfileNetwork cafeProfileNetwork =
                    cafeProfileApi.downloadCafeProfileNetwork(languageId, authToken, cafeId, userLocation);

            if (cafeProfileNetwork.getProducts().isEmpty()) {
                productsHas = false;
            }

            if (cafeProfileNetwork.getCafePromoActions().isEmpty()) {
                promoActionHas = false;
            }

            // CafeNetwork holds only the network id, and the same id is repeated inside Cafe.
            return new CafeProfile(
                    new CafeNetwork(
                            cafeProfileNetwork.getNetworkId()
                    ),
                    new Cafe(
                            cafeProfileNetwork.getNetworkId(),
                            cafeProfileNetwork.getId(),
                            cafeProfileNetwork.getImages(),
                            cafeProfileNetwork.getLogo(),
                            cafeProfileNetwork.getCafeNetworkName(),
                            cafeProfileNetwork.getCafeName(),
                            cafeProfileNetwork.getDistance() +
                                    context.getResources().getString(R.string.distance_to_user),
                            cafeProfileNetwork.getAddress(),
                            cafeProfileNetwork.getWorkTime()
                    ),
                    new ContentProducts(cafeProfileNetwork.getProducts(), productsHas),
                    new ContentCafePromoActions(cafeProfileNetwork.getCafePromoActions(), promoActionHas)
            );
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Makes two requests: first the cafe's promo actions, where the wanted one is picked by id,
     * then the cafe profile. If the id is not in the list, the UCException from getPromoActionById
     * is thrown before the profile is requested. The location is read before both calls but is
     * used only by the profile request.
     */
    public ProfilePromoAction downloadPromoAction(long cafeId, long promoActionId) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        try {
            UserLocation userLocation= userLocationLogic.getFreshOnlyUserLocation();
            List<CafePromoAction> cafePromoActions =
                    cafeProfileApi.loadPromoActions(languageId, authToken, cafeId);
            CafePromoAction cafePromoAction = getPromoActionById(cafePromoActions, promoActionId);
            CafeProfileApi.CafeProfileNetwork cafeProfileNetwork =
                    cafeProfileApi.downloadCafeProfileNetwork(languageId, authToken, cafeId, userLocation);
            return new ProfilePromoAction(
                    new CafeNetwork(
                            cafeProfileNetwork.getNetworkId()
                    ),
                    new Cafe(
                            cafeProfileNetwork.getNetworkId(),
                            cafeProfileNetwork.getId(),
                            cafeProfileNetwork.getImages(),
                            cafeProfileNetwork.getLogo(),
                            cafeProfileNetwork.getCafeNetworkName(),
                            cafeProfileNetwork.getCafeName(),
                            cafeProfileNetwork.getDistance() +
                                    context.getResources().getString(R.string.distance_to_user),
                            cafeProfileNetwork.getAddress(),
                            cafeProfileNetwork.getWorkTime()
                    ),
                    cafePromoAction
            );
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Passes the network, cafe and promo action to cartStorage.addPromoAction, returns null on
     * success and wraps storage failures in UCException.
     */
    public Void addPromoActionFromStorage(CafeNetwork cafeNetwork,
                                          Cafe cafe,
                                          CafePromoAction promoAction) throws UCException {
        try {
            cartStorage.addPromoAction(cafeNetwork, cafe, promoAction);
            return null;
        } catch (StorageException e) {
            throw new UCException(e);
        }

    }

    /**
     * Linear search that returns the first action with a matching id, so with duplicate ids the
     * earlier one wins; an empty list or no match throws UCException.
     */
    private CafePromoAction getPromoActionById(List<CafePromoAction> cafePromoActions, long promoActionId)
                                                                                    throws UCException {
        for (int i = 0; i < cafePromoActions.size(); i++) {
            if (cafePromoActions.get(i).getActionId() == promoActionId)
                return cafePromoActions.get(i);
        }
        throw new UCException("Promo action not found");
    }
}
