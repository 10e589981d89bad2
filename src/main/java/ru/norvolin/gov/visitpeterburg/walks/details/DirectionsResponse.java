package ru.norvolin.gov.visitpeterburg.walks.details;

import java.util.List;

/**
 * Google Directions reply: its status and the duration of each route's legs.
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

        public List<Leg> getLegs() {
            return legs;
        }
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
