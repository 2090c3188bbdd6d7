package uk.co.almevel.puzzle.moveboxes.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import uk.co.almevel.core.settings.AppSettings;

/**
 * This class represents land from a box2d point of view.
 */
public class Land
{  
    /*
     * Land dims
     */
    public float width;
    /**
     * Full extents in world meters; the shape and sprite are built from these.
     */
    public float height;

    /*
     * Box2d world
     */
    private World world;
    /*
     * Body object represents the physical body of the land. 
     */
    public Body body;

    private Fixture boxFixture;

    //Sprite
    private Sprite sprite;
    private Rectangle rectangle;
    
    /**
     * Default constructor 
     */
    public Land(World world, float width, float height, Vector2 position, Texture texture)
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
        // The fixture keeps Box2D's default filter, category 0x0001 with every mask bit set. That
        // is the LAND bit, so boxes whose mask includes LAND collide with it. Higher friction than
        // the other bodies lets boxes resting on land hold still.
        body.setUserData(this);
        
        //Create Fixture
        FixtureDef fixtureDef = new FixtureDef();
        // Create a polygon shape
        PolygonShape polyShape = new PolygonShape();
        // set it's as box 
        polyShape.setAsBox(width / 2, height / 2);
        // set fixture shape
        fixtureDef.shape = polyShape;
        // set fixture friction
        fixtureDef.friction = 0.75f;
        //set the restitution
        fixtureDef.restitution = 0.1f;
        //set the density 
        fixtureDef.density = 100.0f;           
        //create the fixture
        boxFixture = body.createFixture(fixtureDef);

        // Dispose of shape
        polyShape.dispose();
        
        sprite = new Sprite(texture);
        sprite.setSize(width * AppSettings.PIXELS_PER_METER, height * AppSettings.PIXELS_PER_METER);
        // Centres the origin so rotation and scaling act about the middle.
        sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
        
        // Computed once because the land body is static. With a centre y of 4 m and a height of 2
        // m, the bottom is 3 m times PIXELS_PER_METER.
        float xPos = (this.body.getPosition().x - width / 2) * AppSettings.PIXELS_PER_METER;
        float yPos = (body.getPosition().y - height / 2) * AppSettings.PIXELS_PER_METER;
        this.rectangle = new Rectangle(xPos, yPos, width * AppSettings.PIXELS_PER_METER, height * AppSettings.PIXELS_PER_METER);
    }
    
    
    public boolean contains(float x, float y) {  
    	// Edges count as inside, and x and y must be in pixels.
    	if (this.rectangle.contains(x, y)) {
            return true;
        }
    	
        return false;
    }
    
    public Sprite getSprite() {
    	return this.sprite;
    }
}
