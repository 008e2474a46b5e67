/*
 * Runs one session of the extension end to end on Robolectric through GPGRuntime and prints each
 * step. Both Play packages are installed, the object is created with the e-mail flag, and it signs
 * in by answering the sign-in screen with an account. It then reads player info and stats,
 * converts a timestamp and signs out. report() follows each action, and its events() call shows
 * and then drops only the conditions that action raised.
 */
package Extensions;

import static Extensions.CRunGPGConnect.*;

import Expressions.CValue;

import android.app.Activity;

import com.google.android.gms.games.PlayerStatsClient;
import com.google.android.gms.games.stats.PlayerStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The example: plays the game runtime's part on Robolectric's Android host and prints what it
 * does and what the object answers. Run it with: mvn -B test -Dtest=GPGConnectExample
 */
@RunWith(RobolectricTestRunner.class)
public class GPGConnectExample
{
    /**
     * JUnit builds a new instance for each test method, and the GPGRuntime constructor clears
     * CTSignInClient's static client, so each run starts without a kept client.
     */
    private final GPGRuntime runtime = new GPGRuntime();

    @Test
    public void run() throws Exception {
        runtime.install("com.google.android.gms", "Google Play services");
        runtime.install("com.android.vending", "Google Play Store");
        System.out.println("Runtime: Google Play services and Google Play installed; creating the object with GPC_EMAIL");
        // GPC_EMAIL lets the e-mail expression give the account's address; with flags 0 the tests
        // expect an empty string there.
        runtime.create(GPGRuntime.GPC_EMAIL);
        System.out.println("  services installed: " + runtime.is(CNDISGOOGLESERVICES)
                + ", Google Play installed: " + runtime.is(CNDISPLAYGAMES)
                + ", services status: " + runtime.exp(EXPPLAYSERVSTAT).getInt());

        System.out.println("Action: sign in with the sign-in screen");
        runtime.act(ACTLOGINBUTTON);
        ShadowActivity.IntentForResult screen = runtime.startedScreen();
        System.out.println("  the object started " + screen.intent + " for request " + screen.requestCode
                + "; the screen answers with Ada Lovelace's account");
        // The request code comes from the started screen, so the answer matches the request the
        // object made.
        runtime.object.onActivityResult(screen.requestCode, Activity.RESULT_OK, runtime.account("g-4711", "Ada Lovelace", "ada@example.com"));
        report();

        // Keyed by the same id as the account and stored before the stats action; the six values
        // come back in the order printed below, from average session to spend percentile.
        PlayerStatsClient.store("g-4711", new PlayerStats(21.5f, 2, 3, 57, 0.8f, 0.4f));
        System.out.println("Action: read player info");
        runtime.act(ACTREADPLAYERINFO);
        report();
        System.out.println("Action: read player stats");
        runtime.act(ACTREADPLAYERSTATS);
        report();

        CValue timestamp = new CValue();
        // The milliseconds go in as a string; exp() queues the value in ho.expParams for the
        // object to take as its parameter.
        timestamp.forceString("1000000000000");
        System.out.println("Expression: convert timestamp 1000000000000 -> " + runtime.exp(EXPCONVTIMESTAMP, timestamp).getString());

        System.out.println("Action: sign out");
        runtime.act(ACTLOGOUT);
        report();
    }

    private void report() {
        System.out.println("  conditions raised: " + runtime.events() + ", local player: " + runtime.is(CNDLOCALPLAYER));
        System.out.println("  alias: " + runtime.exp(EXPPLAYERALIAS).getString()
                + ", id: " + runtime.exp(EXPPLAYERID).getString()
                + ", e-mail: " + runtime.exp(EXPPLAYEREMAIL).getString()
                + ", image: " + runtime.exp(EXPPLAYERIMG).getString());
        System.out.println("  stats: avg session " + runtime.exp(EXPPLAYSTATAVGS).getDouble()
                + ", days since last " + runtime.exp(EXPPLAYSTATDAYL).getInt()
                + ", purchases " + runtime.exp(EXPPLAYSTATNOP).getInt()
                + ", sessions " + runtime.exp(EXPPLAYSTATNOS).getInt()
                + ", session percentile " + runtime.exp(EXPPLAYSTATSEP).getDouble()
                + ", spend percentile " + runtime.exp(EXPPLAYSTATSPP).getDouble());
        System.out.println("  last login status: " + runtime.exp(EXPLASTLOGSTATUS).getInt()
                + ", error: " + runtime.exp(EXPERROR).getInt() + " \"" + runtime.exp(EXPERRORSTR).getString() + "\"");
    }
}
