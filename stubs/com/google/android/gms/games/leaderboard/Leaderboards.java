/*
 * Stand-in for Play Games leaderboards: a score from a client whose Games API is connected is
 * taken (status 0), otherwise it fails with status 17 (API not connected), as the client answers a
 * call to an API that did not connect. Each call is written to the log, tag "Games".
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public class Leaderboards {

    public static class SubmitScoreResult {
        private final Status status;
        private final String scoreData;

        SubmitScoreResult(Status status, String scoreData) {
            this.status = status;
            this.scoreData = scoreData;
        }

        public Status getStatus() {
            return status;
        }

        public String getScoreData() {
            return scoreData;
        }

        @Override
        public String toString() {
            return "SubmitScoreResult{" + scoreData + ", " + status + "}";
        }
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        Log.d("Games", "submitScore " + leaderboardId + " " + score);
        return new PendingResult<>(new SubmitScoreResult(new Status(client.hasConnectedApi(Games.API) ? 0 : 17, null), leaderboardId + "=" + score));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms");
    }
}
