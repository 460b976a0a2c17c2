/*
 * Stand-in for a Facebook Graph API request. There is no Graph API here: executeAsync writes the
 * request to the log, tag "GraphRequest", and no response comes.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final HttpMethod httpMethod;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
    }

    public void executeAsync() {
        Log.d("GraphRequest", httpMethod + " " + graphPath);
    }
}
