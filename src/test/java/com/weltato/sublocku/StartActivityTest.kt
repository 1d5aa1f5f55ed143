package com.weltato.sublocku

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Test
    fun startScreenShowsBestScoreAndButtons() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()

        assertEquals("Best score: 0", activity.findViewById<TextView>(R.id.score_text).text.toString())
        for (id in listOf(R.id.new_game_button, R.id.settings_button, R.id.leaderboard_button)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
    }
}
