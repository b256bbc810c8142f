// Stand-in for Google Play Games: the scores loaded, none or the local player's.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScoreBuffer {
    private final LeaderboardScore score;

    public LeaderboardScoreBuffer(LeaderboardScore score) {
        this.score = score;
    }

    public int getCount() {
        return score == null ? 0 : 1;
    }

    public LeaderboardScore get(int i) {
        return score;
    }
}
