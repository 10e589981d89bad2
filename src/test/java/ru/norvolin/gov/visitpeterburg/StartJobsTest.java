/*
 * Drives the app from its splash screen through Robolectric and checks the first-start intro, the
 * home tiles, drawer and header navigation, drawer entries that depend on login, the settings
 * (region, budget, font), the emergency phone screen and language switching. Each test gets a
 * running MainActivity from startApp and polls views with waitFor until the stub backend's answers
 * arrive. Server failures are simulated by adding a path to BackendServer.shared().failing, and
 * each test removes that path in a finally block so later tests see a working server. AppState
 * keeps its values in statics, so resetSettings puts them back after every test. The private
 * helpers tap toolbar menu items, find the resumed MainActivity after it is rebuilt, and report
 * what a tap opened.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import ru.norvolin.gov.visitpeterburg.activities.IntroActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.SplashLoadingActivity;
import ru.norvolin.gov.visitpeterburg.activities.ar.ARActivity;
import ru.norvolin.gov.visitpeterburg.activities.login.authorization.view.LoginActivity;
import ru.norvolin.gov.visitpeterburg.activities.phones.view.PhonesActivity;
import ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.CategoryListFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.ObjectListFragment;
import ru.norvolin.gov.visitpeterburg.exhibits.ExhibitsFragment;
import ru.norvolin.gov.visitpeterburg.favourites.AudioToursFragment;
import ru.norvolin.gov.visitpeterburg.favourites.FavouritesFragment;
import ru.norvolin.gov.visitpeterburg.fragments.ConverterFragment;
import ru.norvolin.gov.visitpeterburg.fragments.MainMapFragment;
import ru.norvolin.gov.visitpeterburg.fragments.MainPageFragment;
import ru.norvolin.gov.visitpeterburg.fragments.SearchFragment;
import ru.norvolin.gov.visitpeterburg.fragments.SettingsFragment;
import ru.norvolin.gov.visitpeterburg.fragments.WeatherFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventsFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RoutesFragment;
import ru.norvolin.gov.visitpeterburg.menu.DrawerMenuItem;
import ru.norvolin.gov.visitpeterburg.news.NewsListFragment;
import ru.norvolin.gov.visitpeterburg.tours.AudioguidesFragment;
import ru.norvolin.gov.visitpeterburg.types.MainPage;
import ru.norvolin.gov.visitpeterburg.types.Region;
import ru.norvolin.gov.visitpeterburg.ui.guidebook.TouristGuidebookFragment;
import ru.norvolin.gov.visitpeterburg.ui.guides.GuidesFragment;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.walks.list.WalksFragment;
import stubs.server.BackendServer;

public class StartJobsTest extends AppTestBase {

    /** The settings live in statics that outlive a test. */
    @After
    public void resetSettings() {
        // Clears every social-group flag a test may have switched on.
        Arrays.fill(AppState.socialGroups, false);
        // A new Region replaces the one the settings test chose or cleared to id -1.
        AppState.region = new Region();
        // Bold is the starting state the settings test relies on: it checks that the toolbar title
        // uses MainActivity.boldTypeface before it taps font_spb.
        AppState.boldFont = true;
    }

    @Test
    public void firstStartShowsServerIntroThenHomeLaterStartsSkipIt() throws Exception {
        // On a first start the splash must hand over to the intro; the cast fails if it started
        // anything else.
        IntroActivity intro = (IntroActivity) next(Robolectric.buildActivity(SplashLoadingActivity.class).setup().get());
        ViewPager pager = intro.findViewById(R.id.view_pager);
        // The adapter is set asynchronously once the intro pages have loaded, so the test polls
        // for up to 10 s.
        assertTrue(waitFor(() -> pager.getAdapter() != null, 10000));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Welcome", ((TextView) pager.findViewById(R.id.intro_header)).getText().toString());
        View next = intro.findViewById(R.id.btn_continue);
        // Continue stays hidden until the last of the three pages, index 2, is shown.
        assertEquals(View.GONE, next.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertTrue(next(intro) instanceof MainActivity);

        // The first start writes defaults: the English locale, a currency key and a worth-seeing
        // entry for the ru locale.
        SharedPreferences prefs = intro.getSharedPreferences("visitpeterburg_preferences", Context.MODE_PRIVATE);
        assertEquals("en", prefs.getString("current_language_locale", ""));
        assertTrue(prefs.contains(AppState.currencyKey) && prefs.contains(AppState.worthSeeingPrefix + "ru"));
        assertNotNull(MainActivity.boldTypeface);
        // A second launch of the splash finds the stored preferences and goes straight to
        // MainActivity, skipping the intro.
        assertTrue(next(Robolectric.buildActivity(SplashLoadingActivity.class).setup().get()) instanceof MainActivity);
    }

    @Test
    public void introRebuiltByTheSystemShowsItsPagesAgain() throws Exception {
        IntroActivity intro = (IntroActivity) next(Robolectric.buildActivity(SplashLoadingActivity.class).setup().get());
        ViewPager pager = intro.findViewById(R.id.view_pager);
        assertTrue(waitFor(() -> pager.getAdapter() != null, 10000));
        // recreate destroys this instance and builds a new one, as the system does after a
        // configuration change.
        intro.recreate();
        // The condition never holds, so this call only waits 200 ms for the rebuild to finish.
        waitFor(() -> false, 200);
        // The rebuilt intro is a new object, so it is looked up among the resumed activities
        // rather than through the old reference.
        IntroActivity rebuilt = (IntroActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof IntroActivity).findFirst().get();
        ViewPager pages = rebuilt.findViewById(R.id.view_pager);
        // The new pager must be filled again, not left empty by the rebuild.
        assertTrue(waitFor(() -> pages.getAdapter() != null, 10000));
        assertEquals("Welcome", ((TextView) pages.findViewById(R.id.intro_header)).getText().toString());
    }

    @Test
    public void homeShowsWeatherAndEachTileOpensItsSection() throws Exception {
        MainActivity main = startApp();
        TextView temperature = main.findViewById(R.id.weater_deg);
        assertTrue(waitFor(() -> temperature.getText().length() > 0, 10000));
        // This list gives the fragment expected from each tile. Grid positions 0 and 1 are not
        // tiles, so entry i belongs to grid position i + 2.
        List<Class<?>> expected = Arrays.asList(CategoryListFragment.class, CategoryListFragment.class, CategoryListFragment.class,
                CategoryListFragment.class, CategoryListFragment.class, EventsFragment.class, ObjectListFragment.class, CardInfoFragment.class);
        GridView grid = main.findViewById(R.id.main_list);
        // Two leading items plus eight tiles gives 10 items in all.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2 + expected.size(), 10000));
        assertEquals("Sights", ((MainPage) grid.getAdapter().getItem(2)).name);
        for (int i = 0; i < expected.size(); i++) {
            // The grid is looked up again on each pass, after returnToRoot has put the home
            // fragment back.
            GridView tiles = main.findViewById(R.id.main_list);
            tiles.performItemClick(null, i + 2, i + 2);
            // The result of this wait is not asserted, because the next line checks the shown
            // class directly.
            waitFor(() -> !(shown(main) instanceof MainPageFragment), 2000);
            assertEquals(expected.get(i), shown(main).getClass());
            // Going back home before the next tile makes every click start from MainPageFragment.
            main.returnToRoot();
            waitFor(() -> shown(main) instanceof MainPageFragment, 2000);
        }
    }

    @Test
    public void homeKeepsItsTilesWhenSectionsFailToLoadAndItsToolbarNoLowerThanTheActionBar() throws Exception {
        MainActivity main = startApp();
        // The English tiles load first, so the grid already has content when the Russian load
        // fails.
        assertEquals("Sights", tileName(main));
        // From here on, the stub fails the Russian home-page request.
        BackendServer.shared().failing.add("/ru/main/");
        try {
            tapMenuItem(main, R.id.action_main_menu_language_russian);
            // Switching language can rebuild MainActivity, so the resumed instance is fetched
            // again.
            main = resumedMain();
            GridView grid = main.findViewById(R.id.main_list);
            // For 2 s the grid must not drop to only its two leading items; after the failed load
            // the earlier tiles stay.
            assertFalse(waitFor(() -> grid.getAdapter().getCount() == 2, 2000));
        } finally {
            // This runs in finally so that a failed assertion does not leave the path failing for
            // later tests.
            BackendServer.shared().failing.remove("/ru/main/");
        }
        GridView grid = main.findViewById(R.id.main_list);
        // The grid is measured and laid out at 480x300 px so that scrolling has real geometry to
        // work on.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 300);
        // Scrolled to just short of the header's height.
        grid.scrollListBy((int) main.getResources().getDimension(R.dimen.header_height) - 20);
        // After scrolling 20 px short of the header height, the toolbar must still be exactly
        // actionbar_height_main tall; a delta of 0 means an exact match.
        assertEquals(main.getResources().getDimension(R.dimen.actionbar_height_main),
                ((Toolbar) main.findViewById(R.id.action_bar)).getLayoutParams().height, 0);
    }

    @Test
    public void drawerEntriesAndHeaderButtonsOpenTheirScreens() throws Exception {
        // This drains the activities started during startup, so opened later sees only those
        // started by the taps.
        MainActivity main = startApp();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The AR entry is expected to open ARActivity, so the test grants camera permission and
        // adds a rotation-vector sensor first.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((ShadowSensorManager) Shadow.extract(main.getSystemService(Context.SENSOR_SERVICE)))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // The expected screen for each drawer row, from 0 to 16.
        List<Class<?>> expected = Arrays.asList(MainPageFragment.class, ARActivity.class, TouristGuidebookFragment.class,
                CategoryListFragment.class, ExhibitsFragment.class, RoutesFragment.class, WalksFragment.class, EventsFragment.class,
                NewsListFragment.class, AudioguidesFragment.class, CategoryListFragment.class, CategoryListFragment.class,
                CategoryListFragment.class, CategoryListFragment.class, ConverterFragment.class, WeatherFragment.class, SettingsFragment.class);
        ListView list = main.findViewById(R.id.listview_drawer);
        // The adapter has one row more than this list; the last row is tapped on its own at the
        // end.
        assertEquals(expected.size(), list.getAdapter().getCount() - 1);
        for (int i = 0; i < expected.size(); i++) {
            // The rows are clicked one after another without going home in between; opened reports
            // either a started activity or the fragment now shown.
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals(expected.get(i), opened(main));
        }
        // Each header button is paired by index with the screen it should open.
        int[] buttons = {R.id.menu_fav_btn, R.id.menu_audio_btn, R.id.menu_map_btn, R.id.menu_login_btn};
        List<Class<?>> screens = Arrays.asList(FavouritesFragment.class, AudioToursFragment.class, MainMapFragment.class, LoginActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens.get(i), opened(main));
        }
        // Row 17, the last row, is clicked through a view built by its adapter rather than through
        // performItemClick.
        list.getAdapter().getView(expected.size(), null, list).performClick();
        assertEquals(PhonesActivity.class, opened(main));
    }

    @Test
    public void drawerCountsFavouritesAndListsGuidesOnlyWhenLoggedIn() throws Exception {
        MainActivity main = startApp();
        GridView grid = main.findViewById(R.id.main_list);
        // Position 9 is the last of the eight tiles and should open a card.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 10, 10000));
        grid.performItemClick(null, 9, 9);
        // The test waits for the card's title to be filled, so the card has loaded before it is
        // made a favourite.
        assertTrue(waitFor(() -> shown(main) instanceof CardInfoFragment && main.findViewById(R.id.obj_title) != null
                && !text(main, R.id.obj_title).isEmpty(), 10000));
        tapMenuItem(main, R.id.action_fav);
        main.returnToRoot();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.drawer_menu), false);
        // The drawer counters should now show 1 favourite and 0 audio tours.
        assertTrue(waitFor(() -> "1".equals(text(main, R.id.menu_fav_num)), 2000));
        assertEquals("0", text(main, R.id.menu_audio_num));
        ListView list = main.findViewById(R.id.listview_drawer);
        // The number of entries while logged out, compared after login and again after logout.
        int entries = list.getAdapter().getCount();

        main.findViewById(R.id.menu_login_btn).performClick();
        Activity login = next(main);
        ((EditText) login.findViewById(R.id.login_text)).setText("guest@city-guide.example");
        ((EditText) login.findViewById(R.id.password)).setText("petersburg");
        login.findViewById(R.id.login_button).performClick();
        // A successful login finishes the login screen.
        assertTrue(waitFor(login::isFinishing, 10000));
        // MainActivity is resumed by hand, as it would be once the finished login screen goes
        // away, so the drawer reflects the login.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // When logged in, the drawer gains one entry, which the next lines open as guides.
        assertEquals(entries + 1, list.getAdapter().getCount());
        assertTrue(waitFor(() -> main.getString(R.string.logout).equals(text(main, R.id.login_in)), 2000));
        openDrawerEntry(main, R.string.guides);
        assertTrue(shown(main) instanceof GuidesFragment);

        // While logged in, the same button logs out: the entry count and the enter label both
        // return.
        main.findViewById(R.id.menu_login_btn).performClick();
        assertEquals(entries, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.enter), text(main, R.id.login_in));
    }

    @Test
    public void settingsRegionFromServerAndPreferencesFilterSearch() throws Exception {
        MainActivity main = startApp();
        assertEquals(MainActivity.boldTypeface, ((TextView) main.findViewById(R.id.toolbarTitle)).getTypeface());
        // An empty query lists 12 places before any preference filters them.
        assertEquals(12, searchResults(main));
        main.returnToRoot();
        openDrawerEntry(main, R.string.menu_settings);
        AutoCompleteTextView region = main.findViewById(R.id.autoCompleteTextView1);
        // The server lists four regions.
        assertTrue(waitFor(() -> region.getAdapter().getCount() == 4, 10000));
        region.setText("Cen");
        // Typing "Cen" narrows the suggestions to a single match.
        assertTrue(waitFor(() -> region.getAdapter().getCount() == 1, 5000));
        region.showDropDown();
        // This short wait lets the dropdown show before its only row is selected and completed.
        waitFor(() -> false, 100);
        region.setListSelection(0);
        region.performCompletion();
        // The chosen region is stored with id 2 once the activity has been stopped and started.
        restart(main);
        SharedPreferences prefs = main.getSharedPreferences("visitpeterburg_preferences", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("region_id", -1));
        region.setText("");
        restart(main);
        // The default here is 0, not -1 as above, so a result of -1 proves the cleared region was
        // written rather than missing.
        assertEquals(-1, prefs.getInt("region_id", 0));
        assertEquals(-1, (int) AppState.region.id);

        ((SeekBar) main.findViewById(R.id.budget_type)).setProgress(0);
        // The lowest budget, the youth toggle and the font switch together cut the search from 12
        // results to 6 and take bold off the title.
        main.findViewById(R.id.myspb_youth).performClick();
        main.findViewById(R.id.font_spb).performClick();
        main.returnToRoot();
        assertTrue(waitFor(() -> shown(main) instanceof MainPageFragment, 2000));
        // This compares references: the title must now use a typeface object other than
        // boldTypeface.
        assertFalse(MainActivity.boldTypeface == ((TextView) main.findViewById(R.id.toolbarTitle)).getTypeface());
        assertEquals(6, searchResults(main));
    }

    @Test
    public void settingsKeepTheCurrentRegionWhenRegionsFailToLoad() throws Exception {
        MainActivity main = startApp();
        // From here on, the stub fails the regions request.
        BackendServer.shared().failing.add("/celebrity/regions/");
        try {
            openDrawerEntry(main, R.string.menu_settings);
            AutoCompleteTextView region = main.findViewById(R.id.autoCompleteTextView1);
            // For 2 s the list must not become empty; it keeps the single current region.
            assertFalse(waitFor(() -> region.getAdapter().getCount() == 0, 2000));
            assertEquals(1, region.getAdapter().getCount());
        } finally {
            BackendServer.shared().failing.remove("/celebrity/regions/");
        }
    }

    /** Leaves the app and comes back to it, as the home and the recent apps buttons do. */
    private static void restart(Activity activity) throws InterruptedException {
        // Stop comes before start, in the order the system uses; the 100 ms wait lets work posted
        // from onStart run before the caller checks.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        waitFor(() -> false, 100);
    }

    /** Opens the search from the home toolbar; the number of places it lists for an empty query. */
    private static int searchResults(MainActivity main) throws InterruptedException {
        // The toolbar belongs to the shown fragment's view, not to the activity.
        Toolbar toolbar = shown(main).getView().findViewById(R.id.action_bar);
        // The menu item exists only once the fragment has built its menu, so the test waits for
        // it.
        assertTrue(waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null, 2000));
        toolbar.getMenu().findItem(R.id.action_search).getActionView().findViewById(R.id.search_button).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof SearchFragment, 2000));
        ListView results = shown(main).getView().findViewById(R.id.lv_search);
        // Zero results would make this assertion time out, so a returned count is always above 0.
        assertTrue(waitFor(() -> results.getAdapter().getCount() > 0, 10000));
        return results.getAdapter().getCount();
    }

    @Test
    public void emergencyCallsDialOnceCallPermissionIsGranted() throws Exception {
        MainActivity main = startApp();
        ListView list = main.findViewById(R.id.listview_drawer);
        // The last drawer row opens the phones screen.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        PhonesActivity phones = (PhonesActivity) next(main);
        phones.findViewById(R.id.emergency_button).performClick();
        // The emergency button asks for call permission with request code 112.
        assertEquals(112, shadowOf(phones).getLastRequestedPermission().requestCode);
        // With the denial fed back, there is a toast and no call intent.
        phones.onRequestPermissionsResult(112, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app was not allowed to call.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), calls(phones));

        // The permission is also granted in the shadow, so any later permission check by the
        // activity passes.
        shadowOf(phones.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phones.onRequestPermissionsResult(112, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        phones.findViewById(R.id.tour_button).performClick();
        // Both numbers are dialled; calls sorts them, so the order in which they were dialled does
        // not matter.
        assertEquals(Arrays.asList("tel:+70000000000", "tel:112"), calls(phones));
    }

    /** The numbers that the activity has called since the last look. */
    private static List<String> calls(Activity activity) {
        List<String> numbers = new ArrayList<>();
        // Every started activity is drained, so the next call sees only new ones; intents that are
        // not calls are dropped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) numbers.add(i.getDataString());
        }
        Collections.sort(numbers);
        return numbers;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void languageSwitchesFromOverflowAndSettingsAndAsksServerInIt() throws Exception {
        MainActivity main = startApp();
        // English is already the current language, so choosing it keeps the same MainActivity
        // instance.
        tapMenuItem(main, R.id.action_main_menu_language_english);
        assertSame(main, resumedMain());
        tapMenuItem(main, R.id.action_main_menu_language_russian);
        // Choosing Russian gives a rebuilt activity whose tiles and drawer titles are in Russian.
        MainActivity ru = resumedMain();
        assertEquals("ru", AppState.currentLocale);
        assertEquals("Что посмотреть", tileName(ru));
        assertEquals("Главная", ((DrawerMenuItem) ((ListView) ru.findViewById(R.id.listview_drawer)).getAdapter().getItem(0)).title);
        openDrawerEntry(ru, R.string.menu_settings);
        ListView languages = ru.findViewById(R.id.lvLanguages);
        // Row 1 of the language list switches back, and the checks below expect it to be English.
        languages.getAdapter().getView(1, null, languages).findViewById(R.id.rbCheck).performClick();
        MainActivity en = resumedMain();
        assertEquals("en", en.getSharedPreferences("visitpeterburg_preferences", Context.MODE_PRIVATE)
                .getString("current_language_locale", ""));
        assertEquals("Sights", tileName(en));
    }

    /** Taps an item of the shown screen's toolbar menu. */
    private static void tapMenuItem(MainActivity main, int id) throws InterruptedException {
        Toolbar toolbar = shown(main).getView().findViewById(R.id.action_bar);
        // performIdentifierAction runs the item's handler as a tap would, once the fragment has
        // added the item.
        assertTrue(waitFor(() -> toolbar.getMenu().findItem(id) != null, 2000));
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private static MainActivity resumedMain() throws InterruptedException {
        // The wait lets a pending rebuild finish; get throws if no MainActivity is resumed.
        waitFor(() -> false, 200);
        MainActivity main = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof MainActivity).findFirst().get();
        assertTrue(waitFor(() -> shown(main) instanceof MainPageFragment, 5000));
        return main;
    }

    private static String tileName(MainActivity main) throws InterruptedException {
        GridView grid = main.findViewById(R.id.main_list);
        // More than the two leading items means the tiles have loaded, and position 2 is the first
        // tile.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() > 2, 10000));
        return ((MainPage) grid.getAdapter().getItem(2)).name;
    }

    /** The activity that the last tap started, else the fragment it put in the content frame. */
    private static Class<?> opened(MainActivity main) throws InterruptedException {
        // A started intent counts before the shown fragment. An intent without a component gives
        // null, which fails the caller's equality check.
        waitFor(() -> false, 200);
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) return started.getComponent() == null ? null : classOf(started);
        return shown(main).getClass();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // A class that cannot be found fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
