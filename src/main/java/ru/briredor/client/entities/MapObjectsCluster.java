/*
 * Records one map cluster: a latitude and longitude pair plus how many map objects it groups. The
 * values are fixed at construction and read through getters.
 */
package ru.briredor.client.entities;

//класс для работы с кластерами
public class MapObjectsCluster {

    private double lat;
    private double lng;
    private int mapObjectsCount;

    public MapObjectsCluster(double lat, double lng, int mapObjectsCount) {
        this.lat = lat;
        this.lng = lng;
        this.mapObjectsCount = mapObjectsCount;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getMapObjectsCount() {
        return mapObjectsCount;
    }
}
