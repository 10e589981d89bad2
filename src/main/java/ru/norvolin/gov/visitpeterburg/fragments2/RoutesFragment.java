/*
 * Shows the categories of walking routes, or of audio guides when the static audioGuides flag is
 * set, as tabs over a ViewPager. onActivityCreated wires the pager and SlidingTabLayout to an
 * adapter over the routes list and starts RoutesLoadTask when the list is still empty. The task
 * fetches and parses the category JSON off the main thread, then onPostExecute copies the result
 * into routes and rebuilds the adapter and tabs. onPause cancels a running load and onResume
 * starts another while the list stays empty. The static audioGuides flag is also read by
 * WalkingToursFragment when it builds its own request.
 */
package ru.norvolin.gov.visitpeterburg.fragments2;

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

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.adapters.RoutesPagerAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.DrawerTitleToolbarScreen;
import ru.norvolin.gov.visitpeterburg.common.views.SlidingTabLayout;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class RoutesFragment extends BaseFragment implements ToolbarOwner {
    private String logTag = "fragment_routes";
    /**
     * Raw category array of the last successful load, shared by all instances through the static
     * field.
     */
    public static JSONArray routesJson;
    private List<WalkingTours> routes;
    /**
     * Static, so every instance shares and overwrites the same pager reference.
     */
    private static ViewPager pager;
    SlidingTabLayout tabs;
    private AppUtils httpLoader;
    String url;
    /**
     * Chooses the audio guide endpoints over the route endpoints, here and in
     * WalkingToursFragment.
     */
    public static Boolean audioGuides = false;
    private RoutesLoadTask loadTask;
    private BaseToolbar menuHandler;
    RoutesPagerAdapter pagerAdapter;

    public RoutesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_routes, null);
        setMenuHandler(new DrawerTitleToolbarScreen((AppCompatActivity) getActivity(), view));

        return view;
    }


    /**
     * Always starts with a category of id 0 labelled with the "all" string, which
     * WalkingToursFragment treats as no category filter. For [{"id":3,"name":"Parks"}] the result
     * is [all (0), Parks (3)]. A missing id or name throws and aborts the whole parse.
     */
    public List<WalkingTours> parseRoutes(JSONArray cats) throws Exception {
        List<WalkingTours> result = new ArrayList<WalkingTours>();
        result.add(new WalkingTours(0, getResources().getString(R.string.all), 0, "theme", ""));
        for (int i = 0; i < cats.length(); i++) {
            result.add(new WalkingTours(cats.getJSONObject(i).getInt("id"), cats.getJSONObject(i).getString("name"), 0, "", ""));
        }
        return result;
    }

    class RoutesLoadTask extends AsyncTask<Void, Void, Boolean> {
        private List<WalkingTours> loadedRoutes = new ArrayList<WalkingTours>();

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {

                // The URL is built as base + API prefix + current locale + the routes or audio
                // guide path + "/categories".
                url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale;
                if (audioGuides) {
                    url = url + ApiEndpoints.audioguidesPath + "/categories";
                } else {
                    url = url + ApiEndpoints.routesPath + "/categories";
                }
                String string = httpLoader.loadWithCache(url, 72);
                Log.d(logTag, "string: " + string);
                routesJson = new JSONArray(string);
                loadedRoutes.clear();
                loadedRoutes.addAll(parseRoutes(routesJson));
                result = true;
            } catch (Exception e) {
                // On any failure loadedRoutes stays empty and false is returned.
                Log.d(logTag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                routes.clear();
                routes.addAll(loadedRoutes);
                // A new adapter is built instead of notifying the old one, and the tabs are
                // rebound so they match the new page count.
                pagerAdapter = new RoutesPagerAdapter(getChildFragmentManager(), routes);
                pager.setAdapter(pagerAdapter);
                tabs.setViewPager(pager);
            } catch (Exception e) {
                Log.v("FragmentRoutes", "  onPostExecute");
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }


    public void setMenuHandler(BaseToolbar menuHandler) {
        this.menuHandler = menuHandler;
        this.menuHandler.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause means a fresh load starts only if routes is still empty on the next
        // onResume or onActivityCreated.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
        }

        httpLoader = new AppUtils(activity);

        // routes survives view recreation within the same instance, so a list loaded earlier is
        // shown again without a new request.
        if (routes == null) {
            routes = new ArrayList<>();
        }

        pager = (ViewPager) getView().findViewById(R.id.pager);

        // The adapter starts over the current list, empty on first creation, so pager and tabs
        // exist before the load finishes.
        pagerAdapter = new RoutesPagerAdapter(getChildFragmentManager(), routes);


        pager.setAdapter(pagerAdapter);


        setupTabs();
        // Only an empty list triggers a load; onResume then sees loadTask set and does not start a
        // second one.
        if (routes.size() <= 0) {
            loadTask = new RoutesLoadTask();
            loadTask.execute();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it delivered starts again.
        if (loadTask == null && routes.size() <= 0) {
            loadTask = new RoutesLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        menuHandler.onMenuItemSelected(item);
        // Always reports the item as handled, so the activity does not process it further.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        com.flurry.android.FlurryAgent.logEvent("Маршруты");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("lang", AppState.currentLocale);
    }

    void setupTabs() {
        // The tab strip is looked up in the activity's views, not in this fragment's view.
        tabs = (SlidingTabLayout) activity.findViewById(R.id.tabs);
        tabs.setCustomTabView(R.layout.tab_item, R.id.tabtext);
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


        // Binds the tabs to whatever adapter the pager holds at this point; onPostExecute binds
        // them again after loading.
        tabs.setViewPager(pager);
    }


}
