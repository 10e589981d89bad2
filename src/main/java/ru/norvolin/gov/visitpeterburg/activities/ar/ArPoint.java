/*
 * Holds one augmented-reality point: its coordinates in a Location, its display data (index,
 * category, icon, title, place) and the screen projection computed from compass heading and device
 * pitch. The nested ProjectionMath keeps screen size and pixels per degree in static fields, so
 * every ArPoint shares those values, and setScreenSize must run before the projections depend on
 * the angle.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import android.graphics.Bitmap;
import android.location.Location;

import ru.norvolin.gov.visitpeterburg.types.PlacesClick;

public class ArPoint {



    /**
     * Transient fields are skipped by Java serialization and by Gson's default exclusion, so only
     * index, category, icon and title take part.
     */
    private transient PlacesClick place;

    int index;
    String category;
    Bitmap icon;
    String title;

    private transient Location location = new Location("");
    public transient float rotationY, screenX, screenY;
    public transient int distanceMeters;
    public transient float verticalOffset=0;
    public transient String distanceText;


    public ArPoint(double lat, double lon) {
        location.setLatitude(lat);
        location.setLongitude(lon);
    }

    public int getDistanceMeters() {
        return distanceMeters;
    }

    /**
     * The heading-minus-bearing difference is folded so values over 180 become negative: heading
     * 350 and bearing 10 give 340, then -20. With halfWidth 540 and scaleX 18, screenX is 540 +
     * 360 - width/2 and rotationY is -20 * 18 * 30 / 540 = -20.
     */
    public void updateScreenPosition(double heading, double pointBearing, int screenWidth) {
        float headingDeg = (float)(heading - pointBearing);
        if (headingDeg > 180) headingDeg -= 360;
        screenX = ArPoint.ProjectionMath.horizontalScreenPos(headingDeg, screenWidth);
        rotationY = ArPoint.ProjectionMath.horizontalAngle(headingDeg);
    }

    /**
     * Measures the angle from vertical, and abs makes pitch 60 and -60 both give 30. With
     * halfHeight 960 and scaleY 48, screenY is 960 - 1440 - height/2.
     */
    public void updateVerticalPosition(double pitch, int screenHeigth) {
        // pitch degree
        float pitchDeg = 90 - (float) Math.abs(pitch);
        screenY = ArPoint.ProjectionMath.verticalScreenPos(pitchDeg, screenHeigth);
    }

    /**
     * Keeps distanceText in step with the number; PoiMarker shows the text and uses the number for
     * height and scale.
     */
    public void setDistanceMeters(int distanceMeters) {
        this.distanceMeters = distanceMeters;
        distanceText = distanceMeters + " метров";
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlace(PlacesClick place) {
        this.place = place;
    }

    public Bitmap getIcon() {return icon; }

    public void setIndex(int index){this.index=index;}

    public void setCategory(String category){this.category=category;}

    public int getIndex(){return index;}

    public double getLatitude() {
        return location.getLatitude();
    }

    public Location getLocation() {
        return location;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public String getTitle() {
        return title;
    }

    public PlacesClick getPlace() {
        return place;
    }

    public String getCategory() {
        return category;
    }

    public static class ProjectionMath {



        // screen centre and pixels per degree, set by setScreenSize
        static int halfWidth = 1, halfHeight = 1, scaleX, scaleY;

        static float verticalAngle(float angle) {
            return angle * scaleY * 30f / halfHeight;
        }

        static float verticalScreenPos(float angle, int bottom) {
            return halfHeight - angle * scaleY - bottom / 2;
        }

        public static void setScreenSize(int width, int heigth, int horizontalFov, int verticalFov) {
            halfWidth = width / 2;
            // Integer division: width 1080 with a 60 degree field of view gives 1080 / 60 = 18
            // pixels per degree; a field of view of 0 divides by zero.
            scaleX = width / horizontalFov;
            halfHeight = heigth / 2;
            scaleY = heigth / verticalFov;
        }

        static float horizontalAngle(float angle) {
            return angle * scaleX * 30f / halfWidth;
        }

        static float horizontalScreenPos(float angle, int right) {
            return halfWidth - angle * scaleX - right / 2;
        }
    }

}
