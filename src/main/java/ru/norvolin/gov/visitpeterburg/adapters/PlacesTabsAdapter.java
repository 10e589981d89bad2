/*
 * One tab per Places entry, titled with its text. Each page is a new EventCategoryFragment for
 * that entry's id. It has the same shape as PlacesPagerAdapter and differs only in which fragment
 * each page creates.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.fragments.events.EventCategoryFragment;
import ru.norvolin.gov.visitpeterburg.types.Places;

public class PlacesTabsAdapter extends FragmentStatePagerAdapter {

  private List<Places> places;

  public PlacesTabsAdapter(FragmentManager fm, List<Places> places) {
    super(fm);
    this.places = places;
  }

  @Override public int getCount() {
    return places.size();
  }

  @Override public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override public CharSequence getPageTitle(int position) {
    return places.get(position).text;
  }

  @Override public Fragment getItem(int position) {
    return EventCategoryFragment.newInstance(places.get(position).id);
  }
}
