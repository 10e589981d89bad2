/*
 * Drives the account screens through their views under Robolectric, against the shared backend
 * server. Each test starts the app with startApp, opens the log-in screen from the drawer button,
 * and types and taps as a user does. It then reads labels, field errors, dialogs, toasts and the
 * session id. The helpers at the bottom do the wiring: open taps a view and builds the activity
 * the tap asked for, backTo replays what the main screen sees when the user returns, and the
 * signIn helpers feed result intents back to the log-in activity. Server answers arrive only while
 * waitFor idles the main looper, so every check of server text waits, directly or through
 * dialogText.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.activities.login.authorization.view.LoginActivity;
import ru.norvolin.gov.visitpeterburg.activities.login.registration.view.RegistrationActivity;
import ru.norvolin.gov.visitpeterburg.activities.login.reset.view.ResetActivity;
import ru.norvolin.gov.visitpeterburg.menu.DrawerMenuItem;
import stubs.server.BackendServer;

/** Issue 13: log in, social log-in, register, reset password, log out (jobs J28-J32). */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void logInShowsUserNameAndGuidesInDrawer() throws Exception {
        MainActivity main = startApp();
        // Logged out, the drawer has no guides entry; the last assertion checks that a successful
        // log-in adds one.
        assertFalse(hasDrawerEntry(main, R.string.guides));
        Activity login = open(main, R.id.menu_login_btn, LoginActivity.class);
        submitLogin(login, "guest@city-guide.example", "petersburg");
        // A successful log-in closes the log-in activity; the 10-second limit leaves room for the
        // server round trip.
        assertTrue(waitFor(login::isFinishing, 10000));
        // The header is read only after backTo replays the main screen's pause and resume, as it
        // gets when the user returns to it.
        backTo(main);
        assertEquals("Petrov Ivan Sergeevich", text(main, R.id.login_name));
        // The same button now reads as log out instead of enter.
        assertEquals(main.getString(R.string.logout), text(main, R.id.login_in));
        assertTrue(hasDrawerEntry(main, R.string.guides));
    }

    @Test
    public void logInChecksFieldsAndShowsServerErrors() throws Exception {
        Activity login = open(startApp(), R.id.menu_login_btn, LoginActivity.class);
        // The empty-email error is asserted right after the click with no wait, so it must be set
        // on the main thread before any request.
        submitLogin(login, "", "petersburg");
        assertEquals(login.getString(R.string.login_error), error(login, R.id.login_text));
        submitLogin(login, "guest@city-guide.example", "");
        assertEquals(login.getString(R.string.password_error), error(login, R.id.password));
        // A string that is not an email passes the local checks; the message comes from the
        // server, hence the wait.
        submitLogin(login, "guest", "petersburg");
        assertTrue(waitFor(() -> "Enter a valid email address.".equals(error(login, R.id.login_text)), 10000));
        // The same bad request goes out again and the activity is stopped before the answer can
        // arrive: no dialog may show within 3 seconds while it is stopped.
        submitLogin(login, "guest", "petersburg");
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);
        assertFalse(waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000));
        // Starting the activity again makes it ready for the last case.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(login);
        // Wrong password: the server's message shows in a dialog and the log-in screen stays open.
        submitLogin(login, "guest@city-guide.example", "moscow");
        assertEquals("Wrong email or password.", dialogText());
        assertFalse(login.isFinishing());
    }

    @Test
    public void socialLogInWithGoogleFacebookAndVk() throws Exception {
        MainActivity main = startApp();
        // A Google account is put in the shadow AccountManager so that the Google path has an
        // account to pick.
        shadowOf(AccountManager.get(main)).addAccount(new Account("guest@gmail.com", "com.google"));
        for (String provider : new String[] {"Google", "Facebook", "VK"}) {
            Activity login = open(main, R.id.menu_login_btn, LoginActivity.class);
            signIn(login, provider);
            assertTrue(provider, waitFor(login::isFinishing, 10000));
            backTo(main);
            // After each provider the header name starts with the provider's name followed by "
            // User".
            assertTrue(text(main, R.id.login_name).startsWith(provider + " User"));
            // While logged in, this button logs out, so the next provider starts from a logged-out
            // state.
            main.findViewById(R.id.menu_login_btn).performClick();
        }
    }

    @Test
    public void socialLogInWhoseProfileFailsSaysSoAndDropsTheWait() throws Exception {
        MainActivity main = startApp();
        shadowOf(AccountManager.get(main)).addAccount(new Account("guest@gmail.com", "com.google"));
        // Failing account/profile turns every social log-in into a profile error; the finally
        // block removes the entry because the server is one instance shared by all tests in the
        // JVM.
        BackendServer.shared().failing.add("account/profile");
        try {
            for (String provider : new String[] {"Google", "Facebook", "VK"}) {
                Activity login = open(main, R.id.menu_login_btn, LoginActivity.class);
                signIn(login, provider);
                assertTrue(provider, waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
                assertEquals(provider, login.getString(R.string.internet_error), dialogText());
                // button1 is the dialog's positive button; tapping it must also close the log-in
                // screen.
                ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
                assertTrue(provider, waitFor(login::isFinishing, 5000));
                // No dialog may be left showing, including any shown while the log-in was in
                // progress.
                assertTrue(provider, ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            }
        } finally {
            BackendServer.shared().failing.remove("account/profile");
        }
        // With every profile request failing, no session id was kept.
        assertTrue(SessionManager.getInstance().getSessionId().isEmpty());
    }

    @Test
    public void googleLogInWithoutPermissionOrAccountShowsItsMessages() throws Exception {
        MainActivity main = startApp();
        Activity login = open(main, R.id.menu_login_btn, LoginActivity.class);
        // A denied accounts permission ends in the account_error toast.
        signInWithGoogle(login, PackageManager.PERMISSION_DENIED);
        assertEquals(login.getString(R.string.account_error), ShadowToast.getTextOfLatestToast());
        // With the permission granted but no account added in this test, the Google path ends in
        // the internet_error dialog and leaves no session.
        signInWithGoogle(login, PackageManager.PERMISSION_GRANTED);
        assertEquals(login.getString(R.string.internet_error), dialogText());
        assertTrue(SessionManager.getInstance().getSessionId().isEmpty());
    }

    @Test
    public void registerShowsServerAnswer() throws Exception {
        Activity registration = open(open(startApp(), R.id.menu_login_btn, LoginActivity.class), R.id.registration, RegistrationActivity.class);
        // System.nanoTime makes the email differ on each run, so the shared server never finds it
        // already registered.
        fillRegistration(registration, "new.user" + System.nanoTime() + "@city-guide.example", "nevsky123", "nevsky123", true);
        assertEquals("Registration complete; log in with this email.", dialogText());
    }

    @Test
    public void registrationChecksShowTheirMessages() throws Exception {
        Activity registration = open(open(startApp(), R.id.menu_login_btn, LoginActivity.class), R.id.registration, RegistrationActivity.class);
        // An empty email and a five-character password fail the local checks, whose messages are
        // in Russian; the server's messages further down are in English.
        fillRegistration(registration, "", "12345", "12345", true);
        assertEquals("Неправильно введен логин", error(registration, R.id.login_text));
        assertEquals("Длина пароля меньше 6 символов", error(registration, R.id.password2));
        fillRegistration(registration, "guest@city-guide.example", "nevsky123", "nevsky124", true);
        assertEquals("Пароли не совпадают", error(registration, R.id.password));
        assertEquals("Пароли не совпадают", error(registration, R.id.password2));
        // The local failures sent nothing, so no dialog has been shown since the app started.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // These values pass the local checks (six characters, matching passwords) with the terms
        // unchecked. The server answers with a terms dialog plus its own field errors: the email
        // exists, and it needs 8 characters.
        fillRegistration(registration, "guest@city-guide.example", "nevsky", "nevsky", false);
        assertEquals("Accept the terms of use.", dialogText());
        assertEquals("This email is already registered.", error(registration, R.id.login_text));
        assertEquals("The password is shorter than 8 characters.", error(registration, R.id.password));
    }

    @Test
    public void resetPasswordSendsEmail() throws Exception {
        Activity reset = open(open(startApp(), R.id.menu_login_btn, LoginActivity.class), R.id.password_recover, ResetActivity.class);
        ((EditText) reset.findViewById(R.id.login_text)).setText("guest@city-guide.example");
        reset.findViewById(R.id.password_recover).performClick();
        assertEquals("A password reset email has been sent.", dialogText());
        // The server records the address of each reset request it receives.
        assertTrue(BackendServer.shared().resetRequests.contains("guest@city-guide.example"));
    }

    @Test
    public void resetPasswordChecksShowTheirMessages() throws Exception {
        Activity reset = open(open(startApp(), R.id.menu_login_btn, LoginActivity.class), R.id.password_recover, ResetActivity.class);
        // An empty email fails locally with the Russian message.
        reset.findViewById(R.id.password_recover).performClick();
        assertEquals("Неверный логин", error(reset, R.id.login_text));
        ((EditText) reset.findViewById(R.id.login_text)).setText("nobody@city-guide.example");
        reset.findViewById(R.id.password_recover).performClick();
        // An unknown email passes locally; the server's error lands on the same field.
        assertTrue(waitFor(() -> "No user with this email.".equals(error(reset, R.id.login_text)), 10000));
    }

    @Test
    public void logOutShowsLoginButtonAndHidesGuides() throws Exception {
        MainActivity main = startApp();
        Activity login = open(main, R.id.menu_login_btn, LoginActivity.class);
        submitLogin(login, "guest@city-guide.example", "petersburg");
        assertTrue(waitFor(login::isFinishing, 10000));
        backTo(main);
        // While logged in, the same button logs out; the checks below run without waiting, so
        // logging out takes effect at once.
        main.findViewById(R.id.menu_login_btn).performClick();
        assertEquals(main.getString(R.string.enter), text(main, R.id.login_in));
        assertEquals(View.GONE, main.findViewById(R.id.login_name).getVisibility());
        assertFalse(hasDrawerEntry(main, R.string.guides));
        assertTrue(SessionManager.getInstance().getSessionId().isEmpty());
    }

    /** Taps the view and builds the activity that the tap started, which must be of the given class. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        // The tap only queues an intent in the shadow; getNextStartedActivity takes it off that
        // queue.
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Comparing class names fails early if the tap started a different screen.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Robolectric does not start activities itself, so the target is built from the intent and
        // gets the extras the app put in it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The user is back on the main screen: it resumes. */
    private static void backTo(MainActivity main) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // A condition that never holds turns waitFor into a 100 ms pump of the main looper, so
        // posted work gets to run.
        waitFor(() -> false, 100);
    }

    private static void submitLogin(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_text)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static void fillRegistration(Activity registration, String email, String password, String password2, boolean tos) {
        ((EditText) registration.findViewById(R.id.login_text)).setText(email);
        ((EditText) registration.findViewById(R.id.password)).setText(password);
        ((EditText) registration.findViewById(R.id.password2)).setText(password2);
        ((CheckBox) registration.findViewById(R.id.tos)).setChecked(tos);
        registration.findViewById(R.id.login_button).performClick();
    }

    /** Signs in with the provider's button as a user does, its sign-in screen answering. */
    private static void signIn(Activity login, String provider) {
        // Facebook is only tapped; Google and VK each start a screen whose result must be fed
        // back.
        if (provider.equals("Google")) signInWithGoogle(login, PackageManager.PERMISSION_GRANTED);
        else login.findViewById(provider.equals("VK") ? R.id.vk : R.id.facebook).performClick();
        if (provider.equals("VK")) answerSignIn(login);
    }

    /** Taps Google; its sign-in screen answers, then the user answers the accounts permission dialog. */
    private static void signInWithGoogle(Activity login, int permission) {
        login.findViewById(R.id.google).performClick();
        answerSignIn(login);
        // The permission request follows the sign-in result; its own request code is passed back
        // so the activity can match it.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        ((LoginActivity) login).onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {permission});
    }

    /** The sign-in screen of Google or VK answers with its own intent (the stand-ins put the account in it). */
    private static void answerSignIn(Activity login) {
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The started intent comes back as the result data, so anything put in that intent returns
        // to the activity.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
    }

    private static String dialogText() throws InterruptedException {
        // The latest dialog must be showing and have a message view before its text is read; the
        // test fails after 10 seconds otherwise.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field has no error, so assertEquals(null, ...) can check for
        // absence.
        return error == null ? null : error.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean hasDrawerEntry(MainActivity main, int titleRes) {
        ListView list = main.findViewById(R.id.listview_drawer);
        // Walks the adapter rather than the visible children, so entries scrolled out of view
        // still count; items that are not DrawerMenuItem are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DrawerMenuItem && main.getString(titleRes).equals(((DrawerMenuItem) item).title)) return true;
        }
        return false;
    }
}
