/*
 * Serializable record of a place with contacts, description, image, coordinates, work time and a
 * stub value, all set by a single constructor.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.io.Serializable;

public class WortSeeing implements Serializable {

    private static final long serialVersionUID = 9103123049458806774L;

    public int id;
    public String name;
    public String address;
    public String site;
    public String description;
    public String image;
    public String phone;
    public String email;
    public double lon;
    public double lat;
    public String workTime;
    public int stub;

    /**
     * Argument order differs from field order: workTime comes before lat and lon, and lat before
     * lon, so the two adjacent doubles can be swapped without a compile error.
     */
    public WortSeeing(int id, String name, String address, String site, String phone, String email, String workTime, double lat, double lon, String description, String image, int stub) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.site = site;
        this.phone = phone;
        this.email = email;
        this.workTime = workTime;
        this.lat = lat;
        this.lon = lon;
        this.description = description;
        this.image = image;
        this.stub = stub;
    }
}
