/*
 * Holds the parsed JSON of a directions reply through Gson: the top-level status and a list of
 * routes. Each route has legs, each leg with a duration text, and an encoded overview polyline
 * that getPoints turns into map coordinates. Fields are filled only by deserialization and are
 * exposed only through getters.
 */
package ru.norvolin.gov.visitpeterburg.walks.details;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;

import java.util.List;

/**
 * Google Directions reply: its status, each route's line and the duration of its legs.
 */
public class DirectionsResponse {
    private String status;
    private List<Route> routes;

    public String getStatus() {
        return status;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {
        private List<Leg> legs;
        @SerializedName("overview_polyline")
        private Polyline overviewPolyline;

        public List<Leg> getLegs() {
            return legs;
        }

        /** The route's line, decoded from its overview polyline. */
        public List<LatLng> getPoints() {
            // Decodes again on each call, so a caller that needs the points more than once should
            // keep the result. overviewPolyline is dereferenced directly, so the reply must
            // contain overview_polyline.
            return PolyUtil.decode(overviewPolyline.points);
        }
    }

    public static class Polyline {
        private String points;
    }

    public static class Leg {
        private Duration duration;

        public Duration getDuration() {
            return duration;
        }
    }

    public static class Duration {
        private String text;

        public String getText() {
            return text;
        }
    }
}
