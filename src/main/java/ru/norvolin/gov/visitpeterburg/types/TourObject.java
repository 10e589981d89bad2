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
   * For null input the fields take the defaults of the empty constructor.
   */
  public TourObject(JSONObject jsonObject) {
    if (jsonObject == null) {
      id = 0;
      name = type = image = address = "";
      longitude = latitude = 0.0f;

    } else {
      id = jsonObject.optInt("id", 0);
      name = jsonObject.optString("name", "");
      type = jsonObject.optString("type", "");
      image = jsonObject.optString("image", "");
      address = jsonObject.optString("address", "");
      // String coordinates; an empty, null or non-numeric value reads as 0.
      latitude = (float) jsonObject.optDouble("latitude", 0.0);
      longitude = (float) jsonObject.optDouble("longitude", 0.0);
    }
  }
}
