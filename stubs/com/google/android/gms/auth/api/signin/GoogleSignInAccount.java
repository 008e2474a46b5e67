// Stand-in for Google Play services (a sign-in and games service, not rebuilt): a signed-in
// Google account and the scopes it granted.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Set;

public class GoogleSignInAccount
{
    private final String id;
    private final String displayName;
    private final String email;
    private final String photoUrl;
    final Set<String> scopes;

    GoogleSignInAccount(String id, String displayName, String email, String photoUrl, Set<String> scopes) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.scopes = scopes;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getEmail() { return email; }
    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }
}
