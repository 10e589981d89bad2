/*
 * Audio guide entry that can produce a WalkingTours copy of itself carrying the same id, name and
 * image, with an empty duration.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class Audio extends ObjectCategory {
    public  String path = "";
    public WalkingTours getWalkingTour() {
        WalkingTours walkingTours=new WalkingTours();
        walkingTours.id = id;
        walkingTours.duration ="";
        walkingTours.name = name;
        walkingTours.image = image;
        return walkingTours;
    }
}
