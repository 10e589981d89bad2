/*
 * Drives the app from its start into every map screen: the drawer map, a category's map, a place
 * card's map, the events map, an event card's map, a route card's map and a walk's map. It then
 * drives the two panorama screens and checks marker counts, the panel a marker tap fills, the
 * points of the route line and the activity each panorama entry starts. Each test moves through
 * the UI by clicks. `await` polls until a given fragment is the one shown with its view built, and
 * `waitFor` polls for data that comes later. Marker taps go straight to the map's click listener,
 * then the main looper idles for a second so the panel can update.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.PanoActivity;
import ru.norvolin.gov.visitpeterburg.activities.StreetViewActivity;
import ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.CategoryListFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.ObjectListFragment;
import ru.norvolin.gov.visitpeterburg.fragments.MainMapFragment;
import ru.norvolin.gov.visitpeterburg.fragments.MainPageFragment;
import ru.norvolin.gov.visitpeterburg.fragments.ObjectMapFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventCardFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventsFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteCardFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteMapFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RoutesFragment;
import ru.norvolin.gov.visitpeterburg.types.PanoramaObj;
import ru.norvolin.gov.visitpeterburg.walks.details.WalkDetailsFragment;
import ru.norvolin.gov.visitpeterburg.walks.list.WalksFragment;

/** Issue 9: the maps (J14, J15, J9, J17) and the panoramas (J11), over the Play services stand-ins. */
public class MapsJobsTest extends AppTestBase {

    @Test
    public void drawerMapShowsAllPlacesAndPanelOpensCard() throws Exception {
        // Each test begins at a fresh app start, so no screen or marker from another test carries
        // over.
        MainActivity activity = startApp();
        activity.findViewById(R.id.menu_map_btn).performClick();
        MainMapFragment map = await(activity, MainMapFragment.class);
        // The map field is tested before its markers because it is null until the fragment's map
        // is ready; twelve markers are the drawer map's whole set, with no category filter.
        assertTrue(waitFor(() -> map.map != null && map.map.markers.size() == 12, 20000));
        tap(map.map, 59.9398, 30.3146);
        assertEquals("The Hermitage", text(map, R.id.point_name));
        assertEquals("2 Palace Square", text(map, R.id.point_address));
        // A positive height shows that the tap opened the bottom panel as well as filling its
        // text.
        assertTrue(map.getView().findViewById(R.id.point_layout).getLayoutParams().height > 0);
        map.getView().findViewById(R.id.point_layout).performClick();
        CardInfoFragment card = await(activity, CardInfoFragment.class);
        assertTrue(waitFor(() -> "The Hermitage".equals(text(card, R.id.obj_title)), 10000));
        // Back must return to the map, and the map's list button then leads to the home page
        // fragment.
        activity.onBackPressed();
        await(activity, MainMapFragment.class).getView().findViewById(R.id.list_btn).performClick();
        await(activity, MainPageFragment.class);
    }

    @Test
    public void placeListMapShowsItsCategoryPlaces() throws Exception {
        MainActivity activity = startApp();
        openMuseums(activity).getView().findViewById(R.id.map).performClick();
        MainMapFragment map = await(activity, MainMapFragment.class);
        // Only two markers, because this map opens from the place list of the first category,
        // which openMuseums chooses.
        assertTrue(waitFor(() -> map.map != null && map.map.markers.size() == 2, 20000));
        tap(map.map, 59.9386, 30.3323);
        assertEquals("The Russian Museum", text(map, R.id.point_name));
        // The map screen has to survive saving state and being destroyed with nothing thrown;
        // isDestroyed confirms the teardown ran to its end.
        saveStateAndDestroy(activity);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void placeCardMapShowsThePlace() throws Exception {
        MainActivity activity = startApp();
        openHermitage(activity).getView().findViewById(R.id.map).performClick();
        ObjectMapFragment map = await(activity, ObjectMapFragment.class);
        // No wait comes before this check, so the single marker must already exist once the
        // fragment's view is built.
        assertEquals(1, map.map.markers.size());
        // The result goes unused; markerAt throws if no marker sits at the Hermitage's point, so
        // this line is itself an assertion.
        markerAt(map.map, 59.9398, 30.3146);
        // A delta of 0 expects a camera zoom of exactly 15.
        assertEquals(15, map.map.getCameraPosition().zoom, 0);
        assertEquals("The Hermitage", text(map, R.id.point_name));
        assertEquals("2 Palace Square", text(map, R.id.point_address));
    }

    @Test
    public void eventsMapShowsEventVenues() throws Exception {
        MainActivity activity = startApp();
        openDrawerEntry(activity, R.string.menu_3);
        await(activity, EventsFragment.class).getView().findViewById(R.id.map).performClick();
        MainMapFragment map = await(activity, MainMapFragment.class);
        // The events map shows one marker for each of four event venues.
        assertTrue(waitFor(() -> map.map != null && map.map.markers.size() == 4, 20000));
        tap(map.map, 59.9256, 30.2960);
        assertEquals("The Mariinsky Theatre", text(map, R.id.point_name));
    }

    @Test
    public void eventCardMapShowsTheVenue() throws Exception {
        MainActivity activity = startApp();
        openDrawerEntry(activity, R.string.menu_3);
        // The list sits on a page of the events fragment's own pager, so `child` searches that
        // fragment's child fragments and not the activity.
        ExpandableListView list = child(await(activity, EventsFragment.class), R.id.elv);
        assertTrue(waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0, 10000));
        list.expandGroup(0);
        // Once group 0 is expanded, flat position 1 is that group's first event, because position
        // 0 is the group header.
        list.performItemClick(null, 1, 0);
        EventCardFragment card = await(activity, EventCardFragment.class);
        assertTrue(waitFor(() -> text(card, R.id.e_addr_name).length() > 0, 10000));
        // The venue is read from the card so that the map check follows whatever the server sent
        // and does not fix a name.
        String venue = text(card, R.id.e_addr_name);
        card.getView().findViewById(R.id.map).performClick();
        ObjectMapFragment map = await(activity, ObjectMapFragment.class);
        assertEquals(1, map.map.markers.size());
        assertEquals(venue, text(map, R.id.point_name));
    }

    @Test
    public void routeCardMapShowsNumberedPlacesAndLine() throws Exception {
        MainActivity activity = startApp();
        openDrawerEntry(activity, R.string.menu_2);
        ListView list = child(await(activity, RoutesFragment.class), R.id.lvWalkingTours);
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 10000));
        list.performItemClick(null, 0, 0);
        RouteCardFragment card = await(activity, RouteCardFragment.class);
        assertTrue(waitFor(() -> text(card, R.id.obj_title).length() > 0, 10000));
        card.getView().findViewById(R.id.map).performClick();
        RouteMapFragment map = await(activity, RouteMapFragment.class);
        // Three markers, one for each place on the first route.
        assertTrue(waitFor(() -> map.map.markers.size() == 3, 20000));
        // The first polyline has one point per place, three in all, so on a route card the line
        // neither starts nor ends anywhere else.
        assertEquals(3, map.map.polylines.get(0).getPoints().size());
        tap(map.map, 59.9343, 30.3248);
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.point_layout).getVisibility());
        // point_number shows the stop's order along the route, so the third place, Kazan
        // Cathedral, shows "3".
        assertEquals("3", text(map, R.id.point_number));
        assertEquals("Kazan Cathedral", text(map, R.id.point_name));
        // The list button returns to the route card, and opening the map a second time must work
        // as well.
        map.getView().findViewById(R.id.list_btn).performClick();
        await(activity, RouteCardFragment.class).getView().findViewById(R.id.map).performClick();
        await(activity, RouteMapFragment.class);
        saveStateAndDestroy(activity);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void walkDetailsMapShowsTheWalk() throws Exception {
        MainActivity activity = startApp();
        openDrawerEntry(activity, R.string.walks);
        RecyclerView themes = await(activity, WalksFragment.class).getView().findViewById(R.id.rv);
        assertTrue(waitFor(() -> themes.getAdapter().getItemCount() > 0, 10000));
        item(themes, 0).performClick();
        WalkDetailsFragment details = await(activity, WalkDetailsFragment.class);
        RecyclerView points = details.getView().findViewById(R.id.rv_points);
        assertTrue(waitFor(() -> points.getAdapter().getItemCount() > 1, 10000));
        // The stop count is read only after more than one item has arrived, so the checks below
        // scale with the server's walk.
        int stops = points.getAdapter().getItemCount();
        details.getView().findViewById(R.id.map).performClick();
        RouteMapFragment map = await(activity, RouteMapFragment.class);
        // The start (and the return to it) get no marker; the line runs through every point.
        assertTrue(waitFor(() -> map.map.markers.size() == stops, 20000));
        // Two extra points are the start at each end; a walk with 4 stops, for example, gives 4
        // markers and a 6-point line.
        assertEquals(stops + 2, map.map.polylines.get(0).getPoints().size());
    }

    @Test
    public void panoramaWithImageOpensItsOriginal() throws Exception {
        MainActivity activity = startApp();
        // Row 0, the Hermitage, has a panorama of its own, whose first entry is "Palace Square".
        Intent intent = openPanorama(activity, 0, "The Hermitage", "Palace Square");
        assertEquals(PanoActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the panorama activity is built from it
        // by hand to check that its image loads.
        ImageView image = Robolectric.buildActivity(PanoActivity.class, intent).setup().get().findViewById(R.id.pano_original);
        assertTrue(waitFor(() -> image.getDrawable() != null, 10000));
    }

    @Test
    public void placeWithoutPanoramasOpensStreetViewTurningWithSensor() throws Exception {
        MainActivity activity = startApp();
        // Row 1, the Russian Museum, has no panoramas, so its first entry is the Street View one.
        Intent intent = openPanorama(activity, 1, "The Russian Museum", "The Russian Museum (StreetView)");
        assertEquals(StreetViewActivity.class.getName(), intent.getComponent().getClassName());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The rotation-vector sensor is added before the activity is built, so it already exists
        // when the activity is set up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        ActivityController<StreetViewActivity> street = Robolectric.buildActivity(StreetViewActivity.class, intent).setup();
        // A one-element array lets the callback lambda hand the panorama out; the assertions that
        // follow need the callback to have run at once.
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((StreetViewPanoramaFragment) street.get().getFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // The Street View position is the museum's own point, to within 1e-9 degree.
        assertEquals(59.9386, panorama[0].getLocation().position.latitude, 1e-9);
        assertEquals(30.3323, panorama[0].getLocation().position.longitude, 1e-9);
        // The device turned 90 degrees to the left about the vertical: it faces west.
        float half = (float) Math.sqrt(0.5);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)).setValues(new float[]{0, 0, half, half}).build());
        // A bearing of 270 degrees is west, compared exactly, and waited for because the camera
        // may turn after the event.
        assertTrue(waitFor(() -> panorama[0].getPanoramaCamera().bearing == 270, 5000));
        // A new intent carrying the Hermitage panorama must move the same panorama to the new
        // point without a new activity.
        street.newIntent(new Intent(intent).putExtra("pano", new PanoramaObj(59.9398, 30.3146, "The Hermitage")));
        assertEquals(59.9398, panorama[0].getLocation().position.latitude, 1e-9);
        // The activity is taken through pause, stop and destroy in that order, the lifecycle a
        // real close follows.
        street.pause().stop().destroy();
    }

    /**
     * Opens the first category of the showplaces drawer entry and returns its place list once the
     * places have loaded.
     */
    private static ObjectListFragment openMuseums(MainActivity activity) throws InterruptedException {
        openDrawerEntry(activity, R.string.showplaces);
        GridView grid = await(activity, CategoryListFragment.class).getView().findViewById(R.id.object_cetegs);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() > 0, 10000));
        grid.performItemClick(null, 0, 0);
        ObjectListFragment list = await(activity, ObjectListFragment.class);
        ListView rows = list.getView().findViewById(R.id.obj_list);
        // The count includes header rows, so more than headers + 1 means at least two places are
        // in.
        assertTrue(waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1, 10000));
        return list;
    }

    private static CardInfoFragment openHermitage(MainActivity activity) throws InterruptedException {
        // The Hermitage is the first place in the list, row 0.
        return openMuseum(activity, 0, "The Hermitage");
    }

    /**
     * Opens the card for the place at the given row, counted after the list's headers, and waits
     * for the expected title.
     */
    private static CardInfoFragment openMuseum(MainActivity activity, int row, String name) throws InterruptedException {
        ListView rows = openMuseums(activity).getView().findViewById(R.id.obj_list);
        // The header count is added because performItemClick takes a flat position that includes
        // headers.
        rows.performItemClick(null, rows.getHeaderViewsCount() + row, 0);
        CardInfoFragment card = await(activity, CardInfoFragment.class);
        assertTrue(waitFor(() -> name.equals(text(card, R.id.obj_title)), 10000));
        return card;
    }

    /** Taps the panoramas tab of a museum's card, then its first entry, named so: what it starts. */
    private static Intent openPanorama(MainActivity activity, int row, String name, String entry) throws InterruptedException {
        CardInfoFragment card = openMuseum(activity, row, name);
        ViewPager tabs = card.getView().findViewById(R.id.object_pager);
        // The panoramas tab must be the first page of the card's pager.
        assertEquals(activity.getString(R.string.panoramas), tabs.getAdapter().getPageTitle(0));
        tabs.setCurrentItem(0);
        RecyclerView list = tabs.getChildAt(0).findViewById(R.id.list);
        // The row's second child is the view that shows the entry's name.
        TextView shownName = (TextView) ((ViewGroup) item(list, 0)).getChildAt(1);
        assertTrue(waitFor(() -> entry.equals(shownName.getText().toString()), 5000));
        item(list, 0).performClick();
        // The click only records an intent, so the caller inspects or builds the activity from
        // what is returned here.
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T await(MainActivity activity, Class<T> type) throws InterruptedException {
        // The failure message names the fragment actually shown, which shows where navigation went
        // astray.
        assertTrue("shown: " + shown(activity), waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null, 10000));
        // The cast matches the isInstance check the wait just passed.
        return (T) shown(activity);
    }

    /** A view of a page shown in the fragment's own pager. */
    private static <T extends View> T child(Fragment parent, int id) throws InterruptedException {
        // The array carries the view found inside the polling lambda out to the caller.
        View[] found = new View[1];
        assertTrue(waitFor(() -> {
            // Every poll scans all of the parent's child fragments; if several have the id, the
            // last one found wins.
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (f.getView() != null && f.getView().findViewById(id) != null) found[0] = f.getView().findViewById(id);
            }
            return found[0] != null;
        }, 10000));
        // The cast is unchecked, so a wrong expected type shows up as a ClassCastException at the
        // caller.
        return (T) found[0];
    }

    /**
     * A RecyclerView creates its item views only on layout, so the list is measured and laid out
     * at 480×1600 px first; only items that fit in that height can be reached by index.
     */
    private static View item(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(index);
    }

    /**
     * Reads the text of a TextView in the fragment's view; it throws if the id is missing or is
     * not a TextView.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Finds a marker by position within 1e-6 degree on each axis, roughly a tenth of a metre, and
     * throws an AssertionError when none matches.
     */
    private static Marker markerAt(GoogleMap map, double lat, double lon) {
        for (Marker m : map.markers) {
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lon) < 1e-6) return m;
        }
        throw new AssertionError("no marker at " + lat + "," + lon);
    }

    /** Taps the marker at the point, as the map passes a tap to its click listener. */
    private static void tap(GoogleMap map, double lat, double lon) throws InterruptedException {
        map.onMarkerClickListener.onMarkerClick(markerAt(map, lat, lon));
        // Idling for one second also runs main-looper tasks posted with a delay of up to a second,
        // such as the panel's update after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
