/*
 * Carries the display data of one loyalty card: ids, logo and image strings, names, card status
 * and macoins as text, and an isNewOrder flag. All values are set once by the constructor and only
 * read through getters.
 */
package ru.briredor.client.entities.cart;

public class LoyaltyCard {

    private long id;
    private long networkId;
    private String logo;
    private String image;
    private String name;
    private String cafeName;
    private String statusCard;
    /**
     * Kept as a String, unlike the Money amounts in the order classes, so no arithmetic is done on
     * it here.
     */
    private String macoinsCard;
    private boolean isNewOrder;

    public LoyaltyCard(long id, long networkId, String logo, String image, String name, String cafeName, String statusCard, String macoinsCard, boolean isNewOrder) {
        this.id = id;
        this.networkId = networkId;
        this.logo = logo;
        this.image = image;
        this.name = name;
        this.cafeName = cafeName;
        this.statusCard = statusCard;
        this.macoinsCard = macoinsCard;
        this.isNewOrder = isNewOrder;
    }

    public long getId() {
        return id;
    }

    public long getNetworkId() {
        return networkId;
    }

    public String getLogo() {
        return logo;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getCafeName() {
        return cafeName;
    }

    public String getStatusCard() {
        return statusCard;
    }

    public String getMacoinsCard() {
        return macoinsCard;
    }

    public boolean isNewOrder() {
        return isNewOrder;
    }
}
