/*
 * Base type for anything on the grid, holding its position and its world. The positioned
 * constructor draws the object's image at once, calling the subclass's getImage before the
 * subclass constructor body has run.
 */
package beasts;

import java.awt.Image;

abstract class WorldObject {
    WorldObject(BeastsWorld world) {
        this.world = world;
    }

    WorldObject(BeastsWorld world, int x, int y) {
        this.world = world;
	this.x = x;
	this.y = y;
	world.draw(x, y, getImage());
    }

    abstract boolean push(boolean is_player, int move_x, int move_y);

    abstract Image getImage();

    public abstract String toString();

    int x, y;
    BeastsWorld world;
}
