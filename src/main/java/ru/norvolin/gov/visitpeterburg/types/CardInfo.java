/*
 * Place card for a tourist object. It is filled by Gson from the annotated keys, set to empty
 * defaults by the no-argument constructor, or copied from a walking-route PointItem. It travels
 * between components as a Parcelable and can also be Java-serialized. Only the fields from id to
 * email go into the parcel, and the Parcel constructor must read them in writeToParcel's order.
 * services, fax, work_time, metro, social_groups, offers, free, work_time_text and open_now
 * therefore come back null or false after unparcelling.
 */
package ru.norvolin.gov.visitpeterburg.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.model.walks.PointItem;

public class CardInfo implements Parcelable, Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("images")
    public ArrayList<String> images;
    @SerializedName("address")
    public String address;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("intro")
    public String intro;
    @SerializedName("description")
    public String description;
    @SerializedName("routes")
    public ArrayList<Route> routes;
    @SerializedName("audioguides")
    public ArrayList<Route> audioguides;
    @SerializedName("videos")
    public ArrayList<VideoObj> videos;
    @SerializedName("panoramas")
    public ArrayList<PanoramaObj> panoramas;
    @SerializedName("visit_url")
    public String visit_url;
    @SerializedName("services")
    public ArrayList<String> services;
    @SerializedName("type")
    public String type;
    @SerializedName("site")
    public String site;
    @SerializedName("phone")
    public String phone;
    @SerializedName("email")
    public String email;
    /**
     * These fields have no SerializedName, so Gson matches them by their field names.
     */
    public String fax;

    public ArrayList<String> work_time;
    public ArrayList<String> metro;
    public ArrayList<String> social_groups;
    public ArrayList<String> offers;
    public boolean free;
    public String work_time_text;
    public boolean open_now;

    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    /**
     * Gives each parcelled field an empty value so lists can be appended to and strings used
     * without null checks; services and the fields from fax down stay null or false.
     */
    public CardInfo() {
        super();

        id = 0;
        name = "";
        images = new ArrayList<String>();
        address = "";
        latitude = 0.0;
        longitude = 0.0;
        intro = "";
        description = "";
        routes = new ArrayList<Route>();
        audioguides = new ArrayList<Route>();
        videos = new ArrayList<VideoObj>();
        panoramas = new ArrayList<PanoramaObj>();
        visit_url = "";
        type = "";
        site = "";
        phone = "";
        email = "";
    }

    /**
     * Reads values in writeToParcel's order; readArrayList takes the count-then-values form that
     * writeArray writes, using each element type's class loader.
     */
    private CardInfo(Parcel parcel) {
        this.id = parcel.readInt();
        this.name = parcel.readString();
        images = parcel.createStringArrayList();
        this.address = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.intro = parcel.readString();
        this.description = parcel.readString();
        this.routes = parcel.readArrayList(Route.class.getClassLoader());
        this.audioguides = parcel.readArrayList(Route.class.getClassLoader());
        this.videos = parcel.readArrayList(VideoObj.class.getClassLoader());
        this.panoramas = parcel.readArrayList(PanoramaObj.class.getClassLoader());
        this.visit_url = parcel.readString();
        this.type = parcel.readString();
        this.site = parcel.readString();
        this.phone = parcel.readString();
        this.email = parcel.readString();
    }

    /**
     * Copies a route stop into a new card, and the stop's single photo becomes the only image.
     * point.id, lat and lon must not be null, because they are unboxed into primitive fields.
     */
    public static CardInfo createFromWalksPoint(PointItem point) {
        CardInfo card = new CardInfo();

        card.id = point.id;
        card.name = point.name;
        card.images.add(point.photo);
        card.address = point.address;
        card.latitude = point.lat;
        card.longitude = point.lon;
        card.type = point.object_type;

        return card;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeStringList(images);
        parcel.writeString(address);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(intro);
        parcel.writeString(description);
        // toArray is called on each of these four lists, so none may be null when the card is
        // written; the no-argument constructor sets all of them.
        parcel.writeArray(routes.toArray());
        parcel.writeArray(audioguides.toArray());
        parcel.writeArray(videos.toArray());
        parcel.writeArray(panoramas.toArray());
        parcel.writeString(visit_url);
        parcel.writeString(type);
        parcel.writeString(site);
        parcel.writeString(phone);
        parcel.writeString(email);
    }

    /**
     * Builds a TourObject for map use from the coordinates (narrowed from double to float), the
     * first image, the name and the address; images must hold at least one entry or get(0) throws.
     */
    public TourObject getTourObject() {
        TourObject obj = new TourObject();

        obj.latitude = (float)latitude;
        obj.longitude = (float)longitude;
        obj.image = images.get(0);
        obj.name = name;
        obj.address = address;

        return obj;
    }

    /**
     * Prints the image count rather than the images, e.g. id 7 with two images gives "CardInfo 7
     * <name> <address> 2".
     */
    @Override
    public String toString() {
        return String.format("CardInfo %d %s %s %s", id, name, address, images.size());
    }

}
