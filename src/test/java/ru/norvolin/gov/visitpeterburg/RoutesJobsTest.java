/*
 * Robolectric tests that drive the main activity through the drawer, tabbed lists and cards for
 * routes and audioguides against a stub backend. They check titles, favourites, sharing, text
 * size, the map, place links, audio playback and downloads. Each test starts the app and reaches a
 * card through shared helpers: openFromList picks a drawer entry and taps a list row, and card
 * waits for the wanted fragment type with a non-empty title. Audio tests register media info with
 * ShadowMediaPlayer through knownAudio before playing, and download resets ShadowToast so that
 * only the toast raised by its own tap is read.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.RouteAdapter;
import ru.norvolin.gov.visitpeterburg.adapters.RouteListAdapter;
import ru.norvolin.gov.visitpeterburg.favourites.AudioToursFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteCardFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteMapFragment;
import ru.norvolin.gov.visitpeterburg.tours.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;
import stubs.server.BackendServer;

public class RoutesJobsTest extends AppTestBase {

    @Test
    public void routeCardShowsTheRouteAndOpensItsPlaces() throws Exception {
        MainActivity activity = startApp();
        // Row 1 of the routes entry is the second row of the first tab's list.
        View card = openFromList(activity, R.string.menu_2, 1, RouteCardFragment.class);
        assertEquals("Rivers and canals", text(card, R.id.obj_title));
        // Duration and category are separate views, joined here with one space to form the phrase.
        assertEquals("1.5 hours by boat", text(card, R.id.duration) + " " + text(card, R.id.cat_name));
        assertEquals("The city from the water.", text(card, R.id.obj_intro));
        // trim drops leading and trailing whitespace, so only the wording of the description is
        // compared.
        assertEquals("From the Summer Garden to the Mariinsky Theatre.", text(card, R.id.obj_desc).trim());
        ((Toolbar) card.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_fav, 0);
        // The route in row 1 is stored as favourite id 2 under the "routes" key.
        assertTrue(FavoriteDb.isFavorite(activity, 2, "routes"));
        card.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // The size is read before tapping aa, so the assertion below proves that the tap enlarged
        // the description text.
        float size = ((TextView) card.findViewById(R.id.obj_desc)).getTextSize();
        card.findViewById(R.id.aa).performClick();
        assertTrue(((TextView) card.findViewById(R.id.obj_desc)).getTextSize() > size);
        card.findViewById(R.id.map).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof RouteMapFragment, 5000));
        activity.onBackPressed();
        // After returning from the map, the card is looked up again through card instead of
        // reusing the earlier view.
        LinearLayout main = card(activity, RouteCardFragment.class).findViewById(R.id.llMainCIP);
        // On this route the second-to-last child of llMainCIP opens the Hermitage's place card.
        main.getChildAt(main.getChildCount() - 2).performClick();
        // Fully qualified because the imported CardInfoFragment is the tours one, and the place
        // card is a different class with the same simple name.
        assertEquals("The Hermitage", text(card(activity, ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment.class), R.id.obj_title));
    }

    @Test
    public void routesAndAudioguidesPausedWhileLoadingStillShowListsAndCards() throws Exception {
        MainActivity activity = startApp();
        PausedExecutorService loads = tapRowPausing(activity, R.string.menu_2, 1);
        ((Toolbar) shown(activity).getView().findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_fav, 0);
        // Pausing and resuming before releasing the held loads checks that the card still fills in
        // after a lifecycle round-trip.
        pauseAndResume(activity);
        loads.runAll();
        assertEquals("Rivers and canals", text(card(activity, RouteCardFragment.class), R.id.obj_title));
        activity.onBackPressed();
        // The same sequence is repeated for the audioguides entry.
        loads = tapRowPausing(activity, R.string.menu_5, 1);
        pauseAndResume(activity);
        loads.runAll();
        assertEquals("Nevsky Prospekt", text(card(activity, CardInfoFragment.class), R.id.obj_title));
    }

    @Test
    public void placeCardTabsOpenItsRoutesAndAudioguides() throws Exception {
        MainActivity activity = startApp();
        // tapTab picks the tab titled like the drawer entry and taps the first item of the list
        // backed by the given adapter type.
        tapTab(hermitage(activity), R.string.menu_2, RouteListAdapter.class);
        assertEquals("Palaces and cathedrals", text(card(activity, RouteCardFragment.class), R.id.obj_title));
        tapTab(hermitage(activity), R.string.menu_5, RouteAdapter.class);
        assertEquals("Hermitage masterpieces", text(card(activity, CardInfoFragment.class), R.id.obj_title));
    }

    @Test
    public void audioguideCardPlaysTheServersAudio() throws Exception {
        MainActivity activity = startApp();
        View card = openFromList(activity, R.string.menu_5, 1, CardInfoFragment.class);
        assertEquals("Nevsky Prospekt", text(card, R.id.obj_title));
        card.findViewById(R.id.audio_play).performClick(); // the player cannot open the audio: nothing plays
        assertEquals(View.VISIBLE, card.findViewById(R.id.audio_play).getVisibility());
        // Once the server URL is registered, the shadow player can open it with a 65 s duration,
        // so the total label reads 1:05.
        knownAudio(BackendServer.shared().baseUrl() + "/media/audio/tour.wav");
        card.findViewById(R.id.audio_play).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.audio_pause).getVisibility());
        assertEquals("1:05", text(card, R.id.audio_time2));
        // Advancing the main looper by 7 s moves the shadow player's position, so the elapsed
        // label should reach 0:07.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(waitFor(() -> text(card, R.id.audio_time1).equals("0:07"), 5000));
        card.findViewById(R.id.audio_pause).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.audio_play).getVisibility());
        activity.onBackPressed(); // the card's player stops, and its progress loop with it
    }

    @Test
    public void downloadedAudioguidesListInMyAudioToursAndPlayFromTheirCopy() throws Exception {
        MainActivity activity = startApp();
        View card = openFromList(activity, R.string.menu_5, 0, CardInfoFragment.class);
        card.findViewById(R.id.download).performClick();
        // Without the write permission, the first tap only requests it; the download happens on
        // the next tap, after the grant.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download(activity, card, R.string.audiofav_added);
        activity.onBackPressed();
        // The second row's audioguide is downloaded too, and its copy is checked below as
        // audio/2.mp3 under external storage.
        download(activity, tapRow(activity, 1, CardInfoFragment.class), R.string.audiofav_added);
        File copy = new File(Environment.getExternalStorageDirectory(), "audio/2.mp3");
        assertTrue(copy.length() > 0);
        activity.onBackPressed();
        activity.drawerLayout.openDrawer(activity.findViewById(R.id.drawer_menu), false);
        // The drawer counter shows the two downloads.
        assertEquals("2", text(activity.findViewById(R.id.drawer_menu), R.id.menu_audio_num));
        activity.findViewById(R.id.menu_audio_btn).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof AudioToursFragment, 5000));
        ListView list = shown(activity).getView().findViewById(R.id.lvWalkingTours);
        // My Audio Tours lists exactly the two downloaded audioguides.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        card = card(activity, CardInfoFragment.class);
        // The local file's path is registered instead of the URL, so the 1:05 total shows the copy
        // being played.
        knownAudio(copy.getAbsolutePath());
        card.findViewById(R.id.audio_play).performClick();
        assertEquals("1:05", text(card, R.id.audio_time2));
        // A second download tap removes the audioguide, and the copy is deleted from storage.
        download(activity, card, R.string.audiofav_removed);
        assertFalse(copy.exists());
        activity.onBackPressed(); // the card's player stops, and its progress loop with it
    }

    @Test
    public void audioguideWithoutAudioNeitherPlaysNorDownloads() throws Exception {
        MainActivity activity = startApp();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 2 is the audioguide without audio.
        View card = openFromList(activity, R.string.menu_5, 2, CardInfoFragment.class);
        card.findViewById(R.id.audio_play).performClick();
        // A pause button that stays GONE shows that playback never started.
        assertEquals(View.GONE, card.findViewById(R.id.audio_pause).getVisibility());
        card.findViewById(R.id.download).performClick();
        assertTrue(waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The alpha stays at 1, unlike the 0.5 set by a successful download.
        assertEquals(1f, card.findViewById(R.id.download).getAlpha(), 0);
    }

    private static View openFromList(MainActivity activity, int entry, int row, Class<?> type) throws Exception {
        openDrawerEntry(activity, entry);
        return tapRow(activity, row, type);
    }

    /**
     * Opens the entry's tabs and taps the row of the first, with the app paused and resumed while
     * the tabs and the list load; the card's load is left held.
     */
    private static PausedExecutorService tapRowPausing(MainActivity activity, int entry, int row) throws Exception {
        // Loads are queued on the held executor and run only when runAll is called, which lets
        // pause and resume land between them.
        PausedExecutorService loads = holdLoads();
        openDrawerEntry(activity, entry);
        pauseAndResume(activity);
        loads.runAll();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager must have more than two pages before its list is looked up.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() > 2, 10000));
        pauseAndResume(activity);
        loads.runAll();
        ListView list = pager.findViewById(R.id.lvWalkingTours);
        // More than one row is required so that row 1 exists to be tapped.
        assertTrue(waitFor(() -> list.getCount() > 1, 10000));
        list.performItemClick(null, row, row);
        // Idling the main looper processes the tap, while the card's load stays queued on the
        // executor returned to the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return loads;
    }

    private static View tapRow(MainActivity activity, int row, Class<?> type) throws Exception {
        // The pager may not exist yet right after the drawer entry opens, so its appearance is
        // awaited before it is read.
        assertTrue(waitFor(() -> activity.findViewById(R.id.pager) != null, 5000));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(waitFor(() -> pager.getAdapter().getCount() > 2, 10000));
        ListView list = pager.findViewById(R.id.lvWalkingTours);
        assertTrue(waitFor(() -> list.getCount() > 1, 10000));
        list.performItemClick(null, row, row);
        return card(activity, type);
    }

    /** The card shown once its title has loaded. */
    private static View card(MainActivity activity, Class<?> type) throws InterruptedException {
        // The type, view and title are all checked, because the previous card can still be shown,
        // or the new one can lack a view or data.
        assertTrue(waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null
                && text(shown(activity).getView(), R.id.obj_title).length() > 0, 10000));
        return shown(activity).getView();
    }

    /** The Hermitage's place card, reached through the first place of the first route. */
    private static View hermitage(MainActivity activity) throws Exception {
        LinearLayout main = openFromList(activity, R.string.menu_2, 0, RouteCardFragment.class).findViewById(R.id.llMainCIP);
        // On the first route, the third-to-last child of llMainCIP leads to the Hermitage.
        main.getChildAt(main.getChildCount() - 3).performClick();
        return card(activity, ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment.class);
    }

    private static void tapTab(View placeCard, int title, Class<?> adapterType) {
        ViewPager tabs = placeCard.findViewById(R.id.object_pager);
        // Every page title is compared, so if several match, the last one is selected; if none
        // match, the current page is left as it is.
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if (placeCard.getContext().getString(title).equals(tabs.getAdapter().getPageTitle(i))) tabs.setCurrentItem(i);
        }
        // Idling lets the selected page build its views before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = find(tabs, adapterType);
        // A RecyclerView creates child views only during layout, so without an exact 480 by 800
        // measure and layout, getChildAt(0) would find no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
    }

    private static RecyclerView find(View view, Class<?> adapterType) {
        // Depth-first search that returns the first RecyclerView whose adapter is of the given
        // type.
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapterType);
            if (found != null) return found;
        }
        // Null when no view in the subtree matches.
        return null;
    }

    /** Taps the card's download button and waits for the toast that tells the result. */
    private static void download(MainActivity activity, View card, int message) throws InterruptedException {
        // Without the reset, a toast from an earlier tap would satisfy the wait at once.
        ShadowToast.reset();
        card.findViewById(R.id.download).performClick();
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(activity.getString(message), text(toast.getView(), R.id.fav_toast_text));
        // Adding sets the download button to half opacity, and removing restores it to full.
        assertEquals(message == R.string.audiofav_added ? 0.5f : 1f, card.findViewById(R.id.download).getAlpha(), 0);
    }

    /** The audio the player may open: 65 s long. */
    private static void knownAudio(String source) {
        // MediaInfo takes the duration in milliseconds and a preparation delay, here none; 65000
        // ms shows as 1:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    private static String text(View root, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
