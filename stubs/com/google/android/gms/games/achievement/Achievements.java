/*
 * Stand-in for Play Games achievements. It keeps the achievements that the calls touch, so that
 * load reports them. A client whose Games API is not connected gets status 17 (API not connected)
 * and changes nothing. Each call is written to the log, tag "Games".
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class here that keeps its own map of achievements, whereas in Play Games, Achievements is an
 * interface and the service keeps the state.
 */
public class Achievements {

    private final Map<String, Achievement> achievements = new LinkedHashMap<>();

    public static class UpdateAchievementResult {
        private final Status status;
        private final String achievementId;

        UpdateAchievementResult(Status status, String achievementId) {
            this.status = status;
            this.achievementId = achievementId;
        }

        public Status getStatus() {
            return status;
        }

        public String getAchievementId() {
            return achievementId;
        }
    }

    public static class LoadAchievementsResult {
        private final Status status;
        private final AchievementBuffer achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        public Status getStatus() {
            return status;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        Achievement achievement = touch(client, "unlock", id, Achievement.TYPE_STANDARD);
        if (achievement != null) {
            achievement.state = Achievement.STATE_UNLOCKED;
        }
        return updated(client, id);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        Achievement achievement = touch(client, "increment " + numSteps, id, Achievement.TYPE_INCREMENTAL);
        if (achievement != null) {
            // Steps only add up here, with no total and no unlock when a total is reached, unlike
            // Play Games, which unlocks an incremental achievement at its total.
            achievement.steps += numSteps;
        }
        return updated(client, id);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        Achievement achievement = touch(client, "setSteps " + numSteps, id, Achievement.TYPE_INCREMENTAL);
        if (achievement != null) {
            achievement.steps = numSteps;
        }
        return updated(client, id);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Log.d("Games", "load achievements " + achievements.keySet());
        return new PendingResult<>(new LoadAchievementsResult(new Status(client.hasConnectedApi(Games.API) ? 0 : 17, null),
                new AchievementBuffer(new ArrayList<>(achievements.values()))));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
    }

    private Achievement touch(GoogleApiClient client, String call, String id, int type) {
        Log.d("Games", call + " " + id);
        if (!client.hasConnectedApi(Games.API)) {
            return null;
        }
        if (!achievements.containsKey(id)) {
            achievements.put(id, new Achievement(id, type));
        }
        return achievements.get(id);
    }

    private PendingResult<UpdateAchievementResult> updated(GoogleApiClient client, String id) {
        return new PendingResult<>(new UpdateAchievementResult(new Status(client.hasConnectedApi(Games.API) ? 0 : 17, null), id));
    }
}
