// Stand-in for Google Play services: the leaderboards API (Games.Leaderboards).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {

    interface LoadScoresResult extends Result {
        Leaderboard getLeaderboard();

        LeaderboardScoreBuffer getScores();
    }

    /** The screen of one leaderboard, for startActivityForResult. */
    Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId);

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);

    /** Up to maxResults rows around the current player's. */
    PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient, String leaderboardId,
            int span, int leaderboardCollection, int maxResults);
}
