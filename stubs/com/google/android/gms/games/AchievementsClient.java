// Stand-in for Google Play Games: records the achievements unlocked and their steps.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    public static final Map<String, Integer> UNLOCKED = new HashMap<>();

    public Task<Void> unlockImmediate(String id) {
        UNLOCKED.put(id, 1);
        return Tasks.forResult(null);
    }

    public Task<Boolean> setStepsImmediate(String id, int steps) {
        UNLOCKED.put(id, steps);
        return Tasks.forResult(true);
    }
}
