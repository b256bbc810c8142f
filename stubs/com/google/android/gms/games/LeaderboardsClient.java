// Stand-in for Google Play Games: keeps the local player's scores per leaderboard id.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final Map<String, Long> SCORES = new HashMap<>();

    /**
     * Keeps the last score even when it is lower, while Play Games keeps the player's best.
     */
    public void submitScore(String leaderboardId, long score) {
        SCORES.put(leaderboardId, score);
    }

    private static LeaderboardScore current(String leaderboardId) {
        Long score = SCORES.get(leaderboardId);
        return score == null ? null : new LeaderboardScore(score, PlayersClient.LOCAL);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        return Tasks.forResult(new AnnotatedData<>(current(leaderboardId)));
    }

    /**
     * Span, collection and maxResults are ignored, so only the local player's score comes back.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(current(leaderboardId)))));
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
        }
    }
}
