// Stand-in for Google Play services (a sign-in and games service, not rebuilt).
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Gives the player only while its account is signed in.
 */
public class PlayersClient
{
    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (!Games.isSignedIn(context, account)) return Games.signInRequired();
        return Task.forResult(new Player(account));
    }
}
