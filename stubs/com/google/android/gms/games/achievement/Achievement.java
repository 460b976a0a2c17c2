/* Stand-in for a Play Games achievement, as the Achievements stand-in keeps it. */
package com.google.android.gms.games.achievement;

/**
 * A class here; in Play Games, Achievement is an interface.
 */
public class Achievement {

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String achievementId;
    private final int type;
    int state = STATE_REVEALED;
    int steps = 0;

    Achievement(String achievementId, int type) {
        this.achievementId = achievementId;
        this.type = type;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return steps;
    }
}
