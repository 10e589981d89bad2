/*
 * Exercises the place screens from the app's start against the backend server: catalogue entries,
 * place lists with search, the place card's contacts, tabs and text size, favourites on place,
 * route and event cards, sharing, sending a camera photo with a comment, several filters, the home
 * search, the image gallery and videos. Tests reach screens by clicks and back presses, then
 * `await` and `waitFor` poll until a fragment is shown or its data arrives. Failures are injected
 * by adding a path or query to the shared server's failing set, and each test removes it in a
 * finally block. Lists are laid out by hand at 480×1600 before rows are read, since their child
 * views exist only after layout.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.VideoActivity;
import ru.norvolin.gov.visitpeterburg.adapters.RouteAdapter;
import ru.norvolin.gov.visitpeterburg.adapters.RouteListAdapter;
import ru.norvolin.gov.visitpeterburg.adapters.VideoAdapter;
import ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.CategoryListFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.ObjectListFragment;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.filters.FiltersFragment;
import ru.norvolin.gov.visitpeterburg.filters.ServicesFilterFragment;
import ru.norvolin.gov.visitpeterburg.filters.StarsFilterFragment;
import ru.norvolin.gov.visitpeterburg.filters.TypesFilterFragment;
import ru.norvolin.gov.visitpeterburg.fragments.GalleryFragment;
import ru.norvolin.gov.visitpeterburg.fragments.SearchFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventCardFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventsFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteCardFragment;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;
import stubs.server.BackendServer;

/**
 * The places jobs of issue 8 (catalogue, card, favourites, share, photo, filters, search, gallery,
 * videos), each from the app's start against the backend replacement.
 */
public class PlacesJobsTest extends AppTestBase {

    @Test
    public void drawerEntriesOpenCategoriesAndPlacesWithSearch() throws Exception {
        // Each test starts the app afresh, so favourites, filters and screens begin from the app's
        // start state.
        MainActivity activity = startApp();
        StringBuilder names = new StringBuilder();
        // Each of the four drawer entries opens a grid of exactly two categories; the name of the
        // second one, index 1, is collected.
        for (int entry : new int[] {R.string.stayplaces, R.string.restaurants, R.string.leisures, R.string.shops}) {
            openDrawerEntry(activity, entry);
            GridView grid = await(activity, CategoryListFragment.class).getView().findViewById(R.id.object_cetegs);
            assertTrue(waitFor(() -> grid.getCount() == 2, 10000));
            // The grid's child views exist only after layout, so it is measured and laid out
            // before getChildAt.
            layout(grid);
            names.append(text(grid.getChildAt(1), R.id.obj_cat_name)).append(' ');
        }
        // The trailing space comes from the append after each name.
        assertEquals("Hostels Cafés Parks Souvenirs ", names.toString());
        // Three rows in the first showplaces category: one extra row beyond the two places, the
        // same one openCard skips with row + 1.
        ListView rows = openPlaces(activity, 0);
        assertEquals("The Hermitage", name(rows, 0));
        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        // Passing true submits the query, so the list asks the server and does not just filter in
        // place.
        search.setQuery("russian", true);
        // Two rows are the extra row and the single match, now first.
        assertTrue(waitFor(() -> rows.getCount() == 2 && "The Russian Museum".equals(name(rows, 0)), 10000));
        // In SearchView the first close click clears the text and the second, on the empty field,
        // closes it, so two clicks are needed to go back to the full list.
        search.findViewById(R.id.search_close_btn).performClick();
        search.findViewById(R.id.search_close_btn).performClick();
        // Closing the search must restore all three rows.
        assertTrue(waitFor(() -> rows.getCount() == 3, 10000));
    }

    @Test
    public void placeCardShowsThePlace() throws Exception {
        MainActivity activity = startApp();
        View card = openCard(activity).getView();
        assertEquals("One of the largest art museums in the world.", text(card, R.id.obj_intro));
        assertTrue(text(card, R.id.obj_desc).contains("Winter Palace"));
        assertEquals("2 Palace Square", text(card, R.id.e_addr_addr));
        assertEquals("+7 000 000-00-01", text(card, R.id.e_phone));
        assertEquals("http://hermitage.city-guide.example", text(card, R.id.e_web));
        assertEquals("info@hermitage.city-guide.example", text(card, R.id.e_mail));
        // With no browser on the device, tapping the site does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.findViewById(R.id.e_web).performClick();
        // The aa button changes the description's text size.
        card.findViewById(R.id.aa).performClick();
        // The size in pixels divided by scaledDensity gives sp; after one tap the description must
        // be 20 sp, within 0.01.
        assertEquals(20, ((TextView) card.findViewById(R.id.obj_desc)).getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        ViewPager tabs = card.findViewById(R.id.object_pager);
        assertEquals(4, tabs.getAdapter().getCount());
        // Of the four tabs, videos is at index 1.
        assertEquals(activity.getString(R.string.videos), tabs.getAdapter().getPageTitle(1));
        // Tab 3's list uses RouteAdapter; its first item opens the card fragment of the tours
        // package, a different class from the place card, hence the full name.
        tabList(tabs, 3, RouteAdapter.class).getChildAt(0).performClick();
        await(activity, ru.norvolin.gov.visitpeterburg.tours.CardInfoFragment.class);
    }

    @Test
    public void placeCardHidesEmptyContacts() throws Exception {
        // The Russian Museum, row 1, has a phone number but no site or e-mail.
        View card = openCard(startApp(), 1, "The Russian Museum").getView();
        assertEquals(View.VISIBLE, card.findViewById(R.id.e_phone_block).getVisibility());
        // An empty contact's whole block is GONE, not merely blank.
        assertEquals(View.GONE, card.findViewById(R.id.e_web_block).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.e_mail_block).getVisibility());
    }

    @Test
    public void placeCardThatFailedToLoadKeepsItsStarAndLoadsOnReturn() throws Exception {
        MainActivity activity = startApp();
        ListView rows = openPlaces(activity, 0);
        // The Hermitage's load, by its path with id 1, fails until the finally block takes the
        // path out again.
        BackendServer.shared().failing.add("/objects/showplaces/1");
        try {
            // Flat position 1 with id 1 is the first place, just after the list's extra row.
            rows.performItemClick(null, 1, 1);
            await(activity, CardInfoFragment.class);
            // A condition that never holds, left unchecked, only spends 500 ms so the failed load
            // can finish.
            waitFor(() -> false, 500);
            // The star still works on a card whose data never came and stores the place under id 1
            // and type showplaces.
            menu(activity).performIdentifierAction(R.id.action_fav, 0);
            assertTrue(FavoriteDb.isFavorite(activity, 1, "showplaces"));
        } finally {
            BackendServer.shared().failing.remove("/objects/showplaces/1");
        }
        // With the server answering again, pausing and resuming the activity must load the card.
        pauseAndResume(activity);
        assertTrue(waitFor(() -> "The Hermitage".equals(text(shown(activity).getView(), R.id.obj_title)), 10000));
    }

    @Test
    public void placeCardPausedWhileLoadingLoadsOnResume() throws Exception {
        MainActivity activity = startApp();
        ListView rows = openPlaces(activity, 0);
        // Loads are held in a paused executor and run only on runAll, so the pause and resume
        // below happen while the card is still loading.
        PausedExecutorService loads = holdLoads();
        rows.performItemClick(null, 1, 1);
        CardInfoFragment card = await(activity, CardInfoFragment.class);
        pauseAndResume(activity);
        // Releasing the held loads after the resume must still fill the title.
        loads.runAll();
        assertTrue(waitFor(() -> "The Hermitage".equals(text(card.getView(), R.id.obj_title)), 10000));
    }

    @Test
    public void placeListKeepsItsRowsWhenASearchFails() throws Exception {
        MainActivity activity = startApp();
        ListView rows = openPlaces(activity, 0);
        // Only a request whose query contains search=russian fails, so the list's first load had
        // already worked.
        BackendServer.shared().failing.add("search=russian");
        try {
            ((SearchView) menu(activity).findItem(R.id.action_search).getActionView()).setQuery("russian", true);
            // A condition that never holds, left unchecked, only gives the failing search 500 ms
            // to finish.
            waitFor(() -> false, 500);
            assertEquals("The Hermitage", name(rows, 0));
            // After the failed search the list keeps all three earlier rows with the Hermitage
            // first, not an empty list.
            assertEquals(3, rows.getCount());
        } finally {
            BackendServer.shared().failing.remove("search=russian");
        }
    }

    @Test
    public void filtersScreenComesBackAfterRecreation() throws Exception {
        MainActivity activity = startApp();
        openPlaces(activity, 0);
        // The filter button lives in the activity's toolbar, not in the list fragment.
        activity.findViewById(R.id.filter).performClick();
        // Turning the special switch on gives the state that has to survive recreation.
        await(activity, FiltersFragment.class).getView().findViewById(R.id.special).performClick();
        // recreate builds a new MainActivity instance, so the old reference no longer shows the
        // screens.
        activity.recreate();
        MainActivity[] again = new MainActivity[1];
        // The new instance is taken from the lifecycle monitor as the resumed MainActivity that is
        // not the old one; the lambda assigns it into the array as it matches.
        assertTrue(waitFor(() -> (again[0] = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof MainActivity && a != activity).findFirst().orElse(null)) != null, 5000));
        // The app shows its home page on a new start; the filters wait under it.
        again[0].onBackPressed();
        View filters = await(again[0], FiltersFragment.class).getView();
        // The switch is still on, so the filter state was restored and not reset.
        assertTrue(((Switch) filters.findViewById(R.id.special)).isChecked());
    }

    @Test
    public void starOnPlaceCardAddsAndRemovesFavourite() throws Exception {
        MainActivity activity = startApp();
        openCard(activity);
        menu(activity).performIdentifierAction(R.id.action_fav, 0);
        // The toast uses its own layout, so its text is read from fav_toast_text in the toast's
        // view.
        assertEquals(activity.getString(R.string.favorites_added), text(ShadowToast.getLatestToast().getView(), R.id.fav_toast_text));
        // After adding, the star's icon must be built from ic_fav.
        assertEquals(R.drawable.ic_fav, shadowOf(menu(activity).findItem(R.id.action_fav).getIcon()).getCreatedFromResId());
        assertTrue(FavoriteDb.isFavorite(activity, 1, "showplaces"));
        // The drawer's favourites counter follows the database and shows one.
        assertEquals(1, drawerCount(activity));
        // A second tap on the same star removes the favourite, and both the toast and the counter
        // follow.
        menu(activity).performIdentifierAction(R.id.action_fav, 0);
        assertEquals(activity.getString(R.string.favorites_removed), text(ShadowToast.getLatestToast().getView(), R.id.fav_toast_text));
        assertFalse(FavoriteDb.isFavorite(activity, 1, "showplaces"));
        assertEquals(0, drawerCount(activity));
    }

    @Test
    public void starsOnRouteAndEventCardsAddFavourites() throws Exception {
        MainActivity activity = startApp();
        ViewPager tabs = openCard(activity).getView().findViewById(R.id.object_pager);
        // Tab 2 holds the place's routes, found by its RouteListAdapter.
        tabList(tabs, 2, RouteListAdapter.class).getChildAt(0).performClick();
        RouteCardFragment route = await(activity, RouteCardFragment.class);
        assertTrue(waitFor(() -> text(route.getView(), R.id.obj_title).length() > 0, 10000));
        menu(activity).performIdentifierAction(R.id.action_fav, 0);
        // Route favourites are stored under the type routes.
        assertEquals(1, FavoriteDb.getFavoritesByType(activity, "routes").size());
        openDrawerEntry(activity, R.string.menu_3);
        ExpandableListView events = await(activity, EventsFragment.class).getView().findViewById(R.id.elv);
        assertTrue(waitFor(() -> events.getExpandableListAdapter() != null && events.getExpandableListAdapter().getGroupCount() > 0, 10000));
        // Layout is needed before getChildAt can return the row that is clicked.
        layout(events);
        int child = 0;
        while (ExpandableListView.getPackedPositionType(events.getExpandableListPosition(child)) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) child++;
        // The click passes the row's view, flat position and item id, the same arguments a real
        // tap would deliver.
        events.performItemClick(events.getChildAt(child), child, events.getItemIdAtPosition(child));
        EventCardFragment event = await(activity, EventCardFragment.class);
        assertTrue(waitFor(() -> text(event.getView(), R.id.e_title).length() > 0, 10000));
        menu(activity).performIdentifierAction(R.id.action_fav, 0);
        assertEquals(1, FavoriteDb.getFavoritesByType(activity, "events").size());
        // Two favourites: the route and the event, since the place itself was not starred in this
        // test.
        assertEquals(2, drawerCount(activity));
    }

    @Test
    public void shareButtonsOpenChooserWithPlaceAndRouteLinks() throws Exception {
        MainActivity activity = startApp();
        // Each place shares its page on the guide's site, whether or not it has a site of its own.
        openCard(activity, 1, "The Russian Museum").getView().findViewById(R.id.share).performClick();
        // The link is the guide's own page for the Russian Museum, id 2, built on the server's
        // base address.
        assertEquals(BackendServer.shared().baseUrl() + "/showplace/2/", shared(activity));
        View card = openCard(activity).getView();
        card.findViewById(R.id.share).performClick();
        // The Hermitage, id 1, shares the same pattern although it has a site of its own.
        assertEquals(BackendServer.shared().baseUrl() + "/showplace/1/", shared(activity));
        tabList(card.findViewById(R.id.object_pager), 2, RouteListAdapter.class).getChildAt(0).performClick();
        await(activity, RouteCardFragment.class).getView().findViewById(R.id.share).performClick();
        // Routes share a /route/ link, here for route 1.
        assertEquals(BackendServer.shared().baseUrl() + "/route/1/", shared(activity));
    }

    @Test
    public void cameraPhotoIsSentWithComment() throws Exception {
        MainActivity activity = startApp();
        // A camera activity is registered in the package manager with a filter for image capture
        // in the DEFAULT category, which implicit intents need in order to resolve.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // As on a device, the public Pictures folder lies in the external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        View photo = openCard(activity).getView().findViewById(R.id.photo);
        photo.performClick();
        // Tapping photo first asks for a permission, with request code 127.
        assertEquals(127, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The user allows it in the system's dialog; the camera then starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(127, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Intents started before this point are skipped until the capture intent is found.
        Intent capture = started(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri comes from the app's file provider, whose authority is the package name
        // plus .provider.
        assertEquals("ru.norvolin.gov.visitpeterburg.provider", output.getAuthority());
        // The camera writes the photo where the provider's uri points (the resolver's stream
        // would need java.io opened to Robolectric on this JVM).
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            // An 8×8 JPEG at quality 90 is enough for the app to decode a preview.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result is delivered with RESULT_OK, as the camera would return it.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A drawable in the dialog's preview shows that the app read the photo it was given.
        assertNotNull(((ImageView) dialog.findViewById(R.id.send_photo_iv)).getDrawable());
        ((EditText) dialog.findViewById(R.id.send_photo_et)).setText("Palace Square at noon");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success toast's fixed text shows the upload with the comment finished; it is waited
        // for because the send runs in the background.
        assertTrue(waitFor(() -> "Изображение успешно отправлено".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void filtersNarrowThePlaceList() throws Exception {
        MainActivity activity = startApp();
        // Category 1 of showplaces is the one whose free-admission filter leaves a single place.
        openPlaces(activity, 1);
        activity.findViewById(R.id.filter).performClick();
        FiltersFragment filters = await(activity, FiltersFragment.class);
        filters.getView().findViewById(R.id.free_adm).performClick();
        filters.getView().findViewById(R.id.o_sort).performClick();
        // The sort option opens an alert dialog, and its first item is chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // After the filters the list holds one place, the extra row aside.
        ListView filtered = backToList(activity, 1);
        assertEquals("Kazan Cathedral", name(filtered, 0));
        // The row's distance field is filled once this sort option is chosen.
        assertFalse(text(shownRow(filtered, 0), R.id.base_obj_distance).isEmpty());
    }

    @Test
    public void starsServicesAndTypesFiltersAskTheServer() throws Exception {
        MainActivity activity = startApp();
        // Stay places, category 0, the list the stars and services filters apply to.
        openPlaces(activity, R.string.stayplaces, 0);
        activity.findViewById(R.id.filter).performClick();
        await(activity, FiltersFragment.class).getView().findViewById(R.id.services_lay).performClick();
        await(activity, ServicesFilterFragment.class);
        // Ticks row 1 of the services list, shown afterwards as the bracketed selection
        // "[Breakfast]".
        tick(activity, R.id.servListView, 1);
        activity.onBackPressed();
        assertEquals("[Breakfast]", text(await(activity, FiltersFragment.class).getView(), R.id.textView30));
        // Leaving the services before their list comes keeps the selection.
        await(activity, FiltersFragment.class).getView().findViewById(R.id.services_lay).performClick();
        activity.onBackPressed();
        assertEquals("[Breakfast]", text(await(activity, FiltersFragment.class).getView(), R.id.textView30));
        // Three stars, confirmed on the filters screen by the _3_stars label.
        chooseStars(activity, 3);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string._3_stars), text(await(activity, FiltersFragment.class).getView(), R.id.textView32));
        // No place matches three stars with breakfast, so only the extra row is left.
        backToList(activity, 0);
        activity.findViewById(R.id.filter).performClick();
        // Changing the choice to four stars leaves one place, Nevsky Hotel.
        chooseStars(activity, 4);
        assertEquals("Nevsky Hotel", name(backToList(activity, 1), 0));
        openPlaces(activity, R.string.restaurants, 0);
        activity.findViewById(R.id.filter).performClick();
        await(activity, FiltersFragment.class).getView().findViewById(R.id.types_lay).performClick();
        await(activity, TypesFilterFragment.class);
        // On restaurants the types filter is used, ticking row 2, and the result is an empty list.
        tick(activity, R.id.typeListView, 2);
        backToList(activity, 0);
    }

    @Test
    public void searchFromHomeFindsPlaces() throws Exception {
        MainActivity activity = startApp();
        ((SearchView) menu(activity).findItem(R.id.action_search).getActionView()).findViewById(R.id.search_button).performClick();
        ListView rows = await(activity, SearchFragment.class).getView().findViewById(R.id.lv_search);
        // With no query the search shows all twelve places.
        assertTrue(waitFor(() -> rows.getCount() == 12, 10000));
        SearchView field = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        field.setQuery("cathedral", true);
        assertTrue(waitFor(() -> rows.getCount() == 2, 10000));
        // Clearing the text without submitting must still bring back all twelve places.
        field.setQuery("", false);
        assertTrue(waitFor(() -> rows.getCount() == 12, 10000));
        // A query with no match gives an empty list, not the previous rows.
        field.setQuery("qwxzj", true);
        assertTrue(waitFor(() -> rows.getCount() == 0, 10000));
        field.setQuery("hermitage", true);
        assertTrue(waitFor(() -> rows.getCount() == 1, 10000));
        // Position 0 is the one match itself, so this list has no row before its places.
        rows.performItemClick(null, 0, 0);
        CardInfoFragment card = await(activity, CardInfoFragment.class);
        assertTrue(waitFor(() -> "The Hermitage".equals(text(card.getView(), R.id.obj_title)), 10000));
    }

    @Test
    public void searchOpensFromCategoriesAndEvents() throws Exception {
        MainActivity activity = startApp();
        openDrawerEntry(activity, R.string.restaurants);
        await(activity, CategoryListFragment.class);
        menu(activity).performIdentifierAction(R.id.action_search, 0);
        ListView rows = await(activity, SearchFragment.class).getView().findViewById(R.id.lv_search);
        // From the restaurants categories the search opens with two rows, not the twelve shown
        // from the events screen, so the list it starts with depends on where it was opened.
        assertTrue(waitFor(() -> rows.getCount() == 2, 10000));
        openDrawerEntry(activity, R.string.menu_3);
        await(activity, EventsFragment.class);
        menu(activity).performIdentifierAction(R.id.action_search, 0);
        ListView all = await(activity, SearchFragment.class).getView().findViewById(R.id.lv_search);
        assertTrue(waitFor(() -> all.getCount() == 12, 10000));
    }

    @Test
    public void cardImageOpensZoomableGallery() throws Exception {
        MainActivity activity = startApp();
        View card = openCard(activity).getView();
        ViewPager images = card.findViewById(R.id.view_pager);
        // Two photos of the data set, and those sent from the camera since the server started.
        int photos = images.getAdapter().getCount();
        assertTrue(photos > 1);
        // The page indicator holds one child per photo.
        assertEquals(photos, ((ViewGroup) card.findViewById(R.id.gallery_pages)).getChildCount());
        // The pager adds its page views later, so the wait comes before the first page is clicked.
        assertTrue(waitFor(() -> images.getChildCount() > 0, 5000));
        // Tapping the first image opens the gallery over the same photos.
        images.getChildAt(0).findViewById(R.id.imageGal1).performClick();
        ViewPager pages = await(activity, GalleryFragment.class).getView().findViewById(R.id.attached_photos);
        assertEquals(photos, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        // Page 1 exists only after the pager has built it, hence the wait for a second child.
        assertTrue(waitFor(() -> pages.getChildCount() > 1, 5000));
        // The second page's image is an ImageViewTouch, the zoomable view.
        assertTrue(pages.getChildAt(1).findViewById(R.id.attached_photo) instanceof ImageViewTouch);
    }

    @Test
    public void videosTabOpensPlayer() throws Exception {
        MainActivity activity = startApp();
        ViewPager tabs = openCard(activity).getView().findViewById(R.id.object_pager);
        // Tab 1 is found by its VideoAdapter and laid out, so its first row can be clicked.
        RecyclerView videos = tabList(tabs, 1, VideoAdapter.class);
        videos.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The player activity is built from the recorded intent, since Robolectric does not start
        // it itself.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The player stand-in shows the id of the video it plays.
        assertEquals("vpHermitage", ((TextView) ((ViewGroup) player.findViewById(R.id.video)).getChildAt(0)).getText().toString());
    }

    /**
     * Opens a showplaces category and waits for its three rows, the extra row plus two places.
     */
    private static ListView openPlaces(MainActivity activity, int category) throws Exception {
        ListView rows = openPlaces(activity, R.string.showplaces, category);
        assertTrue(waitFor(() -> rows.getCount() == 3, 10000));
        return rows;
    }

    /**
     * Opens a drawer entry, clicks a category by index and returns its list once anything beyond
     * the extra row has arrived.
     */
    private static ListView openPlaces(MainActivity activity, int entry, int category) throws Exception {
        openDrawerEntry(activity, entry);
        GridView grid = await(activity, CategoryListFragment.class).getView().findViewById(R.id.object_cetegs);
        // Every entry used here has two categories; the wait makes sure the grid has loaded before
        // a click.
        assertTrue(waitFor(() -> grid.getCount() == 2, 10000));
        // The index serves as both position and id of the click.
        grid.performItemClick(null, category, category);
        ListView rows = await(activity, ObjectListFragment.class).getView().findViewById(R.id.obj_list);
        assertTrue(waitFor(() -> rows.getCount() > 1, 10000));
        return rows;
    }

    private static CardInfoFragment openCard(MainActivity activity) throws Exception {
        return openCard(activity, 0, "The Hermitage");
    }

    private static CardInfoFragment openCard(MainActivity activity, int row, String title) throws Exception {
        ListView rows = openPlaces(activity, 0);
        // Adds 1 to skip the list's extra first row.
        rows.performItemClick(null, row + 1, row + 1);
        CardInfoFragment card = await(activity, CardInfoFragment.class);
        assertTrue(waitFor(() -> title.equals(text(card.getView(), R.id.obj_title)), 10000));
        return card;
    }

    /** Back from a filter screen to the list, which asks the server again; its rows once they come. */
    private static ListView backToList(MainActivity activity, int rows) throws Exception {
        // Presses back at least once, then again until the place list is the shown fragment, so it
        // works from one or more filter screens deep.
        do activity.onBackPressed(); while (!(shown(activity) instanceof ObjectListFragment));
        View screen = await(activity, ObjectListFragment.class).getView();
        ListView list = screen.findViewById(R.id.obj_list);
        // The category's description comes with the answer.
        assertTrue(waitFor(() -> text(screen, R.id.header_text).length() > 0 && list.getCount() == rows + 1, 10000));
        return list;
    }

    private static void chooseStars(MainActivity activity, int stars) throws Exception {
        await(activity, FiltersFragment.class).getView().findViewById(R.id.stars_lay).performClick();
        ViewGroup rows = await(activity, StarsFilterFragment.class).getView().findViewById(R.id.stars_main);
        ((ViewGroup) rows.getChildAt(stars - 1)).getChildAt(0).performClick();
    }

    /** Ticks the row of a filter list (services or types) once the server's rows are in. */
    private static void tick(MainActivity activity, int listId, int row) throws Exception {
        // The list is looked up in the activity, since the filter fragment is shown there.
        ListView list = activity.findViewById(listId);
        // More than one row means the server's rows are in.
        assertTrue(waitFor(() -> list.getCount() > 1, 10000));
        layout(list);
        list.getChildAt(row).findViewById(R.id.check_s).performClick();
    }

    /** The list on the card's tab at that index, laid out as on a screen. */
    private static RecyclerView tabList(ViewPager tabs, int index, Class<?> adapter) {
        // Idling lets the pager create the selected page and its neighbours.
        tabs.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // Pages are matched by adapter type, not by child index, because a pager's child order
        // follows creation order and not tab order.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RecyclerView list = tabs.getChildAt(i).findViewById(R.id.list);
            if (adapter.isInstance(list.getAdapter())) {
                layout(list);
                return list;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /** The text handed to the system's share chooser. */
    private static String shared(Activity activity) {
        // The chooser wraps the share intent in EXTRA_INTENT; the shared text is that inner
        // intent's EXTRA_TEXT.
        return started(activity, Intent.ACTION_CHOOSER).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static Intent started(Activity activity, String action) {
        // Reads and so consumes started intents one by one until the action matches; the skipped
        // ones are gone after this.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(next.getAction())) return next;
        }
        throw new AssertionError("no " + action + " started");
    }

    /** The name on the list's row, as the screen shows it. */
    private static String name(ListView rows, int row) {
        return text(shownRow(rows, row), R.id.base_obj_name);
    }

    private static View shownRow(ListView rows, int row) {
        layout(rows);
        // Turns a row number into a child index: header count plus row minus the first visible
        // position, so with one header, row 0 and nothing scrolled it is child 1.
        return rows.getChildAt(rows.getHeaderViewsCount() + row - rows.getFirstVisiblePosition());
    }

    private static android.view.Menu menu(MainActivity activity) {
        // Idling first lets the pending menu update run, so the toolbar's menu is current.
        shadowOf(Looper.getMainLooper()).idle();
        // The menu comes from the static BaseToolbar.toolbar, not from the activity passed in.
        return BaseToolbar.toolbar.getMenu();
    }

    private static int drawerCount(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens and closes without animation, so the idle is enough to bring its views
        // up to date.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The counter is looked up through the window's decor view.
        int count = Integer.parseInt(text(activity.getWindow().getDecorView(), R.id.menu_fav_num));
        drawer.closeDrawer(GravityCompat.START, false);
        return count;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T await(MainActivity activity, Class<T> type) throws InterruptedException {
        // The failure message names the wanted type and the fragment actually shown.
        assertTrue("no " + type.getSimpleName() + " but " + shown(activity),
                waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null, 10000));
        return (T) shown(activity);
    }
}
