/*
 * Stand-in for Google Play services' API client. connect succeeds where the device has Google
 * Play services, and the APIs added to the client then count as connected, Games only while an
 * account is signed in (see GoogleSignInApi); the connection callbacks run on the main thread.
 * Each call is written to the log, tag "GoogleApiClient".
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder builder;
    private boolean connected = false;
    private GoogleSignInAccount account;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect(int signInMode) {
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(builder.context);
        Log.d(TAG, "connect " + builder.apis + ": " + status);
        // This is set before the callback is posted, so isConnected is true at once; the library
        // reports connected only once connecting has finished.
        connected = status == ConnectionResult.SUCCESS;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (status == ConnectionResult.SUCCESS) {
                // Calls the single registered callback with no null check, so a client built
                // without callbacks fails here, whereas the library keeps every callback added and
                // calls each one.
                builder.callbacks.onConnected(null);
            } else {
                builder.failedListener.onConnectionFailed(new ConnectionResult(status));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && builder.apis.contains(api) && (api != Games.API || account != null);
    }

    public void setSignedInAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
        connected = false;
    }

    public static class Builder {
        private final Context context;
        private final Set<Object> apis = new HashSet<>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return addApi(api);
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            apis.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
