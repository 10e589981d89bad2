/*
 * Shows one walk theme: a header image, a description, the list of stops and the total length. A
 * switch chooses between circular and linear routes, and tapping the map preview opens the route
 * in RouteMapFragment. onCreate reads the theme from the arguments and builds the adapter.
 * onCreateView depends on both and starts loadRoute, which fetches the walk, stores it in the
 * shared walk field and fills the adapter and the length label. onResume and onPause lock and
 * unlock the activity drawer and save and restore the app bar state.
 */
package ru.norvolin.gov.visitpeterburg.walks.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Locale;

import com.nostra13.universalimageloader.core.ImageLoader;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.Navigation;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteMapFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.walks.PointItem;
import ru.norvolin.gov.visitpeterburg.model.walks.ThemeItem;
import ru.norvolin.gov.visitpeterburg.model.walks.WalksItem;
import ru.norvolin.gov.visitpeterburg.types.CardInfoRoute;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class WalkDetailsFragment extends BaseFragment {

    ThemeItem theme;
    WalksItem walk;
    ArrayList<ArrayList<PointItem>> pointGroups = new ArrayList<>();
    ImageView image;
    TextView description;
    Switch circleSwitch;
    RecyclerView pointsList;
    TextView walkLength;
    View mapView;
    PointsAdapter pointsAdapter;
    /**
     * Tracks only the current walk request. loadRoute cancels the previous request before starting
     * a new one, and onDestroy cancels the last one.
     */
    Subscription routeSubscription;
    AppBarLayout appBar;

    /**
     * Restored into the app bar by onResume and recomputed in onPause from the bar's offset.
     */
    boolean appBarExpanded = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (routeSubscription != null) {
            // Stops a pending walk reply from running its callback once the fragment is destroyed.
            routeSubscription.unsubscribe();
            routeSubscription = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        Log.e("Create ", "View");
        View rootView = inflater.inflate(R.layout.fragment_walk_details, null);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.action_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // theme is set in onCreate, which runs before this method.
        actionBar.setTitle(theme.getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);

        image = (ImageView) rootView.findViewById(R.id.img);
        description = (TextView) rootView.findViewById(R.id.description);
        circleSwitch = (Switch) rootView.findViewById(R.id.sw_cirle);
        pointsList = (RecyclerView) rootView.findViewById(R.id.rv_points);
        walkLength = (TextView) rootView.findViewById(R.id.walk_length);
        mapView = rootView.findViewById(R.id.map);
        appBar = (AppBarLayout)rootView.findViewById(R.id.appBar);

        ImageLoader.getInstance().displayImage(ApiEndpoints.baseUrl + theme.getIcon(), image);
        // Initial load: circular route (1) in restore mode (1). The start point is read from the
        // values saved for this theme, and the current location is used when none are saved.
        loadRoute(1, 1);

        description.setText(theme.getDescription());
        pointsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // pointsAdapter already exists here, because onCreate built it.
        pointsList.setAdapter(pointsAdapter);

        // Listen to the switch change
        circleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle always passes restore 0, so the current location is saved for this
                // theme and becomes the start. Checked gives a circular route (1) and unchecked a
                // linear one (0).
                loadRoute(isChecked ? 1 : 0, 0);
            }
        });

        mapView.setOnClickListener(view ->
        {
            RouteMapFragment routeFragment = new RouteMapFragment();

            ArrayList<PointItem> fullRoute = new ArrayList<>();

            // Interleaves each group with the walk point after it. With points [P0, P1, P2] and
            // groups [G0, G1], walk.points becomes G0's points, P1, G1's points, P2, and P0 is not
            // kept. walk.points must have at least one more element than pointGroups.
            if (walk != null && !walk.points.isEmpty() && pointGroups != null && !pointGroups.isEmpty()) {
                fullRoute.addAll(walk.points);
                walk.points.clear();
                for (int i = 0; i < pointGroups.size(); i++) {
                    walk.points.addAll(pointGroups.get(i));
                    walk.points.add(fullRoute.get(i + 1));
                }
            }
            // Uses whatever walk holds at tap time. If the request has not returned yet, that is
            // the empty placeholder made in loadRoute.
            routeFragment.route = CardInfoRoute.createFromWalk(theme, walk);
            activity.openFragment(routeFragment, true, false, false);
        });
        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items other code put into the shared menu, so only the home arrow remains
        // for onOptionsItemSelected.
        menu.clear();
    }


    /**
     * @param circle 0 - linear route, 1 - circle route
     */
    public void loadRoute(final Integer circle, Integer restore) {
        // restore 0 saves the current location for this theme and uses it as the start. Any other
        // value reads the saved pair and falls back to the current location.
        SharedPreferences prefs;

        if (routeSubscription != null) {
            // Cancels the earlier walk request, so a slow reply cannot overwrite the result of
            // this newer one.
            routeSubscription.unsubscribe();
        }

        prefs = App.getContext().getSharedPreferences("walks", Context.MODE_PRIVATE);

        double latitude, longitude;

        // equals compares the boxed values, so 1, or any other non-zero value, takes the restore
        // branch.
        if (restore.equals(0)) {
            SharedPreferences.Editor editor = prefs.edit();
            // The keys join the theme id with a suffix, so each theme keeps its own start point.
            // Values are stored as float, which keeps only about 7 significant digits of each
            // coordinate.
            editor.putFloat(theme.getId() + "_lat", (float)activity.latitude);
            editor.putFloat(theme.getId() + "_lon", (float)activity.longitude);
            editor.apply();

            latitude = activity.latitude;
            longitude = activity.longitude;
        }
        else {
            latitude = prefs.getFloat(theme.getId() + "_lat", (float)activity.latitude);
            longitude = prefs.getFloat(theme.getId() + "_lon", (float)activity.longitude);
        }

        // Until the reply arrives, walk holds this placeholder with no points.
        walk = new WalksItem(new ArrayList<PointItem>(), 0f, 0);
        final WalkDetailsFragment self = this;
        // Sends the chosen start point, the circle and restore flags, and the activity's current
        // location. The request runs on the io scheduler, and the reply is handled on the main
        // thread so it can update views.
        routeSubscription = ApiFactory.getWalks().getRoute(null, latitude, longitude, theme.getId(), circle, restore, activity.latitude, activity.longitude).subscribeOn(Schedulers.io())
                                                 .observeOn(AndroidSchedulers.mainThread()).subscribe(walkItem -> {
                    walk = walkItem;
                    // Rounds to whole units, so a total_distance of 2480.4 shows 2480 with the
                    // unit label.
                    walkLength.setText(String.format(new Locale(AppState.currentLocale), "%.0f %s", walk.total_distance, getString(R.string.m)));
                    // The adapter drops the first point for display, while walk keeps the full
                    // list.
                    pointsAdapter.setPoints(walk.points);
                    // Makes one directions request per consecutive pair of points, so 4 points
                    // give the requests 0→1, 1→2 and 2→3. These requests are not stored in
                    // routeSubscription, so unsubscribing it does not cancel them.
                    for (int i = 0; i < walk.points.size() - 1; i++) {
                        GoogleRoutesService service = ApiFactory.getGoogleRoutes();
                        service
                                .getDirections(walk.points.get(i).lat + "," + walk.points.get(i)
                                                                                        .lon, walk.points
                                                       .get(i + 1).lat + "," + walk.points.get(i + 1).lon, true, "ru", "walking"
                                        , getString(R.string.google_api_key)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                                    if (response.getStatus().equalsIgnoreCase("OK")) {
                                        // the directions are not processed yet
                                    }
                                }, e -> {
                                    // Errors from a directions request are only printed and do not
                                    // affect the walk already shown.
                                    self.logError(e);
                                });
                    }
                }, e -> self.logError(e)

        );
    }


    @Override
    public void onPause() {
        super.onPause();
        // The drawer is released here and locked again in onResume, so it stays locked only while
        // this screen is in front.
        activity.unlockDrawer();
        // Saved for onResume to restore when the fragment resumes.
        appBarExpanded = appBar.getTop() >= 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item acts as the back button.
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
        appBar.setExpanded(appBarExpanded);
    }

    private void logError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the theme under the key "item"; WalksFragment does this.
        theme = getArguments().getParcelable("item");
        pointsAdapter = new PointsAdapter();
        // Taps on points without an id are ignored. Other taps open the point's detail screen
        // using its object type, name and id.
        pointsAdapter.getClicks().filter(item -> item.id != null).subscribe(item ->
                Navigation.openCategoryDetail(activity, item.object_type, item.name, item.id)
        );
    }
}
