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

    boolean push(boolean from_main_loop, int move_x, int move_y) {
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
        int plx = world.player.x, ply = world.player.y;
        int next_dx = plx-x, next_dy = ply-y;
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
            int[] možné_tahy = new int[16];
            int počet_možných_tahů = world.getValidDirections(x,y,možné_tahy);
            if (počet_možných_tahů > 0) {
                int ix = 2*world.rnd(počet_možných_tahů);
                world.move(this, možné_tahy[ix], možné_tahy[ix+1]);
            }
        }
        world.update();
        world.add(this, world.BEAST_DELAY);
    }

    public String toString() {
        return new StringBuffer("SuperBeast[").append(x).append(", ").
                    append(y).append("]").toString();
    }

    static Image image;
}
