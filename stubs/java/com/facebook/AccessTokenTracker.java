// Stand-in for the Facebook SDK's AccessTokenTracker (no Facebook sign-in service on this host):
// no token ever changes under it, so it never calls back.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
