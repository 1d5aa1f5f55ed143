/*
 * Hosts the libGDX game inside an Android layout with a back button, a banner ad and a score
 * label. onCreate reads the audio flags from private preferences, builds the Game with an inner
 * resolver, embeds its view and gets the shared GameCenter. The resolver is how the game calls
 * back into Android: it closes the activity, stores the level flag and best score, submits new
 * bests and shows the score.
 */
package com.weltato.sublocku

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.weltato.sublocku.resolver.IResolver
import kotlin.math.max

class AndroidLauncher : AndroidApplication() {

    lateinit var prefs: SharedPreferences
    lateinit var gameView: View
    lateinit var game: Game
    private lateinit var gameCenter: GameCenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_main)
        val config = AndroidApplicationConfiguration().apply {
            useImmersiveMode = true
        }

        prefs = getSharedPreferences("SuBlockUPrefs", Context.MODE_PRIVATE)

        // If the intent or the extra is missing, this falls back to false, so the game starts
        // fresh unless the caller asked to resume.
        val resume = intent?.getBooleanExtra("RESUME", false) ?: false
        game = Game(resume, AndroidResolver()).apply {
            musicEnabled = prefs.getBoolean("MUSIC_ENABLED", true)
            soundsEnabled = prefs.getBoolean("SOUNDS_ENABLED", true)
        }
        // game must already exist here, since the returned view renders it.
        gameView = initializeForView(game, config)

        val gameContainer: FrameLayout = findViewById(R.id.game_container)
        gameContainer.addView(gameView)

        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            finish()
        }

        val adRequest = AdRequest.Builder().addTest().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)

        gameCenter = GameCenter.instance(this)
    }


    override fun onResume() {
        super.onResume()
        // The singleton keeps the first activity it was given, so each resume points it at this
        // instance before the silent sign-in.
        gameCenter.setActivity(this)
        gameCenter.onResume()

        game.musicEnabled = prefs.getBoolean("MUSIC_ENABLED", true)
        game.soundsEnabled = prefs.getBoolean("SOUNDS_ENABLED", true)
    }

    override fun onDestroy() {
        super.onDestroy()
        game.dispose()
    }

    inner class AndroidResolver : IResolver {

        override fun onGameFinished() {
            finish()
        }

        override fun updateLevelInProgress(saved: Boolean) {
            prefs.edit().putBoolean("LEVEL_IN_PROGRESS", saved).apply()
        }

        override fun updateScore(score: Int) {
            val bestScore = prefs.getInt("BEST_SCORE", 0)

            // Example: with a best of 30, a score of 40 triggers onHighScore and a submit. With a
            // best of 10, a score of 30 only submits, because 30 is not above 36.
            if (score > 36 && score > bestScore) {
                game.onHighScore()
            }

            if (score > bestScore) {
                gameCenter.updateScore(score.toLong())
            }

            // The larger of the two values is stored, so BEST_SCORE never goes down.
            prefs.edit().putInt("BEST_SCORE", max(score, bestScore)).apply()

            // Views may only be touched on the UI thread, and this callback can arrive from the
            // game's render thread.
            runOnUiThread {
                findViewById<TextView>(R.id.tv_score).text = score.toString()
            }
        }

        override fun onFinishTutorial() {
        }
    }
}
