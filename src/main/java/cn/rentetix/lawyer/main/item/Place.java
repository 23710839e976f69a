/*
 * Plain value object holding a place's name, address and coordinates in public fields set by the
 * constructor.
 */
package cn.rentetix.lawyer.main.item;

public class Place {
    public String name;
    public String address;

    public double lat;
    public double lng;

    public Place(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }
}
