/*
 * One page per WalkingTours entry, titled with the tour's name. Each page is a new
 * TourListFragment built from the tour's id. Count and titles are read from the held list on every
 * call, so an empty list gives no pages.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.tours.TourListFragment;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;

public class WalkingToursPagerAdapter extends FragmentStatePagerAdapter {

  private List<WalkingTours> tours;

  public WalkingToursPagerAdapter(FragmentManager fragmentManager, List<WalkingTours> tours) {
    super(fragmentManager);
    this.tours = tours;
  }

  @Override public int getCount() {
    return tours.size();
  }

  @Override public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override public CharSequence getPageTitle(int position) {
    return tours.get(position).name;
  }

  @Override public Fragment getItem(int position) {
    return TourListFragment.newInstance(tours.get(position).id);
  }
}
