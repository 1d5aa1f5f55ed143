/*
 * These tests drive StartActivity through Robolectric. They cover the best-score label, which
 * buttons show, the RESUME extra passed to the game, the settings dialog writing the switches that
 * AndroidLauncher reads, Play Games sign-in and leaderboard sync, and the ad calls as they appear
 * in the log. Calling again() pauses and resumes the activity, so anything the start screen reads
 * on resume is read once more. leaderboardBest reads the current leaderboard score through the
 * client the app uses, which makes it possible to check what the start and game screens submitted.
 */
package com.weltato.sublocku

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weltato.sublocku.GameScreen.Companion.prefs
import com.weltato.sublocku.GameScreen.Companion.savedLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Before
    fun setUp() = GameScreen.reset()

    /**
     * setup() runs create, start and resume, as a launch would.
     */
    private fun start(): ActivityController<StartActivity> = Robolectric.buildActivity(StartActivity::class.java).setup()

    private fun ActivityController<StartActivity>.again() = pause().resume()

    private fun ActivityController<StartActivity>.click(id: Int) = get().findViewById<View>(id).performClick()

    private fun ActivityController<StartActivity>.scoreText() = get().findViewById<TextView>(R.id.score_text).text.toString()

    /** The RESUME extra of the game screen that the start screen started. */
    private fun ActivityController<StartActivity>.startedGameResume(): Any? {
        // nextStartedActivity takes the intent the start screen last started and removes it from
        // the shadow's queue.
        val intent = shadowOf(get()).nextStartedActivity
        assertEquals(AndroidLauncher::class.java.name, intent.component!!.className)
        return intent.extras!!.get("RESUME")
    }

    private fun leaderboardBest(): Long {
        var best = 0L
        // Returns what the success listener stored before addOnSuccessListener returned, or 0 if
        // the listener has not run by then or the score is null.
        Games.getLeaderboardsClient(null, null)
            .loadCurrentPlayerLeaderboardScore("YOUR_LEADERBOARD_ID", LeaderboardVariant.TIME_SPAN_ALL_TIME, 0)
            .addOnSuccessListener { best = it.get()?.rawScore ?: 0L }
        return best
    }

    @Test
    fun startScreenShowsBestScoreAndButtons() {
        prefs.edit().putInt("BEST_SCORE", 40).commit()
        val start = start()

        assertEquals("Best score: 40", start.scoreText())
        for (id in listOf(R.id.new_game_button, R.id.settings_button, R.id.leaderboard_button)) {
            assertTrue(start.get().findViewById<View>(id).isShown)
        }
        // The label is read again on resume, so the new best of 55 shows without restarting the
        // activity.
        prefs.edit().putInt("BEST_SCORE", 55).commit()
        start.again()
        assertEquals("Best score: 55", start.scoreText())
    }

    @Test
    fun newGameStartsAFreshLevel() {
        val start = start()
        start.click(R.id.new_game_button)
        // A new game passes RESUME as false, so the game does not load the saved level.
        assertEquals(false, start.startedGameResume())
    }

    @Test
    fun resumeIsOfferedOnlyWhileALevelIsInProgress() {
        val start = start()
        assertFalse(start.get().findViewById<View>(R.id.resume_game_button).isShown)

        // The button's visibility follows LEVEL_IN_PROGRESS as it stands at resume. Clicking the
        // button then passes RESUME as true.
        prefs.edit().putBoolean("LEVEL_IN_PROGRESS", true).commit()
        start.again()
        assertTrue(start.get().findViewById<View>(R.id.resume_game_button).isShown)
        start.click(R.id.resume_game_button)
        assertEquals(true, start.startedGameResume())
    }

    @Test
    fun settingsShowAndWriteTheSwitchesThatTheGameReads() {
        prefs.edit().putBoolean("SOUNDS_ENABLED", false).commit()
        val start = start()
        // A quick second tap, before the first one's dialog is up, leaves the one dialog.
        start.click(R.id.settings_button)
        // The second click comes before the looper runs, yet only one dialog fragment results.
        start.click(R.id.settings_button)
        ShadowLooper.idleMainLooper()
        assertEquals(1, start.get().supportFragmentManager.fragments.size)

        val dialog = start.get().supportFragmentManager.findFragmentByTag(SettingsDialog.TAG) as SettingsDialog
        assertTrue(dialog.dialog is BottomSheetDialog)
        assertEquals(R.style.MyBottomSheetDialogTheme, dialog.theme)
        val sounds = dialog.requireView().findViewById<CheckBox>(R.id.cb_sounds)
        val music = dialog.requireView().findViewById<CheckBox>(R.id.cb_music)
        // Stored false, sounds show unchecked. Music, never stored, shows checked. Each click
        // writes the flipped value at once.
        assertFalse(sounds.isChecked)
        assertTrue(music.isChecked)
        sounds.performClick()
        music.performClick()
        assertTrue(prefs.getBoolean("SOUNDS_ENABLED", false))
        assertFalse(prefs.getBoolean("MUSIC_ENABLED", true))

        // A game started with no extras reads both switches from the same prefs, and reads them
        // again after pause and resume.
        val game = Robolectric.buildActivity(AndroidLauncher::class.java).setup()
        assertFalse(game.get().game.musicEnabled)
        assertTrue(game.get().game.soundsEnabled)
        prefs.edit().putBoolean("MUSIC_ENABLED", true).putBoolean("SOUNDS_ENABLED", false).commit()
        game.pause().resume()
        assertTrue(game.get().game.musicEnabled)
        assertFalse(game.get().game.soundsEnabled)
    }

    @Test
    fun signedOutLeaderboardButtonStartsSignIn() {
        val start = start()
        start.again()
        // When signed out, resuming raises no alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        start.click(R.id.leaderboard_button)
        // The leaderboard button starts an activity for result with request code 9001 when no
        // account is signed in.
        assertEquals(9001, shadowOf(start.get()).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun signedInLeaderboardShowsAndSyncsTheBestScore() {
        GoogleSignIn.setLastSignedInAccount(GoogleSignInAccount())
        // The local best is set 100 above the leaderboard's, and starting the screen submits it.
        val local = leaderboardBest() + 100
        prefs.edit().putInt("BEST_SCORE", local.toInt()).commit()
        val start = start()
        assertEquals(local, leaderboardBest())

        start.click(R.id.leaderboard_button)
        // When signed in, the button starts an activity for result with request code 5001 instead.
        assertEquals(5001, shadowOf(start.get()).nextStartedActivityForResult.requestCode)

        // A lower leaderboard score leaves the local best, a higher one replaces it.
        Games.getLeaderboardsClient(start.get(), null).submitScore("YOUR_LEADERBOARD_ID", local - 50)
        // On resume the leaderboard is read back: a score below the local best leaves that best,
        // and a score above it replaces the local best and the label.
        start.again()
        assertEquals(local.toInt(), prefs.getInt("BEST_SCORE", 0))
        Games.getLeaderboardsClient(start.get(), null).submitScore("YOUR_LEADERBOARD_ID", local + 50)
        start.again()
        assertEquals(local.toInt() + 50, prefs.getInt("BEST_SCORE", 0))
        assertEquals("Best score: ${local + 50}", start.scoreText())
    }

    @Test
    @Config(qualifiers = "w366dp-h568dp-xhdpi")
    fun newBestInAGameIsSubmitted() {
        GoogleSignIn.setLastSignedInAccount(GoogleSignInAccount())
        val best = leaderboardBest().toInt()
        prefs.edit().putInt("BEST_SCORE", best).commit()
        savedLevel((2..8).map { Pair(it, 0) }, listOf(Figures.LINE_2, null, null), score = best)
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        screen.drag(screen.figures.single(), 0, 0)
        // The pair clears row 0 for 18 points, and the new best is submitted to the leaderboard.
        assertEquals(best + 18L, leaderboardBest())
    }

    @Test
    fun adsLoadWithTestDevicesAndAnInterstitialShowsEverySecondResume() {
        ShadowLog.clear()
        Robolectric.buildActivity(AndroidLauncher::class.java).setup()
        val banner = ShadowLog.getLogsForTag("AdView").single().msg
        // The banner's request is logged once and must name both test device IDs.
        assertTrue(banner.contains("A3B2293AE61F53823B1FE9D4A811851A") && banner.contains("FD3315D0C79EDF7CFB1758AFF666698F"))

        val start = start()
        // Keeps only the first word of each interstitial log entry.
        fun interstitial() = ShadowLog.getLogsForTag("InterstitialAd").map { it.msg.substringBefore(" ") }
        assertEquals(listOf("loadAd"), interstitial())
        start.again()
        // The first resume shows the ad and loads the next one. The second adds nothing. The third
        // shows and loads again.
        assertEquals(listOf("loadAd", "show", "loadAd"), interstitial())
        start.again()
        assertEquals(3, interstitial().size)
        start.again()
        assertEquals(listOf("loadAd", "show", "loadAd", "show", "loadAd"), interstitial())
    }
}
