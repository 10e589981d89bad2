/*
 * One tab per Places entry, titled with its text. Each page is a new EventCategoryFragment for
 * that entry's id. It has the same shape as PlacesPagerAdapter and differs only in which fragment
 * each page creates.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g;
import androidx.fragment.app.j;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.fragments.events.EventCategoryFragment;
import ru.norvolin.gov.visitpeterburg.types.Places;

public class PlacesTabsAdapter extends j {

  private List<Places> places;

  public PlacesTabsAdapter(g fm, List<Places> places) {
    super(fm);
    this.places = places;
  }

  @Override public int a() {
    return places.size();
  }

  @Override public int a(Object object) {
    return -2;
  }

  @Override public CharSequence a(int position) {
    return places.get(position).text;
  }

  @Override public Fragment c(int position) {
    return EventCategoryFragment.newInstance(places.get(position).id);
  }
}
