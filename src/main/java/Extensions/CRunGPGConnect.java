/*
 * Connects the Fusion runtime's conditions, actions and expressions to Google Play Games sign-in,
 * the player profile and player statistics. The runtime calls createRunObject first, which reads
 * the flag word and icon images, gets the sign-in client and registers this object as its
 * listener. After that, handleRunObject runs on each loop, while condition, action and expression
 * dispatch by number to private routines. Sign-in runs through the client, which calls back
 * onSignInComplete, onSignError and the other listener methods; these store the account and
 * players client and raise events. Player info and stats can be read only after sign-in; their
 * task callbacks fill fields that the expressions return while an account is held.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.Log;
import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.evnedor.special.CTSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerStatsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the client's sign-in listener, so each sign-in outcome reaches this object through
 * the registration made in createRunObject and cleared in destroyRunObject.
 */
public class CRunGPGConnect extends CRunExtension implements CTSignInClient.OnSignInListener
{

	// Conditions
	public static final int CNDLOGINOK						= 0;
	public static final int CNDLOCALPLAYER					= 1;
	public static final int CNDLOGINFAILED					= 2;
	public static final int CNDGIFTSENT 					= 3;
	public static final int CNDWISHSENT 					= 4;
	public static final int CNDPENDGIFTS					= 5;
	public static final int CNDPENDWISHS					= 6;
	public static final int CNDACCEPTEDGIFTS				= 7;
	public static final int CNDACCEPTEDWISHS				= 8;
	public static final int CNDREADREQUESTS					= 9;
	public static final int CNDONUICLOSED					= 10;
	public static final int CNDONERROR						= 11;
	public static final int CNDISPLAYGAMES					= 12;
	public static final int CNDISGOOGLESERVICES				= 13;
	public static final int CNDLOGOUTOK						= 14;
	public static final int CNDONPLAYERINFO					= 15;
	public static final int CNDONPLAYERSTATS				= 16;
	/**
	 * getNumberOfConditions returns this value, so it must stay one above the highest condition
	 * number; a new condition needs it raised.
	 */
	public static final int CND_LAST						= 17;

	// Actions
	public static final int ACTLOGDEFACCOUNT				= 0;
	public static final int ACTLOGINBUTTON					= 1;
	public static final int ACTSENDGIFT						= 2;
	public static final int ACTSENDWISH						= 3;
	public static final int ACTOPENINBOX					= 4;
	public static final int ACTREADREQUESTS					= 5;
	public static final int ACTREQUESTALL					= 6;
	public static final int ACTGIFTBYFIELD					= 7;
	public static final int ACTWISHBYFIELD					= 8;
	public static final int ACTDREQUESTALL					= 9;
	public static final int ACTDGIFTBYFIELD					= 10;
	public static final int ACTDWISHBYFIELD					= 11;
	public static final int ACTLOGOUT						= 12;
	public static final int ACTREADPLAYERINFO				= 13;
	public static final int ACTLOGINAUTO					= 14;
	public static final int ACTREADPLAYERSTATS				= 15;


	// Expressions
	public static final int EXPERROR						= 0;
	public static final int EXPERRORSTR						= 1;
	public static final int EXPPLAYERALIAS					= 2;
	public static final int EXPPLAYERID						= 3;
	public static final int EXPPLAYERURL					= 4;
	public static final int EXPLASTGIFTSQTY					= 5;
	public static final int EXPLASTWISHQTY					= 6;
	public static final int EXPREQUESTQTY					= 7;
	public static final int EXPREQPLAYERID					= 8;
	public static final int EXPREQPLAYERNAME				= 9;
	public static final int EXPREQUESTIDX					= 10;
	public static final int EXPREQUESTTYPE					= 11;
	public static final int EXPCONVTIMESTAMP				= 12;
	public static final int EXPDATABLOCK					= 13;
	public static final int EXPPLAYSERVSTAT					= 14;
	public static final int EXPPLAYERIMG					= 15;
	public static final int EXPLASTLOGSTATUS				= 16;
	public static final int EXPPLAYEREMAIL					= 17;
	public static final int EXPSERVERCODE					= 18;
	public static final int EXPPLAYSTATAVGS					= 19;
	public static final int EXPPLAYSTATDAYL					= 20;
	public static final int EXPPLAYSTATNOP					= 21;
	public static final int EXPPLAYSTATNOS					= 22;
	public static final int EXPPLAYSTATSEP					= 23;
	public static final int EXPPLAYSTATSPP					= 24;



	private static final int DEFAULT_LIFETIME       = 7;
	/**
	 * Request code passed to the Play services error dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 123455887;


	/**
	 * Bits of the flag word read in createRunObject: GPC_AUTO starts sign-in on the first loop,
	 * GPC_TOKEN sets bToken and GPC_EMAIL sets bEmail. Example: flag 0x11 turns on auto sign-in
	 * and email but not token.
	 */
	private static int GPC_AUTO 			 = 0x00000001;
	private static int GPC_TOKEN 			 = 0x00000002;
	private static int GPC_EMAIL 			 = 0x00000010;

	private int flag;
	private boolean bEmail;
	private boolean bToken;
	/**
	 * Image handles read from the file and passed to ho.loadImageList; ImagesNumbers holds their
	 * count.
	 */
	public short[] IconImages;
	short ImagesNumbers;
	private CTSignInClient mCTSignInClient;
	/**
	 * Set once any sign-in is started, which keeps handleRunObject from starting the automatic
	 * sign-in again.
	 */
	private boolean mSignInClicked = false;
	private boolean mAutoStartSignInFlow = true;
	private boolean isGoogleServicesInstalled;
	private boolean isPlayGamesAvailable;
	/**
	 * Raw result of the Play services availability check, refreshed at creation, on continue and
	 * on each read of the status expression.
	 */
	private int      playServicesStatus;

	/**
	 * Code and text of the last failure, written by onSignError and onError before they raise
	 * CNDONERROR, and read by the error expressions.
	 */
	private int Error;
	private String szError = "";
	/**
	 * Cached sign-in state from the client, reread after each sign-in step; the local player
	 * condition returns it.
	 */
	private boolean bPlayerOk;

	/**
	 * Account from the last completed sign-in, cleared on sign-out; while it is null the player
	 * and stats expressions return their defaults.
	 */
	private GoogleSignInAccount mSignedInAccount = null;

	/**
	 * Built from the signed-in account in onSignInComplete; actReadPlayerInfo reports an error
	 * while it is null.
	 */
	private PlayersClient mPlayersClient = null;

	private String PlayerId;
	private String PlayerName;
	private String PhotoUrl;
	private String PhotoImagePath;

	/**
	 * Player statistics; set to -1 at creation and replaced only when readPlayerStats receives
	 * data.
	 */
	private float StatsAvgSessions;
	private int StatsDaysLastPlay;
	private int StatsNumOfPurchases;
	private int StatsNumOfSessions;
	private float StatsSessionPerct;
	private float StatsSpendPerct;

	/**
	 * 1 after a sign-in completes, 0 after sign-out or disconnection, and 0 before either as the
	 * int default.
	 */
	private int lastLoginStatus;

	private int resultSentOk;

	/**
	 * One CValue shared by every expression, so a returned value holds only until the next
	 * expression call overwrites it.
	 */
	private CValue expRet;


	/**
	 * Sets the runtime's GPGObject flag and keeps the runtime activity, which the Games players
	 * and stats clients are built from.
	 */
	public CRunGPGConnect() {
		MMFRuntime.GPGObject = true;
		expRet = new CValue();
		activity = MMFRuntime.inst;
	}

	// Google Account Library
	public static boolean isGooglePlayInstalled(Context context) {
		PackageManager pManager = context.getPackageManager();
		try {
			// A missing Play Store package gives false, and so does a label equal to "Market".
			PackageInfo pInfo = pManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
			String sName = (String) pInfo.applicationInfo.loadLabel(pManager);
			if ((sName != null) && (!sName.equals("Market")) ) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * Returns true only when Play services reports SUCCESS. Otherwise it shows the resolution
	 * dialog if the user can fix the error, or finishes the activity if not, and returns false
	 * either way.
	 */
	private static boolean checkPlayServices(Activity activity) {
		final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
		if (result != ConnectionResult.SUCCESS) {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
				GoogleApiAvailability.getInstance().getErrorDialog(activity,
						result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.Log( "Error this device can not run Play services ..." );
				activity.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the client's shared instance by calling its getInstance method through reflection; any
	 * failure is logged and gives null, so the caller builds a new client instead.
	 */
	CTSignInClient instanceCTSignInClient() {
	    try {
            Class<?> cls = Class.forName("com.evnedor.special.CTSignInClient");
            if (cls != null) {
                Method mInstanceCTSignInClient = cls.getDeclaredMethod("getInstance");
                return (CTSignInClient) mInstanceCTSignInClient.invoke(null);
            }
        } catch (Exception e) {
	        Log.Log(e.getMessage());
        }
		return null;
    }

	//////////////////////////////////////////////////////////////////////
	//
	// Called by the runtime when the object is created; reads the
	//   creation parameters stored in the application file.
	//
	//////////////////////////////////////////////////////////////////////
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{
		// Final version, internal version, name length and padding
		file.readShort();
		file.readShort();
		file.readShort();
		file.readShort();
		// The fifth short is the flag word holding the GPC_ bits.
		flag = file.readShort();

		// Name and class name
		file.readString(65);
		file.readString(21);
		// A count of icon images follows the two strings, then one short per image; a count of
		// zero leaves an empty array and loads nothing.
		ImagesNumbers = file.readShort();
		IconImages = new short[ImagesNumbers];
		if( ImagesNumbers > 0 )
		{
			for( int i = 0; i < ImagesNumbers; i++ )
				IconImages[i] = file.readShort();

			ho.loadImageList(IconImages);

		}
		// Defaults
		bPlayerOk = false;
		// Both options start false and are turned on only by their flag bits.
		bEmail   = false;
		if ((GPC_EMAIL & flag) != 0)	bEmail   = true;
		bToken   = false;
		if ((GPC_TOKEN & flag) != 0)	bToken   = true;

		// The client made by an earlier object is reused; the first object makes it.
		if (mCTSignInClient == null) mCTSignInClient = instanceCTSignInClient();
		// With no shared instance available, a new client is built with the email option.
		if (mCTSignInClient == null) mCTSignInClient = new CTSignInClient(MMFRuntime.inst, bEmail);
		if (mCTSignInClient != null) {
			// Registering this object as listener routes every sign-in callback here.
			mCTSignInClient.setOnSignInListener(ho,this);
			// bPlayerOk starts from the client's current state, so a session that is already
			// signed in shows without a new sign-in.
			bPlayerOk = CTSignInClient.isSignedIn();
		}
		// Availability is probed here and again in continueRunObject; checkPlayServices may show a
		// dialog or finish the activity.
		isGoogleServicesInstalled = checkPlayServices(MMFRuntime.inst);
		isPlayGamesAvailable = isGooglePlayInstalled(MMFRuntime.inst);
		playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MMFRuntime.inst);
		// Player strings start empty and stats start at -1 until the reads fill them.
		PlayerName = "";
		PlayerId   = "";
		PhotoUrl   = "";
		PhotoImagePath = "";

		StatsAvgSessions = -1;
		StatsDaysLastPlay = -1;
		StatsNumOfPurchases = -1;
		StatsNumOfSessions = -1;
		StatsSessionPerct  = -1;
		StatsSpendPerct    = -1;

		return false;
	}

	public void destroyRunObject(boolean bFast)		// Called at the end of the application
	{
		// Clearing the listener stops callbacks from reaching this object once it is destroyed.
		if (mCTSignInClient != null)  {
			mCTSignInClient.setOnSignInListener(null, null);
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	// handleRunObject is called at every loop of the application
	// Starts the automatic sign-in when the object is set to do so
	//
	//////////////////////////////////////////////////////////////////////
	public int handleRunObject()
	{
		if (mCTSignInClient != null) {
			// With GPC_AUTO set, the automatic sign-in starts once, on the first loop.
			if ((flag & GPC_AUTO) != 0 && !mSignInClicked) {
				mSignInClicked = true;
				mCTSignInClient.signInAuto(RC_SIGN_IN);
			}
		}

		return 2;
	}

	/**
	 * Runs after a pause: it starts a silent sign-in, rereads the sign-in state and both
	 * availability checks, and resets resultSentOk.
	 */
	public void continueRunObject() {
		if (mCTSignInClient != null) {
			mCTSignInClient.signInSilently();
		}
		if (mCTSignInClient != null) {
			bPlayerOk = CTSignInClient.isSignedIn();
		}
		isGoogleServicesInstalled = checkPlayServices(MMFRuntime.inst);
		isPlayGamesAvailable = isGooglePlayInstalled(MMFRuntime.inst);
		playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MMFRuntime.inst);
		resultSentOk    = 0;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		Log.Log( "requestCode: " + requestCode + " resultCode: " + resultCode + " intent: " + (intent != null ? intent: "null") );
		resultSentOk     = 0;
		if (requestCode == RC_SIGN_IN) {
			CTSignInClient.processResult(intent);
		}
		bPlayerOk = CTSignInClient.isSignedIn();
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Pauses the object (called by the "pause"/"stop" actions)
	//
	//////////////////////////////////////////////////////////////////////
	public void pauseRunObject()
	{
	}


	//////////////////////////////////////////////////////////////////////
	//
	// This routine returns the number of conditions
	//
	//////////////////////////////////////////////////////////////////////
	public int getNumberOfConditions()
	{
		return CND_LAST;		// Return the number of conditions
	}

	//////////////////////////////////////////////////////////////////////
	//
	// This is the place where the Fusion conditions are called.
	//
	//////////////////////////////////////////////////////////////////////
	public boolean condition( int num, CCndExtension cnd)
	{
		// Numbers with no case, and the gift, wish, request and UI-closed cases, leave this false.
		boolean ret = false;

		switch (num)
		{
		case CNDLOGINOK:
			ret = cndLoginOk(cnd);
			break;
		case CNDLOCALPLAYER:
			ret = cndLocalPlayer(cnd);
			break;
		case CNDLOGINFAILED:
			ret = cndLoginFailed(cnd);
			break;
		case CNDGIFTSENT:
			break;
		case CNDWISHSENT:
			break;
		case CNDPENDGIFTS:
			break;
		case CNDPENDWISHS:
			break;
		case CNDACCEPTEDGIFTS:
			break;
		case CNDACCEPTEDWISHS:
			break;
		case CNDREADREQUESTS:
			break;
		case CNDONUICLOSED:
			break;
		case CNDONERROR:
			ret = cndOnError(cnd);
			break;
		case CNDISPLAYGAMES:
			// These two return the availability stored at creation or on continue, not a fresh
			// check.
			ret = isPlayGamesAvailable;
			break;
		case CNDISGOOGLESERVICES:
			ret = isGoogleServicesInstalled;
			break;
		case CNDLOGOUTOK:
			ret = cndOnLogOutOK(cnd);
			break;
		case CNDONPLAYERINFO:
			ret = cndOnPlayerInfo(cnd);
			break;
		case CNDONPLAYERSTATS:
			ret = cndOnPlayerStats(cnd);
			break;
		}

		return ret;
	}

	//////////////////////////////////////////////////////////////////////
	//
	// This is the place where the Fusion actions are called.
	//
	//////////////////////////////////////////////////////////////////////
	public void action( int num, CActExtension act)
	{
		// Numbers outside the listed cases do nothing.
		switch (num)
		{
		case ACTLOGDEFACCOUNT:
			actLogDefAccount(act);
			break;
		case ACTLOGINBUTTON:
			actLogInButton(act);
			break;
		case ACTSENDGIFT:
			actSendGift(act);
			break;
		case ACTSENDWISH:
			actSendWish(act);
			break;
		case ACTOPENINBOX:
			actOpenInBox(act);
			break;
		case ACTREADREQUESTS:
			actReadRequests(act);
			break;
		case ACTREQUESTALL:
			actRequestAll(act);
			break;
		case ACTGIFTBYFIELD:
			actGiftByField(act);
			break;
		case ACTWISHBYFIELD:
			actWishByField(act);
			break;
		case ACTDREQUESTALL:
			actDismissRequestAll(act);
			break;
		case ACTDGIFTBYFIELD:
			actDismissGiftByField(act);
			break;
		case ACTDWISHBYFIELD:
			actDismissWishByField(act);
			break;
		case ACTLOGOUT:
			actLogOut(act);
			break;
		case ACTREADPLAYERINFO:
			actReadPlayerInfo(act);
			break;
		case ACTLOGINAUTO:
			actLogInAuto(act);
			break;
		case ACTREADPLAYERSTATS:
			actReadPlayerStats(act);
			break;
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	// This is the place where the Fusion expressions are called.
	//
	//////////////////////////////////////////////////////////////////////
	public CValue expression( int num)		// Called when the expression is evaluated
	{
		switch (num)
		{
		case EXPLASTLOGSTATUS:
			return expGetLastLoginStatus();
		case EXPPLAYSERVSTAT:
			return expPlayServicesStatus();
		case EXPDATABLOCK:
			return expDataRequests();
		case EXPERROR:
			return expError();
		case EXPERRORSTR:
			return expErrorStr();
		case EXPPLAYERALIAS:
		  	return expPlayerAlias();
		case EXPPLAYERID:
		  	return expPlayerId();
		case EXPPLAYERURL:
		  	return expPlayerURL();
		case EXPLASTGIFTSQTY:
			return expLastGiftsQty();
		case EXPLASTWISHQTY:
			return expLastWishQty();
		case EXPREQUESTQTY:
			return expRequestQty();
		case EXPREQPLAYERID:
			return expReqPlayerId();
		case EXPREQPLAYERNAME:
			return expReqPlayerName();
		case EXPREQUESTIDX:
			return expRequestIdx();
		case EXPREQUESTTYPE:
			return expRequestType();
		case EXPCONVTIMESTAMP:
			return expConvertTimestamp();
		case EXPPLAYERIMG:
			return expPlayerImagePath();
		case EXPPLAYEREMAIL:
			return expPlayerEmail();
		case EXPSERVERCODE:
			return expServerTokenCode();
		case EXPPLAYSTATAVGS:
			return expAverageSessionsMinutes();
		case EXPPLAYSTATDAYL:
			return expDaysLastPlayed();
		case EXPPLAYSTATNOP:
			return expNumberOfPurchases();
		case EXPPLAYSTATNOS:
			return expNumberOfSessions();
		case EXPPLAYSTATSEP:
			return expSessionsPercentile();
		case EXPPLAYSTATSPP:
			return expSpendPercentile();
		}

		return null;
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Conditions routines
	//
	//////////////////////////////////////////////////////////////////////

	private boolean cndLoginOk(CCndExtension cnd)
	{
		// Returns true unconditionally, so this holds whenever CNDLOGINOK is pushed from
		// onSignInComplete.
		return true;
	}

	/**
	 * True only when a client exists and the cached sign-in state is true.
	 */
	private boolean cndLocalPlayer(CCndExtension cnd)
	{
		if (mCTSignInClient != null) return bPlayerOk;
		else return false;
	}

	/**
	 * CNDLOGINFAILED is only pushed from onSignError, so it is always reached alongside CNDONERROR.
	 */
	private boolean cndLoginFailed(CCndExtension cnd)
	{
		return true;
	}

	/**
	 * Always true, so it holds whenever CNDONERROR is raised from onSignError or onError; Error
	 * and szError then hold the details.
	 */
	private boolean cndOnError(CCndExtension cnd)
	{

		return true;
	}

	/**
	 * CNDLOGOUTOK is pushed from onSignOutComplete.
	 */
	private boolean cndOnLogOutOK(CCndExtension cnd) {
		return true;
	}

	/**
	 * Raised from makePlayerIcon's image callback after the player data has been stored.
	 */
	private boolean cndOnPlayerInfo(CCndExtension cnd) {
		return true;
	}

	/**
	 * Raised from readPlayerStats only when non-null stats arrive.
	 */
	private boolean cndOnPlayerStats(CCndExtension cnd)
	{
		return true;
	}


	//////////////////////////////////////////////////////////////////////
	//
	// Actions routines
	//
	//////////////////////////////////////////////////////////////////////

	private void actLogDefAccount(CActExtension act)
	{
		// Starts a silent sign-in only when no account is signed in; when already signed in it
		// does nothing.
		if (mCTSignInClient != null) {
			if (!CTSignInClient.isSignedIn()) {
				mCTSignInClient.signInSilently();
			}
		}
	}

	private void actLogInButton(CActExtension act)
	{
		// Interactive sign-in
		if (mCTSignInClient != null) {
			// Setting the flag also keeps handleRunObject from starting the automatic sign-in
			// later.
			mSignInClicked = true;
			mCTSignInClient.signInNormal(RC_SIGN_IN);
		}
	}


	private void actLogInAuto(CActExtension act)
	{
		if (mCTSignInClient != null) {
			// Unlike the flag-driven start in handleRunObject, this starts an automatic sign-in
			// each time the action runs.
			mSignInClicked = true;
			mCTSignInClient.signInAuto(RC_SIGN_IN);
		}
	}

	private void actSendGift(CActExtension act)
	{
	}

	private void actSendWish(CActExtension act)
	{
	}

	private void actOpenInBox(CActExtension act)
	{
	}

	private void actReadRequests(CActExtension act)
	{
	}

	private void actRequestAll(CActExtension act)
	{
	}

	private void actGiftByField(CActExtension act)
	{
	}

	private void actWishByField(CActExtension act)
	{
	}

	private void actDismissRequestAll(CActExtension act)
	{
	}

	private void actDismissGiftByField(CActExtension act)
	{
	}

	private void actDismissWishByField(CActExtension act)
	{
	}

	/**
	 * Signs out only when signed in; onSignOutComplete then clears the account and raises
	 * CNDLOGOUTOK.
	 */
	private void actLogOut(CActExtension act) {
		if (mCTSignInClient != null) {
			if (CTSignInClient.isSignedIn()) {
				mCTSignInClient.signOut();
				bPlayerOk = CTSignInClient.isSignedIn();
			}
		}
	}

	/**
	 * Needs a signed-in client and the players client built in onSignInComplete; without the
	 * players client it reports error 1001 through onError. The data arrives later through
	 * fillPlayerData's callback.
	 */
	private void actReadPlayerInfo(CActExtension act) {
		if (mCTSignInClient != null) {
			if (CTSignInClient.isSignedIn()) {
				if (mPlayersClient != null) {
					fillPlayerData();
				}
				else
				{
					onError(new Exception("No Player Info ..."), "Error during login");
				}
			}
		}
	}

	/**
	 * Needs the stored account; the stats arrive later, and CNDONPLAYERSTATS signals them.
	 */
	private void actReadPlayerStats(CActExtension act) {
		if (mCTSignInClient != null) {
			if (CTSignInClient.isSignedIn()) {
				if (mSignedInAccount != null) {
					readPlayerStats();
				}
				else
				{
					onError(new Exception("No Player Info ..."), "Error during login");
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Expressions routines
	//
	//////////////////////////////////////////////////////////////////////


	private CValue expError()
	{
		expRet.forceInt(Error);
		return expRet;
	}

	private CValue expErrorStr()
	{
		expRet.forceString(szError);
		return expRet;
	}

	private CValue expPlayerAlias()
	{
	    // Falls back to empty while no account is stored, even if an earlier read left a name.
	    expRet.forceString("");
		if (mSignedInAccount != null) expRet.forceString(PlayerName);
		return expRet;
	}

	private CValue expPlayerId()
	{
	    expRet.forceString("");
		if (mSignedInAccount != null) expRet.forceString(PlayerId);
		return expRet;
	}

	private CValue expLastGiftsQty()
	{
		expRet.forceInt(0);
		return expRet;
	}

	private CValue expLastWishQty()
	{
		expRet.forceInt(0);
		return expRet;
	}


	private CValue expRequestQty()
	{
		expRet.forceInt(0);
		return expRet;
	}

	private CValue expReqPlayerId()
	{
		// The index parameter is read from the expression but not used; the result is empty.
		ho.getExpParam().getInt();
	    expRet.forceString("");
		return expRet;
	}

	private CValue expReqPlayerName()
	{
		ho.getExpParam().getInt();
	    expRet.forceString("");
		return expRet;
	}

	private CValue expRequestIdx()
	{
		ho.getExpParam().getInt();
	    expRet.forceString("");
		return expRet;
	}

	private CValue expRequestType()
	{
		ho.getExpParam().getInt();
		expRet.forceInt(0);
		return expRet;
	}

	private CValue expConvertTimestamp()
	{
		String ts = ho.getExpParam().getString();
		expRet.forceString("");
		if( ts.length() == 13 )
		{
			// Only a number of exactly 13 characters is converted; anything else yields "".
			// Example: "1000000000000" ms is 2001-09-09 01:46:40.000 UTC, printed in the
			// device's default time zone.
			try {
				Date date = new Date(Long.parseLong(ts));
				expRet.forceString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date));
			} catch (NumberFormatException e) {
				// Not a number: the expression stays "".
			}
		}

		return expRet;
	}

	private CValue expDataRequests()
	{
	    expRet.forceString("");
		return expRet;
	}

	private CValue expPlayServicesStatus()
	{
	    // Checks again on every read, so the value can differ from the one stored at creation; 0
	    // is ConnectionResult.SUCCESS.
	    playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MMFRuntime.inst);
		expRet.forceInt(playServicesStatus);
		return expRet;
	}

	private CValue expPlayerImagePath()
	{
		expRet.forceString("");
		if (mSignedInAccount != null) expRet.forceString(PhotoImagePath);
		return expRet;
	}

	private CValue expPlayerURL()
	{
		expRet.forceString("");
		if (mSignedInAccount != null) expRet.forceString(PhotoUrl);
		return expRet;
	}

	private CValue expGetLastLoginStatus()
	{
		expRet.forceInt(lastLoginStatus);
		return expRet;
	}

	private CValue expPlayerEmail()
	{
		expRet.forceString("");
		// The email is returned only when the email flag bit was set, an account exists and it
		// carries an email.
		if (mSignedInAccount != null && bEmail && mSignedInAccount.getEmail() != null ) expRet.forceString(mSignedInAccount.getEmail());
		return expRet;
	}

	private CValue expServerTokenCode()
	{
		expRet.forceString("");
		return expRet;
	}

	private CValue expAverageSessionsMinutes() {
		// Each stats expression gives -1 while no account is held; otherwise it gives the stored
		// field, which stays -1 until stats have been read.
		expRet.forceDouble(-1);
		if (mSignedInAccount != null) expRet.forceDouble(StatsAvgSessions);
		return expRet;
	}

	private CValue expDaysLastPlayed() {
		expRet.forceInt(-1);
		if (mSignedInAccount != null) expRet.forceInt(StatsDaysLastPlay);
		return expRet;
	}

	private CValue expNumberOfPurchases() {
		expRet.forceInt(-1);
		if (mSignedInAccount != null) expRet.forceInt(StatsNumOfPurchases);
		return expRet;
	}

	private CValue expNumberOfSessions() {
		expRet.forceInt(-1);
		if (mSignedInAccount != null) expRet.forceInt(StatsNumOfSessions);
		return expRet;
	}

	private CValue expSessionsPercentile() {
		expRet.forceDouble(-1);
		if (mSignedInAccount != null) expRet.forceDouble(StatsSessionPerct);
		return expRet;
	}

	private CValue expSpendPercentile() {
		expRet.forceDouble(-1);
		if (mSignedInAccount != null) expRet.forceDouble(StatsSpendPerct);
		return expRet;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// New Login Plugin Async way
	////////////////////////////////////////////////////////////////////////////////////
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Runtime activity set in the constructor and used to build the Games players and stats
	 * clients.
	 */
	private Activity activity;


	@Override
	public void onSignInComplete(GoogleSignInAccount googleSignInAccount, int signmode) {
		// The account is stored before the players client is built from it, so later player reads
		// use this sign-in.
		mSignedInAccount = googleSignInAccount;
		if (mSignedInAccount != null) {
			bPlayerOk = CTSignInClient.isSignedIn();
		}
		lastLoginStatus = 1;
		mPlayersClient = Games.getPlayersClient(activity, mSignedInAccount);
		// Send success event
		if (signmode == 1) {
			// signmode 1 selects ho.pushEvent, any other value ho.activityEvent.
			ho.pushEvent(CNDLOGINOK, 0);
		} else {
			ho.activityEvent(CNDLOGINOK, 0);
		}
	}

	@Override
	public void onSignOutComplete(Void aVoid) {
		// Clearing the account makes the player and stats expressions return their defaults;
		// PlayerName and the other fields keep their old values.
		lastLoginStatus = 0;
		mPlayersClient = null;
		mSignedInAccount = null;
		ho.pushEvent(CNDLOGOUTOK, 0);
	}

	@Override
	public void onSignDisconnected() {
		// Only the status is reset; the account and players client are kept.
		lastLoginStatus = 0;
	}

	@Override
	public void onSignPending(int signmode) {
		Log.Log("OnPending status: " + signmode);
	}

	@Override
	public void onSignError(String errstr, int signmode) {
		// Error collect from client
		Error = mCTSignInClient.getLastErrorCode();
		// The caller's text and the client's message are joined with a space, for example "Sign
		// in" and "canceled" give "Sign in canceled".
		szError = errstr + " " + mCTSignInClient.getLastErrorMessage();

		// A non-zero signmode pushes the events, zero raises them as activity events
		if (signmode != 0) {
			// CNDONERROR comes before CNDLOGINFAILED. Error and szError are both set first, so
			// either handler can read them.
			ho.pushEvent(CNDONERROR, 0);
			ho.pushEvent(CNDLOGINFAILED, 0);
		} else {
			ho.activityEvent(CNDONERROR, 0);
			ho.activityEvent(CNDLOGINFAILED, 0);
		}
	}

	/**
	 * Reports a local failure with the fixed code 1001 and the given text, and raises only
	 * CNDONERROR, never CNDLOGINFAILED.
	 */
	private void onError(Exception e,String szErr) {

		Error = 1001;
		szError = szErr;
		Log.Log("OnError: " + e.getMessage());
		ho.pushEvent(CNDONERROR, 0);
	}

	private void fillPlayerData() {

		// The callback runs when the request finishes. On success it stores name, id and image
		// URL, then loads the icon, whose callback raises CNDONPLAYERINFO. On failure it reports
		// the error and clears the strings, and CNDONPLAYERINFO is not raised.
		mPlayersClient.getCurrentPlayer()
				.addOnCompleteListener(new OnCompleteListener<Player>() {
					@Override
					public void onComplete(Task<Player> task) {
						if (task.isSuccessful()) {
							PlayerName = task.getResult().getDisplayName();
							PlayerId   = task.getResult().getPlayerId();
							Uri hiResImageUri = task.getResult().getHiResImageUri();
							PhotoUrl = task.getResult().getHiResImageUrl();
							makePlayerIcon(hiResImageUri);

						} else {
							Exception ex = task.getException();
							onError(ex, "Error collecting data ...");
							PlayerName = "";
							PlayerId = "";
							PhotoUrl = "";
						}
					}
				});
	}

	/**
	 * Loads the image at the URI. When the delivered drawable is the requested one, it writes the
	 * image as a PNG named player_icon.png in the app's files directory, replacing any earlier
	 * file. CNDONPLAYERINFO is raised in every callback, even when nothing was saved.
	 */
	public void makePlayerIcon(Uri hiResImageUri) {
		ImageManager imageManager = ImageManager.create(MMFRuntime.inst.getApplicationContext());
		imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
			@Override
			public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
				if (isRequestedDrawable) {
					// Copies the bitmap out of the drawable before it is compressed to the file.
					Bitmap photo = Bitmap.createBitmap(((BitmapDrawable) drawable).getBitmap());

					if (photo != null) {
						File photoFile = new File(MMFRuntime.inst.getFilesDir().getAbsolutePath(), "player_icon.png");
						PhotoImagePath = "";
						try {
							FileOutputStream out = new FileOutputStream(photoFile);
							photo.compress(Bitmap.CompressFormat.PNG, 100, out);
							// The path is set only after compression, so it stays empty if opening
							// or writing the file throws.
							PhotoImagePath = photoFile.getAbsolutePath();
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				ho.pushEvent(CNDONPLAYERINFO,0);
			}


		}, hiResImageUri);

	}

	/**
	 * Requests stats with forced reload. On success with data it fills every stats field and
	 * raises CNDONPLAYERSTATS; on failure it logs a status code and calls onError.
	 */
	private void readPlayerStats() {
		if (mSignedInAccount == null) {
			return;
		}
		PlayerStatsClient psc = Games.getPlayerStatsClient(activity,mSignedInAccount);
		psc.loadPlayerStats(true).addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerStats>>() {
			@Override
			public void onComplete(Task<AnnotatedData<PlayerStats>> task) {
				if (task.isSuccessful()) {
					if (task.getResult().isStale()) {
						// Stale stats: the cached data is used
						Log.Log("using cached data");

					}
					PlayerStats stats = task.getResult().get();
					// Null stats leave the fields unchanged and raise no event.
					if (stats != null) {
						StatsAvgSessions = stats.getAverageSessionLength();
						StatsDaysLastPlay = stats.getDaysSinceLastPlayed();
						StatsNumOfPurchases = stats.getNumberOfPurchases();
						StatsNumOfSessions = stats.getNumberOfSessions();
						StatsSessionPerct  = stats.getSessionPercentile();
						StatsSpendPerct    = stats.getSpendPercentile();
						Log.Log("Player stats loaded");
						ho.pushEvent(CNDONPLAYERSTATS,0);
					}
				} else {
					// DEVELOPER_ERROR is the logged code when the exception is not an
					// ApiException; an ApiException logs its own status code instead.
					int statusCode = CommonStatusCodes.DEVELOPER_ERROR;
					if (task.getException() instanceof ApiException) {
						ApiException apiException = (ApiException) task.getException();
						statusCode = apiException.getStatusCode();
					}
					Log.Log("Failed to fetch Stats Data status: " + statusCode + ": " + task.getException());
					onError(task.getException(), "Error collecting statistics ...");
				}
			}
		});
	}

}
