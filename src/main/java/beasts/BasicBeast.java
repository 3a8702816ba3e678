package beasts;

import java.awt.Image;

/**
 * Chases the player one square at a time. After more than CLAUSTROPHOBIA_THRESHOLD turns in a row
 * with no free neighbour, it explodes.
 */
class BasicBeast extends Beast {

    static Image image0, image1;
    private static final int CLAUSTROPHOBIA_THRESHOLD = 5;

    BasicBeast(BeastsWorld world, int x, int y) {
        super(world, x, y);
    }

    int claustrophobia_count = 0;

    /* two images */
    Image getImage() {
        // The second image shows once the beast has been boxed in for two turns in a row.
        return claustrophobia_count < 2 ? image0 : image1;
    }

    int points() {
        return claustrophobia_count > CLAUSTROPHOBIA_THRESHOLD ? 3 : 2;
    }

    public final void move() {
        if (dead)
            return;

        // Room for up to 8 (x, y) pairs, one per neighbouring square.
        int[] moves = new int[16];
        int count = world.getValidDirections(x, y, moves);

        if (count > 0) {
            /* move towards player */
            int dx = world.player.x - x;
            int dy = world.player.y - y;
            // Any free neighbour resets the count, so only blocked turns in a row add up.
            claustrophobia_count = 0;
            doMove(count, moves, dx, dy);
        }
        else {
            /* lost in corner */
            if (++claustrophobia_count > CLAUSTROPHOBIA_THRESHOLD) {
                // Returns without re-queueing, so an exploded beast never moves again.
                world.explode(this);
                world.update();
                return;
            }
            else
                world.draw(x, y, getImage());
        }

        world.update();
        /* back in the queue */
        world.add(this, world.BEAST_DELAY);
    }

    /**
     * Only called with count > 0, so the random pick always hits a filled pair in moves.
     */
    void doMove(int count, int[] moves, int dx, int dy) {
        /* get the signs */
        if (! vetMove(
                dx == 0 ? 0 : dx < 0 ? -1 : 1,
                dy == 0 ? 0 : dy < 0 ? -1 : 1)) {
            /* nothing doing - make a random move */
            int rnd = 2 * world.rnd(count);
            // rnd is a pair index, doubled to reach the x entry. For example, pair 2 reads
            // moves[4] and moves[5].
            world.move(this, moves[rnd], moves[rnd + 1]);
        }
    }

    /* return true if successful, false if it couldn't get the opportunity */
    final boolean vetMove(int dx, int dy) {
        /* get what's on the next square */
        WorldObject bt = world.getWO(x + dx, y + dy);

        /* anything at the corner where we are has been checked */
        if (dx == 0 && dy == 0)
            return true;

        // A zero step counts as success without moving the beast.
        if (bt == null) {
            /* no obstructions */
            world.move(this, x + dx, y + dy);
            return true;
        }
        else if (bt instanceof Player) {
            // world.move() throws on an occupied square, so kill() must vacate the player's square
            // before this move.
            world.player.kill();
            world.move(this, x + dx, y + dy);
            killed_player();
            return true;
        }
        else
            return false;
    }

    /* subclasses can override this */
    void killed_player() {
        ;
    }

    public String toString() {
        return new StringBuffer("BasicBeast[").append(x).append(", ").
                append(y).append("]").toString();
    }

}
