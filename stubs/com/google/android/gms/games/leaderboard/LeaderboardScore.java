// Stand-in for Google Play Games: one score and who holds it.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long rawScore;
    private final Player holder;

    public LeaderboardScore(long rawScore, Player holder) {
        this.rawScore = rawScore;
        this.holder = holder;
    }

    public long getRawScore() {
        return rawScore;
    }

    public Player getScoreHolder() {
        return holder;
    }
}
