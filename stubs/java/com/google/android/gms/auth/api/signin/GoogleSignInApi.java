// Stand-in for Play services' Google Sign-In (no Google sign-in service on this host): the sign-in
// intent already holds the answer, the device's first Google account, so the result the activity
// gets back for it (that intent) is a signed-in account; without a device account it is a failure.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    private static final String EXTRA_EMAIL = "email";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        if (accounts.length > 0) intent.putExtra(EXTRA_EMAIL, accounts[0].name);
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }

    /** The stand-in keeps no signed-in account, so there is nothing to sign out of. */
    public void signOut(GoogleApiClient client) {
    }
}
