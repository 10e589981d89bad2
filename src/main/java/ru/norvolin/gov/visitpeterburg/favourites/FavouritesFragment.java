/*
 * Shows the user's favourites as swipeable tabs. buildPlaces() makes the tab list, a
 * PlacesCategoryAdapter turns that list into pages, and a SlidingTabLayout draws a tab strip bound
 * to the ViewPager. The guides tab is added only when a session id is present. The current locale
 * is saved with the instance state and restored in onActivityCreated(), and an analytics event is
 * logged on each start.
 */
package ru.norvolin.gov.visitpeterburg.favourites;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.adapters.PlacesCategoryAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FavoritesToolbar;
import ru.norvolin.gov.visitpeterburg.common.views.SlidingTabLayout;
import ru.norvolin.gov.visitpeterburg.types.Places;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

/**
 * Избранное
 */
public class FavouritesFragment extends BaseFragment implements ToolbarOwner {
    SlidingTabLayout tabs;
    private ViewPager pager;
    private BaseToolbar presenter;
    PlacesCategoryAdapter pagerAdapter;

    private List<Places> places;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Turns on menu callbacks, which are forwarded to the toolbar presenter.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_favourites, null);

        setPresenter(new FavoritesToolbar((AppCompatActivity) getActivity(), view));

        buildPlaces();
        // buildPlaces() must run first, because the pager adapter is built from the places list.
        pagerAdapter = new PlacesCategoryAdapter(getChildFragmentManager(), places);

        pager = (ViewPager) view.findViewById(R.id.news_pager);
        pager.setAdapter(pagerAdapter);
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setCustomTabView(R.layout.tab_item, R.id.tabtext);

        // Every tab gets the same selected-orange indicator and no visible divider; the position
        // argument is ignored.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.orange_selected);
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        tabs.setViewPager(pager);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter handles the item first, then the base class also receives it, and the base
        // class's return value is what the menu sees.
        presenter.onMenuItemSelected(item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("sss", "ff onPause");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("sss", "ff onActivityCreated");
        if (savedInstanceState != null)
            AppState.currentLocale = savedInstanceState.getString("lang");
    }

    public FavouritesFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("sss", "ff onResume");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged on every onStart(), so returning to the screen logs the event again.
        com.flurry.android.FlurryAgent.logEvent("Новости");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lang", AppState.currentLocale);

        Log.d("sss", "ff onSaveInstanceState");
    }

    void buildPlaces() {
        // A non-empty session id counts as signed in.
        boolean signedIn = !SessionManager.getInstance().getSessionId().isEmpty();

        // The list is built only when it is missing or empty and is kept once built, so the guides
        // tab reflects the sign-in state at first build. For example, a signed-out first build
        // gives four tabs with ids 0 to 3, and signing in later does not add a fifth while this
        // list is kept.
        if (places == null || places.isEmpty()) {
            places = new ArrayList<>();

            Places place1 = new Places();
            // Tab ids are handed to GuidesTabFragment as its type: 0 all, 1 objects, 2 and 3 by
            // favourite type, 4 guides.
            place1.id = 0;
            place1.text = activity.getString(R.string.all);
            places.add(place1);

            Places place2 = new Places();
            place2.id = 1;
            place2.text = activity.getString(R.string.objects);
            places.add(place2);

            Places place3 = new Places();
            place3.id = 2;
            place3.text = activity.getString(R.string.menu_2);
            places.add(place3);

            Places place4 = new Places();
            place4.id = 3;
            place4.text = activity.getString(R.string.menu_3);
            places.add(place4);

            if (signedIn) {
                Places place5 = new Places();
                place5.id = 4;
                place5.text = activity.getString(R.string.guides);
                places.add(place5);
            }
        }
    }
}
