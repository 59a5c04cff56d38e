/*
 * Lighter than the full cafe record: keeps both ids, name, distance, address, logo and a flag for
 * whether the cafe has actions. All of these are fixed at construction.
 */
package ru.briredor.client.entities.cafes.cafe_list;

/**
 * Отображает элемент кафе в списке
 */
public class CafePreview {

    private long cafeNetworkId;
    private long cafeId;
    private String name;
    private String distance;
    private String address;
    private String logo;
    /**
     * Read through isHasActions(). It is only a boolean, so the actions themselves are not
     * carried.
     */
    private boolean hasActions;

    public CafePreview(long cafeNetworkId, long cafeId, String name, String distance, String address, String logo, boolean hasActions) {
        this.cafeNetworkId = cafeNetworkId;
        this.cafeId = cafeId;
        this.name = name;
        this.distance = distance;
        this.address = address;
        this.logo = logo;
        this.hasActions = hasActions;
    }

    /**
     * Both ids are returned, so the network and the cafe can each be identified from one list
     * item.
     */
    public long getCafeNetworkId() {
        return cafeNetworkId;
    }

    public long getCafeId() {
        return cafeId;
    }

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isHasActions() {
        return hasActions;
    }
}
