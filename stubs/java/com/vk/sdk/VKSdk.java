// Stand-in for the VK SDK (no VK sign-in service on this host): the login intent already holds a
// token for the stand-in user, so the result the activity gets back for it (that intent) signs in.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    private static final int LOGIN_REQUEST_CODE = 0xf0a;

    public static void initialize(Context applicationContext) {
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent("com.vk.sdk.LOGIN")
                .putExtra(VKAccessToken.ACCESS_TOKEN, "vk-token")
                .putExtra(VKAccessToken.USER_ID, "1")
                .putExtra(VKAccessToken.EMAIL, "vk-user@example.com")
                .putExtra(VKAccessToken.EXPIRES_IN, 86400);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** True when the result is the login's: then the callback has had its answer. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(VKAccessToken.ACCESS_TOKEN)) {
            VKAccessToken token = new VKAccessToken();
            token.accessToken = data.getStringExtra(VKAccessToken.ACCESS_TOKEN);
            token.userId = data.getStringExtra(VKAccessToken.USER_ID);
            token.email = data.getStringExtra(VKAccessToken.EMAIL);
            token.expiresIn = data.getIntExtra(VKAccessToken.EXPIRES_IN, 0);
            callback.onResult(token);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}
