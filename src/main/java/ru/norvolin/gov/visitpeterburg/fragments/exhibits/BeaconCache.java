package ru.norvolin.gov.visitpeterburg.fragments.exhibits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitItem;

/**
 * Writes use commit(), so saveBeacons blocks until the value is on disk; the lint warning for that
 * is suppressed on purpose.
 */
@SuppressLint("ApplySharedPref")
class BeaconCache {

  private final SharedPreferences preferences;

  BeaconCache(Context context) {
    preferences = context.getSharedPreferences("beacons_cache", Context.MODE_PRIVATE);
  }

  /**
   * Reads cached beacon data
   *
   * @return cached beacon data as JSON string
   */
  private String readBeaconsJson() {
    // An empty cache yields "[]", so getBeacons returns an empty list rather than null on first
    // run.
    return preferences.getString("beacons", "[]");
  }

  /**
   * Serializes exhibit list into JSON string
   *
   * @param beacons List of exhibit items
   * @return Serialized list
   */
  private String serializeBeacons(List<ExhibitItem> beacons) {
    return new Gson().toJson(beacons);
  }

  /**
   * Saves provided exhibit items into the cache
   *
   * @param beacons List of exhibit items
   */
  public final void saveBeacons(List<ExhibitItem> beacons) {
    final String json = serializeBeacons(beacons);
    SharedPreferences.Editor edit = preferences.edit();
    edit.putString("beacons", json);
    // Synchronous commit means a getBeacons call right after saving sees the new list.
    edit.commit();
  }

  /**
   * Returns cached list of exhibit items
   *
   * @return Cached list of exhibit items
   */
  public final List<ExhibitItem> getBeacons() {
    final String json = readBeaconsJson();
    return parseBeacons(json);
  }

  /**
   * Parses JSON string into exhibit list
   *
   * @param json JSON string
   * @return Deserialized list
   */
  private List<ExhibitItem> parseBeacons(String json) {
    final Type type = new TypeToken<List<ExhibitItem>>() {
    }.getType();

    // The TypeToken keeps the generic element type so Gson builds ExhibitItem objects, not maps.
    return new Gson().fromJson(json, type);
  }


}
