/*
 * Holds one stored position: an id, longitude, latitude and a long geo_dtm value.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class Geopositions {
    public int geo_id;
    public double geo_lon;
    public double geo_lat;
    public long geo_dtm;
}
