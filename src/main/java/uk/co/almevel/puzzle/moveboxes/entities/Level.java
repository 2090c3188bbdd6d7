package uk.co.almevel.puzzle.moveboxes.entities;

import com.badlogic.gdx.graphics.Texture;

import java.util.List;

/**
 * This class holds all the details about the current level. 
 */
public class Level
{
	//level id
	private int id;
	
	//group index
    private int groupIndex;
	
	//index 
	private int index;
	
	//box metas
	private List<BoxMeta> boxMetas;
	
	//hint list
	private List<BoxMeta> hintList;
		
	//background texture
	private Texture backgroundTexture;
	
	//land texture
	private Texture landTexture;
	
	//trainingTexture
	private Texture trainingTexture;
	
	//level status
	public enum LevelStatus { LOCKED, NORMAL, COMPLETED }
	
	//flag which indicate this as training level 
	private boolean isTraining;   
	
	//turn count
	private int turnCount;
	
    /**
     * Default constructor
     */
	public Level(int id, int groupIndex, Texture background, Texture land, int turnCount, boolean isTraining) 
	{
		//set id
		this.id = id;
		//set badgroundTexture
		this.backgroundTexture = background;
		//set landTexture
		this.landTexture = land;
		//set turncount
		this.turnCount = turnCount;
		
		// unique index built from group index and id
		this.index = groupIndex * 100 + id;
		
		this.isTraining = isTraining;
		
		this.groupIndex = groupIndex;
	}
	
	/*
	 * id
	 */
	public int getId() 
	{
		return this.id;
	}

	/*
	 *  boxMetas
	 */
	public List<BoxMeta> getBoxMetas() 
	{
		// Returns the stored list itself and is null until setBoxMetas is called.
		return this.boxMetas;
	}

	/*
	 * setBoxMetas
	 */
	public void setBoxMetas(List<BoxMeta> boxMetas)
	{
		this.boxMetas = boxMetas;
	}
	
	/*
	 * backgroundTexture
	 */
	public Texture getBackgroundTexture() 
	{
		return this.backgroundTexture;
	}
	
	/*
	 * landTexture
	 */
	public Texture getLandTexture() 
	{
		return this.landTexture;
	}
	
	/**
	 * Get turncount of the level
	 */
	public int getTurnCount()
	{
		return this.turnCount;
	}
	
	/**
	 * Set turn count
	 */
	public void setTurnCount(int turnCount)
	{
		this.turnCount = turnCount;
	}
	
	/**
	 * Level Index
	 */
	public int getIndex() {
		// Equals groupIndex * 100 + id, so group 2 with id 7 gives 207. It forms the saved "LC"
		// key, so ids of 100 or more overlap the next group's indices.
		return this.index;
	}
	
	/**
	 * Level group index
	 */
	public int getGroupIndex() {
		// Key for GameData's per-group completed counts.
		return this.groupIndex;
	}
	
	/**
	 * trainingTexture
	 */
	public Texture getTrainingTexture()
	{
		// Null until setTrainingTexture is called.
		return this.trainingTexture;
	}

	/**
	 * setTrainingTexture
	 **/
	public void setTrainingTexture(Texture trainingTexture) 
	{
		this.trainingTexture = trainingTexture;
	}
	
	public boolean isTraining()
	{
		return this.isTraining;
	}

	//setter
	public void setHintList(List<BoxMeta> hintList) {
		this.hintList = hintList;
	}
	
	//getter
	public List<BoxMeta> getHintList() {
		// Null until setHintList is called.
		return hintList;
	}
}
