/*
 * Lazily created singleton that plays twelve numbered background tracks in a loop, plus short
 * sound effects, each gated by the music or sound flag read from Saves. Construction loads every
 * asset synchronously. The AssetManager supplies the sound effects, while the tracks actually
 * played are separate Music objects opened directly, each reporting its completion back here.
 * pausedNumber is the shared cursor: pause records it, playBGMusic resumes it, onCompletion
 * advances it and dispose saves it.
 */
package com.weltato.sublocku.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.weltato.sublocku.util.Saves;

import java.util.Random;

public class AudioManager implements Music.OnCompletionListener {
	private static volatile Saves sSaves;
	private static volatile AudioManager instance = null;
	private Array<Music> bgMusic;
	private int mLastTrack;
	private boolean mIsPaused = true;
	private boolean mIsJustStarted = true;
	private int pausedNumber;
	private AssetManager mAssetManager = new AssetManager();

	private Sound clear;
	private Sound finish;
	private Sound place;
	private Sound rotate;
	private Sound rotate_2;
	private Sound start;
	private Sound wrong;
	private Random mRandom;

	private AudioManager() {
		sSaves = new Saves();
		mRandom = new Random();

		init();
	}

	/**
	 * Double-checked locking; the volatile field keeps another thread from seeing a half-built
	 * instance.
	 */
	public static AudioManager getInstance() {
		if (instance == null) {
			synchronized (AudioManager.class) {
				if (instance == null) {
					instance = new AudioManager();
				}
			}
		}
		return instance;
	}

	private void loadMusic() {
		// Random start from 1 to 11, consumed by the first playBGMusic call.
		mLastTrack = new Random().nextInt(11) + 1;

		for (int i = 1; i <= 12; i++) {
			mAssetManager.load("music/" + i + ".mp3", Music.class);
		}

		mAssetManager.load("music/clear.ogg", Sound.class);
		mAssetManager.load("music/finish_1.ogg", Sound.class);
		mAssetManager.load("music/place.ogg", Sound.class);
		mAssetManager.load("music/rotate.ogg", Sound.class);
		mAssetManager.load("music/rotate_2.ogg", Sound.class);
		mAssetManager.load("music/start_1.ogg", Sound.class);
		mAssetManager.load("music/wrong.ogg", Sound.class);
		mAssetManager.finishLoading();

		clear = mAssetManager.get("music/clear.ogg", Sound.class);
		finish = mAssetManager.get("music/finish_1.ogg", Sound.class);
		place = mAssetManager.get("music/place.ogg", Sound.class);
		rotate = mAssetManager.get("music/rotate.ogg", Sound.class);
		rotate_2 = mAssetManager.get("music/rotate_2.ogg", Sound.class);
		start = mAssetManager.get("music/start_1.ogg", Sound.class);
		wrong = mAssetManager.get("music/wrong.ogg", Sound.class);
	}

	private void init() {
		bgMusic = new Array<>();
		loadMusic();
		loadStandardMusic();
	}

	private void loadStandardMusic() {
		Music music;
		// Index i maps to file i + 1, so bgMusic.get(0) is 1.mp3; every track routes its
		// completion to onCompletion.
		for (int i = 0; i <= 11; i++) {
			music = Gdx.audio.newMusic(Gdx.files.internal("music/" + (i + 1) + ".mp3"));
			bgMusic.add(music);
			music.setOnCompletionListener(this);
		}
	}

	@Override
	public void onCompletion(Music music) {
		if (sSaves.isMusicEnabled()) {
			for (int i = 0; i < bgMusic.size; i++) {
				if (bgMusic.get(i).equals(music)) {
					// play the next track, wrapping around after the last one
					int j = i >= bgMusic.size - 1 ? -1 : i;

					// With twelve tracks, finishing index 11 gives j = -1, so index 0 plays;
					// pausedNumber follows so a later resume picks up the new track.
					bgMusic.get(j + 1).play();
					pausedNumber = j + 1;
					break;
				}
			}
		}
	}

	private void disposeMusic() {
		if (bgMusic != null) {
			for (Music track : bgMusic) {
				try {
					track.dispose();
				} catch (Exception e) {
					continue;
				}
			}
		}
	}

	public void dispose() {
		stopBGMusic();
		// Saved one-based to match the file number, so index 0 is stored as 1.
		sSaves.setLastTrack(pausedNumber + 1);

		if (mAssetManager != null) {
			mAssetManager.dispose();
		}
		disposeMusic();

		// Cleared so the next getInstance builds and reloads a new manager.
		instance = null;
		mAssetManager = null;
	}

	public void playBGMusic() {
		if (sSaves.isMusicEnabled()) {
			stopBGMusic();

			// The first play starts one past the random mLastTrack: 11 becomes 12, which exceeds
			// index 11 and wraps to 0.
			if (mIsJustStarted) {
				mLastTrack++;
				mLastTrack = mLastTrack <= bgMusic.size - 1 ? mLastTrack : 0;

				bgMusic.get(mLastTrack).play();

				mIsJustStarted = false;
				pausedNumber = mLastTrack;
			} else {
				// An out-of-range cursor restarts from index 0.
				pausedNumber = pausedNumber >= bgMusic.size ? 0 : pausedNumber;

				bgMusic.get(pausedNumber).play();
			}

			setPaused(false);
		}
	}

	/**
	 * Only the first playing track is paused and remembered; if none is playing, pausedNumber
	 * keeps its old value.
	 */
	public void pauseBGMusic() {
		for (int i = 0; i < bgMusic.size; i++) {
			if (bgMusic.get(i).isPlaying()) {
				bgMusic.get(i).pause();
				pausedNumber = i;
				break;
			}
		}

		setPaused(true);
	}

	/**
	 * Pauses rather than stops each track, so positions are kept and playBGMusic resumes
	 * mid-track.
	 */
	public void stopBGMusic() {
		for (int i = 0; i < bgMusic.size; i++) {
			bgMusic.get(i).pause();
		}

		setPaused(true);
	}

	public void pause() {
		pauseBGMusic();
	}

	public void resume() {
		playBGMusic();
	}

	public void setPaused(boolean paused) {
		mIsPaused = paused;
	}

	/**
	 * Each effect plays only while the sound flag in Saves is enabled.
	 */
	public void playClearSound() {
		if (sSaves.isSoundEnabled()) {
			clear.play();
		}
	}

	public void playRotateSound() {
		if (sSaves.isSoundEnabled()) {
			rotate.play();
		}
	}

	public void playPlaceSound() {
		if (sSaves.isSoundEnabled()) {
			place.play();
		}
	}

	public void playFinishSound() {
		if (sSaves.isSoundEnabled()) {
			finish.play();
		}
	}

	public void playWrongSound() {
		if (sSaves.isSoundEnabled()) {
			wrong.play();
		}
	}
}
