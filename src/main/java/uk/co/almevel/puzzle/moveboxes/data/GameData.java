package uk.co.almevel.puzzle.moveboxes.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;

import uk.co.almevel.puzzle.google.gameServices.Leaderboards;
import uk.co.almevel.puzzle.moveboxes.entities.Level;
import uk.co.almevel.puzzle.moveboxes.entities.LevelManager;

/**
 * Holds information about the state of the game
 */
public class GameData
{
    /**
     * Changing this name makes the game read a fresh, empty preferences file, so every getter
     * falls back to its default.
     */
    private static final String PREFS_FILE_NAME = "moveboxes";

    
    /**
     * Per-group completed counts kept only in memory. They are rebuilt by
     * retrieveLevelCompletedData and bumped by setLevelCompleted, and are never written to
     * preferences.
     */
    private static Map<Integer, Integer> levelCompleted = new HashMap<Integer, Integer>();
    /**
     * Null until createPrefs runs. Every accessor below dereferences it, so createPrefs must be
     * called first.
     */
    public static Preferences prefs;
    
    // ad count
    public static int AD_COUNT = 5;
       
    public static void createPrefs()
    {
       prefs = Gdx.app.getPreferences(PREFS_FILE_NAME);
    }
    
    
    /*
     * Get hint count from preferences
     */
    public static int getHintCount()
    {              
        // The hint count is stored under this key; renaming it loses saved counts. Returns 0 when
        // nothing is stored.
        return prefs.getInteger("xCode", 0);
    }
    
    /*
     * Hint count setter 
     */
    public static void setHintCount(int hc)
    {       
        prefs.putInteger("xCode", hc);
        // Flushed on every write so the value persists even if the app is killed right after.
        prefs.flush();
    }

    
    
    /*
     * Get ad count from preferences
     */
    public static int getAdCount()
    {    
        return prefs.getInteger("adCount", 0);
    }
    
    /*
     * Increase ad count
     */
    public static void increaseAdCount()
    {
        // Read-modify-write with no upper bound, so repeated calls can push the count past
        // AD_COUNT.
        int previous = getAdCount();
        previous++;
        
        prefs.putInteger("adCount", previous);
        prefs.flush();        
    }
    
    
        
    /*
     * Set ad count to max
     */
    public static void setAdCountToMax()
    {
        prefs.putInteger("adCount", GameData.AD_COUNT);
        prefs.flush();
    }

    /*
     * Set ad count to zero
     */
    public static void setAdCountToZero()
    {
        prefs.putInteger("adCount", 0);
        prefs.flush();
    }

    
   /*
    * Sets sound enabled 
    */
   public static void setSoundEnabled(boolean soundOn) 
   {       
       prefs.putBoolean("soundEnabled", soundOn);  
       prefs.flush();
    }

    /*
     * Gets sound enabled
     */
    public static boolean getSoundEnabled() 
    {       
       // Sound is on by default when the flag has never been stored.
       return prefs.getBoolean("soundEnabled", true);
    }
    
    /*
     * Sets score 
     */
    public static void setScore(int score) 
    {       
        prefs.putInteger("score", score);  
        prefs.flush();
     }

     /*
      * Get score 
      */
     public static int getScore() 
     {    
        return prefs.getInteger("score", 0);        
     }

     
     /*
      * Marks the input level as completed and
      * increases the score if it was not completed yet
      */
     public static void setLevelCompleted(Level level)
     {		    
         // Only the first completion of a level adds score. Calling this again for an already
         // completed level changes nothing.
         Level.LevelStatus result = getLevelStatus(level);
         if (result != Level.LevelStatus.COMPLETED) 
         {    
             // Stores the enum ordinal, so reordering LevelStatus changes the meaning of every
             // saved status.
             prefs.putInteger("LC" + level.getIndex(), Level.LevelStatus.COMPLETED.ordinal()); 
             prefs.flush(); 
             
              
             updateLevelCompletedCount(level); 
             // Each newly completed level is worth 10 points.
             setScore( getScore() + 10);
             
             //Score increased, update score in services
             Leaderboards.updateScore(getScore());
         }
     }
   
     
     /*
      * Updates levelCompleted collection
      */
     private static void updateLevelCompletedCount(Level level)
     {
         // A null entry means this is the first completion counted for the group, so it starts at
         // 1.
         Integer value = levelCompleted.get(level.getGroupIndex());
         levelCompleted.put(level.getGroupIndex(), value == null ? 1 : value + 1);
     }
     
    /*
     * Returns level completed count
     */
    public static int getLevelCompletedCount(int groupIndex) 
    {
    	Integer result = levelCompleted.get(groupIndex);
    	return result == null ? 0 : result;
    }    
	
	/*
     * Returns the Level Completed Flag value for the 
     * input level
     */
    public static Level.LevelStatus getLevelStatus(Level level)
    {
	   // A null level is reported as LOCKED rather than read from preferences.
	   if (level == null) return Level.LevelStatus.LOCKED;
       else                	
	   {
	       // A missing key defaults to ordinal 0, which is LOCKED. A stored value outside the
	       // ordinal range makes values()[...] throw ArrayIndexOutOfBoundsException.
	       int statusOrdinal = prefs.getInteger("LC" + level.getIndex(), 0);
	       return Level.LevelStatus.values()[statusOrdinal];
	   }	
	}
   
    
    
    /*
     * Stores the status of the input level
     */
    public static void setLevelStatus(Level level, Level.LevelStatus status)
    {        
        // Unlike setLevelCompleted, this touches neither the score nor the per-group counts.
        prefs.putInteger("LC" + level.getIndex(), status.ordinal()); 
        prefs.flush();
      }
    
    
    /*
     * Retrieves level completed data and update 
     * score accordingly
     */
    public static void retrieveLevelCompletedData()
    {
        // Rebuilds score and group counts from the stored level statuses, overwriting whatever
        // score was saved.
        int score = 0;
        
        // Only groups 0 to 9 are scanned.
        for (int i = 0; i < 10; i++) 
        {
        	int count = 0;
        	
        	int size = LevelManager.getLevelGroupSize(i);
        	
        	for (int j = 0; j < size; j++)
        	{
        		Level level = LevelManager.getLevel(i, j);
        		if (level != null)
        		{
        		   Level.LevelStatus ls = getLevelStatus(level);
                   if (ls == Level.LevelStatus.COMPLETED) 
                   {
                	   count++;
                   }
        		}
            }    
        	
        	// The score is cumulative across groups. For example, 3 completed in group 0 and 2 in
        	// group 1 gives 30 and then 50. It is written after each group, so the final write
        	// holds the total.
        	score += count * 10;
            setScore(score); 
        	// Replaces the cached count for the group, so earlier increments are discarded.
        	levelCompleted.put(i, count);
        }                     
    }
    
    /*
     * Create default values
     */
    public static void defaultValues()
    {
    	// Overwrites any existing values, setting the ad count to AD_COUNT (5) and the hint count
    	// to 3.
    	setAdCountToMax();
    	setHintCount(3);
    }
    
}
