// Stand-in for Google Play services (a sign-in and games service, not rebuilt).
package com.google.android.gms.games;

public class GamesClientStatusCodes
{
    public static String getStatusCodeString(int statusCode) {
        // Covers far fewer codes than Play services.
        switch (statusCode) {
            case 7: return "NETWORK_ERROR";
            case 10: return "DEVELOPER_ERROR";
            case 13: return "ERROR";
            case 14: return "INTERRUPTED";
            case 15: return "TIMEOUT";
            default: return "unknown status code: " + statusCode;
        }
    }
}
