/*
 * A pushable block that moves along a push chain: it moves only if the next cell is empty or its
 * occupant accepts the same push. A row of light blocks therefore shifts together, or not at all.
 */
package beasts;

class LightBlock extends Block {
    static java.awt.Image image;

    LightBlock(BeastsWorld w, int x, int y) {
	super(w, x, y);
    }
    boolean push(boolean is_player, int del_x, int del_y) {
	WorldObject obj = world.getWO(x + del_x, y + del_y);
	if(obj == null || obj.push(is_player, del_x, del_y)) {
	    world.move(this, x + del_x, y + del_y);
	    return true;
	}
	// Even when blocked, a push into an explosive heavy block succeeds: this block is removed
	// instead of moved.
	if(obj instanceof HeavyBlock && ((HeavyBlock)obj).isExplosive()) {
	    // Pushing a light block into an explosive heavy block
	    // removes the light block.
	    world.removeWO(this);
	    return true;
	}
	return false;
    }
    java.awt.Image getImage() {
	return image;
    }

    public String toString() {
	return "LightBlock[" + x +", "+ y + "]";
    }
}
