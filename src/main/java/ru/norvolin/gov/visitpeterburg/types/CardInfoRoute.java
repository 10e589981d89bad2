/*
 * Route card holding its places and the polyline points for the map. It can be built empty, from a
 * route JSON object, or from a walks theme plus a route. The JSON constructor maps each marks
 * entry to a CardInfo through Gson and each points entry to a LatLng; createFromWalk derives both
 * lists from PointItem stops instead.
 */
package ru.norvolin.gov.visitpeterburg.types;

import android.util.Log;

import com.google.gson.Gson;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.model.walks.PointItem;
import ru.norvolin.gov.visitpeterburg.model.walks.ThemeItem;
import ru.norvolin.gov.visitpeterburg.model.walks.WalksItem;

public class CardInfoRoute {

    private static final String TAG = "CardInfoRoute";

    public int id;
    public String name;
    public ArrayList<String> images;
    public String duration;
    public String intro;
    public String description;
    public ArrayList<CardInfo> places;
    public String transport_type;
    public ArrayList<LatLng> points;
    public String audioguide;
    /** True when no walking route to the place was found. */
    public boolean absent;

    public CardInfoRoute() {
        super();

        id = 0;
        name = "";
        images = new ArrayList<String>();
        duration = "";
        intro = "";
        description = "";
        places = new ArrayList<CardInfo>();
        points = new ArrayList<LatLng>();
        audioguide = "";
        transport_type = "";
    }

    /**
     * marks and points must be present arrays in data, because both are looped over directly;
     * audioguides may be absent.
     */
    public CardInfoRoute(JSONObject data) {
        super();

        id = data.optInt("id", 0);
        name = data.optString("name", "");
        images = new ArrayList<String>();
        // images always holds exactly one entry here, and optString without a default gives an
        // empty string when image is missing.
        images.add(data.optString("image"));
        duration = data.optString("duration", "");
        intro = data.optString("intro", "");
        description = data.optString("description", "");

        places = new ArrayList<CardInfo>();

        JSONArray objects = data.optJSONArray("marks");
        Gson mapper = new Gson();

        for (int i = 0; i < objects.length(); ++i) {
            String str = (objects.optJSONObject(i)).toString();
            Log.d(TAG, "CardInfoRoute: str="+str);

            CardInfo obj = mapper.fromJson(objects.optJSONObject(i).toString(), CardInfo.class);

            places.add(obj);
        }

        points = new ArrayList<LatLng>();

        JSONArray pointsArr = data.optJSONArray("points");

        for (int i = 0; i < pointsArr.length(); i++) {
            // Each coordinate is read as a string and parsed, and a missing key becomes 0, e.g.
            // {"lat":"59.9"} gives LatLng(59.9, 0.0).
            Double lat = Double.parseDouble(pointsArr.optJSONObject(i).optString("lat", "0"));
            Double lng = Double.parseDouble(pointsArr.optJSONObject(i).optString("lng", "0"));
            points.add(new LatLng(lat, lng));
        }

        JSONArray audioguides = data.optJSONArray("audioguides");

        if (audioguides != null) {
            // Only the first audioguide is kept, and an empty array gives "". When the key is
            // absent the field stays null, because this constructor does not preset it.
            audioguide = audioguides.optString(0, "");
        }
        transport_type = data.optString("transport_type", "");
    }

    /**
     * Takes the name from the theme and adds one place and one map point per stop, in walk order;
     * the other fields keep the no-argument constructor's empty values.
     */
    public static CardInfoRoute createFromWalk(ThemeItem theme, WalksItem walk) {
        CardInfoRoute route = new CardInfoRoute();

        route.name = theme.getTitle();

        for (PointItem point : walk.points) {
            route.places.add(CardInfo.createFromWalksPoint(point));
            route.points.add(new LatLng(point.lat, point.lon));
        }

        return route;
    }
}
