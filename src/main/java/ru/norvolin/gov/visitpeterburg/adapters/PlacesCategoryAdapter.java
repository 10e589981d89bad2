/*
 * One page per Places entry, titled with its text. Each page is a new GuidesTabFragment for that
 * entry's id. The list field is final but not a copy, so changes the caller makes to the list
 * change the page count and titles.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.favourites.GuidesTabFragment;
import ru.norvolin.gov.visitpeterburg.types.Places;

public class PlacesCategoryAdapter extends FragmentStatePagerAdapter {

  private final List<Places> places;

  public PlacesCategoryAdapter(FragmentManager fm, List<Places> places) {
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
    return GuidesTabFragment.newInstance(places.get(position).id);
  }
}
