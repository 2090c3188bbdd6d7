package uk.co.almevel.puzzle.moveboxes.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

/**
 * This class represents a planet, the static round target a rocket flies to.
 */
public class Planet
{
    /*
     * Planet radius in world meters
     */
    public float radius;

    /*
     * Body object represents the physical body of the planet.
     */
    public Body body;

    /**
     * Default constructor
     */
    public Planet(World world, float radius, Vector2 position)
    {
        this.radius = radius;

        // Create a static body at the given position
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(position);
        body = world.createBody(bodyDef);
        body.setUserData(this);

        // Create a circle fixture
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(radius);
        fixtureDef.shape = circleShape;
        fixtureDef.density = 100.0f;
        body.createFixture(fixtureDef);

        // Dispose of shape
        circleShape.dispose();
    }
}
