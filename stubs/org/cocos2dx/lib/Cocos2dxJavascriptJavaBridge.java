/*
 * Stand-in for the Cocos2d-x JavaScript bridge: there is no script engine here, so each script
 * that the Java side hands to the game is written to the log under the tag "evalString".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.d("evalString", value);
        return 0;
    }
}
