package uk.co.almevel.puzzle.moveboxes.entities;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import uk.co.almevel.puzzle.moveboxes.screens.PlayScreen;

/**
 * This class holds all the details about the last movement performed
 */
public class Movement 
{
	/*
	 * Moved box
	 */
	private Box box;
	
	/*
	 * Map for the positions of other boxes  
	 */
	private Map<Integer, Vector2> boxPositions = new HashMap<Integer, Vector2>();
	
    /**
     * Default constructor
     */
	public Movement(PlayScreen.Direction direction, Vector2 position, Box box, Box relativeBox) 
	{
		//set direction
		this.direction = direction;
		//set position
		this.position = new Vector2(position);
		//set box
		this.box = box;
		//set relative box
		this.relativeBox = relativeBox;
	}
	
	/*
	 * Direction
	 */
	public PlayScreen.Direction getDirection() {
		return direction;
	}
	public void setDirection(PlayScreen.Direction direction) {
		this.direction = direction;
	}
	
	/*
	 * Moved Box
	 */
	public Box getBox() {
		return box;
	}
	public void setBox(Box box) {
		this.box = box;		
	}

	/*
	 * Relative Box
	 */
	public Box getRelativeBox() {
		return relativeBox;
	}
	
	public void setRelativeBox(Box relativeBox) {
		this.relativeBox = relativeBox;
	}

	
	/*
	 * Movement
	 */
	public Vector2 getPosition()
	{
		// The constructor stores a copy, but setPosition keeps the caller's vector as is.
		return position;
    }
	
	public void setPosition(Vector2 position) {
		this.position = position;
		
	}
	
	/*
	 * Map for the positions of other boxes
	 */	
	public Map<Integer, Vector2> getBoxPositions() 
	{
		// Returns the live map, which starts empty. Entries callers put here stay with this
		// movement.
		return boxPositions;
    }

	
	/*
	 * Direction
	 */	
	private PlayScreen.Direction direction; 
	
	/*
	 * Relative Box
	 */	
	private Box relativeBox;
	
	/*
	 * Movement
	 */	
	private Vector2 position;	
}
