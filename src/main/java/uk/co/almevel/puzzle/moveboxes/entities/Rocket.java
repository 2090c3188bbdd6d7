/*
 * Models a rocket as a Box2D dynamic body with a box hull, a circle at its tail, a sprite scaled
 * from metres to pixels and a flame effect set from outside. Each call to desiredAngle snaps the
 * body to face the planet given at construction and pushes it toward that planet.
 * getVelocityDirection picks the sign of each axis for the push, and getSpeedRatio splits it
 * between x and y. getBackPosition turns the tail circle's local centre into a world point for the
 * flame.
 */
package uk.co.almevel.puzzle.moveboxes.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;

import uk.co.almevel.core.settings.AppSettings;

public class Rocket {

	public boolean isTouched;
	public float width;
	public float height;
	private World world;
	/**
	 * Target that desiredAngle turns toward and pushes at; no setter exists, so it is fixed for
	 * the rocket's life.
	 */
	private Planet planet;
	public Body body;
	/**
	 * Kept so getBackPosition can read the tail circle's local centre.
	 */
	private Fixture circleFixture;
	private Sprite sprite;
	private Planet destroyedPlanet;

	private ParticleEffect flameEffect;

	public Rocket(World world, Planet planet, float width, float height,
			Vector2 position, Texture texture) {

		this.width = width;
		this.height = height;
		this.world = world;
		this.planet = planet;

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(position);

		body = world.createBody(bodyDef);
		// Lets code that holds only the Body get this Rocket back.
		body.setUserData(this);

		FixtureDef fixtureDef = new FixtureDef();
		PolygonShape polyShape = new PolygonShape();
		// setAsBox takes half extents, so the hull is width by height metres centred on the body
		// origin.
		polyShape.setAsBox(width / 2f, height / 2f);
		fixtureDef.shape = polyShape;
		fixtureDef.friction = 0.75f;
		fixtureDef.restitution = 0.1f;
		fixtureDef.density = 2f;
		body.createFixture(fixtureDef);
		polyShape.dispose();

		// circle fixture at the back of the rocket, used for the flame position
		CircleShape s = new CircleShape();
		s.setRadius(width / 2f);
		// The centre sits 1.05 widths behind the origin along local -y; for width 1 that is (0,
		// -1.05) with radius 0.5.
		s.setPosition(new Vector2(0, -1.05f * width));

		fixtureDef.shape = s;
		// Reusing fixtureDef gives the circle the hull's friction, restitution and density, so it
		// adds mass too.
		circleFixture = body.createFixture(fixtureDef);

		s.dispose();

		sprite = new Sprite(texture);
		sprite.setSize(AppSettings.PIXELS_PER_METER * width, AppSettings.PIXELS_PER_METER
				* height);
		sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);

	}

	/**
	 * The impulse is mass * velocity split across the axes, so each call changes the linear
	 * velocity by velocity times the ratio on each axis.
	 */
	public void desiredAngle(float deltaTime, float velocity) {

		// stop the body from rotating on its own
		body.setAngularVelocity(0);

		// point the body towards the planet and apply impulse according to it
		Vector2 toTarget = new Vector2(planet.body.getPosition().x
				- body.getPosition().x, planet.body.getPosition().y
				- body.getPosition().y);
		// Box2D turns local +y into (-sin a, cos a), so atan2(-dx, dy) aims the nose at the
		// planet, in [-pi, pi]; a planet at (-1, 1) relative gives 45 degrees.
		float desiredAngle = (float) Math.atan2(-toTarget.x, toTarget.y);
		body.setTransform(body.getPosition(), desiredAngle);

		// get direction of velocity according to the angle
		float desiredAngleDegree = desiredAngle * MathUtils.radiansToDegrees;

		Vector2 vecDirection = getVelocityDirection(desiredAngleDegree);
		Vector2 speedRatio = getSpeedRatio(desiredAngleDegree, vecDirection);

		float impulse = body.getMass() * velocity;

		// Applied at the world centre, so it adds no spin; at 30 degrees the direction is (-1, 1)
		// and the ratio (1/3, 2/3), giving a change of (-velocity/3, 2*velocity/3).
		body.applyLinearImpulse(new Vector2(vecDirection.x * impulse
				* speedRatio.x, vecDirection.y * impulse * speedRatio.y),
				body.getWorldCenter(), true);
	}

	/**
	 * Weights rise linearly with the angle past the last multiple of 90 and sum to 1; when
	 * direction.y is negative they swap. At -120, xDegree 30 gives weights 1/3 and 2/3, and
	 * direction (1, -1) yields (2/3, 1/3). If either component is 0, no branch matches and the
	 * ratio stays (0, 0).
	 */
	private Vector2 getSpeedRatio(float desiredAngleDegree, Vector2 direction) {

		Vector2 speedRatio = new Vector2();
		float xDegree = Math.abs(desiredAngleDegree) % 90f;
		float yDegree = 90f - xDegree;

		float xSpeed = xDegree / 90;
		float ySpeed = yDegree / 90;

		if (direction.x > 0 && direction.y > 0) {
			speedRatio.x = xSpeed;
			speedRatio.y = ySpeed;
		} else if (direction.x > 0 && direction.y < 0) {
			speedRatio.x = ySpeed;
			speedRatio.y = xSpeed;
		} else if (direction.x < 0 && direction.y > 0) {
			speedRatio.x = xSpeed;
			speedRatio.y = ySpeed;
		} else if (direction.x < 0 && direction.y < 0) {
			speedRatio.x = ySpeed;
			speedRatio.y = xSpeed;

		}

		return speedRatio;
	}

	/**
	 * Positive angles head left and angles past ±90 head down; exact 0, ±90 and ±180 get one unit
	 * axis, and both ±180 mean straight down.
	 */
	private Vector2 getVelocityDirection(float degree) {

		Vector2 vec = new Vector2();

		if (degree < 0 && degree > -90) {
			vec.x = 1;
			vec.y = 1;
		}

		else if (degree < -90 && degree > -180) {
			vec.x = 1;
			vec.y = -1;
		}

		else if (degree > 0 && degree < 90) {
			vec.x = -1;
			vec.y = 1;
		}

		else if (degree > 90 && degree < 180) {
			vec.x = -1;
			vec.y = -1;
		} else if (degree == 0) {
			vec.x = 0;
			vec.y = 1;
		} else if (degree == 90) {
			vec.x = -1;
			vec.y = 0;
		} else if (degree == 180) {
			vec.x = 0;
			vec.y = -1;
		} else if (degree == -90) {
			vec.x = 1;
			vec.y = 0;
		} else if (degree == -180) {
			vec.x = 0;
			vec.y = -1;
		}

		return vec;
	}

	public Sprite getSprite() {
		return this.sprite;
	}

	public Planet getDestroyedPlanet() {
		return destroyedPlanet;
	}

	public void setDestroyedPlanet(Planet destroyedPlanet) {
		this.destroyedPlanet = destroyedPlanet;
	}

	public ParticleEffect getFlameEffect() {
		return flameEffect;
	}

	public void setFlameEffect(ParticleEffect flameEffect) {
		this.flameEffect = flameEffect;
	}

	/**
	 * Returns a new world point in metres each call; a body at (2, 3) with angle 0 and width 1
	 * gives (2, 1.95).
	 */
	public Vector2 getBackPosition() {
		Vector2 vec = new Vector2();
		Body body = circleFixture.getBody();
		Transform transform = body.getTransform();
		CircleShape shape = (CircleShape) circleFixture.getShape();
		vec.set(shape.getPosition());
		transform.mul(vec);
		return vec;
	}
}
