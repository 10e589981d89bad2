/*
 * Keeps the current login state in one shared instance: the profile, display name, email, session
 * id, and the icon and label for the log-in or log-out action. The state is read from and written
 * to the "login" shared preferences. saveSession and logout update the preferences and the fields
 * together, and getInstance creates the instance on first use.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.model.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;

public class SessionManager {
    /**
     * Volatile so that the double-checked creation in createInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile SessionManager instance = null;

    private FullName user;
    private Drawable icon;
    private String actionLabel;
    private String username = "";
    private String email = "";
    /**
     * Field initializers run before the constructor body, so the stored session id is already
     * loaded when the constructor checks it; a missing key gives "".
     */
    private String sessionId = App.getContext().getSharedPreferences("login", Context.MODE_PRIVATE).getString("session_id", "");

    private SessionManager(final Context context) {
        // A non-empty stored session selects the log-out label and exit icon; otherwise the enter
        // label and account icon are used.
        if (user != null || !sessionId.isEmpty()) {
            actionLabel = App.getContext().getString(R.string.logout);
            icon = App.getContext().getResources().getDrawable(R.drawable.ic_exit);
        } else {
            actionLabel = App.getContext().getString(R.string.enter);
            icon = App.getContext().getResources().getDrawable(R.drawable.ic_account);
        }
        String login = App.getContext().getSharedPreferences("login", Context.MODE_PRIVATE).getString("login", "");
        if (login.contains("@")) {
            email = login;
        } else {
            username = login;
        }
    }

    private static void setIcon(final Drawable icon) {
        SessionManager.instance.icon = icon;
    }

    public static void setEmail(final String email) {
        SessionManager.instance.email = email;
    }

    private static void setUser(final FullName user) {
        SessionManager.instance.user = user;
    }

    /**
     * Saves the session id and a login string, then updates the in-memory user, name, session id,
     * icon and label to the logged-in state.
     */
    public static void saveSession(final FullName user, final String sessionId) {
        final SharedPreferences.Editor editor = App.getContext().getSharedPreferences("login", Context.MODE_PRIVATE).edit();
        editor.putString("session_id", sessionId);
        // The saved login is "last first patronymic" when both first and last names are non-empty,
        // else the email. A user with only a first name, or none, is stored by email.
        editor.putString("login", !TextUtils.isEmpty(user.firstName) && !TextUtils.isEmpty(user.lastName) ? String.format("%s %s %s", user.lastName, user.firstName, user.patronymicName) : SessionManager.instance.email);
        // commit writes synchronously, so the preferences are on disk before the fields change.
        editor.commit();

        setUser(user);
        // The display name is built as "last first patronymic"; a null part prints as "null".
        setUsername(user.lastName + " " + user.firstName + " " + user.patronymicName);
        setSessionId(sessionId);
        setIcon(App.getContext().getResources().getDrawable(R.drawable.ic_exit));
        setActionLabel(SessionManager.instance.actionLabel = App.getContext().getString(R.string.logout));
    }

    private static void setActionLabel(final String actionLabel) {
        SessionManager.instance.actionLabel = actionLabel;
    }

    private static void setUsername(final String username) {
        SessionManager.instance.username = username;
    }

    private static void setSessionId(final String sessionId) {
        SessionManager.instance.sessionId = sessionId;
    }

    /**
     * Clears every key in the "login" preferences, not only the session, and resets the fields to
     * the logged-out state; apply writes the change in the background.
     */
    public static void logout() {
        final SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
        setUser(null);
        setUsername("");
        setSessionId("");
        setIcon(App.getContext().getResources().getDrawable(R.drawable.ic_account));
        setActionLabel(SessionManager.instance.actionLabel = App.getContext().getString(R.string.enter));
        setEmail("");
    }

    public static SessionManager getInstance() {
        return SessionManager.createInstance();
    }

    /**
     * Checks once without a lock for speed and again inside the lock, so two threads racing here
     * create only one instance.
     */
    private static SessionManager createInstance() {
        if (SessionManager.instance == null) {
            synchronized (SessionManager.class) {
                if (SessionManager.instance == null) {
                    SessionManager.instance = new SessionManager(App.getContext());
                }
            }
        }

        return SessionManager.instance;
    }

    public String getEmail() {
        return email;
    }

    public FullName getUser() {
        return user;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getUsername() {
        return username;
    }

    public String getSessionId() {
        return sessionId;
    }
}
