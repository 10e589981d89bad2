/*
 * Carries a route's id, name, intro, duration, transport type and image, filled by Gson, parsed
 * from JSON or rebuilt from a Parcel, and converts itself into a WalkingTours record.
 */
package ru.norvolin.gov.visitpeterburg.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Route implements Parcelable {

    @SerializedName("id") public int id;
    @SerializedName("name") public String name;
    @SerializedName("intro") public String intro;
    @SerializedName("duration") public String duration;
    @SerializedName("transport_type") public String transport_type;
    @SerializedName("image") public String image;

    public Route() {
        id = 0;
        name = "";
        intro = "";
        duration = "";
        transport_type = "";
        image = "";
    }

    /**
     * A missing key falls back to 0 or to an empty string.
     */
    public Route(JSONObject object) {
        id = object.optInt("id", 0);
        name = object.optString("name", "");
        intro = object.optString("intro", "");
        duration = object.optString("duration", "");
        transport_type = object.optString("transport_type", "");
        image = object.optString("image", "");
    }

    /**
     * Leaves out the id.
     */
    @Override public String toString() {
        return "Route{" +
            "name='" + name + '\'' +
            ", intro='" + intro + '\'' +
            ", duration='" + duration + '\'' +
            ", transport_type='" + transport_type + '\'' +
            ", image='" + image + '\'' +
            '}';
    }

    /**
     * Parcelable needs this static CREATOR to rebuild routes and route arrays from a Parcel.
     */
    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    /**
     * Reads fields in the exact order writeToParcel writes them; adding a field means changing
     * both.
     */
    private Route(Parcel in) {
        id = in.readInt();
        name = in.readString();
        intro = in.readString();
        duration = in.readString();
        transport_type = in.readString();
        image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(duration);
        dest.writeString(transport_type);
        dest.writeString(image);
    }

    /**
     * Copies the shared fields into a new WalkingTours, mapping intro to description and
     * transport_type to type; parent and stub stay 0 and audio stays null.
     */
    public WalkingTours getWalkingTours() {
        WalkingTours walkingTours = new WalkingTours();
        walkingTours.id = this.id;
        walkingTours.name = this.name;
        walkingTours.description = this.intro;
        walkingTours.duration = this.duration;
        walkingTours.type = this.transport_type;
        walkingTours.image = this.image;
        return walkingTours;
    }

}
