// Stand-in for the VK SDK's VKAccessTokenTracker (no VK sign-in service on this host): no token
// ever changes under it, so it never calls back.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {
    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
