package beasts;

class Egg extends Beast {
    static java.awt.Image image0;	// static as there is only one egg
				       	//  image per game.
    static java.awt.Image image1;

    Egg(BeastsWorld w, int x, int y) {
	super(w, x, y);
    }

    private boolean age = false;

    java.awt.Image getImage() {
	return age ? image1 : image0;
    }

    int points() {
	return 1;
    }

    /**
     * The first call shows the hatching image and reschedules this egg. The second call schedules
     * a new super beast on the same cell and does not reschedule the egg.
     */
    public void move() {
	if(dead) return;
	if(age == false) {
	    // Change egg to a hatching egg and reschedule
	    //  after EGG_DELAY ms plus a random part.
	    age = true;
	    world.draw(x, y, getImage());
	    world.update();
	    world.add(this, world.EGG_DELAY +
		      world.rnd(world.EGG_DELAY / 2));
	} else
	    // After EGG_HATCH_DELAY ms,
	    //  egg hatches into a super beast.
	    world.add(new HatchedSuperBeast(world, x, y),
		      world.EGG_HATCH_DELAY);
    }

    public String toString() {
	return "Egg[" + x +", "+ y + "]";
    }
}
