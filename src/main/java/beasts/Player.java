package beasts;

class Player extends WorldObject
    implements java.awt.event.KeyListener {

    static java.awt.Image image;
	
    private int lives;
    private boolean pull;  // Flag indicating if player can pull blocks.
    private static final int LIVES = 5;

    Player(BeastsWorld world) {
	super(world);
    }

    void initLevel(boolean pull) {
	lives = LIVES;
	this.pull = pull;
    }

    void initRound() {
	world.addPlayer();
	world.addKeyListener(this);
    }   

    void finishedRound() {
	world.removeKeyListener(this);
    }
    
    // Keys : 1-9 on keypad move player in the appropriate direction
    //  pressing escape exits game
    public void keyPressed(java.awt.event.KeyEvent event) {
	int deltax;
	int deltay;
	switch(event.getKeyCode()) {
	case java.awt.event.KeyEvent.VK_ESCAPE: world.quit(BeastsWorld.QUIT_LEVEL); return;

	case java.awt.event.KeyEvent.VK_NUMPAD7:
	case java.awt.event.KeyEvent.VK_HOME: deltax = -1; deltay = -1; break;

	case java.awt.event.KeyEvent.VK_NUMPAD8:
	case java.awt.event.KeyEvent.VK_UP: deltax = 0; deltay = -1; break;

	case java.awt.event.KeyEvent.VK_NUMPAD9:
	case java.awt.event.KeyEvent.VK_PAGE_UP: deltax = 1; deltay = -1;break;

	case java.awt.event.KeyEvent.VK_NUMPAD6:
	case java.awt.event.KeyEvent.VK_RIGHT: deltax = 1; deltay = 0; break;

	case java.awt.event.KeyEvent.VK_NUMPAD5:
	case java.awt.event.KeyEvent.VK_5: return;

	case java.awt.event.KeyEvent.VK_NUMPAD4:
	case java.awt.event.KeyEvent.VK_LEFT: deltax = -1; deltay = 0; break;

	case java.awt.event.KeyEvent.VK_NUMPAD3:
	case java.awt.event.KeyEvent.VK_PAGE_DOWN: deltax = 1; deltay = 1; break;

	case java.awt.event.KeyEvent.VK_NUMPAD2:
	case java.awt.event.KeyEvent.VK_DOWN: deltax = 0; deltay = 1; break;

	case java.awt.event.KeyEvent.VK_NUMPAD1:
	case java.awt.event.KeyEvent.VK_END: deltax = -1; deltay = 1; break;
	default: return;
	}
	// Holds the world lock so the lookup, push and move act on one consistent state against other
	// code that locks world.
	synchronized (world) {
	    WorldObject obj = world.getWO(x + deltax, y + deltay);
	    // Stepping onto a beast or an explosive heavy block costs a life instead of moving.
	    if((obj instanceof Beast) ||
	       (obj instanceof HeavyBlock && ((HeavyBlock)obj).isExplosive())) {
	    
		kill();
		world.update();
	    } else {
		if(obj == null || (obj.push(true, deltax, deltay))) {
		    int oldX = x;
		    int oldY = y;
		    world.move(this, x + deltax, y + deltay);
		    
		    // If pull blocks are enabled, then move the light block 
		    // associated with the player in the same direction as the player.
		    // If there isn't one do nothing.
		    WorldObject middle;
		    // Pulling needs Shift and the level option. The light block must sit directly behind
		    // the old cell, opposite the move.
		    if(event.isShiftDown() && // user indicates pulling is to happen
		       pull && 
		       (middle = world.getWO(oldX - deltax,  oldY - deltay)) instanceof LightBlock)
			world.move(middle, oldX, oldY);
		    world.update();
		}
	    }
	}
    }

    public void keyReleased(java.awt.event.KeyEvent e) {}
    public void keyTyped(java.awt.event.KeyEvent e) {}

    
    // An object can push the player if the thing behind it is a Block.
    boolean push(boolean is_player, int delx, int dely) {
	// Returns true after killing the player so the pusher can take the freed cell.
	if(world.getWO(x + delx, y + dely) instanceof Block) {
	    kill();
	    return true;
	} else return false;
    }

    void kill() {
	world.removeWO(this);
	world.clear(x, y);
	// Post-decrement: with 5 lives the player respawns five times, and the sixth death ends the
	// game. In training the short-circuit skips the decrement, so the game never ends.
	if(world.training || lives-- > 0) {
	    world.addPlayer();
	    world.updateStatus(false);
	} else
	    world.gameOver();
    }

    java.awt.Image getImage() {
	return image;
    }

    int getLives() { return lives;}
	
    public String toString() {
	return new StringBuffer("Player[").append(x).append(", ").
	    append(y).append("]").toString();
    }
}
