/*
 * Entry with a code, name, rate and unit read from an org.json object; rate is parsed from its
 * string form with a default of 1.0, and unit defaults to 1.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class Converter {
    public String code;
    public String name;
    public double rate;
    public int unit;

    public Converter (JSONObject data) {
        code = data.optString("code", "");
        name = data.optString("name", "");
        rate = Double.parseDouble(data.optString("rate", "1.0"));
        unit = data.optInt("unit", 1);
    }
}
