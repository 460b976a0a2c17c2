package com.pridetra.ext;

import com.helpshift.support.Support;

import java.util.HashMap;

/**
 * Collects the properties that Helpshift shows with a support conversation, and hands them over
 * with the player's ids when the game has logged in.
 */
public class MyHelpshiftImpl {

    private static final HashMap<String, Object> properties = new HashMap<String, Object>();

    public static void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    public static void onGameOpen(String sid, String usid) {
        addProperty("ServerId", usid);
        Support.setUserIdentifier(sid);
        Support.setMetadata(properties);
    }
}
