/*
 * Immutable map marker for a cafe: id, latitude and longitude, network id, an actions flag and a
 * logo string, all fixed by the constructor.
 */
package ru.briredor.client.entities.pins;

/**
 * Кафе на карте.
 */
public class CafeMarker {

    private final long id;
    private final double lat;
    private final double lng;
    private final long networkId;
    private final boolean hasActions;
    private final String logo;

    public CafeMarker(long id, double lat, double lng, long networkId, boolean hasActions, String logo) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.networkId = networkId;
        this.hasActions = hasActions;
        this.logo = logo;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Bean-style getter for the boolean hasActions, which is why its name carries both prefixes.
     */
    public boolean isHasActions() {
        return hasActions;
    }

    public String getLogo() {
        return logo;
    }
}
