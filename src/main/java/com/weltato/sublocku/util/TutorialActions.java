/*
 * Builds scene2d action sequences for tutorial hints: a finger that presses, drags to a target and
 * returns, a finger pulsing in place, and an icon turning in quarter steps. Each call creates new
 * action objects for its own actor.
 */
package com.weltato.sublocku.util;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public final class TutorialActions {
	/**
	 * One cycle lasts 0.4 + 0.2 + 0.4 + 0.6 + 0.2 + 0.4 + 0.6 = 2.8 s, so three cycles take 8.4 s
	 * before the actor removes itself.
	 */
	public static final SequenceAction fingerAction1() {
		return Actions.sequence(
				Actions.moveTo(72f, 183f),
				Actions.repeat(3,
						Actions.sequence(Actions.delay(0.4f), Actions.scaleTo(0.8f, 0.8f, 0.2f),
								Actions.delay(0.4f), Actions.moveTo(312f, 715f, 0.6f), Actions.scaleTo(1f, 1f, 0.2f),
								Actions.delay(0.4f), Actions.moveTo(72f, 183f, 0.6f))),
				Actions.removeActor());
	}

	public static final SequenceAction fingerAction2() {
		return Actions.sequence(
				Actions.moveTo(317f, 183f),
				Actions.repeat(3,
						Actions.sequence(Actions.delay(0.4f), Actions.scaleTo(0.8f, 0.8f, 0.2f),
								Actions.delay(0.4f), Actions.moveTo(360f, 680f, 0.6f), Actions.scaleTo(1f, 1f, 0.2f),
								Actions.delay(0.4f), Actions.moveTo(317f, 183f, 0.6f))),
				Actions.removeActor());
	}

	/**
	 * Loops forever and never removes the actor; after the first loop each pulse goes from 1.2
	 * down to 0.8 and back.
	 */
	public static final SequenceAction fingerAction3_1() {
		return Actions.sequence(
				Actions.moveTo(545f, 185f),
				Actions.scaleTo(1f, 1f),
				Actions.forever(Actions.sequence(Actions.delay(0.4f), Actions.scaleTo(0.8f, 0.8f, 0.2f),
								Actions.delay(0.1f), Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.delay(0.4f))));
	}

	/**
	 * Each 1.3 s loop turns by -90 degrees, so four loops make a full turn.
	 */
	public static final SequenceAction rotateAction() {
		return Actions.sequence(
				Actions.forever(Actions.sequence(Actions.delay(0.4f), Actions.scaleTo(0.5f, 0.5f),
								Actions.alpha(1f, 0.2f), Actions.rotateBy(-90f, 0.4f), Actions.delay(0.3f))));
	}

	public static final SequenceAction fingerAction3_2() {
		return Actions.sequence(
				Actions.moveTo(545f, 185f),
				Actions.repeat(3,
						Actions.sequence(Actions.delay(0.4f), Actions.scaleTo(0.8f, 0.8f, 0.2f),
								Actions.delay(0.4f), Actions.moveTo(330f, 651f, 0.6f), Actions.scaleTo(1f, 1f, 0.2f),
								Actions.delay(0.4f), Actions.moveTo(545f, 185f, 0.6f))),
				Actions.removeActor());
	}
}
