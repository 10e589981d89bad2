/*
 * Describes a place built from JSON or from given fields, picks a marker drawable from its type,
 * opens the matching screen, and crosses Android components as a Parcel. The type string drives
 * both getMarkerR and goToObjCard. The JSON constructor sets no type, so it stays null until
 * assigned, and the four-argument constructor leaves the coordinates at 0.
 */
package ru.norvolin.gov.visitpeterburg.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.cardinfo.Navigation;

public class PlacesClick implements Parcelable{

    public int id;
    public String image;
    public String name;
    public String address;
    public String description;
    public double lat;
    public double lon;
    public String distance;
    public String type;
    /**
     * The map Marker is kept only in memory; writeToParcel leaves it out, so an unparcelled copy
     * has a null marker.
     */
    public Marker marker;
    public PlacesClick(){}

    /**
     * Leaves coordinates at 0 and description, distance and type null.
     */
    public PlacesClick(int id, String name, String image, String address) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.address = address;
    }

    public PlacesClick(JSONObject object) {
        id = object.optInt("id", 0);
        name = object.optString("name", "");
        image = object.optString("image", "");
        address = object.optString("address", "");
        // Coordinates arrive as strings; an empty, null or non-numeric value reads as 0.
        lat = object.optDouble("latitude", 0);
        lon = object.optDouble("longitude", 0);
        distance = object.optString("distance", "");
        description = object.optString("description", "");
    }

    /**
     * Static shortcut that puts the type into a throwaway instance and reuses the instance method.
     */
    public static int getMarkerR(String type) {
        PlacesClick objects = new PlacesClick();
        objects.type = type;
        return objects.getMarkerR();
    }

    /**
     * Maps the five known types to their drawables and any other value to map_point; type must not
     * be null, because a switch on a null String throws NullPointerException.
     */
    public int getMarkerR() {
        int res = R.drawable.map_point;
        switch (type) {
            case "showplace":
                res = R.drawable.obj_show;
                break;
            case "stayplace":
                res = R.drawable.obj_stay;
                break;
            case "restaurant":
                res = R.drawable.obj_rest;
                break;
            case "leisure":
                res = R.drawable.obj_lei;
                break;
            case "shop":
                res = R.drawable.obj_shop;
                break;
        }
        return res;
    }

    public void goToObjCard(MainDrawerActivity activity) {
        // A non-zero id opens that object's card with the type made plural, e.g. "shop" becomes
        // category "shops"; id 0 opens the list screen for the type instead, and an unknown type
        // does nothing.
        if (id != 0) {
            Navigation.openCategoryDetail(activity, type+"s", "", id);
        } else {
            switch (type) {
                case "showplace":
                    Navigation.openShowPlaces(activity);
                    break;
                case "stayplace":
                    Navigation.openStayPlaces(activity);
                    break;
                case "restaurant":
                    Navigation.openRestaurants(activity);
                    break;
                case "shop":
                    Navigation.openShops(activity);
                    break;
                case "leisure":
                    Navigation.openLeisures(activity);
                    break;
            }
        }
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field: id, image, name, address,
     * description, lat, lon, distance, type.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(description);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(distance);
        dest.writeString(type);
    }

    protected PlacesClick(Parcel in) {
        id = in.readInt();
        image = in.readString();
        name = in.readString();
        address = in.readString();
        description = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        distance = in.readString();
        type = in.readString();
    }

    public static final Creator<PlacesClick> CREATOR = new Creator<PlacesClick>() {
        @Override public PlacesClick createFromParcel(Parcel in) {
            return new PlacesClick(in);
        }

        @Override public PlacesClick[] newArray(int size) {
            return new PlacesClick[size];
        }
    };

}
