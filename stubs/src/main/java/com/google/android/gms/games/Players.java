// Stand-in for Google Play services: the players API (Games.Players).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
    Player getCurrentPlayer(GoogleApiClient apiClient);

    String getCurrentPlayerId(GoogleApiClient apiClient);
}
