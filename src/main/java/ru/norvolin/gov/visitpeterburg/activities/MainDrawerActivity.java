/*
 * Hosts the app's main screen: a navigation drawer whose items either swap a fragment into
 * R.id.simple_fragment or hand off to Navigation or another activity. onCreate opens the database
 * into static fields and sets up the shared image loader. It then binds the layout to the
 * SessionManager singleton, starts location updates and builds the drawer. openFragment,
 * onBackPressed, clearBackStack and returnToRoot all treat one remaining back stack entry as the
 * root, so the first pushed fragment is never popped by them. populateMenu rebuilds the item list
 * in place on setup and after logout, and adds the guides entry only while a session id is
 * present.
 */
package ru.norvolin.gov.visitpeterburg.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.facebook.login.LoginManager;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.ar.ARActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.activities.login.authorization.view.LoginActivity;
import ru.norvolin.gov.visitpeterburg.activities.phones.view.PhonesActivity;
import ru.norvolin.gov.visitpeterburg.adapters.DrawerAdapter;
import ru.norvolin.gov.visitpeterburg.binding.MainDrawerBinding;
import ru.norvolin.gov.visitpeterburg.fragments.ConverterFragment;
import ru.norvolin.gov.visitpeterburg.fragments.MainMapFragment;
import ru.norvolin.gov.visitpeterburg.fragments.SettingsFragment;
import ru.norvolin.gov.visitpeterburg.fragments.WeatherFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.Navigation;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventsFragment;
import ru.norvolin.gov.visitpeterburg.exhibits.ExhibitsFragment;
import ru.norvolin.gov.visitpeterburg.favourites.AudioToursFragment;
import ru.norvolin.gov.visitpeterburg.favourites.FavouritesFragment;
import ru.norvolin.gov.visitpeterburg.ui.guidebook.TouristGuidebookFragment;
import ru.norvolin.gov.visitpeterburg.ui.guides.GuidesFragment;
import ru.norvolin.gov.visitpeterburg.news.NewsListFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RoutesFragment;
import ru.norvolin.gov.visitpeterburg.tours.AudioguidesFragment;
import ru.norvolin.gov.visitpeterburg.walks.list.WalksFragment;
import ru.norvolin.gov.visitpeterburg.menu.DrawerMenuItem;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.PermissionUtils;
import ru.norvolin.gov.visitpeterburg.utils.database.DatabaseHelper;
import ru.norvolin.gov.visitpeterburg.utils.sensors.LocationTracker;

public class MainDrawerActivity extends AppCompatActivity
{
    /**
     * Static and reassigned by every onCreate, so a later instance, including the ARActivity
     * subclass, overwrites the helper and connection set by an earlier one.
     */
    public static DatabaseHelper dbHelper;
    public static SQLiteDatabase database;
    private String logTag = "abstract_activity";
    public DrawerLayout drawerLayout;
    LinearLayout drawerMenu;
    ListView drawerList;
    DrawerAdapter menuAdapter;
    ArrayList<DrawerMenuItem> menuItems;
    public double latitude;
    public double longitude;
    Subscription locationSubscription;

    /**
     * Static, so initImageLoader in any instance replaces the options every holder of this field
     * sees.
     */
    public static DisplayImageOptions displayOptions;
    public ImageLoader imageLoader;
    public AQuery aQuery;
    private MainDrawerBinding binding;

    /**
     * Initialises the ImageLoader singleton with the default configuration, then builds the
     * options: blank_ while loading, blank for an empty URI, view reset before each load, caching
     * in memory and on disk, and EXIF orientation applied.
     */
    private void initImageLoader()
    {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        DisplayImageOptions.Builder displayOptBuilder = new DisplayImageOptions.Builder();
        displayOptBuilder.showImageOnLoading(R.drawable.blank_);
        displayOptBuilder.showImageForEmptyUri(R.drawable.blank);
        displayOptBuilder.resetViewBeforeLoading(true);
        displayOptBuilder.cacheInMemory(true);
        displayOptBuilder.cacheOnDisk(true);
        displayOptBuilder.considerExifParams(true);
        displayOptions = displayOptBuilder.build();
    }

    /**
     * Unlike openFragment, this adds to the back stack only when addToBackStack is true. A null
     * fragment class returns without doing anything.
     */
    public void showFragment(Bundle args, Class<?> fragment, int id, boolean addToBackStack)
    {
        // ARActivity passes null args, which setArguments accepts, so only the class is required.
        if(fragment == null) return;
        Log.e(logTag, "Set fragment: " + fragment.getName());
        // Creates the fragment by class name, which needs a public no-argument constructor.
        Fragment f = Fragment.instantiate(getApplicationContext(), fragment.getName());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        f.setArguments(args); // Move args to fragment

        ft.replace(id, f); // Replace FrameLayout
        // replace was given no tag, so f.getTag() is null here and the entry is unnamed.
        if(addToBackStack) ft.addToBackStack(f.getTag()); // Save to back stack
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }


    /**
     * Opens fragment and add it to back stack.
     * @param f required fragment.
     */
    public void openFragment(Fragment f, boolean bFadeAnimation, boolean bSlideAnimation, boolean bClearBack)
    {
        // init tansactions
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The three flags are checked in order and only the first true one acts. A drawer call
        // openFragment(x, true, false, true) clears the stack and gets no fade, because the clear
        // branch skips both animation branches.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // If needed, clear fragment backstack
        if(bClearBack)
        {
            clearBackStack(fragmentManager);
        }
        else if(bSlideAnimation) // or add slide animations
        {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else if(bFadeAnimation) // or add fade animations
        {
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        // Tagging with the simple class name lets findFragmentByTag locate the current screen, and
        // addToBackStack reads that tag as the entry name.
        fragmentTransaction.replace(R.id.simple_fragment, f, f.getClass().getSimpleName());
        // Every call pushes an entry, even after a clear, so the fragment shown before it stays
        // below as the root.
        fragmentTransaction.addToBackStack(f.getTag());

        fragmentTransaction.commit(); // Commit transaction
    }

    /**
     * popBackStackImmediate runs synchronously, so the count drops on each pass. With three
     * entries it pops twice and keeps the bottom one; with zero or one it does nothing.
     */
    public void clearBackStack(FragmentManager fragmentManager)
    {
        // while more than one entry remains
        while(fragmentManager.getBackStackEntryCount() > 1)
        {
            // pop backstack entry
            fragmentManager.popBackStackImmediate();
        }
    }

    public void lockDrawer()
    {
        // Locked closed stops both the swipe gesture and programmatic opening until unlockDrawer
        // is called.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void returnToRoot()
    {
        // Calls the inherited onBackPressed directly, bypassing the override below, so it never
        // hides the keyboard or finishes the activity. The loop ends only because each call pops
        // one entry.
        FragmentManager fragmentManager = getSupportFragmentManager();
        while(fragmentManager.getBackStackEntryCount() > 1)
        {
            MainDrawerActivity.super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // only if is not root fragment
        AppUtils.hideKeyboard(this);
        // With one or zero entries the activity finishes instead of popping the last fragment and
        // leaving the container empty.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 1)
        {
            // add animations
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            fragmentManager.popBackStackImmediate();
            transaction.commit();
        }
        else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The database and image loader are prepared before setContentView, so fragments and bound
        // views created from the layout can use them.
        aQuery = new AQuery(this);

        // database init / log
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        initImageLoader();
        Log.e(logTag, "On Create");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // The binding's view model is the session singleton, so bound views read login state
        // straight from it.
        binding.setViewModel(SessionManager.getInstance());

        // Orientation is requested only on first creation; after a restore the activity keeps what
        // was already set.
        if(savedInstanceState == null)
        {
            // Lock portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // These views must be found before requestLocation and setupDrawer, because setupDrawer
        // and populateMenu dereference drawerLayout, drawerList and menuItems.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerMenu = findViewById(R.id.drawer_menu);
        drawerList = findViewById(R.id.listview_drawer);

        View footerView = getLayoutInflater().inflate(R.layout.menu_footer, null);
        footerView.setOnClickListener((v) ->
        {
            // Open PhonesActivity
            startActivity(new Intent(MainDrawerActivity.this, PhonesActivity.class));
        });
        // The footer is added before setupDrawer sets the adapter, which older ListView versions
        // require for footers to appear.
        drawerList.addFooterView(footerView);
        menuItems = new ArrayList<>();

        requestLocation();
        setupDrawer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.e("Resume","Resume");
        // Re-set on each resume, for example after returning from LoginActivity, so bound views
        // reflect the current session.
        binding.setViewModel(SessionManager.getInstance());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // requestLocation in onCreate always assigns this subscription, so it is non-null by the
        // time onDestroy runs.
        locationSubscription.unsubscribe();
    }

    /**
     * The three header buttons each clear the back stack to its root before showing their
     * fragment, so the fade they request never applies.
     */
    void setupMenuListeners()
    {
        // Open FavouritesFragment
        findViewById(R.id.menu_fav_btn).setOnClickListener((view) ->
        {
            openFragment(new FavouritesFragment(), true, false, true);
            drawerLayout.closeDrawer(drawerMenu);
        });

        findViewById(R.id.menu_audio_btn).setOnClickListener((view) ->
        {
            openFragment(new AudioToursFragment(), true, false, true);
            drawerLayout.closeDrawer(drawerMenu);
        });

        findViewById(R.id.menu_map_btn).setOnClickListener((view) ->
        {
            Fragment mapFragment = new MainMapFragment();
            Bundle args = new Bundle();
            // MainMapFragment receives its title through the TITLE argument rather than a
            // constructor.
            args.putString("TITLE", getString(R.string.map));
            mapFragment.setArguments(args);
            openFragment(mapFragment, true, false, true);
            drawerLayout.closeDrawer(drawerMenu);
        });

        // Login-Logout button
        findViewById(R.id.menu_login_btn).setOnClickListener((v) ->
        {
            // Tracking is stopped on both paths, before either login or logout.
            App.stopTracking();
            // LoginActivity opens only when there is no user and the session id is empty; either a
            // user or a session id leads to logout. getSessionId must not return null, since
            // isEmpty is called on it.
            if(!(SessionManager.getInstance().getUser() != null || !SessionManager.getInstance().getSessionId().isEmpty()))
            {
                drawerLayout.closeDrawer(drawerMenu);
                startActivity(new Intent(MainDrawerActivity.this, LoginActivity.class));
            }
            else
            {
                // Ends both the app session and the Facebook login, then returns to the root
                // fragment, in case the current screen depends on the user.
                SessionManager.logout();
                LoginManager.getInstance().logOut();
                // If user on not root-fragment
                returnToRoot();
                drawerLayout.closeDrawer(drawerMenu);
                // The header is reset by hand to its logged-out look: name hidden, label set to
                // the enter text, default account icon.
                drawerLayout.findViewById(R.id.login_name).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.login_in)).setText(App.getContext().getString(R.string.enter));
                ((ImageView) v.findViewById(R.id.login_icon)).setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.ic_account));
                // Rebuilding the menu after logout removes the guides item, which populateMenu
                // adds only when a session id exists.
                populateMenu();
            }
        });
    }

    void setupDrawer()
    {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // The adapter holds the menuItems list itself, so populateMenu can clear and refill it in
        // place and then call notifyDataSetChanged.
        menuAdapter = new DrawerAdapter(MainDrawerActivity.this.getBaseContext(), menuItems);

        drawerList.setAdapter(menuAdapter);
        populateMenu();
        setupMenuListeners();
    }

    void requestLocation()
    {
        // The coordinates stay 0.0 until the first location arrives. The subscription is kept in
        // locationSubscription; the previous one is released first.
        if (locationSubscription != null) locationSubscription.unsubscribe();
        // Each emission overwrites both coordinates, so they always come from the same fix.
        locationSubscription = LocationTracker.observeLocation(this).subscribe(location ->
        {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        });
    }

    public void populateMenu()
    {
        // Being logged in here means only a non-empty session id; unlike the login button, a user
        // object alone does not count.
        drawerLayout.invalidate();
        boolean logged = !SessionManager.getInstance().getSessionId().isEmpty();
        menuItems.clear();
        // Home pops back to the root fragment and adds no new entry.
        menuItems.add(new DrawerMenuItem(getString(R.string.menu_home), R.drawable.ic_home, this::returnToRoot));
        menuItems.add(new DrawerMenuItem(getString(R.string.ar), R.drawable.ic_ar_48, () -> {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

            boolean hasRotationSensor=false;
            // Scans every sensor for a rotation vector sensor, which the AR screen needs.
            for(int index = 0; index < deviceSensors.size(); index++)
            {
                if (deviceSensors.get(index).getType() == Sensor.TYPE_ROTATION_VECTOR)
                {
                    hasRotationSensor =true;
                }
            }

            // The permission call is made first, so it runs even on devices without the sensor.
            // With the sensor present but the call returning false, nothing else happens here.
            if(PermissionUtils.requestCameraPermission(this) && hasRotationSensor) {
                Intent startARIntent = new Intent(this, ARActivity.class);
                // Request code 999 marks results coming back from ARActivity.
                startActivityForResult(startARIntent,999);
            } else if(!hasRotationSensor) {
                Toast.makeText(getBaseContext(),R.string.sensor_error, Toast.LENGTH_LONG).show();
            }
        }));
        // Unlike the items below, this passes no flags: the guidebook is pushed on top of the
        // current stack without animation, so back returns to the previous screen.
        menuItems.add(new DrawerMenuItem(getString(R.string.menu_tourist_guidebook), R.drawable.ic_menu_tourist_guidebook, () -> openFragment(TouristGuidebookFragment.newInstance(), false, false, false)));
        menuItems.add(new DrawerMenuItem(getString(R.string.showplaces), R.drawable.ic_showplaces, () -> Navigation.openShowPlaces(this)));

        // Like most items, this clears the stack to its root before showing the fragment.
        menuItems.add(new DrawerMenuItem(getString(R.string.menu_exhibit), R.drawable.ic_menu_exhibits, () -> openFragment(ExhibitsFragment.newInstance(false), true, false, true)));
        menuItems.add(new DrawerMenuItem(getString(R.string.menu_2), R.drawable.ic_routes, () -> openFragment(new RoutesFragment(), true, false, true)));
        menuItems.add(new DrawerMenuItem(getString(R.string.walks), R.drawable.ic_walks_48, () -> openFragment(new WalksFragment(), true, false, true)));
        menuItems.add(new DrawerMenuItem(getString(R.string.menu_3), R.drawable.ic_events, () -> openFragment(new EventsFragment(), true, false, true)));
        menuItems.add(new DrawerMenuItem(getString(R.string.menu_4), R.drawable.ic_news, () -> openFragment(new NewsListFragment(), true, false, true)));
        if(logged)
        {
            menuItems.add(new DrawerMenuItem(getString(R.string.guides), R.drawable.ic_menu_guide, () -> openFragment(new GuidesFragment(), true, false, true)));
        }
        menuItems.add(new DrawerMenuItem(getString(R.string.menu_5), R.drawable.ic_audioguides, () -> openFragment(new AudioguidesFragment(), true, false, true)));
        menuItems.add(new DrawerMenuItem(getString(R.string.stayplaces), R.drawable.ic_stayplaces, () -> Navigation.openStayPlaces(this)));
        menuItems.add(new DrawerMenuItem(getString(R.string.restaurants), R.drawable.ic_restaurants, () -> Navigation.openRestaurants(this)));
        menuItems.add(new DrawerMenuItem(getString(R.string.leisures), R.drawable.ic_leisure, () -> Navigation.openLeisures(this)));
        menuItems.add(new DrawerMenuItem(getString(R.string.shops), R.drawable.ic_shops, () -> Navigation.openShops(this)));
        menuItems.add(new DrawerMenuItem(getString(R.string.converter_currency), R.drawable.ic_currency, () -> openFragment(new ConverterFragment(), true, false, true)));
        menuItems.add(new DrawerMenuItem(getString(R.string.weather), R.drawable.ic_weather, () -> openFragment(new WeatherFragment(), true, false, true)));
        menuItems.add(new DrawerMenuItem(getString(R.string.menu_settings), R.drawable.ic_settings, () -> openFragment(new SettingsFragment(), true, false, true)));
        // Tells the ListView that the shared list was replaced so the drawer redraws its rows.
        menuAdapter.notifyDataSetChanged();
    }
}
