// Stand-in for Google Play services: the local, in-memory games service behind Games. It has one
// player, the local player, and keeps what the game gives it: achievements unlocked and
// incremented (id -> state/steps) and the best score submitted to each leaderboard. The state
// belongs to the application (a new Application starts empty) and lives as long as it does.
// Every call needs a connected client, as with Play services.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class LocalGamesService implements Achievements, Leaderboards, Players {

    static final LocalGamesService INSTANCE = new LocalGamesService();

    /** The screens' Intents: the action names the screen, the extras hold what it shows. */
    static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    static final String ACTION_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    /** ArrayList of String: the ids unlocked, in the order they were unlocked. */
    static final String EXTRA_UNLOCKED = "com.google.android.gms.games.UNLOCKED";
    /** Bundle: id -> int, the steps each incremented achievement has. */
    static final String EXTRA_STEPS = "com.google.android.gms.games.STEPS";
    static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private static final Player LOCAL_PLAYER = new LocalPlayer("local_player", "Local Player",
            Uri.parse("content://com.google.android.gms.games.local/images/local_player"));

    /** What the game gave the service, per application. */
    private static final class State {
        final LinkedHashSet<String> unlocked = new LinkedHashSet<String>();
        final LinkedHashMap<String, Integer> steps = new LinkedHashMap<String, Integer>();
        final HashMap<String, Long> bestScores = new HashMap<String, Long>();
    }

    private final Map<Context, State> mStates = new WeakHashMap<Context, State>();

    private LocalGamesService() {
    }

    private State state(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context context = apiClient.getContext();
        Context app = context.getApplicationContext();
        Context key = app != null ? app : context;
        State state = mStates.get(key);
        if (state == null) {
            state = new State();
            mStates.put(key, state);
        }
        return state;
    }

    // Players

    @Override
    public synchronized Player getCurrentPlayer(GoogleApiClient apiClient) {
        state(apiClient);
        return LOCAL_PLAYER;
    }

    @Override
    public synchronized String getCurrentPlayerId(GoogleApiClient apiClient) {
        state(apiClient);
        return LOCAL_PLAYER.getPlayerId();
    }

    // Achievements

    @Override
    public synchronized Intent getAchievementsIntent(GoogleApiClient apiClient) {
        State state = state(apiClient);
        Bundle steps = new Bundle();
        for (Map.Entry<String, Integer> e : state.steps.entrySet()) {
            steps.putInt(e.getKey(), e.getValue());
        }
        Intent intent = new Intent(ACTION_ACHIEVEMENTS);
        intent.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<String>(state.unlocked));
        intent.putExtra(EXTRA_STEPS, steps);
        return intent;
    }

    @Override
    public synchronized void unlock(GoogleApiClient apiClient, String id) {
        state(apiClient).unlocked.add(id);
    }

    /**
     * The service knows no achievement's total, so the steps only add up; incrementing never
     * unlocks.
     */
    @Override
    public synchronized void increment(GoogleApiClient apiClient, String id, int numSteps) {
        State state = state(apiClient);
        Integer steps = state.steps.get(id);
        state.steps.put(id, (steps == null ? 0 : steps) + numSteps);
    }

    // Leaderboards

    @Override
    public synchronized Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
        state(apiClient);
        Intent intent = new Intent(ACTION_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        return intent;
    }

    /** A higher score is better; a lower one leaves the kept score as it is. */
    @Override
    public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        State state = state(apiClient);
        Long best = state.bestScores.get(leaderboardId);
        if (best == null || score > best) {
            state.bestScores.put(leaderboardId, score);
        }
    }

    /**
     * The rows are read at the call. The local player is the only score holder, in every time span
     * and collection, so the board holds the player's best score at rank 1 once one was submitted,
     * and no row before.
     */
    @Override
    public synchronized PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient,
            final String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        State state = state(apiClient);
        List<LeaderboardScore> rows = new ArrayList<LeaderboardScore>();
        Long best = state.bestScores.get(leaderboardId);
        if (best != null && maxResults > 0) {
            rows.add(new LocalScore(LOCAL_PLAYER, best, 1));
        }
        final LeaderboardScoreBuffer scores = new LeaderboardScoreBuffer(rows);
        final Leaderboard leaderboard = new Leaderboard() { };
        return new LocalPendingResult<LoadScoresResult>(new LoadScoresResult() {
            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }

            @Override
            public Leaderboard getLeaderboard() {
                return leaderboard;
            }

            @Override
            public LeaderboardScoreBuffer getScores() {
                return scores;
            }
        });
    }

    // Sign-out: the local player stays who he is; nothing is forgotten.

    PendingResult<Status> signOut(GoogleApiClient apiClient) {
        state(apiClient);
        return new LocalPendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
    }

    /** A result that is ready at once; the callback gets it on the main Looper. */
    private static final class LocalPendingResult<R extends Result> extends PendingResult<R> {
        private final R mResult;

        LocalPendingResult(R result) {
            mResult = result;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(mResult);
                }
            });
        }
    }

    private static final class LocalPlayer implements Player {
        private final String mId;
        private final String mName;
        private final Uri mIcon;

        LocalPlayer(String id, String name, Uri icon) {
            mId = id;
            mName = name;
            mIcon = icon;
        }

        @Override
        public Player freeze() {
            return this;
        }

        @Override
        public String getPlayerId() {
            return mId;
        }

        @Override
        public String getDisplayName() {
            return mName;
        }

        @Override
        public boolean hasIconImage() {
            return mIcon != null;
        }

        @Override
        public Uri getIconImageUri() {
            return mIcon;
        }
    }

    private static final class LocalScore implements LeaderboardScore {
        private final Player mHolder;
        private final long mRawScore;
        private final long mRank;

        LocalScore(Player holder, long rawScore, long rank) {
            mHolder = holder;
            mRawScore = rawScore;
            mRank = rank;
        }

        @Override
        public long getRank() {
            return mRank;
        }

        @Override
        public long getRawScore() {
            return mRawScore;
        }

        @Override
        public Player getScoreHolder() {
            return mHolder;
        }

        @Override
        public String getScoreHolderDisplayName() {
            return mHolder.getDisplayName();
        }
    }
}
