// Stand-in for Play services' GoogleAuthUtil (no Google sign-in service on this host): gives at once
// a token that names the device account it was asked for.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) {
        if (account == null) throw new IllegalArgumentException("Account cannot be null");
        return "google-token:" + account.name;
    }
}
