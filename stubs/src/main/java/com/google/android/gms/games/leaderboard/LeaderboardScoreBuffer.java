// Stand-in for Google Play services: the rows of a loaded leaderboard. After close() it holds no
// rows.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardScoreBuffer {
    private final List<LeaderboardScore> mScores;

    /** Made by the games service from the rows it loaded. */
    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        mScores = new ArrayList<LeaderboardScore>(scores);
    }

    public int getCount() {
        return mScores.size();
    }

    public LeaderboardScore get(int position) {
        return mScores.get(position);
    }

    public void close() {
        mScores.clear();
    }
}
