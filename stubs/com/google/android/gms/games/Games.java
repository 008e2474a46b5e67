// Stand-in for Google Play services (a sign-in and games service, not rebuilt): the games
// service answers for an account only while it is the signed-in one.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

/**
 * The players and stats clients fail with SIGN_IN_REQUIRED unless their account's ID matches that
 * of the last signed-in account.
 */
public class Games
{
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope SCOPE_GAMES_SNAPSHOTS = new Scope("https://www.googleapis.com/auth/drive.appdata");

    /**
     * Ignores both arguments, unlike Play services.
     */
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity, account);
    }

    public static PlayerStatsClient getPlayerStatsClient(Activity activity, GoogleSignInAccount account) {
        return new PlayerStatsClient(activity, account);
    }

    static boolean isSignedIn(Context context, GoogleSignInAccount account) {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        return account != null && signedIn != null && signedIn.getId().equals(account.getId());
    }

    static <T> Task<T> signInRequired() {
        return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign in required"));
    }
}
