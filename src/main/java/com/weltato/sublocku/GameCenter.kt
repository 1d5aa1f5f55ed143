/*
 * Wraps Google Play Games sign-in and one leaderboard for the activity that currently hosts the
 * game. A single shared instance holds a weak reference to that activity, a sign-in client built
 * once, and a leaderboards client that exists only after a successful sign-in. onResume tries a
 * silent sign-in, and its result sets or clears the leaderboards client. Every score or
 * leaderboard call checks isSignedIn first, so calls made before sign-in completes do nothing,
 * except showLeaderboard, which opens the interactive sign-in instead.
 */
package com.weltato.sublocku

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import java.lang.ref.WeakReference

class GameCenter private constructor(activity: Activity) {

    /**
     * The reference is weak so the singleton does not keep a finished activity alive. Once it is
     * cleared, the methods that need an activity return without doing anything.
     */
    private var context: WeakReference<Activity>? = null
    private var leaderboardsClient: LeaderboardsClient? = null
    private var googleSignInClient: GoogleSignInClient

    private val isSignedIn: Boolean get() {
        val activity = context?.get() ?: return false
        // Both checks are needed: a remembered account is not enough until onConnected has built
        // the leaderboards client.
        return GoogleSignIn.getLastSignedInAccount(activity) != null && leaderboardsClient != null
    }

    init {
        context = WeakReference(activity)

        val signInOptions = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build()

        googleSignInClient = GoogleSignIn.getClient(activity, signInOptions)

    }

    private fun signInSilently() {
        if (!isSignedIn) {
            Log.d(TAG, "signInSilently()")

            val activity = context?.get() ?: return

            // Passing the activity ties the listener to that activity's lifecycle.
            googleSignInClient.silentSignIn().addOnCompleteListener(activity)
            { task ->
                if (task.isSuccessful && task.result !== null) {
                    Log.d(TAG, "signInSilently(): success")
                    onConnected(task.result!!)
                } else {
                    Log.d(TAG, "signInSilently(): failure", task.exception)
                    onDisconnected()
                }
            }
        }
    }

    fun startSignInIntent() {
        val intent = googleSignInClient.signInIntent
        startActivityForResult(intent, RC_SIGN_IN)
    }

    private fun startActivityForResult(intent: Intent, requestCode: Int) {
        val activity = context?.get() ?: return
        activity.startActivityForResult(intent, requestCode)
    }


    fun onResume() {
        signInSilently()
    }

    fun showLeaderboard() {
        if (isSignedIn) {
            leaderboardsClient?.getLeaderboardIntent(LEADERBOARD_ID)
                ?.addOnSuccessListener { intent ->
                    startActivityForResult(intent, RC_UNUSED)
                }?.addOnFailureListener { e ->
                    handleException(e)
                }
            // Returning here keeps a signed-in player from also being sent to sign-in.
            return
        }

        startSignInIntent()
    }

    fun updateScore(score: Long) {
        if (isSignedIn) {
            leaderboardsClient?.submitScore(LEADERBOARD_ID, score)
        }
    }

    fun getScore(onLoaded: (Long) -> Unit) {
        if (isSignedIn) {
            // Asks for the player's all-time score. The callback runs only on success and only
            // when a score exists.
            leaderboardsClient?.loadCurrentPlayerLeaderboardScore(LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0)
                ?.addOnSuccessListener { targetResult ->
                    targetResult.get()?.run {
                        onLoaded(rawScore)
                    }
                }
        }
    }

    private fun onConnected(googleSignInAccount: GoogleSignInAccount) {
        // Nothing is connected if the activity is already gone.
        val activity = context?.get() ?: return

        Log.d(TAG, "onConnected(): connected to Google APIs")
        leaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount)
    }

    fun setActivity(activity: Activity) {
        context = WeakReference(activity)
    }

    private fun onDisconnected() {
        Log.d(TAG, "onDisconnected()")
        leaderboardsClient = null
    }

    private fun handleException(e: Exception?) {
        val activity = context?.get() ?: return

        Log.d(TAG, e?.message.toString())
        val message: String = activity.getString(R.string.sign_in_failed)

        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show()
        }
    }

    companion object {
        private const val TAG = "GAME_CLIENT"
        private const val RC_SIGN_IN = 9001
        private const val RC_UNUSED = 5001
        private const val LEADERBOARD_ID = "YOUR_LEADERBOARD_ID"

        /**
         * Shared across activities. The Activity passed to later instance() calls is ignored,
         * which is why setActivity exists.
         */
        private var instance: GameCenter? = null

        fun instance(context: Activity): GameCenter {
            // Example: instance(A) followed by instance(B) returns the object built with A both
            // times, until setActivity(B) is called.
            val i = instance ?: GameCenter(context)
            instance = i
            return i
        }
    }
}
