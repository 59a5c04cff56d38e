/*
 * Holds one cafe's ids, logo, network name, address and a JSON array of images as plain values for
 * storage. Fields are set only through the full constructor and read back through getters.
 */
package ru.briredor.client.storage.cart.entities;

/**
 * Информация о заведении для хранения
 */
public class CafeForStorage {

    private long cafeNetworkId;

    private long cafeId;

    /**
     * JSON массив изображений заведения
     */
    private String jSONArrayCafeImages;

    /**
     * Логотип заведения
     */
    private String logo;

    /**
     * Название сети
     */
    private String cafeNetworkName;

    /**
     * Адрес заведения
     */
    private String address;

    /**
     * With no setters, an object made this way keeps both ids at 0 and every string field null.
     */
    public CafeForStorage() {
    }

    /**
     * Assigns each argument as given with no checks, so null strings and zero or negative ids are
     * stored unchanged.
     */
    public CafeForStorage(long cafeNetworkId, long cafeId, String jSONArrayCafeImages, String logo,
                          String cafeNetworkName, String address) {
        this.cafeNetworkId = cafeNetworkId;
        this.cafeId = cafeId;
        this.jSONArrayCafeImages = jSONArrayCafeImages;
        this.logo = logo;
        this.cafeNetworkName = cafeNetworkName;
        this.address = address;
    }

    public long getCafeNetworkId() {
        return cafeNetworkId;
    }

    public long getCafeId() {
        return cafeId;
    }

    public String getJSONArrayCafeImages() {
        return jSONArrayCafeImages;
    }

    public String getLogo() {
        return logo;
    }

    public String getCafeNetworkName() {
        return cafeNetworkName;
    }

    public String getAddress() {
        return address;
    }
}
