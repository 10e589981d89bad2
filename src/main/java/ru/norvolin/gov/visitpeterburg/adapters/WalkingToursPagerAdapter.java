/*
 * One page per WalkingTours entry, titled with the tour's name. Each page is a new
 * TourListFragment built from the tour's id. Count and titles are read from the held list on every
 * call, so an empty list gives no pages.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g;
import androidx.fragment.app.j;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.tours.TourListFragment;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;

public class WalkingToursPagerAdapter extends j {

  private List<WalkingTours> tours;

  public WalkingToursPagerAdapter(g fragmentManager, List<WalkingTours> tours) {
    super(fragmentManager);
    this.tours = tours;
  }

  @Override public int a() {
    return tours.size();
  }

  @Override public int a(Object object) {
    return -2;
  }

  @Override public CharSequence a(int position) {
    return tours.get(position).name;
  }

  @Override public Fragment c(int position) {
    return TourListFragment.newInstance(tours.get(position).id);
  }
}
