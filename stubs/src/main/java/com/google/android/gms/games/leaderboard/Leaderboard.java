// Stand-in for Google Play services: a leaderboard (none of its members is called).
package com.google.android.gms.games.leaderboard;

public interface Leaderboard {
}
