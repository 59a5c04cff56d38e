/*
 * Pairs a cafe network id with its logo string, read back through getters.
 */
package ru.briredor.client.entities.chat;

public class CafeNetworks {
    private long cafeNetworkId;
    private String logo;

    /**
     * Leaves cafeNetworkId at 0 and logo null.
     */
    public CafeNetworks() {
    }

    public CafeNetworks(long cafeNetworkId, String logo) {
        this.cafeNetworkId = cafeNetworkId;
        this.logo = logo;
    }

    public long getCafeNetworkId() {
        return cafeNetworkId;
    }

    public String getLogo() {
        return logo;
    }
}
