// Stand-in for Google Play services (a sign-in and games service, not rebuilt): the signed-in
// account is remembered in the app's own storage. The sign-in screen answers with an Intent whose
// string extras id, displayName, email and photoUrl give the chosen account; no answer, or one
// without an id, means the user cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

public class GoogleSignIn
{
    private static final String[] FIELDS = { "id", "displayName", "email", "photoUrl" };
    private static final int SIGN_IN_CANCELLED = 12501;

    // The client whose sign-in screen was started last.
    static GoogleSignInClient pendingClient;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences stored = store(context);
        if (!stored.contains("id")) return null;
        return new GoogleSignInAccount(stored.getString("id", null), stored.getString("displayName", null),
                stored.getString("email", null), stored.getString("photoUrl", null),
                stored.getStringSet("scopes", Collections.emptySet()));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) return false;
        for (Scope scope : scopes) {
            if (!account.scopes.contains(scope.getScopeUri())) return false;
        }
        return true;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInClient client = pendingClient;
        pendingClient = null;
        if (client == null || data == null || data.getStringExtra("id") == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, ""));
        }
        SharedPreferences.Editor editor = store(client.activity).edit().clear();
        for (String field : FIELDS) editor.putString(field, data.getStringExtra(field));
        if (!client.options.email) editor.remove("email");
        editor.putStringSet("scopes", client.options.scopes).commit();
        return Task.forResult(getLastSignedInAccount(client.activity));
    }
}
