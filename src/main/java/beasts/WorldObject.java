package beasts;

import java.awt.Image;

abstract class WorldObject {
    WorldObject(BeastsWorld beasts) {
        this.beasts = world = beasts;
    }

    WorldObject(BeastsWorld beasts, int x, int y) {
        this.beasts = world = beasts;
	this.x = x;
	this.y = y;
	beasts.draw(x, y, getImage());
    }

    abstract boolean push(boolean from_main_loop, int move_x, int move_y);

    abstract Image getImage();

    public abstract String toString();

    int x, y;
    BeastsWorld beasts, world;
}
