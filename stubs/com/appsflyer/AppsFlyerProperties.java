/* Stand-in for AppsFlyer's stored properties; the customer user id is kept under "AppUserId". */
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {

    public static final String APP_USER_ID = "AppUserId";
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();
    private final Map<String, String> properties = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public String getString(String key) {
        return properties.get(key);
    }

    public void set(String key, String value) {
        properties.put(key, value);
    }
}
