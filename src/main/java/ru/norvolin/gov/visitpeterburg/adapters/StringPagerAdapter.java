/*
 * Shows one ImageFragment page per string in the list, passing each fragment the whole list and
 * its index.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.fragments.ImageFragment;

public class StringPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> titles;

    public StringPagerAdapter(FragmentManager fm, List<String> objects) {
        super(fm);
        this.titles = objects;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so list changes take effect.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment = new ImageFragment();
        // The page is whatever newInstance returns for this list and position.
        return fragment.newInstance(titles, position);
    }
}
