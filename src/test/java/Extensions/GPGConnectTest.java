/*
 * Checks CRunGPGConnect through GPGRuntime, which plays the host: create, act, is and exp drive
 * the object, and events() returns and clears the conditions it raised. Each test starts from
 * setUp with both Play packages installed and an account for id p1. The GoogleSignIn stub
 * remembers a signed-in account in shared preferences, so it outlives a second create, while
 * restartProcess clears CTSignInClient's static client. Tests that want only the conditions of one
 * action call events() first to drop earlier ones.
 */
package Extensions;

import static Extensions.CRunGPGConnect.*;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Expressions.CValue;

import android.content.Intent;

import com.evnedor.special.CTSignInClient;
import com.google.android.gms.games.PlayerStatsClient;
import com.google.android.gms.games.stats.PlayerStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GPGConnectTest
{
    private GPGRuntime runtime;
    private Intent ada;

    @Before
    public void setUp() throws Exception {
        runtime = new GPGRuntime();
        runtime.install("com.google.android.gms", "Google Play services");
        runtime.install("com.android.vending", "Google Play Store");
        // The account's photoUrl points at an 8 by 8 PNG in the cache directory, which
        // readPlayerInfo later expects to be copied into the player image.
        ada = runtime.account("p1", "Ada", "ada@example.com");
    }

    @Test
    public void createFollowsWhatIsInstalled() {
        // GPGRuntime.create writes the flags at byte 8, the icon count at 182 and the icons from
        // 184, so icons 3 and 4 are expected in ho.imageList in that order.
        runtime.create(GPGRuntime.GPC_EMAIL, (short) 3, (short) 4);
        assertNotNull(CTSignInClient.getInstance());
        assertArrayEquals(new short[] { 3, 4 }, runtime.object.ho.imageList);
        assertTrue(runtime.is(CNDISGOOGLESERVICES));
        assertTrue(runtime.is(CNDISPLAYGAMES));
        assertEquals(0, runtime.exp(EXPPLAYSERVSTAT).getInt());
        // Stats read -1 until ACTREADPLAYERSTATS has run.
        assertEquals(-1, runtime.exp(EXPPLAYSTATNOS).getInt());
        assertEquals(-1, runtime.exp(EXPPLAYSTATAVGS).getDouble(), 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void createWithServicesMissingShowsTheDialog() {
        // With the services package gone, the GoogleApiAvailability stub answers SERVICE_MISSING,
        // which is 1, and the object is expected to show an error dialog and report that status.
        shadowOf(runtime.activity.getPackageManager()).removePackage("com.google.android.gms");
        shadowOf(runtime.activity.getPackageManager()).removePackage("com.android.vending");
        runtime.create(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(runtime.is(CNDISGOOGLESERVICES));
        assertFalse(runtime.is(CNDISPLAYGAMES));
        assertEquals(1, runtime.exp(EXPPLAYSERVSTAT).getInt());
    }

    @Test
    public void silentSignIn() {
        runtime.create(0);
        // Nothing is remembered yet, so signing in with the default account is expected to raise
        // the error and then the failure condition, with code 1004.
        runtime.act(ACTLOGDEFACCOUNT);
        assertEquals(asList(CNDONERROR, CNDLOGINFAILED), runtime.events());
        assertEquals(1004, runtime.exp(EXPERROR).getInt());
        assertEquals("When signing silently Login not properly configured to access the game service ...",
                runtime.exp(EXPERRORSTR).getString());
        assertFalse(runtime.is(CNDLOCALPLAYER));

        runtime.signIn(ada);
        // The account stored by the earlier sign-in survives this reset, so the new object is
        // expected to sign in from continueRunObject without a screen.
        GPGRuntime.restartProcess();
        runtime.create(0);
        runtime.object.continueRunObject();
        assertEquals(asList(CNDLOGINOK), runtime.events());
        assertTrue(runtime.is(CNDLOCALPLAYER));
        assertEquals(1, runtime.exp(EXPLASTLOGSTATUS).getInt());
    }

    @Test
    public void signInWithTheScreen() {
        runtime.create(0);
        // Set before the screen opens, then expected at 0 while it is up and back at 0x400 once it
        // has answered.
        runtime.activity.app.hdr2Options = 0x400;
        runtime.act(ACTLOGINBUTTON);
        assertEquals(0, runtime.activity.app.hdr2Options);
        runtime.answer(ada);
        assertEquals(0x400, runtime.activity.app.hdr2Options);
        assertEquals(asList(CNDLOGINOK), runtime.events());
        assertTrue(runtime.is(CNDLOCALPLAYER));
        assertEquals(1, runtime.exp(EXPLASTLOGSTATUS).getInt());
        // The image expression stays empty until ACTREADPLAYERINFO has run.
        assertEquals("", runtime.exp(EXPPLAYERIMG).getString());
    }

    @Test
    public void cancelledSignInScreen() {
        runtime.create(0);
        runtime.act(ACTLOGINBUTTON);
        assertEquals(9001, runtime.startedScreen().requestCode);
        // Result code 0 is Activity.RESULT_CANCELED, and a null answer makes the GoogleSignIn stub
        // report a cancel; the object is expected to map that to 1008.
        runtime.object.onActivityResult(9001, 0, null);
        assertEquals(asList(CNDONERROR, CNDLOGINFAILED), runtime.events());
        assertEquals(1008, runtime.exp(EXPERROR).getInt());
        assertEquals("When LogIn with dialog ... User cancelled ...", runtime.exp(EXPERRORSTR).getString());
        assertFalse(runtime.is(CNDLOCALPLAYER));
    }

    @Test
    public void automaticSignInStartsTheScreenOnceThenSignsInSilently() {
        runtime.create(GPGRuntime.GPC_AUTO);
        // Three frames under GPC_AUTO; answer() takes the first started screen, so the assertNull
        // below proves that no second screen was started.
        for (int loop = 0; loop < 3; loop++) runtime.object.handleRunObject();
        runtime.answer(ada);
        assertNull(runtime.startedScreen());
        assertEquals(asList(CNDLOGINOK), runtime.events());

        runtime.create(0);
        // The account remembered from the answer above lets the login-auto action succeed without
        // a screen.
        runtime.act(ACTLOGINAUTO);
        assertNull(runtime.startedScreen());
        assertEquals(asList(CNDLOGINOK), runtime.events());
    }

    @Test
    public void signOut() {
        runtime.create(0);
        runtime.signIn(ada);
        // Drops the login conditions so that only the logout's conditions are checked.
        runtime.events();
        runtime.act(ACTLOGOUT);
        assertEquals(asList(CNDLOGOUTOK), runtime.events());
        assertFalse(runtime.is(CNDLOCALPLAYER));
        assertEquals(0, runtime.exp(EXPLASTLOGSTATUS).getInt());
        // A second logout, with nobody signed in, is expected to raise nothing.
        runtime.act(ACTLOGOUT);
        assertEquals(emptyList(), runtime.events());
    }

    @Test
    public void readPlayerInfo() {
        runtime.create(0);
        runtime.signIn(ada);
        runtime.events();
        runtime.act(ACTREADPLAYERINFO);
        assertEquals(asList(CNDONPLAYERINFO), runtime.events());
        assertEquals("Ada", runtime.exp(EXPPLAYERALIAS).getString());
        assertEquals("p1", runtime.exp(EXPPLAYERID).getString());
        assertEquals(ada.getStringExtra("photoUrl"), runtime.exp(EXPPLAYERURL).getString());
        File icon = new File(runtime.exp(EXPPLAYERIMG).getString());
        assertEquals("player_icon.png", icon.getName());
        assertTrue(icon.length() > 0);
    }

    @Test
    public void readPlayerInfoWithNoPlayerClientFails() {
        runtime.create(0);
        runtime.signIn(ada);
        // A second object, made after the sign-in without signing in itself, is expected to fail
        // reading player info with 1001 and to raise only the error condition.
        runtime.create(0);
        runtime.act(ACTREADPLAYERINFO);
        assertEquals(asList(CNDONERROR), runtime.events());
        assertEquals(1001, runtime.exp(EXPERROR).getInt());
    }

    @Test
    public void readPlayerStats() {
        // Argument order, as the asserts below trace: 12.5 average session, 3 days since last, 2
        // purchases, 40 sessions, 0.75 and 0.25 percentiles.
        PlayerStatsClient.store("p1", new PlayerStats(12.5f, 3, 2, 40, 0.75f, 0.25f));
        runtime.create(0);
        runtime.signIn(ada);
        runtime.events();
        runtime.act(ACTREADPLAYERSTATS);
        assertEquals(asList(CNDONPLAYERSTATS), runtime.events());
        assertEquals(12.5, runtime.exp(EXPPLAYSTATAVGS).getDouble(), 0);
        assertEquals(3, runtime.exp(EXPPLAYSTATDAYL).getInt());
        assertEquals(2, runtime.exp(EXPPLAYSTATNOP).getInt());
        assertEquals(40, runtime.exp(EXPPLAYSTATNOS).getInt());
        assertEquals(0.75, runtime.exp(EXPPLAYSTATSEP).getDouble(), 0);
        assertEquals(0.25, runtime.exp(EXPPLAYSTATSPP).getDouble(), 0);
    }

    @Test
    public void playerEmailOnlyWithTheFlag() {
        runtime.create(GPGRuntime.GPC_EMAIL);
        runtime.signIn(ada);
        assertEquals("ada@example.com", runtime.exp(EXPPLAYEREMAIL).getString());

        // Clears the client kept from the GPC_EMAIL object so that it does not carry over to the
        // object created with flags 0.
        GPGRuntime.restartProcess();
        runtime.create(0);
        runtime.signIn(ada);
        assertEquals("", runtime.exp(EXPPLAYEREMAIL).getString());
    }

    @Test
    public void convertTimestamp() {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the formatted text fixed; the finally block puts the default time zone back
        // for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            runtime.create(0);
            CValue ts = new CValue();
            ts.forceString("1000000000000");
            // 1,000,000,000,000 ms is 1,000,000,000 s after the epoch, which is 2001-09-09
            // 01:46:40 UTC; the twelve-digit value below is expected to give an empty string.
            assertEquals("2001-09-09 01:46:40.000", runtime.exp(EXPCONVTIMESTAMP, ts).getString());
            ts.forceString("100000000000");
            assertEquals("", runtime.exp(EXPCONVTIMESTAMP, ts).getString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void destroyDetachesTheObject() {
        runtime.create(0);
        runtime.act(ACTLOGINBUTTON);
        runtime.object.destroyRunObject(false);
        // Delivers a sign-in result straight to CTSignInClient after destroy; no condition and a
        // login status of 0 show the destroyed object no longer receives it.
        CTSignInClient.processResult(ada);
        assertEquals(emptyList(), runtime.events());
        assertEquals(0, runtime.exp(EXPLASTLOGSTATUS).getInt());
    }

    @Test
    public void googlePlayInstalled() {
        assertTrue(CRunGPGConnect.isGooglePlayInstalled(runtime.activity));
        // Reinstalling the store package under another label makes the check fail, so it depends
        // on the label as well as the package.
        runtime.install("com.android.vending", "Market");
        assertFalse(CRunGPGConnect.isGooglePlayInstalled(runtime.activity));
        shadowOf(runtime.activity.getPackageManager()).removePackage("com.android.vending");
        assertFalse(CRunGPGConnect.isGooglePlayInstalled(runtime.activity));
    }
}
