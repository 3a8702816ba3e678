package beasts;

class HatchedSuperBeast extends Beast {
    static java.awt.Image image; // Static because there is only one image
				 // per game.
    HatchedSuperBeast(BeastsWorld w, int x, int y) {
	super(w, x, y);
    }
    java.awt.Image getImage() {
	return image;
    }
    int points() {
	return 10;
    }
    public void move() {
	if(dead) return;
	int del_x = (world.player.x - x);
	int del_y = (world.player.y - y);

	// Gives a unit step of -1, 0 or 1 on each axis, so the beast moves straight or diagonally
	// towards the player. For example, a delta of (-4, 3) gives a step of (-1, 1).
	int xstep = (del_x == 0) ? 0 : ((del_x < 0) ? -1 : 1);
	int ystep = (del_y == 0) ? 0 : ((del_y < 0) ? -1 : 1);

	// Try to step towards the player. If something in the way
	//  can't be pushed, move in a random valid direction instead.
	WorldObject obj = world.getWO(x + xstep, y + ystep);
	if(obj == null || obj.push(false, xstep, ystep)) {
	    if(obj instanceof Player) world.player.kill();
	    world.move(this, x + xstep, y + ystep);
	} else {
	    // Randomly get an unoccupied position
	    int dirs[] = new int[16];
	    int num = world.getValidDirections(x, y, dirs);
	    if(num > 0) {
		// dirs holds x,y pairs and num counts pairs, so the chosen pair index is doubled.
		int randPos = 2 * world.rnd(num);
		world.move(this, dirs[randPos], dirs[randPos+1]);
	    }
	}
	world.update();

	world.add(this, world.BEAST_DELAY);		// Reschedule
    }
    public String toString() {
	return "SuperBeast[" + x +", "+ y + "]";
    }
}
