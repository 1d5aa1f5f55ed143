/*
 * Builds a draggable piece from a figure type's grid offsets, one brick per offset. Dragging
 * enlarges and fades it while the field previews the nearest spot; releasing restores opacity and
 * asks the field to place it. Success removes the piece and fires onLocated, failure fires
 * onLocationFailed and slides it back to its start. Taps rotate it by quarter turns or, when
 * rotation is off, shake it.
 */
package com.weltato.sublocku.actors

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener
import com.weltato.sublocku.Figures
import com.weltato.sublocku.audio.AudioManager

class BricksFigure(
        private val field: Field,
        val type: Figures,
        private val startPosition: Vector2,
        texture: Texture,
        var rotatable: Boolean,
        private var onLocated: () -> Unit) : Group() {

    /**
     * Keys are the type's unrotated grid offsets; rotate recomputes brick places from them, not
     * from where the bricks currently sit.
     */
    val bricks: MutableMap<Vector2, Brick> = mutableMapOf()
    /**
     * Always 0, 90, 180 or 270 degrees.
     */
    var angle: Double = 0.0
        private set

    var placeble = true

    var onLocationFailed: (() -> Unit)? = null
    var onRotateFailed: (() -> Unit)? = null
    var onPanStarted: (() -> Unit)? = null

    init {
        type.positions.forEach { position ->

            val brick = Brick(texture)
            // Offset (2, 1) puts the 80-unit brick at (160, 80).
            brick.setPosition(brick.width * position.x, brick.height * position.y)

            bricks[position] = brick

            addActor(brick)
            width = Math.max(brick.right, width)
            height = Math.max(brick.top, height)

        }

        // Half size while waiting; the first pan of a drag scales it to full size.
        setScale(0.5f)
        addListener(GestureListener())
    }

    fun rotate(duration: Float = 0.3f) {
        angle += 90
        if (angle >= 360) {
            angle = 0.0
        }

        bricks.forEach {
            // Example at 90 degrees: offset (1, 0) gives pos (80, 0), then (0, -80).
            val radian = Math.toRadians(angle)

            val brick = it.value
            val pos = Vector2(it.key.x * brick.width, it.key.y * brick.height)

            // rotate the brick offset clockwise around the figure origin
            val x = (pos.x * Math.cos(radian) + pos.y * Math.sin(radian)).toFloat()
            val y = (-pos.x * Math.sin(radian) + pos.y * Math.cos(radian)).toFloat()

            // A duration of zero or less places bricks at once and skips the sound and the return
            // to start.
            if (duration > 0) {
                brick.addAction(Actions.moveTo(x, y, duration))
            } else {
                brick.setPosition(x, y)
            }
        }

        // The sound and the move back run once per rotation, not once per brick.
        if (duration > 0) {
            AudioManager.getInstance().playRotateSound()
            moveToStart()
        }
    }

    fun moveToStart() {
        // Half size, 20 units left of startPosition, over 0.3 seconds.
        addAction(Actions.parallel(Actions.scaleTo(0.5f, 0.5f, 0.3f),
                Actions.moveTo(startPosition.x - 20, startPosition.y, 0.3f)))
    }

    fun clone() : BricksFigure {
        // The copy gets fresh bricks, an empty texture, a no-op onLocated and angle 0.
        return BricksFigure(field, type, startPosition, emptyTexture, rotatable, {  })
    }

    fun recolor(color: Color) {
        bricks.values.forEach { it.color = color }
    }

    override fun hit(x: Float, y: Float, touchable: Boolean): Actor? {
        // Points within 160 units of the origin on both axes hit the whole group, whatever the
        // touchable flag.
        if (x > -160 && x < 160 && y > -160 && y < 160) {
            return this
        }
        return null
    }

    internal fun tryToLocate() {
        // The figure leaves the stage before onLocated runs.
        if (field.locate(this)) {
            remove()
            onLocated()
        } else {
            onLocationFailed?.let { it() }
            moveToStart()
        }
    }

    inner class GestureListener : ActorGestureListener() {

        private var moving = false

        override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
            moving = false

            // The placement attempt runs only after the 0.1-second fade back to full opacity.
            addAction(Actions.sequence(
                    Actions.alpha(1.0f, 0.1f),
                    Actions.run { tryToLocate() }
            ))

        }

        override fun tap(event: InputEvent?, x: Float, y: Float, tapCount: Int, button: Int) {
            if (rotatable) {
                rotate()
            } else {
                addAction(Actions.sequence(
                        Actions.rotateTo(-3f, 0.1f),
                        Actions.rotateTo(0f, 0.1f, Interpolation.elasticOut)
                ))
                onRotateFailed?.let { it() }
            }
        }

        override fun pan(event: InputEvent?, x: Float, y: Float, deltaX: Float, deltaY: Float) {
            moveBy(deltaX, deltaY)

            if (!moving) {
                onPanStarted?.let { it() }

                // Reset on touchUp, so each drag enlarges and fades once.
                moving = true
                addAction(Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.1f),
                        Actions.alpha(0.4f, 0.1f)))
            }

            // Runs on every pan step so the preview follows the figure.
            field.showNearestPosition(this@BricksFigure)
        }

    }

    companion object {
        private val emptyTexture = Texture(0, 0, Pixmap.Format.Alpha)
    }

}
