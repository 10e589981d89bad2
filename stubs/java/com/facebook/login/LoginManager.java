// Stand-in for the Facebook SDK's LoginManager (no Facebook sign-in service on this host): a login
// answers at once, through the callback registered last, with a token for the stand-in user.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) callback.onSuccess(new LoginResult(new AccessToken("facebook-token")));
    }

    /** The stand-in keeps no session, so there is nothing to end. */
    public void logOut() {
    }
}
