/*
 * Loads what the map shows around a point: user pins or cafe markers with their clusters, together
 * with the user's own position. Each load first saves the requested centre in
 * MapCoordinateStorage. It then reads the auth token, the server language and a fresh user
 * location, calls the matching network API, and wraps the answer in a result object. A
 * KnownException from that chain is rethrown as UCException. Pins are turned into the display Pin
 * type, with a flag image path looked up for each language id and the current user's pins placed
 * first. getCoordinate reads back the last saved centre.
 */
package ru.briredor.client.usecases.map;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.entities.Language;
import ru.briredor.client.entities.MapObjectsCluster;
import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.entities.pins.CafeMarker;
import ru.briredor.client.entities.pins.Pin;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.logic.userlocation.UserLocationLogic;
import ru.briredor.client.network.cafe.CafeApi;
import ru.briredor.client.network.pin.PinApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.geolocation.MapCoordinateStorage;
import ru.briredor.client.storage.profile.ProfileStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.exception.KnownException;

public class MapUC {

    private PinApi pinApi;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private UserLocationLogic userLocationLogic;
    private CafeApi cafeApi;
    private MapCoordinateStorage mapCoordinateStorage;
    private ReferencesStorage referencesStorage;
    private ProfileStorage profileStorage;

    public MapUC(PinApi pinApi, AuthStorage authStorage, LanguageLogic languageLogic, UserLocationLogic userLocationLogic, CafeApi cafeApi, MapCoordinateStorage mapCoordinateStorage, ReferencesStorage rererencesStorage, ProfileStorage profileStorage) {
        this.pinApi = pinApi;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.userLocationLogic = userLocationLogic;
        this.cafeApi = cafeApi;
        this.mapCoordinateStorage = mapCoordinateStorage;
        this.referencesStorage = rererencesStorage;
        this.profileStorage = profileStorage;
    }

    /**
     * The centre is saved outside the try block, so it is stored even when the token, language,
     * location or network step fails.
     */
    public PinsResult getPinsInArea(double lat, double lng, double raduisMeters) throws UCException {
        mapCoordinateStorage.saveMapCoordinate(lat, lng);

        try {
            String token = authStorage.getAuthToken();
            Language languageToBeUsedWithServer = languageLogic.recognizeLanguageToBeUsedWithServer();
            UserLocation userLocation = userLocationLogic.getFreshOnlyUserLocation();
            // The radius is sent divided by 1000, so 2500 meters becomes 2.5.
            PinApi.PinsResult apiResult = pinApi.getPinsInArea(languageToBeUsedWithServer.getId(), token, userLocation, lat, lng, raduisMeters / 1000);

            List<Pin> pins = parsePinNetworkInPin(apiResult.pins);
            // The own-location entry uses the same fresh location that was sent with the request.
            return new PinsResult(pins, apiResult.clusters, new MyGeoLocationResult(userLocation.getLatitude(), userLocation.getLongitude()));
        } catch (KnownException e) {
            throw new UCException(e);
        }
    }

    /**
     * Builds the list in two passes over the same API list. The first pass adds every pin whose
     * user id equals the profile's user id. The second adds the other pins in API order, but only
     * while the list holds fewer than 30. Example: 3 own pins and 40 others give 3 own plus 27
     * others, while 35 own pins give 35 and no others.
     */
    private List<Pin> parsePinNetworkInPin(List<PinApi.PinNetwork> pins) {
        List<Pin> pinList = new ArrayList<Pin>();
        int i = 0;
        for (; i < pins.size(); i++) {
            // Each language id becomes that language's image path, kept in the order the ids are
            // listed.
            ArrayList<String> flagPaths = new ArrayList<>();
            for(int j = 0; j < pins.get(i).getLangIds().size(); j++) {
                Language language = referencesStorage.getLanguageSafeById(pins.get(i).getLangIds().get(j));
                flagPaths.add(language.getImage());
            }

            if (pins.get(i).getUserID() == profileStorage.getUserId()) {
                pinList.add(new Pin(pins.get(i).getId(), flagPaths, pins.get(i).getLat(), pins.get(i).getLng(),
                        pins.get(i).getUserID(), pins.get(i).getFirstName(), pins.get(i).getText(),
                        pins.get(i).getUserAvatarUrl(), pins.get(i).getUserPhotosUrl(), pins.get(i).isReadByUser(), pins.get(i).getCreatedOn()));
            }
        }
        // i restarts at 0, so the second pass walks the whole list again. The size check counts
        // the own pins from the first pass and stops the loop once 30 pins are collected.
        for (i = 0; i < pins.size() && pinList.size() < 30; i++) {

            ArrayList<String> flagPaths = new ArrayList<>();
            for(int j = 0; j < pins.get(i).getLangIds().size(); j++) {
                Language language = referencesStorage.getLanguageSafeById(pins.get(i).getLangIds().get(j));
                flagPaths.add(language.getImage());
            }
            if(pins.get(i).getUserID() != profileStorage.getUserId()) {
                pinList.add(new Pin(pins.get(i).getId(), flagPaths, pins.get(i).getLat(), pins.get(i).getLng(),
                        pins.get(i).getUserID(), pins.get(i).getFirstName(), pins.get(i).getText(),
                        pins.get(i).getUserAvatarUrl(), pins.get(i).getUserPhotosUrl(), pins.get(i).isReadByUser(), pins.get(i).getCreatedOn()));
            }
        }
        return pinList;
    }

    /**
     * Same flow as getPinsInArea but with no radius. It keeps at most the first 30 markers in the
     * order the API returned them, while the clusters are passed on unchanged.
     */
    public CafeMarkersResult getCafesInArea(Double lat, Double lng) throws UCException {
        mapCoordinateStorage.saveMapCoordinate(lat, lng);

        try {
            String token = authStorage.getAuthToken();
            Language languageToBeUsedWithServer = languageLogic.recognizeLanguageToBeUsedWithServer();
            UserLocation userLocation = userLocationLogic.getFreshOnlyUserLocation();
            CafeApi.CafeMarkersResult apiResult = cafeApi.getMarkersInArea(languageToBeUsedWithServer.getId(), token, userLocation, lat, lng);

            List<CafeMarker> cafeMarkers = new ArrayList<>();
            for (int i = 0; i < apiResult.cafeMarkers.size() && i < 30; i++) {
                cafeMarkers.add(apiResult.cafeMarkers.get(i));
            }
            return new CafeMarkersResult(cafeMarkers, apiResult.clusters, new MyGeoLocationResult(userLocation.getLatitude(), userLocation.getLongitude()));
        } catch (KnownException e) {
            throw new UCException(e);
        }

    }

    /**
     * Only StorageException is converted here. The location comes from the same fresh-only lookup
     * that both area loads use.
     */
    public UserLocation getInitialMapLocation() throws UCException {
        try {
            return userLocationLogic.getFreshOnlyUserLocation();
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    public MapCoordinateStorage.LatLngInStorage getCoordinate() {
        return mapCoordinateStorage.getCoordinate();
    }

    /**
     * Non-static inner class, so it can only be created through a MapUC instance.
     */
    public class PinsResult {
        public final List<Pin> pins;
        public final List<MapObjectsCluster> clusters;
        public final MyGeoLocationResult myGeoLocation;

        public PinsResult(List<Pin> pins, List<MapObjectsCluster> clusters, MyGeoLocationResult myGeoLocation) {
            this.pins = pins;
            this.clusters = clusters;
            this.myGeoLocation = myGeoLocation;
        }
    }

    public class CafeMarkersResult {
        public final List<CafeMarker> cafeMarkers;
        public final List<MapObjectsCluster> clusters;
        public final MyGeoLocationResult myGeoLocation;

        public CafeMarkersResult(List<CafeMarker> cafeMarkers, List<MapObjectsCluster> clusters, MyGeoLocationResult myGeoLocation) {
            this.cafeMarkers = cafeMarkers;
            this.clusters = clusters;
            this.myGeoLocation = myGeoLocation;
        }
    }

    /**
     * Plain holder of the user's latitude and longitude. Its fields are public and not final,
     * unlike the fields of the two result classes.
     */
    public class MyGeoLocationResult {
        public double lat;
        public double lng;

        public MyGeoLocationResult(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return this.lat;
        }

        public double getLng() {
            return this.lng;
        }
    }
}
