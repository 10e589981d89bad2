/*
 * Gives each walking tour its own ViewPager page, titled with the tour name and filled by a
 * WalkingToursFragment made from the tour's id.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.fragments2.WalkingToursFragment;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;

public class RoutesPagerAdapter extends FragmentStatePagerAdapter {
    private List<WalkingTours> tours;

    public RoutesPagerAdapter(FragmentManager fm, List<WalkingTours> tours) {
        super(fm);
        this.tours = tours;
    }

    @Override
    public int getCount() {
        return tours.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager recreate all pages after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tours.get(position).name;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the id is passed, so the fragment works from that id rather than from the tour
        // object.
        return WalkingToursFragment.newInstance(tours.get(position).id);
    }
}
