/*
 * Wraps a libGDX ParticleEffect as a scene2d actor. The effect starts at construction, and every
 * position setter copies the actor's position onto the effect. act advances the simulation by the
 * frame delta, and draw renders it into the stage's batch.
 */
package com.weltato.sublocku.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ParticleActor extends Actor {
	private ParticleEffect mParticleEffect;

	public ParticleActor(ParticleEffect particleEffect) {
		mParticleEffect = particleEffect;

		// Needs at least one emitter holding at least one sprite; linear filtering is set only on
		// that sprite's texture.
		Sprite sprite = mParticleEffect.getEmitters().get(0).getSprites().first();
		Texture texture = sprite.getTexture();

		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		mParticleEffect.start();
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		mParticleEffect.setPosition(getX(), getY());
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		mParticleEffect.setPosition(getX(), getY());
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		mParticleEffect.setPosition(getX(), getY());
	}

	@Override
	public void act(float delta) {
		mParticleEffect.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		mParticleEffect.draw(batch);
	}
}
