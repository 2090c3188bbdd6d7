package uk.co.almevel.core.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import uk.co.almevel.core.settings.AppSettings;

/**
 * Base of every screen: holds the stage whose actors are placed in world pixels and draws body
 * sprites. Screens point the stage's viewport at their own camera.
 */
public abstract class AbstractScreen implements Screen {

	/**
	 * One batch serves the stages of all screens, so building a new screen allocates no new batch.
	 */
	private static SpriteBatch stageBatch;

	private String name;
	private Stage stage;

	public AbstractScreen(Game game, String name) {
		this.name = name;
		if (stageBatch == null)
			stageBatch = new SpriteBatch();
		stage = new Stage(new StretchViewport(AppSettings.WORLD_WIDTH, AppSettings.WORLD_HEIGHT), stageBatch);
	}

	public Stage getStage() {
		return stage;
	}

	/*
	 * Acts and draws the stage; screens call it after their own batch
	 */
	@Override
	public void render(float delta) {
		stage.act(delta);
		stage.draw();
	}

	/*
	 * Draws the sprite centred on the body, in pixels, at the body's angle
	 */
	public void drawSprite(SpriteBatch batch, Sprite sprite, Body body) {
		sprite.setPosition(body.getPosition().x * AppSettings.PIXELS_PER_METER - sprite.getWidth() / 2,
				body.getPosition().y * AppSettings.PIXELS_PER_METER - sprite.getHeight() / 2);
		sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		sprite.draw(batch);
	}
}
