// Stand-in for Google Play services (a sign-in and games service, not rebuilt): the service
// keeps each player's stats, stored by whoever plays the service's side.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class PlayerStatsClient
{
    private static final Map<String, PlayerStats> STORED = new HashMap<>();

    private final Context context;
    private final GoogleSignInAccount account;

    PlayerStatsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public static void store(String playerId, PlayerStats stats) {
        STORED.put(playerId, stats);
    }

    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        if (!Games.isSignedIn(context, account)) return Games.signInRequired();
        // forceReload is ignored and data is never marked stale.
        return Task.forResult(new AnnotatedData<>(STORED.get(account.getId()), false));
    }
}
