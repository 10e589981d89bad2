/*
 * Drives the events and news screens of MainActivity through Robolectric, using the base class's
 * startApp, openDrawerEntry, shown and waitFor against the test server's data. Each test opens a
 * drawer entry and waits for the ViewPager's tabs. It then waits for the list or grid on the
 * current page, lays it out at a fixed size so its rows exist, and reads their texts into one
 * pipe-joined string. Opening a row waits for the card or article fragment and then for its fields
 * to fill, since they fill only after loading. Share taps are checked through the chooser intent
 * the activity starts.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.cardinfo.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.fragments.ObjectMapFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventCardFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventsFragment;
import ru.norvolin.gov.visitpeterburg.news.CardInfoNewsFragment;
import ru.norvolin.gov.visitpeterburg.news.NewsListFragment;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;

/** Issue 11: J21 events and J22 news. */
public class EventsNewsJobsTest extends AppTestBase {

    @Test
    public void eventsByMonthOpenCardWithVenueAndActions() throws Exception {
        MainActivity activity = startApp();
        ViewPager pager = openTabs(activity, R.string.menu_3, R.id.events_pager);
        assertEquals("All", pager.getAdapter().getPageTitle(0));
        assertEquals("Concerts", pager.getAdapter().getPageTitle(1));
        // rows interleaves month headers with the events under them in list order, so this one
        // string checks both the grouping by month and the order inside each month.
        assertEquals("January 2027|An exhibition of engravings|A ballet evening|February 2027|An organ concert|Shrovetide in the garden|",
                rows(eventList(pager)));
        View card = openEvent(activity, eventList(pager), "A ballet evening");
        assertEquals("Classics on the historic stage.", text(card, R.id.e_intro));
        assertEquals("Three acts, two intervals.", text(card, R.id.e_desc));
        assertEquals("15.01.2027", text(card, R.id.e_dates));
        assertEquals("Friday", text(card, R.id.weekday));
        assertEquals("The Mariinsky Theatre", text(card, R.id.e_addr_name));
        assertEquals("+7 000 000-00-09", text(card, R.id.e_phone));
        assertEquals("tickets@theatre.city-guide.example", text(card, R.id.e_mail));
        assertNotNull(((android.widget.ImageView) card.findViewById(R.id.searchAB)).getDrawable());

        ((Toolbar) card.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_fav, 0);
        // The favourite is stored under the event's id 1 and the kind "events"; the same id ends
        // the share link checked below.
        assertTrue(FavoriteDb.isFavorite(activity, 1, "events"));
        assertNotNull(ShadowToast.getLatestToast());
        card.findViewById(R.id.share).performClick();
        assertTrue(sharedText(activity).endsWith("/event/1/"));
        card.findViewById(R.id.aa).performClick();
        // The aa button enlarges the description; getTextSize returns pixels, compared here within
        // 0.1.
        assertEquals(20f, ((TextView) card.findViewById(R.id.e_desc)).getTextSize(), 0.1f);
        card.findViewById(R.id.map).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof ObjectMapFragment, 5000));
        activity.onBackPressed();
        // Back from the map must return to the same event card, not to the event list.
        assertTrue(waitFor(() -> shown(activity) instanceof EventCardFragment, 5000));
        shown(activity).getView().findViewById(R.id.e_addr).performClick();
        assertTrue(waitFor(() -> shown(activity) instanceof CardInfoFragment, 5000));
        // The venue row opens the place card, which carries CATID 9 in its arguments.
        assertEquals(9, shown(activity).getArguments().getInt("CATID"));
    }

    @Test
    public void eventsCategoryTabShowsDateRangeAndSkipsEmptyMailAndSite() throws Exception {
        MainActivity activity = startApp();
        ViewPager pager = openTabs(activity, R.string.menu_3, R.id.events_pager);
        // Page 2 is a single category, so its list holds only that category's months and events.
        pager.setCurrentItem(2);
        assertEquals("Exhibitions", pager.getAdapter().getPageTitle(2));
        ExpandableListView list = eventList(pager);
        assertEquals("January 2027|An exhibition of engravings|", rows(list));
        View card = openEvent(activity, list, "An exhibition of engravings");
        assertEquals("10.01.2027 - 31.03.2027", text(card, R.id.e_dates));
        // This event has no mail, so the whole mail block is hidden rather than shown empty.
        assertEquals(View.GONE, card.findViewById(R.id.e_mail_block).getVisibility());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity answers; the card must still be the shown fragment after the web tap.
        shadowOf(activity.getApplication()).checkActivities(true);
        card.findViewById(R.id.e_web).performClick();
        assertTrue(shown(activity) instanceof EventCardFragment);
    }

    @Test
    public void newsGridOpensArticle() throws Exception {
        MainActivity activity = startApp();
        ViewPager pager = openTabs(activity, R.string.menu_4, R.id.news_pager);
        // The news entry shows the list fragment before any tab is chosen.
        assertTrue(shown(activity) instanceof NewsListFragment);
        assertEquals("All|City|Culture", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1)
                + "|" + pager.getAdapter().getPageTitle(2));
        // The All tab is expected to hold three articles.
        GridView grid = newsGrid(pager, 3);
        assertEquals("An ice rink on Palace Square|Museums open late|Bridge raising season is over|", rows(grid));
        View article = openArticle(activity, grid, 1);
        // Position 1 is the second article; TextView02 holds its title and TextView01 its date.
        assertEquals("Museums open late", text(article, R.id.TextView02));
        assertEquals("10.12.2026", text(article, R.id.TextView01));
        assertEquals("The timetable holds until the end of winter.", text(article, R.id.tvDesc));
        assertNotNull(((android.widget.ImageView) article.findViewById(R.id.news_img)).getDrawable());
        article.findViewById(R.id.aa).performClick();
        assertEquals(20f, ((TextView) article.findViewById(R.id.tvDesc)).getTextSize(), 0.1f);
        article.findViewById(R.id.share).performClick();
        // The shared link ends with the article's id 2, although it sat at grid position 1.
        assertTrue(sharedText(activity).endsWith("/news/2/"));
    }

    @Test
    public void newsCategoryTabAndArticleWithoutBody() throws Exception {
        MainActivity activity = startApp();
        ViewPager pager = openTabs(activity, R.string.menu_4, R.id.news_pager);
        // Tab 1, City, keeps two of the All tab's three articles in the same order.
        pager.setCurrentItem(1);
        GridView grid = newsGrid(pager, 2);
        assertEquals("An ice rink on Palace Square|Bridge raising season is over|", rows(grid));
        View article = openArticle(activity, grid, 0);
        assertEquals("The rink is open every day.", text(article, R.id.tvIntro));
        // This article has no body; text trims, so the empty description reads as the empty
        // string.
        assertEquals("", text(article, R.id.tvDesc));
    }

    @Test
    public void newsPausedWhileLoadingStillShowsTabsGridAndArticle() throws Exception {
        MainActivity activity = startApp();
        // Until runAll, loads handed to the held executor stay queued, so each pause and resume
        // below happens while a load is still pending.
        PausedExecutorService loads = holdLoads();
        openDrawerEntry(activity, R.string.menu_4);
        pauseAndResume(activity);
        loads.runAll();
        ViewPager pager = activity.findViewById(R.id.news_pager);
        // The tabs must still arrive although the activity was paused during their load.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() > 1, 10000));
        pauseAndResume(activity);
        loads.runAll();
        GridView grid = newsGrid(pager, 3);
        // The position is passed as the item id too, as openArticle does.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Idling the main looper runs the work posted by the click, so the article fragment is
        // shown before the next pause.
        shadowOf(Looper.getMainLooper()).idle();
        pauseAndResume(activity);
        loads.runAll();
        View article = shown(activity).getView();
        // The article must still fill its title after a pause during its own load.
        assertTrue(waitFor(() -> "Museums open late".equals(text(article, R.id.TextView02)), 10000));
    }

    /**
     * Opens a drawer entry and waits, up to 10 s, until its pager adapter reports more than one
     * page.
     */
    private static ViewPager openTabs(MainActivity activity, int entry, int pagerId) throws InterruptedException {
        openDrawerEntry(activity, entry);
        ViewPager pager = activity.findViewById(pagerId);
        assertTrue(waitFor(() -> pager.getAdapter().getCount() > 1, 10000));
        return pager;
    }

    /** The month list of the pager's current tab, once it holds the server's groups. */
    private static ExpandableListView eventList(ViewPager pager) throws InterruptedException {
        // getView is read once, so the current page's view must already exist; the wait covers the
        // groups arriving, and layout creates the rows that rows and openEvent read.
        ExpandableListView list = page(pager).getView().findViewById(R.id.elv);
        assertTrue(waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0, 10000));
        layout(list);
        return list;
    }

    private static GridView newsGrid(ViewPager pager, int items) throws InterruptedException {
        Fragment page = page(pager);
        // The view and the count are both checked inside the wait, since the page may not have
        // made its view yet; the count must match exactly, e.g. 3 for All and 2 for City.
        assertTrue(waitFor(() -> page.getView() != null
                && ((GridView) page.getView().findViewById(R.id.gridView1)).getCount() == items, 10000));
        GridView grid = page.getView().findViewById(R.id.gridView1);
        layout(grid);
        return grid;
    }

    /** The page of the pager's current tab. */
    private static Fragment page(ViewPager pager) {
        // Asks the adapter for the fragment at the current position; the cast holds only for an
        // adapter whose pages are fragments.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static View openEvent(MainActivity activity, ExpandableListView list, String title) throws InterruptedException {
        // Only rows laid out on screen are scanned; month header rows lack event_title and are
        // passed over, and a match is clicked with its position and the list's item id for it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.event_title) != null && title.equals(text(row, R.id.event_title))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        assertTrue(waitFor(() -> shown(activity) instanceof EventCardFragment, 5000));
        View card = shown(activity).getView();
        // The card fragment appears before its data; waiting for its title confirms the chosen
        // event was loaded.
        assertTrue(waitFor(() -> title.equals(text(card, R.id.e_title)), 10000));
        return card;
    }

    private static View openArticle(MainActivity activity, GridView grid, int position) throws InterruptedException {
        // The position doubles as the item id of the click.
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertTrue(waitFor(() -> shown(activity) instanceof CardInfoNewsFragment, 5000));
        View article = shown(activity).getView();
        // A non-empty intro marks that the article's data has been bound.
        assertTrue(waitFor(() -> text(article, R.id.tvIntro).length() > 0, 10000));
        return article;
    }

    /** The texts of the rows on screen: month and event titles, or news titles. */
    private static String rows(AdapterView<?> list) {
        StringBuilder rows = new StringBuilder();
        // A row adds one entry per id it holds, each followed by a pipe, so a month row and an
        // event row give e.g. "January 2027|An exhibition of engravings|".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.exp_item_title, R.id.event_title, R.id.TextView02}) {
                if (row.findViewById(id) != null) rows.append(text(row, id)).append('|');
            }
        }
        return rows.toString();
    }

    private static String sharedText(MainActivity activity) {
        // The share tap starts a chooser; the shared text sits in the intent wrapped inside it
        // under EXTRA_INTENT. getNextStartedActivity also consumes that intent, so each share is
        // read once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String text(View root, int id) {
        // Trimmed, so padding around a value does not affect the comparisons.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static void layout(View v) {
        // An exact 480 by 2000 size lets the list create its rows without a real screen; rows past
        // 2000 pixels are not created.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }
}
