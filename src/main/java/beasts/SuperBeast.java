/*
 * A Beast that steps toward the player each turn, diagonally when both offsets are non-zero, and
 * kills the player on contact. When its path is blocked it takes a random valid direction. It dies
 * only when pushed against a HeavyBlock, adding 5 points to the score. After each live move it
 * puts itself back on the world's schedule.
 */
package beasts;

import java.awt.Image;

class SuperBeast extends Beast {
    SuperBeast(BeastsWorld world, int x, int y) {
        super(world, x, y);
    }

    Image getImage() {
        return image;
    }

    int points() {
        return 5;
    }

    boolean push(boolean is_player, int move_x, int move_y) {
        WorldObject wo = world.getWO(x + move_x, y + move_y);
        if (wo instanceof HeavyBlock) {
            world.removeWO(this);
            dead = true;
            world.addScore(points());
            return true;
        } else {
            return false;
        }
    }

    public void move() {
        if (dead) return;
        int next_dx = world.player.x-x, next_dy = world.player.y-y;
        // Reduces each offset to its sign, e.g. player (10,4) and beast (7,6) give the step
        // (1,-1).
        next_dx = next_dx == 0 ? 0 : (next_dx < 0 ? -1 : 1);
        next_dy = next_dy == 0 ? 0 : (next_dy < 0 ? -1 : 1);
        WorldObject wo =
            world.getWO(x+next_dx, y+next_dy);
        if (wo instanceof Player) {
            world.player.kill();
            world.move(this, x+next_dx, y+next_dy);
        } else if (wo == null) {
            world.move(this, x+next_dx, y+next_dy);
        } else {
            int[] moves = new int[16];
            int count = world.getValidDirections(x,y,moves);
            if (count > 0) {
                // moves holds x,y pairs, so a pair is chosen at random and its index doubled.
                int ix = 2*world.rnd(count);
                world.move(this, moves[ix], moves[ix+1]);
            }
        }
        world.update();
        // Only a live beast reaches here, so a dead one drops off the schedule.
        world.add(this, world.BEAST_DELAY);
    }

    public String toString() {
        return new StringBuffer("SuperBeast[").append(x).append(", ").
                    append(y).append("]").toString();
    }

    static Image image;
}
