/*
 * Maps purchased product identifiers to hint grants, adding 5, 10, 20 or 50 to the hint count
 * stored in GameData.
 */
package uk.co.almevel.puzzle.google.gameServices;

import uk.co.almevel.puzzle.moveboxes.data.GameData;

public class HintItems {

	public final static String ITEM_HINT_5 = "uk.co.calnera.puzzle.moveboxes.hint5";
	public final static String ITEM_HINT_10 = "uk.co.calnera.puzzle.moveboxes.hint10";
	public final static String ITEM_HINT_20 = "uk.co.calnera.puzzle.moveboxes.hint20";
	public final static String ITEM_HINT_50 = "uk.co.calnera.puzzle.moveboxes.hint50";
	
	public static void updateHintCount(String itemSku) {
		
		// equals is called on itemSku, so a null identifier throws, and an unrecognised identifier
		// leaves the count unchanged.
		if(itemSku.equals(ITEM_HINT_5)) {
			GameData.setHintCount(GameData.getHintCount() + 5);
		}else if(itemSku.equals(ITEM_HINT_10)) {
			GameData.setHintCount(GameData.getHintCount() + 10);
		}else if(itemSku.equals(ITEM_HINT_20)) {
			GameData.setHintCount(GameData.getHintCount() + 20);
		}else if(itemSku.equals(ITEM_HINT_50)) {
			GameData.setHintCount(GameData.getHintCount() + 50);
		}
	}
}
