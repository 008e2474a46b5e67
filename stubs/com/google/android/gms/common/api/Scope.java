// Stand-in for Google Play services (a sign-in and games service, not rebuilt): an OAuth scope.
package com.google.android.gms.common.api;

public class Scope
{
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
