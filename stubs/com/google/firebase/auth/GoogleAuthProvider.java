/*
 * Stand-in for Firebase Authentication's Google provider: the user's name is the "name" claim of
 * the Google ID token, a JWT, when it has one.
 */
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        String name = null;
        try {
            name = new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8")).optString("name", null);
        } catch (Exception e) {
            // not a JWT: no name
        }
        return new AuthCredential("google.com", idToken, name);
    }
}
