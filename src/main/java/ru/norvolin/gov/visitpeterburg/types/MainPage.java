/*
 * Reads a main-page entry's id, name, type, image and category from JSON.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class MainPage {
    public Integer id;
    public String name;
    public String type;
    public String image;
    public Integer category;

    public MainPage(JSONObject object) {
        id = object.optInt("id", 0);
        name = object.optString("name", "");
        type = object.optString("type", "");
        // Prefixes the API base url and a slash; e.g. "a.jpg" becomes baseUrl + "/a.jpg", and a
        // missing image leaves just baseUrl + "/".
        image = ApiEndpoints.baseUrl + "/" + object.optString("image", "");
        category = object.optInt("category", 0);
    }
}
