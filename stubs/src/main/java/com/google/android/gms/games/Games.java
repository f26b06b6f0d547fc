// Stand-in for Google Play services: the entry point of Play games. Its APIs are answered by the
// local, in-memory games service (LocalGamesService).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Achievements Achievements = LocalGamesService.INSTANCE;
    public static final Leaderboards Leaderboards = LocalGamesService.INSTANCE;
    public static final Players Players = LocalGamesService.INSTANCE;

    private Games() {
    }

    /** Signs the player out of Play games; the caller disconnects the client after it. */
    public static PendingResult<Status> signOut(GoogleApiClient apiClient) {
        return LocalGamesService.INSTANCE.signOut(apiClient);
    }
}
