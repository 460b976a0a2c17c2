/* Stand-in for a Facebook access token: the token, its user, the user's name and when it expires. */
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final String name;
    private final Date expires;

    /**
     * Takes the user's name and no application id or permissions, unlike the Facebook SDK's
     * AccessToken constructor.
     */
    public AccessToken(String token, String userId, String name, Date expires) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
