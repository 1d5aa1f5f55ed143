/*
 * Runs a block-placing puzzle on a libGDX stage. On create it either hands the field to a
 * tutorial, restores a paused game, or deals a fresh set of figures into waitingFigures, keyed by
 * slot values that also serve as each figure's start x. Placing a figure calls doOnFigureLocated,
 * which deals a new set only once every figure in the set is placed and schedules delayed fit
 * checks that feed checkForFail. pause writes the field, the waiting figures and the score to
 * Saves, and restoreIfNeed reads them back when the game is launched with resume set. Every
 * texture, the stage and the particle effect go into disposables and are released once in dispose.
 */
package com.weltato.sublocku

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.viewport.ExtendViewport
import com.weltato.sublocku.actors.BricksFigure
import com.weltato.sublocku.actors.Field
import com.weltato.sublocku.actors.ParticleActor
import com.weltato.sublocku.audio.AudioManager
import com.weltato.sublocku.resolver.IResolver
import com.weltato.sublocku.util.Saves
import kotlin.random.Random

class Game(private val resume: Boolean, val resolver: IResolver) : ApplicationAdapter() {

	private lateinit var brickTex: Texture
	private lateinit var brickBlueTex: Texture
	private lateinit var scoreTex: Texture
	private lateinit var stage: Stage
	private lateinit var field: Field
	private lateinit var saves: Saves

	/**
	 * Guards dispose so the resources are released at most once.
	 */
	private var disposed = false
	/**
	 * Set once the game is lost; after that pause saves nothing and checkForFail does not start a
	 * second ending.
	 */
	private var finished = false
	private var score = 0
	private lateinit var particleActor: Actor
	private lateinit var highScoreActor: Actor
	private val disposables: MutableList<Disposable> = mutableListOf()
	/**
	 * Figures dealt but not yet placed. An empty map is what lets placeNewFigure deal the next
	 * set.
	 */
	private val waitingFigures = mutableMapOf<Int, BricksFigure>()
	private lateinit var tutorialActor: Actor
	var musicEnabled = true
	var soundsEnabled = true

	override fun create() {
		saves = Saves()

		// The world is 732 by 1136 units; the field, figures and banners below are placed in these
		// units.
		val viewport = ExtendViewport(732f, 1136f)
		stage = Stage(viewport)
		Gdx.input.inputProcessor = stage

		brickTex = Texture("brick.png")
		brickBlueTex = Texture("brick_blue.png")
		scoreTex = Texture("highscore.png")
		val tutorialScreenTex = Texture("tutorial.jpg")
		tutorialScreenTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
		scoreTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)

		// Must run after brickTex is loaded, because Field is built with it.
		prepareField()

		saves.musicEnabled = musicEnabled
		saves.soundEnabled = soundsEnabled
		AudioManager.getInstance().playBGMusic()
		prepareHighScore()

		disposables.add(stage)
		disposables.add(brickTex)
		disposables.add(brickBlueTex)
		disposables.add(scoreTex)
		disposables.add(tutorialScreenTex)

		tutorialActor = Image(tutorialScreenTex)

		// The tutorial takes precedence and deals the first figures in its onComplete. Otherwise a
		// saved game is restored, and a fresh set is dealt only if nothing was restored.
		if (!saves.hasTutorialBeenShown()) {
			TutorialManager(
				stage = stage,
				field = field,
				disposables = disposables,
				brickTex = brickTex,
				brickBlueTex = brickBlueTex,
				onComplete = {
					resolver.onFinishTutorial()
					placeNewFigure()
					saves.tutorialShown = true
				}
			).startTutorial()
		} else if (!restoreIfNeed()) {
			placeNewFigure()
		}
	}

	override fun render() {
		Gdx.gl.glClearColor(0.922f, 0.934f, 0.941f, 1f)
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

		stage.act()
		stage.draw()
	}

	override fun resize(width: Int, height: Int) {
		super.resize(width, height)
		stage.viewport.update(width, height, true)
	}

	override fun pause() {
		// A lost game is not saved, so it is not offered for resuming.
		if (!finished) {
			field.save()
			// Slots of placed figures are cleared too, so an earlier pause's figure is not restored.
			FIGURES_POSITIONS.forEach { saves.clearFigure(it) }
			waitingFigures.forEach { (position, figure) ->
				saves.saveFigure(position, figure)
			}
			saves.saveScore(score)
			saves.isLevelInProcess = true
			resolver.updateLevelInProgress(true)
		}
		AudioManager.getInstance().pause()
		super.pause()
	}

	override fun resume() {
		saves.musicEnabled = musicEnabled
		saves.soundEnabled = soundsEnabled
		AudioManager.getInstance().resume()
		super.resume()
	}

	override fun dispose() {
		if (!disposed) {
			AudioManager.getInstance().dispose()
			disposables.forEach { it.dispose() }
			disposed = true
		}
	}

	/**
	 * The banner's scale and fade actions were attached in prepareHighScore, so they start as soon
	 * as the actor is on the stage.
	 */
	fun onHighScore() {
		stage.addActor(particleActor)
		stage.addActor(highScoreActor)
	}

	/**
	 * Returns true only when the game was launched to resume and Saves reports a level in
	 * progress. Each slot's saved figure is rebuilt with the blue texture if it was rotatable, and
	 * every slot is cleared afterwards whether or not it held a figure. When this returns false,
	 * create deals a fresh set instead.
	 */
	private fun restoreIfNeed(): Boolean {
		if (resume) {
			if (saves.isLevelInProcess) {
				field.restore()
				FIGURES_POSITIONS.forEach { position ->
					val startPos = Vector2(position.toFloat(), 240f)
					val fig = saves.getSavedFigure(field, startPos, if (saves.isFigureRotatable(position)) brickBlueTex else brickTex) {
						doOnFigureLocated(position)
					}
					if (fig != null) {
						fig.onRotateFailed = this::onRotateFailed
						fig.moveToStart()
						stage.addActor(fig)
						waitingFigures[position] = fig

						fig.addAction(Actions.delay(0.5f,
							Actions.run {
								field.checkHasPlaceForFigure(fig)
								checkForFail()
							}
						))
					}
					saves.clearFigure(position)
				}
				score = saves.savedScore
				resolver.updateScore(score)
				return true
			}
		}
		return false
	}

	/**
	 * Scoring is driven by Field: each callback adds its points to score and pushes the total to
	 * the resolver. At 732 by 732 with y 404, the field fills the top of the world (404 + 732 =
	 * 1136), above the figures' start row at y 240.
	 */
	private fun prepareField() {
		val fieldTex = Texture("main_bg.png")
		field = Field(fieldTex, brickTex) { points ->
			score += points
			resolver.updateScore(score)
		}
		field.touchable = Touchable.disabled
		field.setSize(732f, 732f)
		field.y = 404f
		stage.addActor(field)

		disposables.add(fieldTex)
	}

	/**
	 * Both actors are centred on 366, 568, the middle of the 732 by 1136 world. The banner grows
	 * from scale 0 to 0.8, then to 1.8 while fading out, over 0.8 seconds in total.
	 */
	private fun prepareHighScore() {
		val particleEffect = ParticleEffect()
		particleEffect.load(Gdx.files.internal("score"), Gdx.files.internal(""))
		particleActor = ParticleActor(particleEffect)
		particleActor.setPosition(366f, 568f)

		highScoreActor = Image(scoreTex)
		highScoreActor.setPosition(
			366f - highScoreActor.width / 2,
			568f - highScoreActor.height / 2
		)
		highScoreActor.setOrigin(Align.center)
		highScoreActor.scaleX = 0f
		highScoreActor.scaleY = 0f
		highScoreActor.addAction(Actions.sequence(
			Actions.scaleTo(0.8f, 0.8f, 0.4f, Interpolation.pow2In),
			Actions.parallel(
				Actions.scaleTo(1.8f, 1.8f, 0.4f, Interpolation.pow2In),
				Actions.alpha(0f, 0.4f, Interpolation.pow2In)
			)
		))

		disposables.add(particleEffect)
	}

	/**
	 * Relies on the placeble flags that field.checkHasPlaceForFigure sets. For example, with two
	 * figures waiting and one of them placeble, the map holds one entry and the game goes on.
	 */
	internal fun checkForFail() {
		val placeableFigures = mutableMapOf<Int, BricksFigure>()
		waitingFigures.forEach { (position, figure) ->
			if (figure.placeble) placeableFigures[position] = figure
		}
		// The game is lost only when at least one figure is waiting and none of them fits. An
		// empty map means a new set is about to be dealt, and that must not count as a loss. A
		// loss already under way is not started again by another figure's delayed check.
		if (placeableFigures.isEmpty() && waitingFigures.isNotEmpty() && !finished) {
			// Clears the in-progress flag, the saved field and all figure slots, so the next
			// launch starts a new game.
			saves.isLevelInProcess = false
			resolver.updateLevelInProgress(false)
			finished = true
			field.clearSaved()
			FIGURES_POSITIONS.forEach { saves.clearFigure(it) }

			AudioManager.getInstance().playFinishSound()
			// Input is off for the one-second grey tint of the bricks and is turned back on before
			// the full-screen tap catcher is added.
			Gdx.input.inputProcessor = null
			stage.addAction(Actions.sequence(
				Actions.run {
					field.children.forEach { it.addAction(
						Actions.color(Color(0xA29196B0.toInt()), 1f)
					) }
				},
				Actions.delay(1f),
				Actions.run {
					Gdx.input.inputProcessor = stage
					// Full-screen actor: any tap fades the stage out and finishes the game
					val clickableActor = Actor()
					clickableActor.setSize(732f, 1136f)
					clickableActor.touchable = Touchable.enabled
					stage.addActor(clickableActor)
					clickableActor.addListener(object : ActorGestureListener() {

						override fun tap(event: InputEvent?, x: Float, y: Float, count: Int, button: Int) {
							super.tap(event, x, y, count, button)
							stage.addAction(Actions.sequence(
								Actions.alpha(0f, 1.1f, Interpolation.pow2In),
								Actions.run {
									resolver.onGameFinished()
								}
							))
						}

					})
				}
			))
		}
	}

	/**
	 * The placed figure is removed before placeNewFigure runs, so placing the last figure of a set
	 * deals a new one.
	 */
	internal fun doOnFigureLocated(position: Int) {
		AudioManager.getInstance().playPlaceSound()
		waitingFigures.remove(position)
		placeNewFigure()

		// Runs before the delayed fit checks are scheduled.
		field.checkForLines()
		// Each still-waiting figure gets its own delayed check, so checkForFail can run several
		// times; all of its work sits behind the "no placeable figure" and "not finished" test.
		waitingFigures.values.forEach { figure ->
			stage.addAction(Actions.delay(0.5f,
				Actions.run {
					field.checkHasPlaceForFigure(figure)
					checkForFail()
				}
			))
		}
	}

	/**
	 * The counter is kept in Saves, so the help image appears only for the first three failed
	 * rotations: on the fourth the counter returns 4 and nothing happens. Each time the image
	 * fades in over 0.4 seconds, stays for 2 seconds, fades out and is removed.
	 */
	private fun onRotateFailed() {
		if (saves.incrAndGetTutorialCount() <= 3) {
			AudioManager.getInstance().playWrongSound()
			tutorialActor.color.a = 0f
			stage.addActor(tutorialActor)
			tutorialActor.addAction(
				Actions.sequence(
					Actions.alpha(1f, 0.4f, Interpolation.pow2Out),
					Actions.delay(2f),
					Actions.alpha(0f, 0.4f, Interpolation.pow2Out),
					Actions.removeActor()
				)
			)
		}
	}

	/**
	 * Does nothing while any figure of the current set is still waiting.
	 */
	private fun placeNewFigure() {
		if (waitingFigures.isEmpty()) {
			FIGURES_POSITIONS.forEach { position ->
				val startPosition = Vector2(position.toFloat(), 240f)
				val figureSample = Figures.values().random()
				// A figure is rotatable only when the coin flip succeeds and its type allows
				// rotation, so a non-rotatable type always gets the plain brick texture.
				val figureRotatable = Random.nextBoolean() && figureSample.rotatable
				val figureTex = if (figureRotatable) brickBlueTex else brickTex
				val fig = BricksFigure(field, figureSample, startPosition, figureTex, figureRotatable) {
					doOnFigureLocated(position)
				}
				fig.onRotateFailed = this::onRotateFailed
				fig.moveToStart()
				stage.addActor(fig)
				waitingFigures[position] = fig
				// A new figure may not fit the field, so each one schedules its own fit check,
				// just as restored figures do.
				fig.addAction(Actions.delay(0.5f,
					Actions.run {
						field.checkHasPlaceForFigure(fig)
						checkForFail()
					}
				))
			}
		}
	}
}
