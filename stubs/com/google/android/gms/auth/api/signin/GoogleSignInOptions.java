// Stand-in for Google Play services (a sign-in and games service, not rebuilt): the scopes a
// client asks for, and whether it asks for the e-mail address.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder(new LinkedHashSet<>(), false)
            .requestScopes(Games.SCOPE_GAMES_LITE).build();

    final Set<String> scopes;
    final boolean email;

    private GoogleSignInOptions(Set<String> scopes, boolean email) {
        this.scopes = scopes;
        this.email = email;
    }

    public Scope[] getScopeArray() {
        Scope[] array = new Scope[scopes.size()];
        int i = 0;
        for (String uri : scopes) array[i++] = new Scope(uri);
        return array;
    }

    /**
     * This builder keeps only scopes and the e-mail flag; the library's builder also offers
     * requests such as requestIdToken and requestServerAuthCode.
     */
    public static final class Builder
    {
        private final Set<String> scopes;
        private boolean email;

        private Builder(Set<String> scopes, boolean email) {
            this.scopes = scopes;
            this.email = email;
        }

        public Builder(GoogleSignInOptions options) {
            this(new LinkedHashSet<>(options.scopes), options.email);
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope) {
            scopes.add(scope.getScopeUri());
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, email);
        }
    }
}
