/*
 * Declares game-service operations: setup and sign-in, sign-in state, score submission,
 * achievement unlocks, leaderboard and achievement requests, and a leaderboard reset.
 */
package uk.co.almevel.puzzle.google.gameServices;

public interface ActionResolver {
    
    void setupGameCenter();
    
    boolean getSignedInGPGS();
    
    void loginGPGS();
    
    void submitScoreGPGS(String leaderboardId, int score);
    
    void unlockAchievementGPGS(String achievementId);
    
    void getLeaderboardGPGS();
    
    void getAchievementsGPGS();
    
    void resetLeaderboards();
}
