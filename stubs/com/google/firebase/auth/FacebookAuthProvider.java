/*
 * Stand-in for Firebase Authentication's Facebook provider: the user's name is the one that the
 * Facebook login screen answered with for this access token.
 */
package com.google.firebase.auth;

import com.facebook.AccessToken;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        return new AuthCredential("facebook.com", accessToken,
                current != null && current.getToken().equals(accessToken) ? current.getName() : null);
    }
}
