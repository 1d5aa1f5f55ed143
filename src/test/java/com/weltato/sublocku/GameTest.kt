/*
 * Each test writes SharedPreferences first (a saved level through savedLevel, switches and the
 * best score through prefs), starts the game activity through GameScreen, plays frames, drags and
 * taps, and then checks board cells, slots, score text, prefs and stage actors. setUp clears the
 * static singletons so that every test starts from fresh stores. A test that opens a second screen
 * calls finish and reset before building it. The qualifiers give 366x568 dp at xhdpi (2x), which
 * is 732x1136 px, the surface size GLThread sets and the height that touch flips y against.
 */
package com.weltato.sublocku

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.FileTextureData
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.weltato.sublocku.GameScreen.Companion.prefs
import com.weltato.sublocku.GameScreen.Companion.savedLevel
import com.weltato.sublocku.GameScreen.Companion.saves
import com.weltato.sublocku.actors.BricksFigure
import com.weltato.sublocku.actors.FocusActor
import com.weltato.sublocku.actors.ParticleActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w366dp-h568dp-xhdpi")
class GameTest {

    @Before
    fun setUp() = GameScreen.reset()

    /**
     * The x at which each of the three figures waits, left to right, as returned by
     * GameScreen.slot (figure.x + 20).
     */
    private val slots = listOf(127f, 367f, 607f)
    /**
     * All 81 cells of the 9x9 board, cols and rows 0..8.
     */
    private val all = (0..8).flatMap { col -> (0..8).map { row -> Pair(col, row) } }

    /**
     * Throws if no figure waits at that slot, for example once it has been placed and the set has
     * not yet been refilled.
     */
    private fun GameScreen.at(slot: Int) = figures.first { slot(it) == slots[slot] }

    /**
     * Reads the file name of the first brick's texture; a blue texture marks a figure that turns
     * on tap.
     */
    private fun BricksFigure.textureName() =
        ((bricks.values.first().drawable as TextureRegionDrawable).region.texture.textureData as FileTextureData).fileHandle.name()

    @Test
    fun tutorialTeachesThreeStepsThenDeals() {
        // With no TUTORIAL flag saved and no resume, the tutorial runs and deals one figure at a
        // time.
        val screen = GameScreen(resume = false)
        screen.gl.frames(1f)
        // Step 1: the upright pair into the gap of column 4.
        screen.drag(screen.figures.single(), 4, 4)
        screen.gl.frames(1f)
        // Step 2: the flat pair into row 4.
        assertEquals(Figures.LINE_2, screen.figures.single().type)
        screen.drag(screen.figures.single(), 4, 4)
        screen.gl.frames(1f)
        // Step 3: a tap on the focus turns the blue L, which then fills the centre block.
        val l = screen.figures.single()
        assertEquals(Figures.L_3, l.type)
        // One tap on the focus point turns the L by 90 degrees before it is dragged.
        screen.tap(607f, 302f)
        assertEquals(90.0, l.angle, 0.0)
        screen.drag(l, 4, 4)
        screen.gl.frames(1f)

        // Once the tutorial ends, a full set fills all three slots, the focus is gone, the board
        // is empty and TUTORIAL is stored.
        assertEquals(slots, screen.figures.map { screen.slot(it) }.sorted())
        assertTrue(screen.stage.actors.none { it is FocusActor })
        assertTrue(screen.bricks.isEmpty())
        assertTrue(saves.getBoolean("TUTORIAL", false))

        screen.finish()
        GameScreen.reset()
        // Because TUTORIAL is now stored, a fresh start skips the tutorial and deals three figures
        // at once.
        val next = GameScreen(resume = false)
        next.gl.frames(1f)
        assertEquals(slots, next.figures.map { next.slot(it) }.sorted())
    }

    @Test
    fun newSetIsDealtOnlyWhenAllThreeArePlaced() {
        savedLevel(emptyList(), listOf(Figures.POINT, Figures.POINT, Figures.POINT))
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        screen.drag(screen.at(0), 0, 0)
        screen.drag(screen.at(1), 2, 0)
        // After two of the three points are placed, only the third waits, at 607, and no new set
        // has been dealt.
        assertEquals(listOf(607f), screen.figures.map { screen.slot(it) })

        screen.drag(screen.at(2), 4, 0)
        assertEquals(slots, screen.figures.map { screen.slot(it) }.sorted())
        // Each dealt figure is drawn blue exactly when it is rotatable.
        for (figure in screen.figures) {
            assertEquals(figure.rotatable, figure.textureName() == "brick_blue.png")
        }
    }

    @Test
    fun droppedFigureJoinsTheBoardOrGoesBack() {
        // The pair's second brick lies to the right of its pivot, so dropping at (2, 2) fills (2,
        // 2) and (3, 2).
        savedLevel(listOf(Pair(0, 0)), listOf(Figures.LINE_2, Figures.POINT, Figures.POINT))
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)

        // The finger stays down, so the highlights show: one per cell of the pair.
        screen.drag(screen.at(0), 2, 2, release = false)
        assertEquals(2, screen.highlights.size)
        val pair = screen.figures.first { it.type == Figures.LINE_2 }
        // At (8, 2) the second brick would fall on column 9, off the board, so no highlight is
        // shown.
        screen.move(pair, 8, 2)
        assertEquals(0, screen.highlights.size)
        screen.move(pair, 2, 2)
        screen.release()
        assertEquals(setOf(Pair(0, 0), Pair(2, 2), Pair(3, 2)), screen.bricks)

        // On a taken cell, and off the board: back to the slot.
        screen.drag(screen.at(1), 0, 0)
        // A drop on the taken cell (0, 0) or at row -3, off the board, sends the point back to its
        // slot. So slots 367 and 607 stay filled and the board keeps its 3 bricks.
        screen.drag(screen.at(1), 4, -3)
        assertEquals(listOf(367f, 607f), screen.figures.map { screen.slot(it) }.sorted())
        assertEquals(3, screen.bricks.size)

        // A wider surface widens the world: a drop still lands under the finger.
        screen.gl.resize(900, 1136)
        screen.drag(screen.at(1), 8, 8)
        assertTrue(Pair(8, 8) in screen.bricks)
    }

    @Test
    fun tapTurnsBlueFigureAndWigglesOthersWithHintThreeTimes() {
        savedLevel(emptyList(), listOf(Figures.L_3, Figures.POINT, Figures.LINE_3), rotatable = setOf(0))
        // The stored counter of 2 leaves one more hint to show.
        saves.edit().putInt("TUTORIAL_COUNTER", 2).commit()
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)

        val blue = screen.at(0)
        assertEquals("brick_blue.png", blue.textureName())
        // A tap on the blue L in slot 0 turns it by 90 degrees.
        screen.tap(127f, 260f)
        assertEquals(90.0, blue.angle, 0.0)

        val sounds = screen.soundsPlayed()
        // A tap on the point, which cannot turn, shows a hint image and plays one sound. The image
        // is gone after 3 seconds.
        screen.tap(367f, 260f)
        assertTrue(screen.stage.actors.any { it is Image })
        assertEquals(sounds + 1, screen.soundsPlayed())
        screen.gl.frames(3f)
        assertTrue(screen.stage.actors.none { it is Image })

        // The fourth failed turn shows no hint.
        screen.tap(367f, 260f)
        assertTrue(screen.stage.actors.none { it is Image })
        assertEquals(0.0, screen.at(1).angle, 0.0)
    }

    @Test
    fun fullLinesClearAndScore() {
        // Row 0 holds bricks in columns 2..8. The pair dropped at (0, 0) fills columns 0 and 1, so
        // the row is full and clears.
        savedLevel((2..8).map { Pair(it, 0) }, listOf(Figures.LINE_2, null, null), score = 5)
        prefs.edit().putInt("BEST_SCORE", 20).commit()
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        assertEquals("5", screen.score)
        assertEquals(20, prefs.getInt("BEST_SCORE", 0))

        screen.drag(screen.at(0), 0, 0)
        assertTrue(screen.bricks.isEmpty())
        // One cleared line of 9 cells adds 18: 5 becomes 23. That also beats the stored best of
        // 20, yet no particles show for a single line.
        assertEquals("23", screen.score)
        assertEquals(23, prefs.getInt("BEST_SCORE", 0))
        assertTrue(screen.stage.actors.none { it is ParticleActor })
    }

    @Test
    fun rowAndColumnTogetherGiveTheBonusAndTheHighScoreBadge() {
        // Row 0 and column 0 full but for (0, 0): 18 bricks give 36 + 18 * 18 / 9 = 72.
        savedLevel((1..8).flatMap { listOf(Pair(it, 0), Pair(0, it)) }, listOf(Figures.POINT, Figures.POINT, null))
        prefs.edit().putInt("BEST_SCORE", 50).commit()
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        screen.drag(screen.at(0), 0, 0)

        assertEquals("72", screen.score)
        // 72 beats the stored best of 50, and particles appear.
        assertEquals(72, prefs.getInt("BEST_SCORE", 0))
        assertTrue(screen.stage.actors.any { it is ParticleActor })
    }

    @Test
    fun threeByThreeBlockClears() {
        // A 3x3 block of columns 3..5 and rows 3..5, missing its centre. The point fills (4, 4);
        // the block clears and scores 18, as a line does.
        savedLevel((3..5).flatMap { col -> (3..5).map { Pair(col, it) } } - Pair(4, 4), listOf(Figures.POINT, Figures.POINT, null))
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        screen.drag(screen.at(0), 4, 4)
        assertTrue(screen.bricks.isEmpty())
        assertEquals("18", screen.score)
    }

    @Test
    fun figureWithNoRoomTurnsCoralAndLosingEndsTheGame() {
        // Free cells as on a chessboard's white squares: none has a free neighbour.
        savedLevel(all.filter { (col, row) -> (col + row) % 2 == 1 }, listOf(Figures.POINT, Figures.LINE_2, null), rotatable = setOf(1))
        // Set ahead so that the test can see the loss clear it.
        prefs.edit().putBoolean("LEVEL_IN_PROGRESS", true).commit()
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        val pair = screen.at(1)
        assertFalse(pair.placeble)
        assertTrue(screen.at(0).placeble)
        assertEquals(Color.CORAL.r, pair.bricks.values.first().color.r, 0.01f)

        // After the point is placed, only the pair remains and it has no room. Slot 2 is empty, so
        // the level is lost.
        screen.drag(screen.at(0), 0, 0)
        screen.gl.frames(2f)
        assertFalse(prefs.getBoolean("LEVEL_IN_PROGRESS", true))
        assertEquals(Color(0xA29196B0.toInt()), screen.field.children.last().color)

        // A tap at the horizontal centre (366 of 732), near the bottom of the screen, closes the
        // activity after the frames.
        screen.tap(366f, 100f)
        screen.gl.frames(1.5f)
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun rotatableFigureThatFitsOnlyTurnedIsNotCoral() {
        // Free cells form one upright pair only: (0, 0) and (0, 1).
        savedLevel(all - Pair(0, 0) - Pair(0, 1), listOf(Figures.LINE_2, null, null), rotatable = setOf(0))
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        assertTrue(screen.at(0).placeble)
    }

    @Test
    fun pauseSavesTheLevelAndResumeRestoresIt() {
        savedLevel(listOf(Pair(8, 8)), listOf(Figures.POINT, Figures.LINE_3, Figures.C), rotatable = setOf(2), score = 7)
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        // Pause runs inside whileDrawing, as libGDX's pause waits for a frame.
        screen.gl.whileDrawing { screen.controller.pause() }
        screen.controller.resume()
        screen.gl.frames(0.5f)
        screen.drag(screen.at(0), 3, 3)
        // This second pause must save the placed point and the emptied slot.
        screen.gl.whileDrawing { screen.controller.pause() }

        assertTrue(prefs.getBoolean("LEVEL_IN_PROGRESS", false))
        // The key carries the slot's x: 127 is slot 0, which is empty after the drag, hence -1.
        assertEquals(-1, saves.getInt("FIGURE*127", 0))
        screen.finish()

        GameScreen.reset()
        val resumed = GameScreen(resume = true)
        resumed.gl.frames(1f)
        assertEquals(setOf(Pair(8, 8), Pair(3, 3)), resumed.bricks)
        // The placed point is gone from the restored figures. The other two come back in slot
        // order. Placing a point without clearing leaves the score at 7.
        assertEquals(listOf(Figures.LINE_3, Figures.C), resumed.figures.sortedBy { it.x }.map { it.type })
        assertTrue(resumed.at(2).rotatable)
        assertEquals("7", resumed.score)
    }

    @Test
    fun backButtonClosesTheGame() {
        val screen = GameScreen(resume = false)
        screen.activity.findViewById<android.view.View>(R.id.back_button).performClick()
        assertTrue(screen.activity.isFinishing)
    }

    @Test
    fun musicAndSoundsFollowTheSettings() {
        savedLevel(emptyList(), listOf(Figures.POINT, Figures.POINT, null))
        val screen = GameScreen(resume = true)
        screen.gl.frames(1f)
        assertTrue(screen.musicPlaying())
        // Pausing stops the music, and resuming starts it again within 0.1 s.
        screen.gl.whileDrawing { screen.controller.pause() }
        assertFalse(screen.musicPlaying())
        screen.controller.resume()
        screen.gl.frames(0.1f)
        assertTrue(screen.musicPlaying())
        val sounds = screen.soundsPlayed()
        screen.drag(screen.at(0), 0, 0)
        assertTrue(screen.soundsPlayed() > sounds)
        screen.finish()

        GameScreen.reset()
        savedLevel(emptyList(), listOf(Figures.POINT, Figures.POINT, null))
        // Turned off in prefs, both switches keep the next screen silent. Its sound pool counts
        // from 0.
        prefs.edit().putBoolean("MUSIC_ENABLED", false).putBoolean("SOUNDS_ENABLED", false).commit()
        val quiet = GameScreen(resume = true)
        quiet.gl.frames(1f)
        assertFalse(quiet.musicPlaying())
        quiet.drag(quiet.at(0), 0, 0)
        assertEquals(0, quiet.soundsPlayed())
    }
}
