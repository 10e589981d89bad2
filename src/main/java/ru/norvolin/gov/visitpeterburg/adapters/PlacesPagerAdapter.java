/*
 * A pager adapter with one page per Places entry. Each tab is titled with the entry's text, and
 * each page is a new NewsCategoryFragment for the entry's id. The list is kept by reference, so
 * its current size sets the page count; an empty list gives no pages.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.news.NewsCategoryFragment;
import ru.norvolin.gov.visitpeterburg.types.Places;

public class PlacesPagerAdapter extends FragmentStatePagerAdapter {

  private List<Places> places;

  public PlacesPagerAdapter(FragmentManager fm, List<Places> places) {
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
    return NewsCategoryFragment.newInstance(places.get(position).id);
  }
}
