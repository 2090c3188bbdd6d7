/*
 * Collision category bits for Box2D fixture filters, each with its own bit so that masks can OR
 * several categories together.
 */
package uk.co.almevel.puzzle.moveboxes.entities;

public enum Category {
	LAND((short) (0x0001)),
	LINE((short) (0x0002)),	
	BOX((short) (0x0004)),
	ACTIVEBOX((short) (0x0008)),
	BLOCKLINE((short) (0x0010));
	
	private final short index; 
	
	Category(short index)
	{		
		this.index = index;		
	}

	/**
	 * Returns a short because the filter's categoryBits and maskBits fields are shorts.
	 */
	public short getIndex() {
		return this.index;
	}
}
