/*
 * Reads an intro's header, image and text from JSON, each empty when its key is missing; the
 * object is Serializable.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class Intro implements java.io.Serializable {
    public String image;
    public String header;
    public String text;

    public Intro(JSONObject object) {
        header = object.optString("header", "");
        image = object.optString("image", "");
        text = object.optString("text","");
    }
}
