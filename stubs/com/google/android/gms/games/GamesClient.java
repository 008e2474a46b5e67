// Stand-in for Google Play services (a sign-in and games service, not rebuilt): where the
// games popups show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
    private View popupsView;
    private int popupsGravity;

    /**
     * Only stored; nothing shows popups here.
     */
    public void setViewForPopups(View view) {
        popupsView = view;
    }

    public void setGravityForPopups(int gravity) {
        popupsGravity = gravity;
    }
}
