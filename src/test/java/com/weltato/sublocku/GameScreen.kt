package com.weltato.sublocku

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.badlogic.gdx.Gdx
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.weltato.sublocku.actors.Brick
import com.weltato.sublocku.actors.BricksFigure
import com.weltato.sublocku.actors.Field
import com.weltato.sublocku.audio.AudioManager
import com.weltato.sublocku.util.PrefsManager
import device.GLThread
import kotlin.math.roundToInt
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSoundPool

/** Test helper: AndroidLauncher started as the app starts it, with the GL thread's part played. */
class GameScreen(resume: Boolean) {
    /**
     * setup() takes the activity through create, start and resume as a launch would, with RESUME
     * set as StartActivity passes it.
     */
    val controller = Robolectric.buildActivity(
        AndroidLauncher::class.java,
        Intent(RuntimeEnvironment.getApplication(), AndroidLauncher::class.java).putExtra("RESUME", resume)
    ).setup()
    val activity: AndroidLauncher = controller.get()
    /**
     * Must come before the next line: the input processor is set in create(), which start() runs.
     */
    val gl = GLThread(activity).start()
    val stage = Gdx.input.inputProcessor as Stage
    /**
     * Throws if the stage holds no Field.
     */
    val field = stage.actors.first { it is Field } as Field

    val figures get() = stage.actors.filterIsInstance<BricksFigure>()

    /** A figure's slot: the x it waits at. */
    fun slot(figure: BricksFigure) = figure.x + 20f

    /** The stage point at the centre of a figure's brick at grid offset (0, 0) or its first brick. */
    fun pivot(figure: BricksFigure): Vector2 {
        // Looks up by Vector2 equality. A figure with no brick at (0, 0) falls back to whichever
        // brick comes first.
        val brick = figure.bricks[Vector2.Zero] ?: figure.bricks.values.first()
        return brick.localToStageCoordinates(Vector2(40f, 40f))
    }

    fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Screen y grows down from the top of the 1136-pixel surface, so stage y is flipped; x
        // passes as is. The frame lets libGDX handle the queued event.
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1136f - y, 0))
        gl.frame()
    }

    fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        gl.frames(0.5f)
    }

    private val finger = Vector2()

    /** Presses on a figure and drags it so that its pivot brick lies over board cell (col, row). */
    fun drag(figure: BricksFigure, col: Int, row: Int, release: Boolean = true) {
        finger.set(pivot(figure))
        touch(MotionEvent.ACTION_DOWN, finger.x, finger.y)
        // Two small moves turn the press into a drag before the aimed move. finger keeps the last
        // position, so move() only adds offsets to it.
        touch(MotionEvent.ACTION_MOVE, finger.x, finger.y + 30f)
        touch(MotionEvent.ACTION_MOVE, finger.x, finger.y + 31f)
        finger.y += 31f
        // Lets the pick-up settle so that pivot() in move() reads the figure where it is drawn.
        gl.frames(0.2f)
        move(figure, col, row)
        if (release) release()
    }

    /** Moves the pressed finger on, so that the dragged figure's pivot brick lies over (col, row). */
    fun move(figure: BricksFigure, col: Int, row: Int) {
        // Cell centres are 81 apart, offset 42: (4, 4) is 366,366 in board units. The finger moves
        // by the gap from the pivot to that centre.
        finger.add(field.localToStageCoordinates(Vector2(81f * col + 42f, 81f * row + 42f)).sub(pivot(figure)))
        touch(MotionEvent.ACTION_MOVE, finger.x, finger.y)
    }

    fun release() {
        touch(MotionEvent.ACTION_UP, finger.x, finger.y)
        gl.frames(1f)
    }

    /**
     * Pausing and destroying wait for a frame, so frames must keep coming meanwhile.
     */
    fun finish() = gl.whileDrawing { controller.pause().stop().destroy() }

    /** The cells (col, row) that hold a visible brick on the board. */
    val bricks get() = field.children.filterIsInstance<Brick>().filter { it.color.a > 0f && it.scaleX > 0f }
        .map { Pair(((it.x - 2) / 81).roundToInt(), ((it.y - 2) / 81).roundToInt()) }.toSet()

    /** The highlights shown under a dragged figure (plain images other than the board's own). */
    val highlights get() = field.children.drop(1).filter { it.javaClass == Image::class.java }

    val score get() = activity.findViewById<TextView>(R.id.tv_score).text.toString()

    fun musicPlaying() = (audio("musics") as List<*>).any { (it as Music).isPlaying }

    fun soundsPlayed(): Int {
        val pool = Shadow.extract<ShadowSoundPool>(audio("soundPool"))
        // Reads a private field of ShadowSoundPool by name, so a rename in Robolectric breaks
        // this.
        return (ShadowSoundPool::class.java.getDeclaredField("playedSounds").apply { isAccessible = true }.get(pool) as List<*>).size
    }

    private fun audio(name: String) = Gdx.audio.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(Gdx.audio)

    companion object {
        // Settings and best score live here; the level in progress lives in saves. Both file names
        // must match the app's.
        val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("SuBlockUPrefs", Context.MODE_PRIVATE)
        val saves get() = RuntimeEnvironment.getApplication().getSharedPreferences("SuBlockU", Context.MODE_PRIVATE)

        /** Writes a level in progress as Saves stores it: bricks by cell, figures by slot, the score. */
        fun savedLevel(bricks: Collection<Pair<Int, Int>>, figures: List<Figures?>, rotatable: Set<Int> = emptySet(), score: Int = 0) {
            saves.edit().apply {
                // Marks the tutorial as done, as the finished tutorial leaves it.
                putBoolean("TUTORIAL", true)
                putBoolean("IS_LEVEL_IN_PROCESS", true)
                putInt("SAVED_SCORE", score)
                // Keys hold floats: cell (2, 0) is written as "HAS_BRICK_AT*2.0*0.0".
                bricks.forEach { (col, row) -> putBoolean("HAS_BRICK_AT*${col.toFloat()}*${row.toFloat()}", true) }
                // figures needs an entry for every position; null stores -1, an empty slot.
                FIGURES_POSITIONS.forEachIndexed { i, position ->
                    putInt("FIGURE*$position", figures[i]?.ordinal ?: -1)
                    putBoolean("FIGURE_ROTATED*$position", i in rotatable)
                }
            }.commit()
        }

        /** Clears what outlives an activity in this class loader, signs out, and lets MediaPlayer open sounds. */
        fun reset() {
            // These singletons live in static fields and outlive an activity. Clearing them makes
            // the next launch read fresh prefs.
            for ((type, field) in listOf(PrefsManager::class.java to "sInstance", AudioManager::class.java to "instance")) {
                type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            // Each source reports 1000 ms of length and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
            GoogleSignIn.setLastSignedInAccount(null)
        }
    }
}
