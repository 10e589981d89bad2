/*
 * Parses a weather forecast from JSON into a list of daily items whose min and max carry the
 * forecast's units, and lets a kept instance take over another forecast's contents.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class Forecast {
    String units;

    public ArrayList<ForecastItem> items;

    public Forecast() {
        units = "";
        items = new ArrayList<>();
    }

    public Forecast(JSONObject object) {
        // Units are read first because every ForecastItem built below appends them to its
        // temperatures.
        units = object.optString("units");
        items = new ArrayList<>();
        JSONArray jsonArray = object.optJSONArray("items");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            ForecastItem forecastItem = new ForecastItem(item);
            items.add(forecastItem);
        }
    }

    /**
     * Copies into the existing list rather than replacing it, so anything holding this items list
     * sees the new entries.
     */
    public void update(Forecast forecast) {
        units = forecast.units;
        items.clear();
        items.addAll(forecast.items);
    }

    public class ForecastItem {
        public String image;
        public String date;
        public String weekDay;
        public String min;
        public String max;

        public ForecastItem(JSONObject object) {
            image = ApiEndpoints.baseUrl + object.optString("image", "");
            date = object.optString("date", "");
            weekDay = object.optString("weekday", "");
            // An integer plus the units string; e.g. low -3 with units "°C" gives "-3°C", and a
            // missing value gives 0 plus the units.
            min = object.optInt("low", 0) + units;
            max = object.optInt("high", 0) + units;
        }
    }

}
