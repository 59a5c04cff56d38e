/*
 * Describes one cafe together with the network it belongs to: both ids, image and logo strings,
 * network and cafe names, and distance, address and working-hours text. Everything is passed to
 * the single constructor and read back through getters. There are no setters, so a new object is
 * needed to change any value.
 */
package ru.briredor.client.entities.cafes;

import java.util.List;

public class Cafe {

    private long cafeNetworkId;
    private long cafeId;
    private List<String> cafeImages;
    private String logo;
    private String cafeNetworkName;
    private String cafeName;
    private String distance;
    private String address;
    private String workTime;

    /**
     * Arguments are stored without checks or copies; null values are returned as they are by the
     * getters.
     */
    public Cafe(long cafeNetworkId, long cafeId, List<String> cafeImages, String logo, String cafeNetworkName, String cafeName, String distance, String address, String workTime) {
        this.cafeNetworkId = cafeNetworkId;
        this.cafeId = cafeId;
        this.cafeImages = cafeImages;
        this.logo = logo;
        this.cafeNetworkName = cafeNetworkName;
        this.cafeName = cafeName;
        this.distance = distance;
        this.address = address;
        this.workTime = workTime;
    }

    public long getCafeNetworkId() {
        return cafeNetworkId;
    }

    public long getCafeId() {
        return cafeId;
    }

    public List<String> getCafeImages() {
        return cafeImages;
    }

    public String getLogo() {
        return logo;
    }

    public String getCafeNetworkName() {
        return cafeNetworkName;
    }

    public String getCafeName() {
        return cafeName;
    }

    public String getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    public String getWorkTime() {
        return workTime;
    }
}
