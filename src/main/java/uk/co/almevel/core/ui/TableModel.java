package uk.co.almevel.core.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * A table with a background image, placed at the given bounds in world pixels.
 */
public class TableModel extends Table {

	public TableModel(TextureRegion background, float x, float y, float width, float height) {
		setBackground(new TextureRegionDrawable(background));
		setBounds(x, y, width, height);
	}
}
