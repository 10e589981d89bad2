/*
 * Shows a set of photos as swipeable pages, with a row of dots marking the current page.
 * newInstance packs the photo list and the start position into arguments. onActivityCreated copies
 * them, or the saved state, into static fields, builds the pager through setupPager and moves to
 * the stored position. PhotoPagerAdapter reads the static photo array when it is constructed, so
 * photos must be assigned before setupPager runs. Page changes call updateIndicator, which moves
 * the highlighted dot and keeps the static position current; because these fields are static,
 * every instance shares them.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.adapters.GalleryImageFragment;
import ru.norvolin.gov.visitpeterburg.utils.PagerTransformer;

public class GalleryFragment extends BaseFragment {
    /**
     * Shared by all instances and read by PhotoPagerAdapter when it is built; onActivityCreated
     * assigns it first.
     */
    public static String photos[];
    /**
     * Index of the page whose dot is lit, and the page restored after recreation.
     */
    public static int position = 0;
    ViewPager pager;
    LinearLayout indicators;

    private PagerAdapter pagerAdapter;

    public static GalleryFragment newInstance(String[] imgs, int pos)
    {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();

        // Stored under imgs here but under photos in saved state; onActivityCreated reads each key
        // from its own source.
        args.putStringArray("imgs", imgs);
        args.putInt("position", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container,
                                     Bundle savedInstanceState) {
        Log.d("FragmentGallery", "onCreateView");
        View v = inf.inflate(R.layout.gallery, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("FragmentGallery", "onActivityCreated");
        if (savedInstanceState != null) {
            photos = savedInstanceState.getStringArray("photos");
            position = savedInstanceState.getInt("position", 0);
            Log.d("FragmentGallery", (photos == null) ? "photos null" : "photos not null");
        } else {
            photos = getArguments().getStringArray("imgs");
            position = getArguments().getInt("position", 0);
        }
        setupPager();
        pagerAdapter.notifyDataSetChanged();
        // Moves to the stored page only after the adapter and the dots exist.
        pager.setCurrentItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Takes the photo list from the static field at creation time
    private static class PhotoPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        String[] photos;

        public PhotoPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
            // getCount and getItem use this copied reference, so a later reassignment of the
            // static field does not reach an adapter that already exists.
            photos = GalleryFragment.photos;
        }

        @Override
        public int getCount() {
            return photos.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment galleryItem = GalleryImageFragment.newInstance(photos[position]);
            return galleryItem;
        }
    }

    /**
     * Moves the lit dot from the stored position to current, then stores current. Example:
     * position 2 and current 3 clears dot 2, lights dot 3 and sets position to 3. When the stored
     * position already equals current, as when the page set in onActivityCreated is reported, dot
     * 0, which setupPager lights first, is cleared instead.
     */
    void updateIndicator(int current) {
        if (GalleryFragment.position == current) {
            GalleryFragment.position = 0;
        }
        ((ImageView) indicators.getChildAt(GalleryFragment.position)).setImageResource(R.drawable.circle);
        ((ImageView) indicators.getChildAt(current)).setImageResource(R.drawable.circle_alfa);
        GalleryFragment.position = current;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // These keys match the ones onActivityCreated reads when savedInstanceState is present.
        out.putStringArray("photos", photos);
        out.putInt("position", position);
        Log.d("FragmentGallery", "save instance");
    }

    public void setupPager() {
        pager = getView().findViewById(R.id.attached_photos);
        try {
            // The adapter uses the activity's fragment manager and takes its photos from the
            // static field at this point.
            pagerAdapter = new PhotoPagerAdapter(activity.getSupportFragmentManager());
            pager.setPageTransformer(true, new PagerTransformer());
            pager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pagerAdapter.notifyDataSetChanged();
        indicators = getView().findViewById(R.id.gallery_pages);
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels, rounding to the nearest value: a density of 1.33 gives 10.64,
        // plus 0.5 is 11.14, which the cast turns into 11.
        int width_px = (int)(8 * scale + 0.5f);
        for (int i = 0; i < photos.length; i++) {
            ImageView dot = new ImageView(activity);
            // There is one dot per photo, with the first one lit; the lit dot moves only through
            // updateIndicator.
            dot.setImageResource(i == 0 ? R.drawable.circle_alfa : R.drawable.circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_px, width_px);
            // These margins are raw pixels, unlike the dp-based dot size.
            params.leftMargin = 5;
            params.rightMargin = 5;
            indicators.addView(dot, params);
        }
        // Only page selection updates the dots; scroll events are ignored.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int p) { }
            @Override
            public void onPageScrolled(int p, float pf, int pixels) { }
            @Override
            public void onPageSelected(int p) { updateIndicator(p); }
        });
    }
}
