/*
 * Stand-in for Firebase Remote Config. The defaults come from the XML resource, parsed for real.
 * The server is the map "server", empty until a test's own call fills it: fetchAndActivate makes
 * its values the active ones and answers whether there were any. Each call is written to the log,
 * tag "FirebaseRemoteConfig".
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Lookups read the active values, then the XML defaults, then an empty string, which getBoolean
 * reads as false and getLong as 0.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    public static final Map<String, String> server = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * The interval is only logged and never limits fetchAndActivate, unlike Firebase, which serves
     * cached values within it.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.d(TAG, "setConfigSettingsAsync minimumFetchIntervalInSeconds=" + settings.minimumFetchIntervalInSeconds);
        return Task.forResult(null);
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            return Task.forException(e);
        }
        Log.d(TAG, "setDefaultsAsync " + defaults);
        return Task.forResult(null);
    }

    /**
     * The answer stays true while the server map is non-empty, where Firebase answers false once
     * those values are already active.
     */
    public Task<Boolean> fetchAndActivate() {
        Log.d(TAG, "fetchAndActivate " + server);
        active.clear();
        active.putAll(server);
        return Task.forResult(!server.isEmpty());
    }

    public boolean getBoolean(String key) {
        return value(key).matches("(?i)1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String value(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }
}
