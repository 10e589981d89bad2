/*
 * Serializable record of a tour: id, name, parent id, type, description, image, audio, duration
 * and a stub value, filled through its constructors or by Route.getWalkingTours.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.io.Serializable;

public class WalkingTours implements Serializable {

    private static final long serialVersionUID = 9103123049458806774L;

    public int id;
    public String name;
    public int parent;
    public String type; // тип маршрута
    public String description;
    public String image;
    public String audio;
    public String duration;
    public int stub;

    /**
     * Image, audio and duration are not set here and stay null, and stub stays 0.
     */
    public WalkingTours() {
        this.id = 0;
        this.name = "";
        this.parent = 0;
        this.type = "";
        this.description = "";
    }

    public WalkingTours(int id, String name, int parent, String type, String description) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.type = type;
        this.description = description;
    }
}
