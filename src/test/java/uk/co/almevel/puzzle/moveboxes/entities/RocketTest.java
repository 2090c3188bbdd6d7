package uk.co.almevel.puzzle.moveboxes.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.junit.Test;

import uk.co.almevel.puzzle.moveboxes.GameRig;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;

/**
 * Job 15: a rocket turns to face its planet and is pushed toward it.
 */
public class RocketTest {

	@Test
	public void rocketFacesItsPlanetAndIsPushedTowardIt() {
		GameRig.launch();
		GameRig.run(() -> {
			World world = new World(new Vector2(0, 0), true);
			Planet planet = new Planet(world, 1f, new Vector2(-10f, 10f));
			Rocket rocket = new Rocket(world, planet, 1f, 2f, new Vector2(0f, 0f), Assets.box);

			rocket.desiredAngle(1 / 60f, 2f);

			// The planet lies up and to the left: the nose turns 45 degrees counterclockwise
			assertEquals(45f, rocket.body.getAngle() * MathUtils.radiansToDegrees, 0.01f);
			assertTrue(rocket.body.getLinearVelocity().x < 0f);
			assertEquals(-rocket.body.getLinearVelocity().x, rocket.body.getLinearVelocity().y, 0.001f);
			// The flame point sits behind the rocket, on the side away from the planet
			Vector2 back = rocket.getBackPosition();
			assertEquals(0.742f, back.x, 0.01f);
			assertEquals(-0.742f, back.y, 0.01f);
			world.dispose();
		});
	}
}
