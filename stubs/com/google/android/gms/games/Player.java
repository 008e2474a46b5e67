// Stand-in for Google Play services (a sign-in and games service, not rebuilt): the games
// player of a signed-in account.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player
{
    private final GoogleSignInAccount account;

    Player(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Account ID, unlike Play services' separate player IDs.
     */
    public String getPlayerId() { return account.getId(); }
    public String getDisplayName() { return account.getDisplayName(); }
    public Uri getHiResImageUri() { return account.getPhotoUrl(); }
    public String getHiResImageUrl() { return account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString(); }
}
