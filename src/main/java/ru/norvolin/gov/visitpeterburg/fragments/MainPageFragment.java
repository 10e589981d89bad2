/*
 * Builds the home screen: a grid of sections loaded from the API, under a header with a shrinking
 * toolbar, a weather block, and search and language options. onActivityCreated binds the header
 * views, starts MainPagesLoader and WeatherLoader, adds a spacer header to the grid and connects
 * the adapter to the static mainPages list, which the page loader refills in place. While the grid
 * scrolls, the toolbar is resized from the scroll offset, and an item click opens the tapped
 * section through AppUtils.openSection. Both loaders use app and overwrite the shared url field,
 * so app must be created before they start.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.adapters.MainPageAdapter;
import ru.norvolin.gov.visitpeterburg.common.views.HeaderGridView;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.menu.DrawerToggleAction;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.HeaderToolbar;
import ru.norvolin.gov.visitpeterburg.types.MainPage;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.LanguageSwitcher;
import ru.norvolin.gov.visitpeterburg.utils.LetterCircleDrawable;

public class MainPageFragment extends BaseFragment implements ToolbarOwner {

    /**
     * Static, so previously loaded pages survive the fragment being recreated and show at once
     * while a fresh load runs. The adapter holds this same list, so it is only cleared and
     * refilled, never replaced.
     */
    private static ArrayList<MainPage> mainPages;
    private MainPageAdapter adapter;
    private AppUtils app;
    private BaseToolbar presenter;
    private String tag = "fragment_main_page";
    private MainPagesLoader mainPagesLoader;
    String url;
    WeatherLoader weatherLoader;
    HeaderHolder header;
    Toolbar toolbar;
    /**
     * The toolbar's full height, captured once in onActivityCreated and used as the starting size
     * while scrolling.
     */
    private int headerHeight;

    /**
     * Binds the header views and also sets the fragment's toolbar field. weatherIcon is looked up
     * through getView() rather than root, so the fragment's view must already exist when this is
     * constructed.
     */
    class HeaderHolder {
        HeaderGridView list;
        View weatherView;
        TextView dateView;
        TextView temperatureView;
        ImageView weatherIcon;

        public HeaderHolder(View root) {
            toolbar = (Toolbar) root.findViewById(R.id.action_bar);
            list = (HeaderGridView) root.findViewById(R.id.main_list);
            weatherView = root.findViewById(R.id.weather);
            dateView = (TextView) root.findViewById(R.id.weater_date);
            temperatureView = (TextView) root.findViewById(R.id.weater_deg);
            weatherIcon = (ImageView) getView().findViewById(R.id.weater_img);
        }
    }

    private void setLanguage(CharSequence title) {
        // Passes the selected menu item's title to LanguageSwitcher.
        LanguageSwitcher.setLanguage((MainActivity) activity, title);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_main_page, null);
        setPresenter(new HeaderToolbar((AppCompatActivity) getActivity(), root));
        presenter.setBackAction(new DrawerToggleAction((AppCompatActivity) getActivity()));
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Uses toolbar, which is bound by HeaderHolder. The overflow icon shows the locale code in
        // capitals, so "en" becomes "EN".
        toolbar.setOverflowIcon(new LetterCircleDrawable(AppState.currentLocale.toUpperCase()));
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        // Tapping the search view opens SearchFragment instead of searching on this screen.
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment sf = new SearchFragment();
                activity.openFragment(sf, true, false, false);
            }
        });
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the locale and region into the shared AppState before the loaders build their
        // URLs from it.
        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
            AppState.region.id = savedInstanceState.getInt("reg_id");
            AppState.region.name = savedInstanceState.getString("reg_name");
        }
        app = new AppUtils(activity);
        if (mainPages == null) {
            mainPages = new ArrayList<>();
        }
        // Both loaders' onPostExecute run on the main thread only after this method returns, so
        // header and the adapter assigned below are in place when they run.
        header = new HeaderHolder(getView());

        mainPagesLoader = new MainPagesLoader();
        mainPagesLoader.execute();

        weatherLoader = new WeatherLoader();
        weatherLoader.execute();

        // The spacer is inflated with the grid as parent for its layout params but not attached
        // (false), and is then added as a grid header.
        View headerJustView = activity.getLayoutInflater().inflate(R.layout.fake_header, header.list, false);
        header.list.addHeaderView(headerJustView);
        adapter = new MainPageAdapter(activity, mainPages);
        activity.aQuery.id(header.list);
        activity.aQuery.adapter(adapter);
        adapter.notifyDataSetChanged();
        // Grid positions are offset by 2 before indexing mainPages, so position 2 opens mainPages
        // index 0.
        header.list.setOnItemClickListener((parent, view, position, id) -> {
                    MainPage cur = mainPages.get(position - 2);
                    AppUtils.openSection((MainDrawerActivity) getActivity(), cur.id, cur.type, cur.category, cur.name);

                }
        );

        presenter.setTitle(getResources().getString(R.string.visit_petersburg));

        // Layout params are read here as the unscrolled size; onScroll then rewrites their height.
        headerHeight = toolbar.getLayoutParams().height;

        // Shrinks the toolbar while the list scrolls and hides the weather block once scrolled past it.
        header.list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The height is the full header height minus the scroll offset. When that falls
                // below actionbar_height_main, it becomes that height. For example, with headerHeight
                // 300, offset 120 gives 180, and offset 280 gives the action bar height. The
                // weather block hides once the offset passes 100 and otherwise is shown fully
                // opaque.
                int scrollOffset = getHeaderScrollOffset();
                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                int size = headerHeight;
                if (scrollOffset > 0) {
                    size = size - scrollOffset;
                    if (size < activity.getResources().getDimension(R.dimen.actionbar_height_main)) {
                        size = (int) activity.getResources().getDimension(R.dimen.actionbar_height_main);
                    }
                }
                lp.height = size;
                if (scrollOffset > 100) {
                    header.weatherView.setVisibility(View.GONE);
                } else {
                    header.weatherView.setAlpha(1f);
                    header.weatherView.setVisibility(View.VISIBLE);
                }
                toolbar.setLayoutParams(lp);
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        presenter.onMenuItemSelected(item);
        LetterCircleDrawable drawable = null;

        // Both language items run the same steps. The icon is rebuilt after setLanguage from
        // AppState.currentLocale, so it shows whatever locale is set at that point.
        if (item.getItemId() == R.id.action_main_menu_language_english) {
            setLanguage(item.getTitle());
            drawable = new LetterCircleDrawable(AppState.currentLocale.toUpperCase());
            toolbar.setOverflowIcon(drawable);

        }else if(item.getItemId() == R.id.action_main_menu_language_russian) {
            setLanguage(item.getTitle());
            drawable = new LetterCircleDrawable(AppState.currentLocale.toUpperCase());
            toolbar.setOverflowIcon(drawable);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onActivityCreated reads back.
        outState.putString("lang", AppState.currentLocale);
        outState.putInt("reg_id", AppState.region.id);
        outState.putString("reg_name", AppState.region.name);
    }


    /**
     * Loads the section list in the background, then replaces mainPages on the main thread and
     * notifies the adapter.
     */
    class MainPagesLoader extends AsyncTask<Void, Void, ArrayList<MainPage>> {

        @Override
        protected ArrayList<MainPage> doInBackground(Void... params) {
            ArrayList<MainPage> pages = new ArrayList<>();
            try {
                // The URL is built at run time, so it uses the current locale.
                url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.mainPath;
                Log.d(tag + " url", url);

                String response = app.loadWithCache(url, 1);

                JSONArray items = new JSONArray(response);
                for (int i = 0; i < items.length(); i++)
                    pages.add(new MainPage(items.optJSONObject(i)));

            } catch (Exception e) {
                Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
                // On a failed download or parse onPostExecute keeps the pages already shown.
                return null;
            }
            return pages;
        }

        @Override
        protected void onPostExecute(ArrayList<MainPage> arr) {
            if (arr == null) {
                return;
            }
            mainPages.clear();
            mainPages.addAll(arr);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the weather object in the background. It returns null on failure, in which case
     * onPostExecute's exception is caught and logged and the header views stay unchanged.
     */
    class WeatherLoader extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.weatherPath;
                Log.d(tag + " url", url);

                String response = app.loadWithCache(url, 1);

                return new JSONObject(response);

            } catch (Exception e) {
                Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject weather) {
            try {
                header.dateView.setText(weather.optString("date", ""));
                header.temperatureView.setText(weather.optString("temperature", ""));
                // The icon URL is baseUrl, then "/", then the "image" value, which is empty when
                // that key is missing.
                activity.imageLoader.displayImage(ApiEndpoints.baseUrl + "/" + weather.optString("image", ""), header.weatherIcon, MainDrawerActivity.displayOptions);
            } catch (Exception e) {
                Log.e("FragmentMainPage", "  onPostExecute", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Estimates how far the grid has scrolled, assuming every row is as tall as the first visible
     * child: position times height minus that child's top. For example, position 0 with top -40
     * gives 40, and position 2 with height 150 and top -30 gives 330. With no children, it returns
     * 0.
     */
    public int getHeaderScrollOffset() {
        View firstVisibleChild = header.list.getChildAt(0);
        if (firstVisibleChild == null) {
            return 0;
        }
        int firstVisiblePosition = header.list.getFirstVisiblePosition();
        int itemHeight = firstVisibleChild.getHeight();
        int childTop = firstVisibleChild.getTop();
        return firstVisiblePosition * itemHeight + -childTop;

    }

}
