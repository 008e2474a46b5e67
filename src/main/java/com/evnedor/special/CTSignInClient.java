/*
 * Signs a player in to Play Games through Google Sign-In, either with the sign-in activity,
 * silently, or automatically depending on a stored "Login_Status" flag, and signs out again. Most
 * state is static: every constructor overwrites the shared activity and current instance, but the
 * GoogleSignInClient is built only once. Results pass through the static onSign* methods, which
 * store the flag (1 signed in, 0 signed out) and forward to one registered listener, with source 0
 * for the activity result and 1 for silent sign-in and sign-out. Activity sign-in must be followed
 * by processResult with the returned intent. Failures become an ErrorStatus kept in errMsg.
 */
package com.evnedor.special;

import Objects.CExtension;

import Runtime.MMFRuntime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class CTSignInClient
{
    /**
     * Shared by all instances and created only while null, so the options chosen by the first
     * constructor stay in force; later constructor flags have no effect on it.
     */
    private static GoogleSignInClient 	mGoogleSignInClient;

    /**
     * Replaced rather than cleared on each failure, so it keeps describing the most recent failure
     * even after a later success.
     */
    public ErrorStatus errMsg = new ErrorStatus();


    /**
     * Pairs a numeric code with a text message; code 0 and an empty message mean nothing has been
     * recorded.
     */
    class ErrorStatus {
        int		    code;
        String      message;

        ErrorStatus () { clear(); }

        public void clear() {
            code    = 0;
            message = "";
        }
    }

    /**
     * Mirrors the value last written to the "Login_Status" preference: 1 after a completed
     * sign-in, 0 after sign-out.
     */
    private static int LastLoginStatus;
    /**
     * True only while SuspendAutoEnd has cleared the option, so RestoreAutoEnd sets it back only
     * if it was set before and never twice.
     */
    private boolean appEndOn = false;
    private static String TAG = "MMFRuntime";


    /**
     * Callbacks forwarded by the static onSign* methods; source is 0 when the result came from the
     * sign-in activity and 1 from the silent path or sign-out.
     */
    public interface OnSignInListener
    {
        void onSignPending(int source);
        void onSignDisconnected();
        void onSignError(String message, int source);
        void onSignInComplete(GoogleSignInAccount  account, int source);
        void onSignOutComplete(Void which);
    }

    /**
     * Reset to true by every constructor; the first onSignInComplete afterwards configures the
     * Games popup view and clears it.
     */
    private static boolean          firstTime = true;
    private static OnSignInListener mSignInListener;
    private static Activity		    activity;
    private static String	  	    packageName;
    private static CTSignInClient   mCTSignInClient;
    private static CExtension       ho;

    /**
     * Resource id looked up by name when the instance is created; errorMessage uses that string
     * when an ApiException carries no message.
     */
    int signin_other_error  = MMFRuntime.inst.getStringResourceByName("signin_other_error");


    /**
     * Requests the snapshot and lite Games scopes, plus e-mail when enableEMail is set, but only
     * if no client exists yet.
     */
    public CTSignInClient(Activity act, boolean enableEMail) {
        activity    = act;
        packageName = act.getPackageName();
        firstTime   = true;

        if (mGoogleSignInClient == null) {
            if (enableEMail) {
                mGoogleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestEmail()
                        .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
                        .requestScopes(Games.SCOPE_GAMES_LITE)
                        .build());
            }
            else {
                mGoogleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
                        .requestScopes(Games.SCOPE_GAMES_LITE)
                        .build());
            }
        }
        mCTSignInClient = this;
    }


    /**
     * Like the two-argument constructor, except the snapshot scope is requested only when
     * isCloudOn is true; with an existing client neither flag changes anything.
     */
    public CTSignInClient(Activity act, boolean isCloudOn, boolean enableEMail) {
        activity    = act;
        packageName = act.getPackageName();
        firstTime   = true;

        if (isCloudOn) {
            if (mGoogleSignInClient == null) {
                if (enableEMail) {
                    mGoogleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestEmail()
                            .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
                            .requestScopes(Games.SCOPE_GAMES_LITE)
                            .build());

                } else {
                    mGoogleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestScopes(Games.SCOPE_GAMES_SNAPSHOTS)
                            .requestScopes(Games.SCOPE_GAMES_LITE)
                            .build());
                }
            }
        }
        else {
            if (mGoogleSignInClient == null) {
                if (enableEMail) {
                    mGoogleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions
                            .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                            .requestEmail()
                            .requestScopes(Games.SCOPE_GAMES_LITE)
                            .build());
                } else {
                   mGoogleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions
                           .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                           .requestScopes(Games.SCOPE_GAMES_LITE)
                           .build());
                }
            }
        }
        mCTSignInClient = this;
        Log.d("CT", "isCloud: " + (isCloudOn ? "yes" : "no"));
    }


    // Puts back the 0x400 application option cleared by SuspendAutoEnd.
    private void RestoreAutoEnd() {
        if (appEndOn) {
            appEndOn = false;
            MMFRuntime.inst.app.hdr2Options |= 0x400;
        }
    }

    // Clears the 0x400 application option while the sign-in activity is shown.
    private void SuspendAutoEnd() {
        // Acts only when the runtime application exists and currently has the option set, so
        // RestoreAutoEnd never turns on an option that was off.
        if (!appEndOn && MMFRuntime.inst.app != null && (MMFRuntime.inst.app.hdr2Options & 0x400) != 0) {
            appEndOn = true;
            MMFRuntime.inst.app.hdr2Options &= ~0x400;
        }
    }



    public static CTSignInClient getInstance() {
        return mCTSignInClient;
    }


    public static GoogleSignInClient getGoogleSigInClient() {
        return mGoogleSignInClient;
    }


    /**
     * Reports only that a client has been built; whether an account is signed in is answered by
     * isSignedIn.
     */
    public boolean isConnected() {
        return (mGoogleSignInClient != null);
    }


    /**
     * Completes at once with source 1 when the last signed-in account already holds the required
     * scopes; otherwise asks the client for a silent sign-in and reports the outcome
     * asynchronously.
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");
        // The scope check uses the default games options, not the options the client was built
        // with.
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity.getApplicationContext());
        if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
            // Already signed in.
            onSignInComplete(account, 1);
        } else {
            // No signed-in account with the required scopes; try a silent sign-in.
            SystemClock.sleep(50);
            // Registered against the activity, so the callback is tied to that activity's
            // lifecycle.
            mGoogleSignInClient.silentSignIn()
                    .addOnCompleteListener(activity,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "signInSilently(): success");
                                        onSignInComplete(task.getResult(), 1);
                                    } else {
                                        try {
                                            String err = task.getException().getMessage();
                                            Log.d(TAG, "signInSilently(): failure" + err);
                                            // Rethrows the task's failure as an ApiException so
                                            // errorMessage can map its status code into errMsg.
                                            task.getResult(ApiException.class);
                                        } catch (ApiException ex) {
                                            errMsg = mCTSignInClient.errorMessage(ex);
                                        }
                                        // Error and then disconnect are reported whether or not an
                                        // ApiException was captured.
                                        onSignError("When signing silently", 1);
                                        onSignDisconnected();
                                    }
                                }
                            });
        }
    }


    /**
     * Returns null when no instance has been constructed, and otherwise the account Google Sign-In
     * last stored, which is also null if nobody has signed in.
     */
    public GoogleSignInAccount getAccount() {
        GoogleSignInAccount account = null;
        if (mCTSignInClient != null) {
            account = GoogleSignIn.getLastSignedInAccount(activity);
        }
        return account;
    }


    /**
     * Suspends the option before launching the sign-in activity; the activity result must be
     * passed to processResult, which restores it.
     */
    public void signInNormal(final int requestCode) {
        Log.d(TAG, "signIn()");
        SuspendAutoEnd();
        Intent intent = mGoogleSignInClient.getSignInIntent();
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }


    public void signInAuto(final int requestCode) {
        Log.d(TAG, "signInAuto()");
        // A stored status of 1 means the last session ended signed in, so the silent path is
        // tried; 0 or a missing key shows the sign-in activity. After signOut stores 0, for
        // example, the next call shows the activity.
        if ((PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getInt("Login_Status", 0)) != 1) {
            SuspendAutoEnd();
            Intent intent = mGoogleSignInClient.getSignInIntent();
            if (intent != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        }
        else signInSilently();
    }


    public void signOut() {
        // Nothing is sent and no callback fires when there is no last signed-in account.
        if (!isSignedIn()) {
            Log.d(TAG, "you already signOut()");
            return;
        }
        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signOut(): success");
                            onSignOutComplete(task.getResult());
                        }
                        else {
                            onSignError("signOut() failed!", 1);
                        }
                        // Runs after either the success or the error callback, so listeners see a
                        // disconnect once the sign-out task finishes.
                        onSignDisconnected();
                    }
                });
    }

    /**
     * Only resets the stored status and notifies the listener with null; the Google client itself
     * is not asked to sign out.
     */
    public void signOutByUI() {
        onSignOutComplete(null);
    }


    /**
     * Relies on the activity stored by the most recent constructor.
     */
    public static boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(activity) != null);
    }


    /**
     * Handles the intent returned by the sign-in activity, reporting with source 0, and returns
     * true whether sign-in succeeded or failed.
     */
    public static boolean processResult(Intent data) {
        // Restored before the result is examined so the option comes back on failure as well as on
        // success.
        mCTSignInClient.RestoreAutoEnd();

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            onSignInComplete(task.getResult(ApiException.class), 0);
        } catch (ApiException e) {
            mCTSignInClient.errMsg = mCTSignInClient.errorMessage(e);
            onSignError("When LogIn with dialog ...", 0);
            onSignDisconnected();
        }
        return true;
    }


    public void setOnSignInListener(CExtension extension, OnSignInListener signInListener) {
        mSignInListener = signInListener;
        ho              = extension;
    }


	static public void onSignInComplete(GoogleSignInAccount account, int source) {
	    // Only the first completion after a constructor attaches Games popups to the runtime's
	    // main view, centered horizontally at the top.
	    if (firstTime)
        {
            GamesClient gamesClient = Games.getGamesClient(activity, account);
            gamesClient.setViewForPopups(MMFRuntime.inst.mainView);
            gamesClient.setGravityForPopups(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            firstTime = false;
        }

        LastLoginStatus = 1;
        // commit writes synchronously, so the flag is stored before the listener runs and a later
        // signInAuto will see it.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .edit()
                .putInt("Login_Status", LastLoginStatus)
                .commit();


        if (mSignInListener != null) {
            mSignInListener.onSignInComplete(account, source);
        }
	}


    /**
     * which is passed through unchanged; it is null when called from signOutByUI.
     */
    public static void onSignOutComplete(Void which) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        LastLoginStatus = 0;
        settings.edit()
                .putInt("Login_Status", LastLoginStatus)
                .commit();

        if (mSignInListener != null) {
            mSignInListener.onSignOutComplete(which);
        }
    }


    public static void onSignPending(int source) {
        if ( mSignInListener != null) {
            mSignInListener.onSignPending(source);
        }
    }

    public static void onSignError(String message, int source) {
        if ( mSignInListener != null) {
            mSignInListener.onSignError(message, source);
        }
    }

    public static void onSignDisconnected() {
        if ( mSignInListener != null) {
            mSignInListener.onSignDisconnected();
        }
    }


    /**
     * Builds a fresh ErrorStatus from the exception's status code and, in debuggable builds, shows
     * its message in a dialog before returning it. The message starts as the exception's text,
     * falling back to the signin_other_error string when that text is null or empty.
     */
    public ErrorStatus errorMessage(ApiException ex) {
        ErrorStatus errorStatus = new ErrorStatus();
        String api_message = ex.getMessage();
        if (api_message == null || api_message.isEmpty()) api_message = activity.getString(signin_other_error);

        errorStatus.code    = 0;
        errorStatus.message = api_message;

        if (ex != null) {
            // Most listed status codes map to 1000 plus the code with a fixed message; status 6,
            // for example, becomes code 1006 with "Network error connection ...".
            switch (ex.getStatusCode())
            {
                case 2:
                    errorStatus.code    = 1002;
                    errorStatus.message = "Sign in failed ...";
                    break;
                case 3:
                    errorStatus.code    = 1003;
                    errorStatus.message = "Game not correctly licensed ...";
                    break;
                case 4:
                    errorStatus.code    = 1004;
                    errorStatus.message = "Login not properly configured to access the game service ...";
                    break;
                case 6:
                    errorStatus.code 	= 1006;
                    errorStatus.message = "Network error connection ...";
                    break;
                case 8:
                    errorStatus.code 	= 1008;
                    errorStatus.message = "Error wrong settings ...";
                    break;
                // Shares code 1008 with status 8, so callers can tell the two apart only by
                // message.
                case 12501:
                    errorStatus.code 	= 1008;
                    errorStatus.message = "User cancelled ...";
                    break;
                case 16:
                    errorStatus.code = 1016;
                    errorStatus.message = "User cancelled ...";
                    break;
                // Unlisted codes pass through unchanged, with the Games status-code name as the
                // message.
                default:
                    errorStatus.code 	= ex.getStatusCode();
                    errorStatus.message = GamesClientStatusCodes.getStatusCodeString(ex.getStatusCode());
            }
        }
        // Not cancelable, so the user must press OK to dismiss it; non-debuggable builds skip the
        // dialog.
        if (MMFRuntime.isDebuggable && errorStatus.message.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(errorStatus.message).
                    setNeutralButton(android.R.string.ok, null).
                    setCancelable (false).
                    show();
        }
        return errorStatus;
    }


    /**
     * Reads errMsg, which stays 0 until a failure has been recorded.
     */
    public int getLastErrorCode() {
        return errMsg.code;
    }


    /**
     * Empty until a failure has been recorded; afterwards the message of the latest failure.
     */
    public String getLastErrorMessage() {
        return errMsg.message;
    }

 }
