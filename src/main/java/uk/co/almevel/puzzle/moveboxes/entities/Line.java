package uk.co.almevel.puzzle.moveboxes.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * This class represents an invisible static line which collides with boxes only
 */
public class Line
{       
    // Box dims
    public float width;
    /**
     * Full extents in world meters; the shape uses half of each.
     */
    public float height;

    // Box2d world
    private World world;
    // Body object represents the physical body of the line. 
    public Body body;
    // Object handling the fixture of the body
    private Fixture boxFixture;

    /**
     * Default constructor 
     */
    public Line(World world, float width, float height, Vector2 position)
    {        
        // set width
        this.width = width;
        // set height
        this.height = height;
        
        // set box2d world
        this.world = world;
        
        // Create a new body definition
        BodyDef bodyDef = new BodyDef();
        // Set body type to Static so the body does not move
        bodyDef.type = BodyDef.BodyType.StaticBody;    
        // set box position
        bodyDef.position.set(position);
                        
        // Create a body from the defintion and add it to the world
        body = world.createBody(bodyDef);
        // Lets code holding only the Body get this Line back. The mask accepts BOX only, and the
        // ACTIVEBOX mask leaves out LINE, so active boxes pass through lines.
        body.setUserData(this);
        
        //Create Fixture on Box
        FixtureDef fixtureDef = new FixtureDef();
        // Create a polygon shape
        PolygonShape polyShape = new PolygonShape();
        // set it's as box 
        polyShape.setAsBox(width / 2, height / 2);
        // set fixture shape
        fixtureDef.shape = polyShape;
        // set fixture friction to zero
        fixtureDef.friction = 0.0f;
        //set the restitution to zero
        fixtureDef.restitution = 0f;
        //set the density 
        fixtureDef.density = 10f;             
        
        //set when the fixture collide with the other        
        fixtureDef.filter.groupIndex = 0;
        //set the category
        fixtureDef.filter.categoryBits = Category.LINE.getIndex();
        //set mask bit
        fixtureDef.filter.maskBits = Category.BOX.getIndex();        
        //create the fixture
        boxFixture = body.createFixture(fixtureDef);

        // Dispose of shape
        polyShape.dispose();
    }
    
    /*
     * Transform body position
     */
    public void setPosition(Vector2 position)
    {
        // Moves the static body directly and keeps its angle.
        body.setTransform(position, body.getAngle());
    }
}
