/*
 * Runs the home screen: it starts the game activity fresh or resumed, opens the settings sheet,
 * shows the leaderboard and shows interstitial ads. onCreate wires the buttons, starts ad
 * initialisation and gets the GameCenter. Every onResume reattaches this activity to GameCenter,
 * syncs the best score both ways with the shared preferences, counts resumes to decide on an ad,
 * and refreshes the best-score text and the resume button from the stored flags.
 */
package com.weltato.sublocku

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class StartActivity : AppCompatActivity() {

    /**
     * Counts onResume calls on this instance only: the first resume gives 1, so no ad; the second
     * gives 2 and shows one.
     */
    private var startCounter = 0
    lateinit var prefs : SharedPreferences
    private lateinit var gameCenter: GameCenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start)

        prefs = getSharedPreferences("SuBlockUPrefs", Context.MODE_PRIVATE)

        findViewById<View>(R.id.new_game_button).setOnClickListener {
            startActivity(Intent(this, AndroidLauncher::class.java).apply {
                // false starts a new game; the resume button below sends true.
                putExtra("RESUME", false)
            })
        }

        // One dialog instance is reused for every tap on the settings button; it is added at once,
        // so a quick second tap finds it added and does not add it again.
        var settingsDialog = SettingsDialog()

        findViewById<View>(R.id.settings_button).setOnClickListener {
            if (!settingsDialog.isAdded) settingsDialog.showNow(supportFragmentManager, SettingsDialog.TAG)
        }

        // initInter runs only after the SDK reports it is ready, so interstitialAd can still be
        // null on an early resume.
        MobileAds.initialize(this) {
            initInter()
        }

        findViewById<View>(R.id.leaderboard_button).setOnClickListener {
            // gameCenter is read only when the button is clicked, by which time the assignment
            // below has run.
            gameCenter.showLeaderboard()
        }

        gameCenter = GameCenter.instance(this)
    }

    override fun onResume() {
        super.onResume()

        gameCenter.setActivity(this)
        startCounter++
        gameCenter.onResume()

        // Local best goes up first; the callback then pulls a higher remote score down. Local 120
        // with remote 150 stores 150; with remote 100 it keeps 120.
        gameCenter.updateScore(prefs.getInt("BEST_SCORE", 0).toLong())
        gameCenter.getScore { score ->
            if (score > prefs.getInt("BEST_SCORE", 0)) {
                prefs.edit()
                    .putInt("BEST_SCORE", score.toInt())
                    .apply()
            }
        }

        // Show an interstitial on every second resume
        if (startCounter % 2 == 0) {
            if (interstitialAd == null) {
                initInter()
            }
            // Once an ad has been shown, a new one is requested so that the next even resume has
            // one ready.
            interstitialAd?.show()
            interstitialAd?.loadAd(AdRequest.Builder().addTest().build())
        }

        findViewById<TextView>(R.id.score_text).text =
            getString(R.string.best_score) + " " + prefs.getInt("BEST_SCORE", 0).toString()

        val resumeGameButton = findViewById<View>(R.id.resume_game_button)
        // The resume button appears only while LEVEL_IN_PROGRESS is true; a missing key hides it.
        resumeGameButton.visibility =
            if (prefs.getBoolean("LEVEL_IN_PROGRESS", false))
                View.VISIBLE
            else
                View.GONE

        resumeGameButton.setOnClickListener {
            startActivity(Intent(this, AndroidLauncher::class.java).apply {
                putExtra("RESUME", true)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private var interstitialAd : InterstitialAd? = null

    /**
     * Each call replaces the previous ad object and starts loading a new one.
     */
    private fun initInter() {
        interstitialAd = InterstitialAd(this).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            loadAd(AdRequest.Builder().addTest().build())
        }
    }

}

/**
 * Adds four fixed device IDs so that requests built with it are served test ads on those devices.
 */
fun AdRequest.Builder.addTest(): AdRequest.Builder {
    return this.addTestDevice("A37733EF3FB24ED2E9867C4CC8E4C684")
        .addTestDevice("1FAD800B6A1B1F77C10191E46CCB1F5C")
        .addTestDevice("2A89474B9A1CABA3FF6CB535334F5148")
        .addTestDevice("FD460DD8201C0762118650DBE6055BA5")
}
