/* Stand-in for Play Games' achievement buffer: a list that release empties. */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {

    private final List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void release() {
        achievements.clear();
    }
}
