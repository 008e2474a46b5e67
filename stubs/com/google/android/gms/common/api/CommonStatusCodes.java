// Stand-in for Google Play services (a sign-in and games service, not rebuilt).
package com.google.android.gms.common.api;

public class CommonStatusCodes
{
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int DEVELOPER_ERROR = 10;
}
