/*
 * Fetches cafe previews from CafeListApi and maps them into CafePreview objects wrapped in
 * ContentCafeListViewListener, which pairs the list with a flag telling whether it changed. Each
 * request first collects the auth token, the server language id and a fresh user location, then
 * calls one of three endpoints: the first page near a point, a page from an offset, or a search by
 * letters. Paged loading merges the new page into the caller's current list and skips cafes whose
 * id is already in it. Network and storage failures are rethrown as UCException.
 */
package ru.briredor.client.usecases.cafe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.Language;
import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.entities.cafes.cafe_list.CafePreview;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.logic.userlocation.UserLocationLogic;
import ru.briredor.client.network.cafe.CafeListApi;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.usecases.R;
import ru.briredor.client.usecases.exception.UCException;

public class CafeListUC {
    /**
     * Used only to read the localized suffix appended to each distance.
     */
    private Context context;

    private CafeListApi    cafeListApi;
    private AuthStorage    authStorage;
    private LanguageLogic  languageLogic;
    private UserLocationLogic userLocationLogic;

    public CafeListUC(Context context,
                      LanguageLogic languageLogic,
                      AuthStorage authStorage,
                      CafeListApi cafeListApi,
                      UserLocationLogic userLocationLogic) {
        this.context = context;
        this.languageLogic = languageLogic;
        this.authStorage = authStorage;
        this.cafeListApi = cafeListApi;
        this.userLocationLogic = userLocationLogic;
    }

    /**
     * Returns the first page as a new list with isNeedUpdate true, even when the server returns no
     * cafes.
     */
    public ContentCafeListViewListener downloadCafesList(double lat, double lng) throws UCException {
        try {
            String token = authStorage.getAuthToken();
            Language language = languageLogic.recognizeLanguageToBeUsedWithServer();
            long languageId = language.getId();
            // Both the stored user location and the explicit lat and lng are sent to the API.
            UserLocation userLocation= userLocationLogic.getFreshOnlyUserLocation();
            List<CafeListApi.CafePreviewNetwork> cafesNetwork =
                    cafeListApi.downloadCafeList(languageId, token, userLocation, lat, lng);
            List<CafePreview> cafePreviewList = parseCafesNetwork(cafesNetwork);
            return new ContentCafeListViewListener(cafePreviewList, true);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Loads the page starting at offset (of the search for letters, unless it is null) and merges
     * it into the list carried by cafeListViewListener. An empty page returns the same current
     * list with isNeedUpdate false, so the caller can tell nothing was added.
     */
    public ContentCafeListViewListener downloadCafesListFromOffset(double lat,
                                                                   double lng,
                                                                   int offset,
                                                                   String letters,
                                                                   ContentCafeListViewListener cafeListViewListener)
                                                                                        throws UCException {
        try {
            String token = authStorage.getAuthToken();
            Language language = languageLogic.recognizeLanguageToBeUsedWithServer();
            long languageId = language.getId();
            UserLocation userLocation= userLocationLogic.getFreshOnlyUserLocation();
            List<CafeListApi.CafePreviewNetwork> cafesNetwork =
                    cafeListApi.downloadCafeListFromOffset(languageId,
                            token,
                            userLocation,
                            lat,
                            lng,
                            offset,
                            letters);
            if (cafesNetwork.size() == 0) {
                return new ContentCafeListViewListener(cafeListViewListener.cafePreviewList, false);
            } else {
                // The caller's list is copied, not changed, but cafesNetwork is modified in place
                // while duplicates are removed.
                List<CafePreview> cafePreviewList =
                        parseCurrentListAndNetworkList(cafeListViewListener.cafePreviewList, cafesNetwork);
                return new ContentCafeListViewListener(cafePreviewList, true);
            }
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Replaces the list rather than merging: the result holds only the cafes matching
     * letterSequence, with isNeedUpdate true.
     */
    public ContentCafeListViewListener downloadCafesByLetters(String letterSequence, double lat, double lng) throws UCException {
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        try {
            // Only location lookup and the API call sit inside the try; the language and token are
            // fetched before it.
            UserLocation userLocation= userLocationLogic.getFreshOnlyUserLocation();
            List<CafeListApi.CafePreviewNetwork> cafesNetwork = cafeListApi.downloadCafesByLetters(lat,
                    lng,
                    letterSequence,
                    languageId,
                    authToken,
                    userLocation);
            List<CafePreview> cafePreviewList = parseCafesNetwork(cafesNetwork);
            return new ContentCafeListViewListener(cafePreviewList, true);
        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Keeps the current cafes first, in their order, then appends the page's cafes whose id is not
     * already present.
     */
    private List<CafePreview> parseCurrentListAndNetworkList (List<CafePreview> cafePreviewList,
                                                              List<CafeListApi.CafePreviewNetwork> cafesNetwork) {
        List<CafePreview> newCafePreviewList = new ArrayList<>(cafePreviewList);
        // Drop cafes from the network page that are already in the current list
        for (int i = 0; i < cafesNetwork.size(); i++) {
            for (int j = 0; j < newCafePreviewList.size(); j++) {
                  if (cafesNetwork.get(i).getId() == newCafePreviewList.get(j).getCafeId()) {
                        // After removing entry i the next entry shifts into position i, so i is
                        // stepped back to check it. Example: page ids 7, 8, 9 with 8 already
                        // listed; 8 is removed at i = 1, i returns to 0 and then advances to 1,
                        // where 9 now sits.
                        cafesNetwork.remove(i);
                        i--;
                        break;
                  }
            }
        }

        List<CafePreview> listFromNetwork = parseCafesNetwork(cafesNetwork);
        newCafePreviewList.addAll(listFromNetwork);

        return newCafePreviewList;
    }

    /**
     * Maps each network item in order, appending the localized distance suffix to the distance
     * value, so the preview's distance is display text rather than a number.
     */
    private List<CafePreview> parseCafesNetwork(List<CafeListApi.CafePreviewNetwork> cafesNetwork) {
        List<CafePreview> cafePreviewList = new ArrayList<>();
        for (int i = 0; i < cafesNetwork.size(); i++) {
            cafePreviewList.add(new CafePreview(
                    cafesNetwork.get(i).getNetworkId(),
                    cafesNetwork.get(i).getId(),
                    cafesNetwork.get(i).getName(),
                    cafesNetwork.get(i).getDistance() +
                            context.getResources().getString(R.string.distance_to_user),
                    cafesNetwork.get(i).getAddress(),
                    cafesNetwork.get(i).getLogo(),
                    cafesNetwork.get(i).isHasActions()
            ));
        }

        return cafePreviewList;
    }

    /**
     * Non-static inner class, so each instance belongs to a CafeListUC; the outer class reads
     * cafePreviewList directly when building the next page.
     */
    public class ContentCafeListViewListener {
        private List<CafePreview> cafePreviewList;
        private boolean isNeedUpdate;

        public ContentCafeListViewListener(List<CafePreview> cafePreviewList, boolean isNeedUpdate) {
            this.cafePreviewList = cafePreviewList;
            this.isNeedUpdate = isNeedUpdate;
        }

        public List<CafePreview> getCafePreviewList() {
            return cafePreviewList;
        }

        public boolean isNeedUpdate() {
            return isNeedUpdate;
        }
    }
}
