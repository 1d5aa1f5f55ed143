/*
 * Callbacks through which the game reports level progress, score, finishing and tutorial
 * completion.
 */
package com.weltato.sublocku.resolver;

public interface IResolver {
	void updateLevelInProgress(boolean progressCreated);
	void updateScore(int score);
	void onGameFinished();
	void onFinishTutorial();
}
