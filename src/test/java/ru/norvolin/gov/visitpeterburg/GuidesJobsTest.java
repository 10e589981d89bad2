/*
 * Walks through the guides feature of MainActivity against the shared BackendServer stub: the
 * guide list and its filters, a guide's profile with rating and favourites, booking, and the
 * favourites screen. Every test starts from guides(), which logs in through LoginActivity with the
 * seeded account and opens the guides from the drawer. view() looks for an id in the shown
 * fragment first and in the activity second. open and back tap or go back, then wait until the
 * expected fragment class is shown with a view. RecyclerView texts are read after a 1080 by 1920
 * layout.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.login.authorization.view.LoginActivity;
import ru.norvolin.gov.visitpeterburg.favourites.FavouritesFragment;
import ru.norvolin.gov.visitpeterburg.fragments.guides.details.BookingFormFragment;
import ru.norvolin.gov.visitpeterburg.fragments.guides.details.GuideDetailsFragment;
import ru.norvolin.gov.visitpeterburg.ui.filter.FilterSelectorFragment;
import ru.norvolin.gov.visitpeterburg.ui.filter.GuideFiltersFragment;
import ru.norvolin.gov.visitpeterburg.ui.guides.GuidesFragment;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteGuideDb;
import stubs.server.BackendServer;

/** Issue 14: guides and their filters, guide profile, booking, favourites (jobs J24-J27). */
public class GuidesJobsTest extends AppTestBase {

    @Test
    public void guidesListShowsServerGuidesAndFilters() throws Exception {
        MainActivity main = guides();
        RecyclerView list = view(main, R.id.rv);
        assertTrue(waitFor(() -> photos(list) == 3, 10000));
        // The three guides come in server order, and the price view holds the bare number.
        assertEquals("Anna Ivanova\nOleg Petrov\nMaria Smirnova", texts(list, R.id.item_name));
        assertEquals("1500\n2500\n1200", texts(list, R.id.price));
        // The filter screen and then the language selector, each waited for by class.
        open(main, R.id.filter, GuideFiltersFragment.class);
        open(main, R.id.languages_lay, FilterSelectorFragment.class);
        RecyclerView languages = view(main, R.id.rv);
        assertEquals("Russian\nEnglish\nGerman\nChinese", texts(languages, R.id.check_s));
        // Row 1 is English; clicking its check_s view ticks it.
        languages.getChildAt(1).findViewById(R.id.check_s).performClick();
        back(main, GuideFiltersFragment.class);
        open(main, R.id.themes_lay, FilterSelectorFragment.class);
        RecyclerView themes = view(main, R.id.rv);
        assertEquals("City tours\nMuseums\nArchitecture", texts(themes, R.id.check_s));
        themes.getChildAt(0).findViewById(R.id.check_s).performClick();
        back(main, GuideFiltersFragment.class);
        // The chosen values come back in brackets on the filter screen's rows.
        assertEquals("[English] [City tours]", text(main, R.id.languages_tv) + " " + text(main, R.id.themes_tv));
        ((EditText) view(main, R.id.et_price_down)).setText("1300");
        ((EditText) view(main, R.id.et_price_upper)).setText("3000");
        // Of the prices 1500, 2500 and 1200, the floor 1300 drops Maria Smirnova; Oleg Petrov,
        // with Russian and German in the profile test, lacks English; only Anna Ivanova is
        // expected to remain.
        open(main, R.id.btn_complete, GuidesFragment.class);
        assertTrue(waitFor(() -> texts(view(main, R.id.rv), R.id.item_name).equals("Anna Ivanova"), 10000));
    }

    @Test
    public void guideProfileRatesOnceAndAddsToFavourites() throws Exception {
        MainActivity main = guides();
        // Row 1 is Oleg Petrov, whose guide id is 2, as the favourite check below shows.
        openGuide(main, 1);
        assertEquals("Oleg Petrov", ((androidx.appcompat.widget.Toolbar) view(main, R.id.action_bar)).getTitle());
        assertEquals("+7 000 000-10-02\n2500", text(main, R.id.phone) + "\n" + text(main, R.id.price_detail));
        assertEquals("Russian\nGerman", texts(view(main, R.id.lang_rv), R.id.item_name));
        assertEquals("Architecture", texts(view(main, R.id.themes_rv), R.id.item_name));
        assertTrue(waitFor(() -> ((ImageView) view(main, R.id.img)).getDrawable() != null, 10000));
        // The count is read before the vote, so the check holds for any count the server starts
        // with.
        int likes = Integer.parseInt(text(main, R.id.thumb_up));
        view(main, R.id.thumb_up).performClick();
        assertTrue(waitFor(() -> text(main, R.id.thumb_up).equals(String.valueOf(likes + 1)), 10000));
        assertEquals(main.getString(R.string.rate_ok), ShadowToast.getTextOfLatestToast());
        // After one vote both thumbs are disabled.
        assertFalse(view(main, R.id.thumb_up).isEnabled() || view(main, R.id.thumb_down).isEnabled());
        // performClick still runs the listener of a disabled view, so this second vote goes
        // through and must end in the error toast.
        view(main, R.id.thumb_down).performClick();
        assertTrue(waitFor(() -> main.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        view(main, R.id.action_fav).performClick();
        assertTrue(FavoriteGuideDb.hasGuide(main, 2));
        back(main, GuidesFragment.class);
        // A newly opened profile must remember the vote: the label reads already voted, the thumb
        // stays off and the count keeps the new value.
        openGuide(main, 1);
        assertEquals(main.getString(R.string.already_voted), text(main, R.id.can_rate));
        assertFalse(view(main, R.id.thumb_up).isEnabled());
        assertEquals(String.valueOf(likes + 1), text(main, R.id.thumb_up));
    }

    @Test
    public void guideFiltersTellOfFailedLanguagesAndThemes() throws Exception {
        List<String> failing = Arrays.asList("guides_list/languages/", "guides_list/excursion_themes/");
        // Requests to these paths fail on the shared server; the finally block removes them so
        // later tests get answers.
        BackendServer.shared().failing.addAll(failing);
        try {
            MainActivity main = guides();
            open(main, R.id.filter, GuideFiltersFragment.class);
            for (int row : new int[] {R.id.languages_lay, R.id.themes_lay}) {
                // Reset so the toast from the previous row cannot satisfy this row's wait.
                ShadowToast.reset();
                view(main, row).performClick();
                assertTrue(waitFor(() -> main.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
                // When its list fails, the selector does not open and the filter screen stays.
                assertTrue(shown(main) instanceof GuideFiltersFragment);
            }
        } finally {
            BackendServer.shared().failing.removeAll(failing);
        }
    }

    @Test
    public void bookingSendsRequestToGuide() throws Exception {
        MainActivity main = guides();
        openGuide(main, 0);
        open(main, R.id.btn_book_guide, BookingFormFragment.class);
        // DatePickerDialog months count from 0, so 4 is May; with hour 10 and pickDate's minute 30
        // this becomes 2030-05-12 10:30:00 in the request.
        pickDate(main, R.id.date_start_layout, 2030, 4, 12, 10);
        pickDate(main, R.id.date_end_layout, 2030, 4, 12, 14);
        ((EditText) view(main, R.id.et_booking_number)).setText("+79991234567");
        ((EditText) view(main, R.id.et_booking_notes)).setText("Hermitage");
        // The count before sending is the index where the new booking lands in the server's list.
        int sent = BackendServer.shared().bookings.size();
        // On success the form returns to the guide's profile.
        open(main, R.id.btn_book_guide, GuideDetailsFragment.class);
        assertEquals(main.getString(R.string.guide_book_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> booking = BackendServer.shared().bookings.get(sent);
        // Guide id 1 belongs to row 0; the user name is not typed on the form, so it comes from
        // the logged-in account, while phone, times and notes come from the form.
        assertEquals("1 Petrov Ivan Sergeevich +79991234567 2030-05-12 10:30:00 2030-05-12 14:30:00 Hermitage",
                String.join(" ", booking.get("guide_id"), booking.get("user_name"), booking.get("user_phone"),
                        booking.get("booking_since"), booking.get("booking_till"), booking.get("booking_requests")));
    }

    @Test
    public void bookingChecksShowTheirMessages() throws Exception {
        MainActivity main = guides();
        openGuide(main, 0);
        open(main, R.id.btn_book_guide, BookingFormFragment.class);
        // An empty form marks every field: the empty-field message on both dates and the notes,
        // the phone message on the phone.
        view(main, R.id.btn_book_guide).performClick();
        String empty = main.getString(R.string.guide_booking_field_empty);
        assertEquals(empty, error(main, R.id.btn_booking_date_start));
        assertEquals(empty, error(main, R.id.btn_booking_date_end));
        assertEquals(empty, error(main, R.id.et_booking_notes));
        assertEquals(main.getString(R.string.guide_booking_phone_error), error(main, R.id.et_booking_number));
        pickDate(main, R.id.date_start_layout, 2030, 4, 12, 10);
        pickDate(main, R.id.date_end_layout, 2030, 4, 12, 14);
        ((EditText) view(main, R.id.et_booking_notes)).setText("Hermitage");
        // Both a number starting with 8 and a spaced +7 number are refused, while the unbroken
        // +79991234567 form of the booking test is accepted.
        for (String phone : new String[] {"89991234567", "+7 999 123 45 67"}) {
            ((EditText) view(main, R.id.et_booking_number)).setText(phone);
            view(main, R.id.btn_book_guide).performClick();
            assertEquals(main.getString(R.string.guide_booking_phone_error), error(main, R.id.et_booking_number));
            // With the dates picked, the date field no longer shows an error.
            assertEquals(null, error(main, R.id.btn_booking_date_start));
        }
        // Nothing is sent, so the form stays on screen.
        assertTrue(shown(main) instanceof BookingFormFragment);
    }

    @Test
    public void favouritesShowAddedGuidesAndOpenTheirCards() throws Exception {
        MainActivity main = guides();
        // Adds rows 0 and 1, Anna Ivanova and Oleg Petrov, to the favourites.
        for (int row = 0; row < 2; row++) {
            openGuide(main, row);
            view(main, R.id.action_fav).performClick();
            back(main, GuidesFragment.class);
        }
        main.findViewById(R.id.menu_fav_btn).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof FavouritesFragment, 5000));
        // The tab strip's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view(main, R.id.tabs)).getChildAt(0);
        assertEquals("All Places Routes Events Guides", texts(tabs));
        // Index 4 is the Guides tab.
        tabs.getChildAt(4).performClick();
        waitFor(() -> false, 100);
        RecyclerView grid = grid(main, 4);
        // The Guides page must list both added guides and load both photos.
        assertTrue(waitFor(() -> texts(grid, R.id.obj_cat_name).equals("Anna Ivanova\nOleg Petrov") && photos(grid) == 2, 10000));
        grid.getChildAt(1).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof GuideDetailsFragment, 5000));
        // Row 1 of the grid opens Oleg Petrov's profile, shown by his phone.
        assertEquals("+7 000 000-10-02", text(main, R.id.phone));
    }

    /** Logs in with the seeded account and opens the guides from the drawer. */
    private static MainActivity guides() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.menu_login_btn).performClick();
        // The login button starts LoginActivity; the test builds that activity itself from the
        // started intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_text)).setText("guest@city-guide.example");
        ((EditText) login.findViewById(R.id.password)).setText("petersburg");
        login.findViewById(R.id.login_button).performClick();
        // A successful login finishes the login activity.
        assertTrue(waitFor(login::isFinishing, 10000));
        // Pausing and resuming main runs its resume steps after the login and before the drawer is
        // used.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        openDrawerEntry(main, R.string.guides);
        assertTrue(shown(main) instanceof GuidesFragment);
        // Waits for the three server guides so callers can tap rows at once.
        assertTrue(waitFor(() -> ((RecyclerView) view(main, R.id.rv)).getAdapter().getItemCount() == 3, 10000));
        return main;
    }

    private static void openGuide(MainActivity main, int row) throws InterruptedException {
        RecyclerView list = view(main, R.id.rv);
        // Layout makes the row at the index exist as a child of the list.
        layout(list);
        list.getChildAt(row).performClick();
        assertTrue(waitFor(() -> shown(main) instanceof GuideDetailsFragment, 5000));
        // Waiting for action_fav, from the fragment or the activity, ensures the profile's
        // favourite action is in place.
        assertTrue(waitFor(() -> view(main, R.id.action_fav) != null, 5000));
    }

    /** Taps the view and waits for the screen it opens. */
    private static void open(MainActivity main, int id, Class<?> screen) throws InterruptedException {
        view(main, id).performClick();
        // The class name is the failure message; the view check lets later lookups reach into the
        // new fragment.
        assertTrue(screen.getSimpleName(), waitFor(() -> screen.isInstance(shown(main)) && shown(main).getView() != null, 10000));
    }

    private static void back(MainActivity main, Class<?> screen) throws InterruptedException {
        main.onBackPressed();
        assertTrue(waitFor(() -> screen.isInstance(shown(main)) && shown(main).getView() != null, 5000));
    }

    /** Taps a date row, then sets the date and the time in the two dialogs that follow (minute 30). */
    private static void pickDate(MainActivity main, int row, int year, int month, int day, int hour) throws InterruptedException {
        view(main, row).performClick();
        // The date dialog comes first; its OK button brings up the time dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 5000));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is always 30, so hour 14 gives 14:30:00.
        time.updateTime(hour, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short pause after the time is set; the result is ignored.
        waitFor(() -> false, 50);
    }

    /** The view with the id in the shown fragment, or else in the activity. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(MainActivity main, int id) {
        // An id the fragment lacks is looked up in the activity; null comes back when neither has
        // it, and a wrong type fails at the caller's cast.
        View view = shown(main).getView().findViewById(id);
        if (view == null) view = main.findViewById(id);
        return (T) view;
    }

    /** The grid of the favourites tab with the given tab id. */
    private static RecyclerView grid(MainActivity main, int tab) {
        for (androidx.fragment.app.Fragment page : shown(main).getChildFragmentManager().getFragments()) {
            // Each favourites page carries its tab index under someInt; only a page with a view
            // counts, and none found raises AssertionError.
            if (page.getArguments().getInt("someInt") == tab && page.getView() != null) return (RecyclerView) page.getView();
        }
        throw new AssertionError("no tab " + tab);
    }

    private static void layout(View view) {
        // An exact 1080 by 1920 size makes the RecyclerView bind rows for the children read
        // afterwards.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The texts of the views with the given id in the list's rows, one a line. */
    private static String texts(RecyclerView list, int id) {
        layout(list);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('\n');
        }
        // Trimming drops the last newline, so three rows read as "a\nb\nc".
        return texts.toString().trim();
    }

    private static String texts(ViewGroup tabs) {
        StringBuilder texts = new StringBuilder();
        // Each tab's label sits in its tabtext view; labels are joined by spaces.
        for (int i = 0; i < tabs.getChildCount(); i++) texts.append(((TextView) tabs.getChildAt(i).findViewById(R.id.tabtext)).getText()).append(' ');
        return texts.toString().trim();
    }

    private static int photos(RecyclerView list) {
        layout(list);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The guides list, with id rv, uses item_image, while any other list, such as the
            // favourites grid, uses obj_cat_image; only rows with a drawable set are counted.
            if (((ImageView) list.getChildAt(i).findViewById(list.getId() == R.id.rv ? R.id.item_image : R.id.obj_cat_image)).getDrawable() != null) count++;
        }
        return count;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static String error(MainActivity main, int id) {
        // getError is null when the field has no error, and that null is passed on so callers can
        // assert the error's absence.
        CharSequence error = ((TextView) view(main, id)).getError();
        return error == null ? null : error.toString();
    }
}
