// Stand-in for Google Play services: one row of a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRank();

    long getRawScore();

    Player getScoreHolder();

    String getScoreHolderDisplayName();
}
