package uk.co.almevel.puzzle.moveboxes.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

/**
 * This class holds the metadata of a single box in the puzzle
 */
public class BoxMeta
{
	// meta type
	private int type;
	
	//position
	private Vector2 position;
	
	//box texture
	private Texture boxTexture;
	
	//row index
	private int rowIndex;
	
	//column index
	private int columnIndex;

	/**
	 * Default constructor
	 */
	public BoxMeta(int type, int rowIndex, int columnIndex) 
	{
		// set type
		this.type = type;
		
		// set row index
		this.rowIndex = rowIndex;
		// set column index
		this.columnIndex = columnIndex;
	}
	
	/*
	 * returns box type
	 */
	public int getType() {
		return this.type;
	}

	/*
	 * set position
	 */
	public void setPosition(Vector2 position) 
	{
		// Stores the reference without copying it.
		this.position = position;
	}

	/*
	 * get position
	 */
	public Vector2 getPosition()
	{
		return this.position;
	}

	/*
	 * rowIndex
	 */
	public int getRowIndex() 
	{
		return this.rowIndex;
	}
	
	/*
	 * columnIndex
	 */
	public int getColumnIndex() 
	{
		return this.columnIndex;
	}

	/*
	 * getBoxTexture
	 */
	public Texture getBoxTexture()
	{
		return this.boxTexture;
	}
	
	/*
	 * setBoxTexture
	 */
	public void setBoxTexture(Texture boxTexture) 
	{
		this.boxTexture = boxTexture;
	}
	
	@Override
	public BoxMeta clone() 
	{
		// The copy shares the texture and the same position Vector2, so mutating one position
		// vector changes both.
		BoxMeta bm = new BoxMeta(this.type, this.rowIndex, this.columnIndex);
		bm.setBoxTexture(this.boxTexture);
		bm.setPosition(this.position);
		return bm;
	}
}
