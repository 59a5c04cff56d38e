/*
 * Builds the data for a cafe's menu screen and adds products to the local cart. downloadMenu reads
 * the auth token and the server language id, takes a fresh user location, then downloads the
 * product list and the cafe details and assembles them into a ProfileProducts.
 * downloadCafeAndSaveProductFromStorage makes the same cafe request for a product's cafe and
 * stores the product in the cart under that cafe. Both methods convert NetworkException and
 * StorageException into UCException, so callers handle a single checked type.
 */
package ru.briredor.client.usecases.cafe.menu;

import android.content.Context;

import java.util.List;

import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.CafeNetwork;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.entities.cafes.products.ProfileProducts;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.logic.userlocation.UserLocationLogic;
import ru.briredor.client.network.cafe.menu.MenuApi;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.cart.CartStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.usecases.R;
import ru.briredor.client.usecases.exception.UCException;

public class MenuUC {

    private Context context;
    private LanguageLogic languageLogic;
    private UserLocationLogic userLocationLogic;
    private AuthStorage authStorage;
    private CartStorage cartStorage;
    private MenuApi menuApi;

    public MenuUC(Context context,
                  LanguageLogic languageLogic,
                  AuthStorage authStorage,
                  MenuApi menuApi,
                  UserLocationLogic userLocationLogic,
                  CartStorage cartStorage) {
        this.context = context;
        this.languageLogic = languageLogic;
        this.authStorage = authStorage;
        this.menuApi = menuApi;
        this.userLocationLogic = userLocationLogic;
        this.cartStorage = cartStorage;
    }

    public ProfileProducts downloadMenu(Long cafeId) throws UCException {
        // Token and language are read before the try block; only the calls inside it can throw the
        // checked network and storage exceptions that get wrapped.
        String token = authStorage.getAuthToken();
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        try {
            // Only the cafe request receives the location; the menu request is keyed by cafe,
            // language and token alone.
            UserLocation userLocation = userLocationLogic.getFreshOnlyUserLocation();
            // The two requests run in sequence, so if the menu download fails the cafe is never
            // requested.
            List<Product> productList = menuApi.downloadMenu(cafeId, languageId, token);
            MenuApi.CafeResponse cafeResponse = menuApi.downloadCafe(cafeId, languageId, token, userLocation);
            // The distance text is the raw distance from the response with the localized suffix
            // appended directly, with no separator; a distance of 350 becomes "350" followed by
            // the resource text.
            Cafe cafe = new Cafe(
                    cafeResponse.getCafeNetworkId(),
                    cafeResponse.getCafeId(),
                    cafeResponse.getCafeImages(),
                    cafeResponse.getLogo(),
                    cafeResponse.getCafeNetworkName(),
                    cafeResponse.getCafeName(),
                    cafeResponse.getDistance() + context.getResources().getString(R.string.distance_to_user),
                    cafeResponse.getAddress(),
                    cafeResponse.getWorkTime()
            );
            // The network object carries only the network id from the cafe response; the product
            // list is passed on as downloaded.
            return new ProfileProducts(new CafeNetwork(cafe.getCafeNetworkId()), cafe, productList);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Delegates straight to cart storage without catching anything, so no UCException wrapping
     * happens here.
     */
    public void addProductForStorage(CafeNetwork cafeNetwork, Cafe cafe, Product product) {
        cartStorage.addProduct(cafeNetwork, cafe, product);
    }

    /**
     * Always returns null on success; the Void return type only gives callers a result value to
     * pass along.
     */
    public Void downloadCafeAndSaveProductFromStorage(Product product) throws UCException {
        String token = authStorage.getAuthToken();
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        try {
            UserLocation userLocation = userLocationLogic.getFreshOnlyUserLocation();
            // The cafe is looked up from the product's own cafe id rather than being supplied by
            // the caller.
            MenuApi.CafeResponse cafeResponse = menuApi.downloadCafe(product.getCafeId(), languageId, token, userLocation);
            Cafe cafe = new Cafe(
                    cafeResponse.getCafeNetworkId(),
                    cafeResponse.getCafeId(),
                    cafeResponse.getCafeImages(),
                    cafeResponse.getLogo(),
                    cafeResponse.getCafeNetworkName(),
                    cafeResponse.getCafeName(),
                    cafeResponse.getDistance() + context.getResources().getString(R.string.distance_to_user),
                    cafeResponse.getAddress(),
                    cafeResponse.getWorkTime()
            );
            // The product is stored only after the cafe download and Cafe construction have
            // succeeded, so a network failure leaves the cart unchanged.
            addProductForStorage(new CafeNetwork(cafe.getCafeNetworkId()), cafe, product);
            return null;
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }
}
