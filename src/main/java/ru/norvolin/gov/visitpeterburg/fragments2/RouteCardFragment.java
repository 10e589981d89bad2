/*
 * Shows one route card: the route id and category name come from the fragment arguments, and a
 * placeholder route backs the adapters until the data arrives. RouteLoader fetches the route JSON
 * off the main thread with a cached download, then replaces the route field, fills the texts,
 * rebuilds the image pager, appends one row per place and builds the gallery dots. Click handlers
 * read the route field when tapped, so they always see the latest loaded route. onPause cancels a
 * running load, and onResume starts a new one while the route still has no images.
 */
package ru.norvolin.gov.visitpeterburg.fragments2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.ar.ARActivity;
import ru.norvolin.gov.visitpeterburg.adapters.CardInfoAdapter;
import ru.norvolin.gov.visitpeterburg.adapters.StringPagerAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FavouritesToolbar;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.Navigation;
import ru.norvolin.gov.visitpeterburg.types.CardInfoRoute;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.FavouritesManager;
import ru.norvolin.gov.visitpeterburg.utils.NotifyingScrollView;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;

public class RouteCardFragment extends BaseFragment implements ToolbarOwner {

    /**
     * The favourites category key, used both for the favourite check and for the toggle.
     */
    public static String CATEGORY_ROUTES = "routes";

    private BaseToolbar presenter;
    RouteViews views;
    /**
     * Index of the highlighted gallery dot; reset to 0 in onActivityCreated.
     */
    int currentPage;
    String categoryName;
    protected String logTag = "BaseFragmentCardInfoRoute";
    private CardInfoRoute route;
    /**
     * Null when no load is running or after onPause cancels one; onResume uses this to decide
     * whether to reload.
     */
    private RouteLoader loadTask;
    private AppUtils downloader;

    StringPagerAdapter imageAdapter;
    CardInfoAdapter placesAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() instanceof ARActivity) {
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated with no parent; the toolbar presenter is created here, so it exists before the
        // menu callbacks use it.
        View view = inflater.inflate(R.layout.fragment_card_route, null);
        setPresenter(new FavouritesToolbar((AppCompatActivity) getActivity(), view));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
        super.onCreateOptionsMenu(menu, mi);
        presenter.inflateMenu(menu, mi);
        // The favourite icon shows whether this route id is already stored under the routes
        // category.
        boolean isFav = FavoriteDb.isFavorite(activity, route.id, CATEGORY_ROUTES);
        if (isFav) {
            menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_fav);
        } else {
            menu.findItem(R.id.action_fav).setIcon(R.drawable.ic_fav_off);
        }
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            // Passing true also lets a download already in progress be interrupted; clearing the
            // field marks that nothing is loading.
            loadTask.cancel(true);
        }
        loadTask = null;
        activity.unlockDrawer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentPage = 0;

        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
        }
        downloader = new AppUtils(activity);

        //Views initialization
        views = new RouteViews(getView());
        // Scroll offsets are in pixels: past 400 the toolbar is hidden, and scrolling back to 400
        // or less shows it again.
        views.scrollView.setOnScrollChangedListener((scrollView, x, y, oldx, oldy) -> {
            if (y > 400) {
                presenter.hide();
            } else {
                presenter.show();
            }
        });

        //Data initialization
        route = new CardInfoRoute();

        //Setting views
        categoryName = getArguments().getString("CATNAME", "");
        // With no "CATID" argument the id is 0, and the request is built for that id.
        route.id = getArguments().getInt("CATID", 0);
        views.catName.setText(categoryName);

        // The first adapters wrap the placeholder route's lists; after loading, the pager gets a
        // new adapter built on the loaded route.
        imageAdapter = new StringPagerAdapter(activity.getSupportFragmentManager(), route.images);
        views.viewPager.setAdapter(imageAdapter);
        placesAdapter = new CardInfoAdapter(activity, route.places);
        views.routePlaces.setAdapter(placesAdapter);
        // The place type plus "s" gives the category name, e.g. type "restaurant" opens category
        // "restaurants".
        views.routePlaces.setOnItemClickListener((parent, view, position, id) -> Navigation.openCategoryDetail(activity, route.places.get(position).type + "s", "", route.places.get(position).id));


        //Starting to load info
        loadTask = new RouteLoader();
        loadTask.execute();

        bindListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_fav) {
            // Uses the first image; a route with no images, for example before loading finishes,
            // is saved with an empty one.
            FavouritesManager.toggleFavouriteItem((MainActivity) activity, route.id, CATEGORY_ROUTES, route.name, route.images.isEmpty() ? "" : route.images.get(0), item);
        }

        presenter.onMenuItemSelected(item);
        // Returns true for every item, after both the favourite toggle and the presenter have run.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
        // A load that onPause cancelled before it delivered starts again; until it delivers the
        // route is the placeholder, which has no images.
        if (loadTask == null && route.images.isEmpty()) {
            loadTask = new RouteLoader();
            loadTask.execute();
        }
    }

    void selectPage(int position) {
        // Tapping the already-selected page again makes the dot reset below apply to dot 0 instead
        // of the current one.
        if (currentPage == position) { currentPage = 0; }

        // E.g. currentPage 2 and position 3: dot 2 goes back to plain, dot 3 gets the highlighted
        // drawable, and currentPage becomes 3.
        ImageView iv = (ImageView) views.galleryPages.getChildAt(currentPage);
        iv.setImageResource(R.drawable.circle);

        iv = (ImageView) views.galleryPages.getChildAt(position);
        iv.setImageResource(R.drawable.circle_alfa);

        currentPage = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(logTag, "  In frag");
        outState.putString("lang", AppState.currentLocale);
    }

    /**
     * Looks up all views once per view tree, so the rest of the fragment reads them from these
     * fields.
     */
    public class RouteViews {
        NotifyingScrollView scrollView;
        LinearLayout mainLayout;
        TextView catName, introText, descriptionText, titleText, durationText, transportText;
        ListView routePlaces;
        ViewPager viewPager;
        LinearLayout galleryPages;
        ImageView mapButton, audioButton, shareButton;

        public RouteViews(View view) {
            scrollView = view.findViewById(R.id.sv);
            catName = view.findViewById(R.id.cat_name);
            introText = view.findViewById(R.id.obj_intro);
            descriptionText = view.findViewById(R.id.obj_desc);
            // Lets links inside the HTML description be tapped.
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            routePlaces = view.findViewById(R.id.route_places);
            viewPager = view.findViewById(R.id.view_pager);
            galleryPages = view.findViewById(R.id.gallery_pages);
            titleText = view.findViewById(R.id.obj_title);

            if (AppState.boldFont) {
                titleText.setTypeface(MainActivity.boldTypeface);
            }

            durationText = view.findViewById(R.id.duration);
            transportText = view.findViewById(R.id.cat_name);

            audioButton = view.findViewById(R.id.aa);
            mapButton = view.findViewById(R.id.map);
            shareButton = view.findViewById(R.id.share);

            mainLayout = view.findViewById(R.id.llMainCIP);
        }
    }

    /**
     * Called once from onActivityCreated; each handler reads the route field only when tapped.
     */
    void bindListeners() {
        views.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteMapFragment fragment = new RouteMapFragment();
                fragment.route = route;
                activity.openFragment(fragment, true, false, false);
            }
        });

        views.audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTextSize returns pixels, so it is converted to sp before the comparison.
                float currentSize = views.descriptionText.getTextSize();
                double sp = AppUtils.pxToSp(activity, currentSize);
                // Only an exact 15 sp switches both texts to 20 sp; any other size sets intro 16
                // sp and description 15 sp, so repeated taps alternate between the two sizes.
                if (sp == 15) {
                    views.introText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    views.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    views.introText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    views.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }
        });

        views.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares by route id, which is 0 until loaded if the arguments gave none.
                AppUtils.shareLink(activity, "route", route.id + "");
            }
        });

    }

    /**
     * Called after each completed load; dots are built only for two or more images, and a single
     * image or none hides the dot row instead.
     */
    public void setupGalleryDots() {
        if (route.images.size() > 1) {
            // Rounds 8 dp to pixels, e.g. density 2.0 gives 8 * 2 + 0.5 = 16.5, cast to 16 px; the
            // 5-unit margins are raw pixels.
            int dotSize = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
            int i = 0;
            for (i = 0; i < route.images.size(); i++) {
                ImageView iv = new ImageView(activity);
                // The first dot starts highlighted, matching the pager's first page and
                // currentPage 0.
                iv.setImageResource(i == 0 ? R.drawable.circle_alfa : R.drawable.circle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                params.leftMargin = 5;
                params.rightMargin = 5;
                views.galleryPages.addView(iv, params);
            }

            views.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            views.galleryPages.setVisibility(View.GONE);
        }
    }

    class RouteLoader extends AsyncTask<Void, Void, JSONObject> {
        /**
         * The URL is base, prefix, current locale, routes path, then "/" and the route id; the 240
         * is passed to the cached loader unchanged.
         */
        protected JSONObject doInBackground (Void...arg0){
            JSONObject routeJson = null;

            try {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix +
                        AppState.currentLocale + ApiEndpoints.routesPath +
                        "/" + route.id;

                Log.i(logTag + " url", url);
                String str = downloader.loadWithCache(url, 240);
                routeJson = new JSONObject(str);

            } catch (Exception e) {
                Log.d(logTag,
                        "Exception in doInBackground in DownloaderWorker " +
                        "BaseFragmentCardInfo class. Message: " +
                        e.getMessage());
                e.printStackTrace();
            }

            return routeJson;
        }

        @Override
        protected void onPostExecute (JSONObject result){
            try {
                // The route field is replaced first, so the click handlers and setupGalleryDots
                // use the loaded data; any exception from here on is printed, and the remaining
                // steps are skipped.
                route = new CardInfoRoute(result);
                views.titleText.setText(route.name);
                views.durationText.setText(route.duration);
                views.transportText.setText(route.transport_type);
                views.introText.setText(Html.fromHtml(route.intro));
                views.descriptionText.setText(Html.fromHtml(route.description));

                imageAdapter = new StringPagerAdapter(activity.getSupportFragmentManager(), route.images);
                views.viewPager.setAdapter(imageAdapter);
                placesAdapter = new CardInfoAdapter(activity, route.places);

                views.scrollView.smoothScrollBy(0, 0);

                // Each place row is built through the adapter and added to the main layout, with a
                // click handler that opens that place's detail screen.
                for(int i = 0; i < route.places.size(); i++) {
                    View view = placesAdapter.getView(i, null, null);
                    final int position = i;
                    view.setOnClickListener(v ->
                            Navigation.openCategoryDetail(activity, route.places.get(position).type + "s", "", route.places.get(position).id) );
                    views.mainLayout.addView(view);
                }

                setupGalleryDots();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
