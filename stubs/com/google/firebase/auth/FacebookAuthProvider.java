/* Stand-in for Firebase Authentication's Facebook provider: a Facebook access token carries no name. */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
