// Stand-in for the VK SDK's VKAccessToken (no VK sign-in service on this host).
package com.vk.sdk;

public class VKAccessToken {
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String USER_ID = "user_id";
    public static final String EMAIL = "email";

    public String accessToken;
    public int expiresIn;
    public String userId;
    public String email;

    /** The stand-in keeps no token between runs. */
    public VKAccessToken save() {
        return this;
    }
}
