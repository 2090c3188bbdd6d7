/*
 * Pairs a leaderboard identifier with a score and offers static helpers. They pick the platform's
 * leaderboard id, store a score locally and submit it when signed in, and start game-service setup
 * and login.
 */
package uk.co.almevel.puzzle.google.gameServices;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import uk.co.almevel.puzzle.moveboxes.MoveBoxesGame;
import uk.co.almevel.puzzle.moveboxes.data.GameData;

public class Leaderboards {

    private String ID;
    private int score;
    
    public Leaderboards(String ID, int score) {
        
        this.ID = ID;
        this.score = score;
    }
    
    public String getID() {
        return ID;
    }
    public void setID(String iD) {
        ID = iD;
    }
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }

    public static String getLeaderboardID() {
        
        // iOS gets its own identifier, and every other application type shares the second one.
        return Gdx.app.getType() == Application.ApplicationType.iOS ? "move_boxes_score_id_1" : "GPGS_LEADERBOARD_ID_PLACEHOLDER";
    }
    
    public static void updateScore(int score_) {
        // The score is stored before any check, so it is kept even when there is no resolver, no
        // sign-in, or the submit throws and is only logged.
        GameData.setScore(score_);
        
        ActionResolver actionResolver = MoveBoxesGame.getActionResolver();
        
        String id = getLeaderboardID();
        
        if (actionResolver != null && actionResolver.getSignedInGPGS()) {

            try {
                actionResolver.submitScoreGPGS(id, score_);
            } catch(Exception e) {
                Gdx.app.log("GPGS", e.getMessage());
            }
        }
    }

    public static void setupGameCenter() {
        ActionResolver actionResolver = MoveBoxesGame.getActionResolver();

        if(actionResolver != null) {

            actionResolver.setupGameCenter();
            actionResolver.loginGPGS();
        }
    }

}
