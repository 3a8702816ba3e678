package beasts;

abstract
class Beast extends WorldObject implements Event {

    Beast(BeastsWorld world, int x, int y) {
        super(world, x, y);
    }

    abstract int points(); /* every beast type has its own points */

    boolean dead = false;

    /* give the player a bonus for pushing certain beasts of the edge */

    boolean push(boolean is_player, int dx, int dy) {
        // Looks at the square one step beyond the beast, in the push direction.
        WorldObject bt = world.getWO(x + dx, y + dy);

        // Only a Block behind the beast crushes it. Anything else leaves the push refused.
        if (bt instanceof Block) {
            /* we're on the edge */
            world.removeWO(this);
            // The queued event stays, but the dead flag makes its move() a no-op.
            died();
            if (is_player)
                world.addScore(points());
            return true;
        }
        else
            return false;
    }

    void died() {
        dead = true;
    }

    public void signal() {
        ;
    }

    public abstract void move();

}
