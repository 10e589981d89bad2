/*
 * Pages through intro screens, creating a fresh IntroFragment for each position from the whole
 * intro list and that position.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.fragments.IntroFragment;
import ru.norvolin.gov.visitpeterburg.types.Intro;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Intro> intros;

    public IntroPagerAdapter(FragmentManager fm, ArrayList<Intro> objects) {
        super(fm);
        intros = objects;
    }

    @Override
    public int getCount() {
        return intros.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // changes to the list show up.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        IntroFragment fragment = new IntroFragment();
        // The pager receives whatever newInstance returns for the full list and this index.
        return fragment.newInstance(intros, position);
    }
}
