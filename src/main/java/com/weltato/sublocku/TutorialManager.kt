/*
 * Runs a three-step guided tutorial in which the player drags one brick figure per step onto a
 * field that has been prepared for that step. A single focus actor highlights where to act, and a
 * non-touchable finger image plays a hint animation; both are created once and passed through
 * every step. Each figure's placement callback is the only way to the next step, so the order is
 * always step 1, then step 2, then step 3, then onComplete. Pan-start and failed-placement
 * callbacks hide the finger and move the focus, or put both back.
 */
package com.weltato.sublocku

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Disposable
import com.weltato.sublocku.actors.BricksFigure
import com.weltato.sublocku.actors.Field
import com.weltato.sublocku.actors.FocusActor
import com.weltato.sublocku.audio.AudioManager
import com.weltato.sublocku.util.TutorialActions.fingerAction1
import com.weltato.sublocku.util.TutorialActions.fingerAction2
import com.weltato.sublocku.util.TutorialActions.fingerAction3_1
import com.weltato.sublocku.util.TutorialActions.fingerAction3_2
import com.weltato.sublocku.util.TutorialActions.rotateAction

/**
 * The textures for the finger and rotate hints, and the focus actor, are added to disposables so
 * that the owner frees them. onComplete runs once, after the last figure is placed and the focus
 * has faded out.
 */
class TutorialManager(
    private val stage: Stage,
    private val field: Field,
    private val disposables: MutableList<Disposable>,
    private val brickTex: Texture,
    private val brickBlueTex: Texture,
    private val onComplete: () -> Unit
) {

    /**
     * The only public entry point. Steps 2 and 3 are reached only through the placement callbacks
     * of the figures created here and in step 2.
     */
    fun startTutorial() {
        field.fillTutorialStep1()
        val fingerTex = Texture("finger.png").also {
            disposables.add(it)
            // Linear filtering keeps the finger smooth while its hint action scales or moves it.
            it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
        val fingerImage = Image(fingerTex).apply {
            setOrigin(Align.center)
            // The finger sits above the figure, so it must not catch the drags meant for the
            // figure.
            touchable = Touchable.disabled
            addAction(fingerAction1())
        }
        val focusTex = Texture("focus.png")
        val focusActor = FocusActor(focusTex)
        // The trailing lambda plays the place sound, clears lines and starts step 2, so it acts as
        // the placement callback.
        val figure = BricksFigure(
            field,
            Figures.LINE_2_UP,
            Vector2(FIGURES_POSITIONS[0].toFloat(), 240f),
            brickTex,
            false
        ) {
            AudioManager.getInstance().playPlaceSound()
            field.checkForLines(false)
            manageTutorialStep2(focusActor, fingerImage)
        }.apply {
            // Once a drag begins, the hint is no longer needed. The finger leaves the stage, and
            // the focus glides to the screen point (367, 810), mapped through
            // getTargetPositionFor.
            onPanStarted = {
                focusActor.clearActions()
                fingerImage.clearActions()
                fingerImage.remove()
                val targetPos = focusActor.getTargetPositionFor(Vector2(367f, 810f))
                focusActor.addAction(Actions.sequence(Actions.moveTo(targetPos.x, targetPos.y, 0.6f)))
            }
            // The focus fades out, jumps back to the start highlight at (127, 282) while it is
            // invisible, and then fades in again.
            onLocationFailed = {
                focusActor.clearActions()
                focusActor.addAction(
                    Actions.sequence(
                        Actions.alpha(0f, 0.3f),
                        Actions.run { focusActor.moveFocusTo(127f, 282f) },
                        Actions.alpha(1f, 0.3f)
                    )
                )
                // Pan start removed the finger from the stage, so it has to be re-added before its
                // hint animation can show again; a tap without a pan left the old one running.
                stage.addActor(fingerImage)
                fingerImage.clearActions()
                fingerImage.addAction(fingerAction1())
            }
        }
        figure.moveToStart()
        focusActor.moveFocusTo(127f, 282f)
        // Scene2d draws actors in the order they were added, so the focus sits under the figure
        // and the finger is drawn on top of both.
        stage.addActor(focusActor)
        stage.addActor(figure)
        stage.addActor(fingerImage)
        disposables.add(focusActor)
    }

    /**
     * Reuses the step 1 focus and finger, so their leftover actions are cleared before new ones
     * start.
     */
    private fun manageTutorialStep2(focusActor: FocusActor, fingerImage: Actor) {
        focusActor.clearActions()
        focusActor.addAction(
            Actions.sequence(
                Actions.alpha(0f, 0.3f),
                Actions.run { focusActor.moveFocusTo(367f, 282f) },
                Actions.alpha(1f, 0.6f)
            )
        )

        // The field is refilled before the new figure is created, so the figure starts on the step
        // 2 layout.
        field.fillTutorialStep2()
        val figure = BricksFigure(
            field,
            Figures.LINE_2,
            Vector2(FIGURES_POSITIONS[1] - 20f, 260f),
            brickTex,
            false
        ) {
            AudioManager.getInstance().playPlaceSound()
            field.checkForLines(false)
            manageTutorialStep3(focusActor, fingerImage)
        }
        figure.apply {
            onPanStarted = {
                focusActor.clearActions()
                val targetPos = focusActor.getTargetPositionFor(Vector2(408f, 774f))
                focusActor.addAction(Actions.sequence(Actions.moveTo(targetPos.x, targetPos.y, 0.6f)))
                fingerImage.clearActions()
                fingerImage.remove()
            }
            onLocationFailed = {
                // Pan start removed the finger, so it is re-added for the hint to show again.
                stage.addActor(fingerImage)
                fingerImage.clearActions()
                fingerImage.addAction(fingerAction2())
                focusActor.clearActions()
                focusActor.addAction(
                    Actions.sequence(
                        Actions.alpha(0f, 0.3f),
                        Actions.run { focusActor.moveFocusTo(367f, 282f) },
                        Actions.alpha(1f, 0.6f)
                    )
                )
            }
            moveToStart()
        }
        stage.addActor(figure)
        // Step 1's pan start removed the finger, so it is re-added here with the step 2 hint.
        fingerImage.clearActions()
        stage.addActor(fingerImage)
        fingerImage.addAction(fingerAction2())
    }

    /**
     * Like step 2, but the figure can be turned. The focus then serves as a tap target that
     * rotates the figure.
     */
    private fun manageTutorialStep3(focusActor: FocusActor, fingerImage: Actor) {
        focusActor.clearActions()
        focusActor.addAction(
            Actions.sequence(
                Actions.alpha(0f, 0.3f),
                Actions.run { focusActor.moveFocusTo(607f, 302f) },
                Actions.alpha(1f, 0.6f)
            )
        )
        field.fillTutorialStep3()
        val figure = BricksFigure(
            field,
            Figures.L_3,
            Vector2(FIGURES_POSITIONS[2] - 20f, 260f),
            brickBlueTex,
            true
        ) {
            AudioManager.getInstance().playPlaceSound()
            field.checkForLines(false)
            // The finger is removed for good, because no further step re-adds it.
            fingerImage.remove()
            // Last step: fade the focus out, then finish the tutorial
            focusActor.addAction(
                Actions.sequence(
                    Actions.alpha(0f, 0.3f),
                    Actions.run {
                        // onComplete runs before clearTutorial, and only after the 0.3 s fade.
                        // removeActor then takes the focus off the stage.
                        onComplete()
                        field.clearTutorial()
                    },
                    Actions.removeActor()
                ))
        }
        figure.apply {
            // The focus grows to 1.5x within 0.2 s while it moves for 0.6 s, so it ends enlarged
            // over (407, 724).
            onPanStarted = {
                focusActor.clearActions()
                val targetPos = focusActor.getTargetPositionFor(Vector2(407f, 724f))
                focusActor.addAction(
                    Actions.parallel(
                        Actions.scaleTo(1.5f, 1.5f, 0.2f),
                        Actions.moveTo(targetPos.x, targetPos.y, 0.6f)
                    )
                )
                fingerImage.clearActions()
                fingerImage.remove()
            }
            // scaleTo without a duration resets the scale from 1.5x to 1 at once, while the focus
            // is hidden. Without it, the focus would come back enlarged.
            onLocationFailed = {
                focusActor.clearActions()
                focusActor.addAction(
                    Actions.sequence(
                        Actions.alpha(0f, 0.3f),
                        Actions.scaleTo(1f, 1f),
                        Actions.run { focusActor.moveFocusTo(605f, 265f) },
                        Actions.alpha(1f, 0.6f)
                    )
                )
                stage.addActor(fingerImage)
                fingerImage.clearActions()
                fingerImage.addAction(fingerAction3_2())
            }
        }

        val rotateTex = Texture("rotate.png").also {
            disposables.add(it)
            it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
        val rotateImage = Image(rotateTex).apply {
            // The image starts fully transparent, so only rotateAction can make it visible.
            color.a = 0f
            setOrigin(Align.center)
            addAction(rotateAction())
            setPosition(447f, 140f)
        }
        stage.addActor(rotateImage)

        // Tapping the focus rotates the figure once, then locks its rotation
        focusActor.clickListener = {
            // A non-zero rotation means the figure has already been turned, so only the first tap
            // rotates it. Clearing rotatable then keeps it in that orientation for the placement.
            if (figure.angle == 0.0) {
                // After the single rotation, the focus snaps in 0.1 s to (605, 265), the same
                // point a failed placement returns to. The rotate hint is then removed.
                figure.rotate()
                figure.rotatable = false
                val targetPos =
                    focusActor.getTargetPositionFor(Vector2(605f, 265f))

                focusActor.addAction(Actions.moveTo(targetPos.x, targetPos.y, 0.1f))
                // Lifts the figure and then the finger above the focus, which was raised to the
                // front further down in this method.
                figure.toFront()
                fingerImage.clearActions()
                fingerImage.addAction(fingerAction3_2())
                fingerImage.toFront()
                rotateImage.remove()
            }
        }

        figure.moveToStart()
        stage.addActor(figure)

        // Scene2d hit-tests the topmost actor first. Raising the focus above the new figure lets
        // its click listener get the rotation tap.
        focusActor.toFront()
        fingerImage.clearActions()
        stage.addActor(fingerImage)
        // The step begins with the fingerAction3_1 hint. A rotation or a failed placement switches
        // it to fingerAction3_2.
        fingerImage.addAction(fingerAction3_1())
    }

}
