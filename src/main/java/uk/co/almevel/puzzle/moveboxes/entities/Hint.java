package uk.co.almevel.puzzle.moveboxes.entities;

/**
 * Hint
 */
public class Hint {

	/**
	 * Definition of hint consisting of two related boxes
	 */
	private BoxMeta firstBox;
	/**
	 * Definition of hint consisting of two related boxes
	 */
	private BoxMeta secondBox;
	
	/**
	 * It's false initially and true whenever this particular hint is drawn in the screen
	 */
	private boolean isHintShowed;
	
	/**
	 * Rotation angle of this hint
	 */
	private int rotation;
	
	/**
	 * Constructor
	 */
	public Hint(BoxMeta firstBox, BoxMeta secondBox) {
		// Both metas are kept by reference.
		this.firstBox = firstBox;
		this.secondBox = secondBox;
		assignRotation();
	}
	
	/*
	 * Assign the rotation to control the direction of hint drawing
	 */
	private void assignRotation() {
		// Same row gives 0 and same column gives 90. If neither matches, rotation stays 0. If both
		// match, the row test wins.
		if (this.firstBox.getRowIndex() == this.secondBox.getRowIndex())	
			this.rotation = 0;
		else if (this.firstBox.getColumnIndex() == this.secondBox.getColumnIndex())
			this.rotation = 90;
	}

	/**
	 * isHintShowed
	 */
	public boolean isHintShowed() {
		return isHintShowed;
	}

	public void setHintShowed(boolean isHintShowed) {
		this.isHintShowed = isHintShowed;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public BoxMeta getFirstBox() {
		return firstBox;
	}
	
	public BoxMeta getSecondBox() {
		return secondBox;
	}
}
