/*
 * Stand-in for the Helpshift support SDK: the user and the properties that the game hands it are
 * written to the log, tag "Helpshift".
 */
package com.helpshift.support;

import android.util.Log;

import java.util.Map;

public class Support {

    private static final Support instance = new Support();

    public static Support getInstance() {
        return instance;
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.d("Helpshift", "setUserIdentifier " + userIdentifier);
    }

    public static void setMetadata(Map<String, Object> metadata) {
        Log.d("Helpshift", "setMetadata " + metadata);
    }
}
