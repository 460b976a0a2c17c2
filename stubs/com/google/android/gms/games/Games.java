/* Stand-in for Play Games' entry points; see Achievements and Leaderboards. */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class Games {

    public static final Api<Void> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    /**
     * Only logs and leaves the client's account set, so Games still counts as connected, whereas
     * Play Games signs the player out.
     */
    public static void signOut(GoogleApiClient client) {
        Log.d("Games", "signOut");
    }
}
