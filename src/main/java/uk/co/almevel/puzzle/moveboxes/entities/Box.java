package uk.co.almevel.puzzle.moveboxes.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import uk.co.almevel.core.settings.AppSettings;
import uk.co.almevel.puzzle.moveboxes.assets.Assets;

/**
 * This class represents a box entity used as a block in the game
 */
public class Box
{ 
    /**
     * The index is the only field used by equals and hashCode.
     */
    private int index;
    
    private int boxType;
    
    private Texture texture;
    
    /**
     * Null until updateOriginalPosition runs. All limit checks dereference it, so it must be set
     * before they are called.
     */
    private Vector2 originalPosition;
    
    private Rectangle rectangle;
    /**
     * Box dims
     */
    public float width;
    public float height;

    /*
     * Box2d world
     */
    private World world;
    /*
     * Body object represents the physical body of the box. 
     * */
    public Body body;

    private Fixture boxFixture;

    //Sprite
    private Sprite sprite;

    private Sprite spriteActive; 

    /**
     * Mirrors the fixture's current filter category and is kept in step by changeCategory.
     */
    private Category category;

    /**
     * Cell size
     */
    private float cellSize;
    
    
    /**
     * Default constructor 
     */
    public Box(int index, int boxType, World world, float width, float height, Vector2 position, Texture texture, float cellSize)
    {        
        this.boxType = boxType;
    	this.index = index;
    	
        // set width
        this.width = width;
        // set height
        this.height = height;
        
        // set box2d world
        this.world = world;

        this.texture = texture;
        
        // Create a new body definition
        BodyDef bodyDef = new BodyDef();
        // Set body type to Dynamic allowing the body to move
        bodyDef.type = BodyDef.BodyType.DynamicBody;    
        // set box position
        bodyDef.position.set(position);
                        
        // Create a body from the defintion and add it to the world
        body = world.createBody(bodyDef);
        body.setUserData(this);
        // Fixed rotation keeps the box axis-aligned, which contains() relies on because its
        // rectangle ignores the angle.
        body.setFixedRotation(true);
        body.setUserData(this);
        
        //set cell size
        this.cellSize = cellSize;
        
        //Create Fixture on Box
        FixtureDef fixtureDef = new FixtureDef();
        // Create a polygon shape
        PolygonShape polyShape = new PolygonShape();
        // set it's as box 
        polyShape.setAsBox(width / 2, height / 2);
        // set fixture shape
        fixtureDef.shape = polyShape;
        // set fixture friction
        fixtureDef.friction = 0.0f;
        //set the restitution
        fixtureDef.restitution = 0.1f;
        //set the density 
        fixtureDef.density = 10.0f;             
        
        //set when the fixture collide with the other        
        fixtureDef.filter.groupIndex = 0;
        //set the category
        fixtureDef.filter.categoryBits = Category.BOX.getIndex();
        
        // The initial mask below leaves out BLOCKLINE, while getMaskBits(BOX) includes it. A box
        // therefore meets block lines only after changeCategory has run.
        this.category = Category.BOX;

        // set mask bit
        fixtureDef.filter.maskBits = (short) (Category.LAND.getIndex() 
                | Category.BOX.getIndex() | Category.LINE.getIndex() | Category.ACTIVEBOX.getIndex());        

        //create the fixture
        boxFixture = body.createFixture(fixtureDef);
        // The fixture has been created from the shape, so the native shape can be released.
        polyShape.dispose();
        
        sprite = new Sprite(texture);   
        // Sprite size is in pixels, meters times PIXELS_PER_METER.
        sprite.setSize(AppSettings.PIXELS_PER_METER * width, AppSettings.PIXELS_PER_METER * height);
        sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
        
        spriteActive = new Sprite(Assets.boxGreen);
        spriteActive.setSize(AppSettings.PIXELS_PER_METER * width, AppSettings.PIXELS_PER_METER * height);
        // Uses the other sprite's dimensions; both sprites have the same size, so the origin is
        // the same.
        spriteActive.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
    }
    
    public Sprite getSprite() {
    	switch(this.category) {
        	case BOX:
        		return this.sprite;
        	case ACTIVEBOX:
        		return this.spriteActive;
        }
    	return this.sprite;
    }
    
    /*
     * Update Original Position
     */
    public void updateOriginalPosition()
    {
        // Copies the position, so the stored value does not follow later body moves.
        this.originalPosition = new Vector2(body.getPosition());
    }
    
    /*
     * Get Original Position
     */
    public Vector2 getOriginalPosition()
    {
        return this.originalPosition;
    }
    
    public boolean contains(float x, float y) {    
        // Bottom-left corner in pixels. With a centre x of 2 m and a width of 1 m, the left edge
        // is 1.5 m times PIXELS_PER_METER. Callers must pass x and y in the same pixel space.
        float xPos = (body.getPosition().x - width / 2) * AppSettings.PIXELS_PER_METER;
        float yPos = (body.getPosition().y - height / 2) * AppSettings.PIXELS_PER_METER;
        rectangle = new Rectangle(xPos, yPos, width * AppSettings.PIXELS_PER_METER, height * AppSettings.PIXELS_PER_METER);
    	
    	// Rectangle.contains counts points on the edges as inside.
    	if (rectangle.contains(x, y)) {
            return true;
        }
    	
        return false;
    	
    }
    
    /**
     * Check if box has reached the upper limit
     */
    public boolean isUpLimitPosition()
    {         	    
    	// True once the box has risen a full box height above its original position.
    	if (this.body.getPosition().y >= this.originalPosition.y + height) 
        	return true;
    
    	return false;
    }
    
    /**
     * Check if box has reached the down limit
     */
    public boolean isDownLimitPosition()
    {           
    	if (this.body.getPosition().y <= this.originalPosition.y - height)         
        	return true;
    
    	return false;
    }
    
    /**
     * Check if box has reached the center limit
     */
    public boolean isCenterLimitPosition()
    {           
    	// True once the box is more than 1% of its height below the original. With a height of 1,
    	// that is below original y minus 0.01.
    	if (this.body.getPosition().y < this.originalPosition.y - 0.01f * height)         
        	return true;
    
    	return false;
    }
    
    /**
     * Check if box has reached the left limit
     */
    public boolean isLeftLimitPosition()
    {       	    
    	// Horizontal limits use cellSize, while vertical limits use the box height.
    	if (this.body.getPosition().x <= this.originalPosition.x - cellSize)         
    		return true;
    	
    	return false;
    } 
    
    /**
     * Check if box has reached the right limit
     */
    public boolean isRightLimitPosition()
    {       
       	if (this.body.getPosition().x >= this.originalPosition.x + cellSize)         
    		return true;
  
    	return false;     	
    }
    
    private short getMaskBits(Category category) {
    	// Categories other than BOX and ACTIVEBOX keep the all-bits mask.
    	short mask = ((short) 65535);
    	switch(category) {
    		case BOX:
    			mask = (short) (Category.LAND.getIndex() 
    		            | Category.BOX.getIndex() | Category.LINE.getIndex() | Category.ACTIVEBOX.getIndex()| Category.BLOCKLINE.getIndex());
    			break;
    		case ACTIVEBOX:
    			// An active box does not collide with LINE or with other active boxes.
    			mask = (short) (Category.LAND.getIndex() 
    		            | Category.BOX.getIndex() | Category.BLOCKLINE.getIndex());
    			break;
    		default:
    			break;
    	}
    	return mask;
    }

    public void changeCategory(Category category) {
    	switch(category) {
    		case BOX:
    			// Only BOX and ACTIVEBOX change the filter; any other category leaves both the
    			// filter and this.category unchanged.
    			Filter filter = new Filter();
    			filter.groupIndex = 0;
    			filter.categoryBits = category.getIndex();
                filter.maskBits = getMaskBits(category);
                boxFixture.setFilterData(filter);

                this.category = category;
                
    			break;
    		case ACTIVEBOX:
    			Filter filter2 = new Filter();
    			filter2.groupIndex = 0;
    			filter2.categoryBits = category.getIndex();
                filter2.maskBits = getMaskBits(category);
                boxFixture.setFilterData(filter2);
                
                this.category = category;
    			break;
    		default:
    			break;
    	}
    }
    
    public int getIndex() {
    	return this.index;
    }

    public int getBoxType() {
    	return this.boxType;
    }

	/**
	 * Returns null for a null position, and also after moving an existing body. A new Box is
	 * returned only when body is null.
	 */
	public Box setTransform(Vector2 position) {
		if (position == null)
			return null;
		if (body == null) {
		 return new Box(this.index, this.boxType, this.world, this.width, this.height, position, this.texture, this.cellSize); 
		} 
			
        body.setTransform(position, body.getAngle());
		return null;
	}
	
	/**
	 * Boxes with the same index are equal regardless of position or type.
	 */
	@Override  
    public boolean equals(Object obj) {  
        if (this == obj) return true;  
        if ((obj == null) || (obj.getClass() != this.getClass()))  
            return false;  
        
        Box test = (Box)obj;  
            return           
            this.index == test.index;
    } 
    
    @Override
    public int hashCode() {  
        int hash = 7;  
        // Built from index alone, which keeps it consistent with equals.
        hash = 31 * hash + index;        
        return hash;  
     }  

}
