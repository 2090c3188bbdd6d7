/*
 * Stand-in for the game services (sign-in, leaderboards and achievements), which a desktop build
 * does not have. It signs in at once and keeps each leaderboard's best score in memory.
 */
package uk.co.calnera.puzzle.moveboxes.desktop;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import uk.co.almevel.puzzle.google.gameServices.ActionResolver;

public class GameServicesStandIn implements ActionResolver {

	private final static String TAG = "GameServices";

	private boolean signedIn;
	private Map<String, Integer> bestScores = new HashMap<String, Integer>();
	private Set<String> achievements = new HashSet<String>();

	@Override
	public void setupGameCenter() {
		Gdx.app.log(TAG, "set up");
	}

	@Override
	public boolean getSignedInGPGS() {
		return signedIn;
	}

	@Override
	public void loginGPGS() {
		// Sign-in succeeds at once and without any player account here, whereas Google Play Games
		// Services signs a player in through their account and can fail.
		signedIn = true;
		Gdx.app.log(TAG, "signed in");
	}

	@Override
	public void submitScoreGPGS(String leaderboardId, int score) {
		Integer best = bestScores.get(leaderboardId);
		if (best == null || score > best)
			bestScores.put(leaderboardId, score);
		Gdx.app.log(TAG, "score " + score + " submitted to " + leaderboardId);
	}

	@Override
	public void unlockAchievementGPGS(String achievementId) {
		achievements.add(achievementId);
		Gdx.app.log(TAG, "achievement " + achievementId + " unlocked");
	}

	@Override
	public void getLeaderboardGPGS() {
		Gdx.app.log(TAG, "leaderboard: " + bestScores);
	}

	@Override
	public void getAchievementsGPGS() {
		Gdx.app.log(TAG, "achievements: " + achievements);
	}

	@Override
	public void resetLeaderboards() {
		bestScores.clear();
		Gdx.app.log(TAG, "leaderboards reset");
	}
}
