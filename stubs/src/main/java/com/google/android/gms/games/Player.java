// Stand-in for Google Play services: a Play games player.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    /** An immutable copy that stays valid after the buffer it came from is closed. */
    Player freeze();

    String getPlayerId();

    String getDisplayName();

    boolean hasIconImage();

    Uri getIconImageUri();
}
