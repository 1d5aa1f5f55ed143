// Stand-in for Google Play Games' leaderboards (no games service here): it keeps, per leaderboard
// id, the best score submitted in this process and returns it when loaded.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	private static final Map<String, Long> bestScores = new HashMap<>();

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
				.putExtra("leaderboardId", leaderboardId));
	}

	public void submitScore(String leaderboardId, long score) {
		bestScores.merge(leaderboardId, score, Math::max);
	}

	/**
	 * Ignores timeSpan and collection, which the real client filters by.
	 */
	public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
		Long best = bestScores.get(leaderboardId);
		return Task.forResult(new AnnotatedData<>(best == null ? null : new LeaderboardScore(best)));
	}
}
