/*
 * Shows the audioguide categories as tabs over a ViewPager. onActivityCreated binds a
 * WalkingToursPagerAdapter to the tours list and attaches the sliding tab strip, and it starts
 * LoadCategoriesTask when that list is empty. The task downloads the category array for the
 * current locale off the UI thread and parses it with parseTours into a list headed by an "all"
 * entry. Its onPostExecute copies that list into tours on the UI thread and rebuilds the adapter
 * and tabs. onPause cancels a running task and clears loadTask, and onResume then reloads while
 * tours is still empty. The locale round-trips through the saved state under "lang".
 */
package ru.norvolin.gov.visitpeterburg.tours;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.flurry.android.FlurryAgent;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.adapters.WalkingToursPagerAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.DrawerTitleToolbar;
import ru.norvolin.gov.visitpeterburg.common.views.SlidingTabLayout;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class AudioguidesFragment extends BaseFragment implements ToolbarOwner {

    private BaseToolbar controller;
    private AppUtils downloader;
    private LoadCategoriesTask loadTask = null;
    WalkingToursPagerAdapter pagerAdapter;
    String url;
    /**
     * Holds the most recently downloaded category array; it is assigned on the task's background
     * thread.
     */
    public static JSONArray categoriesJson;
    SlidingTabLayout tabLayout;
    /**
     * Static, so every onActivityCreated overwrites it with the pager of the newest view.
     */
    private static ViewPager viewPager;
    private List<WalkingTours> tours;

    private String logTag = "FragmentAudioguides";

    private Integer chosenCategory = 0;

    // the first entry is the "all" tab
    public List<WalkingTours> parseTours(JSONArray toursJson) throws Exception {
        // The "all" entry gets id 0 and type "theme". Each JSON object then adds one entry with
        // its own id and name, so an array of two categories yields three entries.
        List<WalkingTours> l = new ArrayList<>();
        l.add(new WalkingTours(
                0,
                getResources().getString(R.string.all),
                0,
                "theme",
                "")
        );
        // A missing "id" or "name" makes getInt/getString throw, which aborts the whole parse and
        // reaches the task's catch.
        for (int i = 0; i < toursJson.length(); i++) {
            l.add(new WalkingTours(
                    toursJson.getJSONObject(i).getInt("id"),
                    toursJson.getJSONObject(i).getString("name"),
                    0,
                    "",
                    "")
            );
        }
        return l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated without a parent, so the container's layout params are not applied here.
        View v = inflater.inflate(R.layout.fragment_audioguides, null);
        setController(new DrawerTitleToolbar((AppCompatActivity) getActivity(), v));
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this screen without any option items, whatever the activity
        // added.
        menu.clear();
    }

    @Override
    public void setController(BaseToolbar controller) {
        this.controller = controller;
        this.controller.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Nulling the field is what lets onResume tell that no load is running and start a new
        // one.
        loadTask = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // The locale has to be restored before any task builds a URL from
            // AppState.currentLocale.
            AppState.currentLocale = savedInstanceState.getString("lang");
        }
        downloader = new AppUtils(activity);
        if(tours == null) {
            tours = new ArrayList<>();
        }
        viewPager = getView().findViewById(R.id.pager);
        // The adapter is built over the same list object that onPostExecute later refills.
        pagerAdapter = new WalkingToursPagerAdapter(getChildFragmentManager(), tours);
        viewPager.setAdapter(pagerAdapter);
        setupTabs();
        // Because tours is only created when null, an instance that keeps its list across view
        // recreation skips the reload.
        if(tours.size() <= 0) {
            loadTask = new LoadCategoriesTask();
            loadTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it delivered starts again.
        if(loadTask == null && tours.size() <= 0) {
            loadTask = new LoadCategoriesTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        controller.onMenuItemSelected(menuItem);
        // Returning true marks every item as consumed after the toolbar controller handles it.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent("Аудиогиды");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lang", AppState.currentLocale);
    }

    void setupTabs(){
        // The tab strip is looked up in the activity's layout, not in this fragment's view.
        tabLayout = activity.findViewById(R.id.tabs);
        tabLayout.setCustomTabView(R.layout.tab_item, R.id.tabtext);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab uses the same indicator colour, whatever its position.
                return getResources().getColor(R.color.orange_selected);
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        tabLayout.setViewPager(viewPager);
    }

    class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {
        private List<WalkingTours> loadedTours = new ArrayList<>();

        public LoadCategoriesTask() {
        }

        protected Boolean doInBackground(Void... args) {
            try {

                url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale;
                // For example, base + prefix + locale + audioguidesPath + "/categories" gives the
                // full categories URL.
                url = url + ApiEndpoints.audioguidesPath + "/categories";
                Log.d(logTag, "url: " + url);
                // The argument 72 is passed through to AppUtils.loadWithCache, which decides what
                // it means.
                String string = downloader.loadWithCache(url, 72);
                categoriesJson = new JSONArray(string);
                // Results stay in loadedTours until onPostExecute, so tours itself is changed only
                // on the UI thread.
                loadedTours.clear();
                loadedTours.addAll(parseTours(categoriesJson));
                return true;
            } catch (Exception e) {
                Log.d(logTag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }

        protected void onPostExecute(Boolean bool) {
            try {
                // The success flag is not read. After a failure loadedTours is empty, tours ends
                // up empty, and a later pause and resume starts a new load.
                tours.clear();
                tours.addAll(loadedTours);
                // A new adapter is created instead of notifying the old one, and the tab strip is
                // re-bound so it redraws its tabs from it.
                pagerAdapter = new WalkingToursPagerAdapter(getChildFragmentManager(), tours);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setViewPager(viewPager);
            } catch (Exception e) {
                // Any exception while rebuilding is only logged; the pager keeps whatever adapter
                // it had.
                Log.v(logTag, "  onPostExecute");
                e.printStackTrace();
            }
        }
    }
}
