package ru.norvolin.gov.visitpeterburg.types;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Tour stop whose coordinates are stored as Float.
 */
public class TourObject implements Serializable {
  public Integer id;
  public String name;
  public String type;
  public String image;
  public String address;
  public Float latitude, longitude;

  public TourObject() {
    id = 0;
    name = "";
    type = "";
    image = "";
    address = "";
    longitude = latitude = 0.0f;
  }

  /**
   * For null input the object built here is discarded, so every field stays null.
   */
  public TourObject(JSONObject jsonObject) {
    if (jsonObject == null) {
      TourObject tourObject = new TourObject();

    } else {
      id = jsonObject.optInt("id", 0);
      name = jsonObject.optString("name", "");
      type = jsonObject.optString("type", "");
      image = jsonObject.optString("image", "");
      address = jsonObject.optString("address", "");
      // String coordinates; a non-numeric value throws NumberFormatException.
      latitude = Float.parseFloat(jsonObject.optString("latitude", "0.0"));
      longitude = Float.parseFloat(jsonObject.optString("longitude", "0.0"));
    }
  }
}
