/*
 * Wraps a single cafe network id; the no-argument constructor leaves it at 0.
 */
package ru.briredor.client.entities.cafes;

public class CafeNetwork {

    private long cafeNetworkId;

    public CafeNetwork() {
    }

    public CafeNetwork(long cafeNetworkId) {
        this.cafeNetworkId = cafeNetworkId;
    }

    public long getCafeNetworkId() {
        return cafeNetworkId;
    }
}
