/*
 * A basic beast whose moves can be chosen by the shared Q-learning RLearner through an RLBBState
 * step stack. Rewards are added to the latest step as the beast moves, tries invalid moves, dies
 * or kills the player. end() flushes the recorded steps to the learner.
 */
package beasts;

class RLBasicBeast extends BasicBeast {
    /**
     * 1536 = 256 neighbour patterns × 2 distance bands × 3 sideways signs, matching the bit layout
     * built by getKey.
     */
    private static final int STATES = 1536;
    private static final int ACTIONS = 8;
    
    private static final int INITIAL_Q_VAL = 0;
    private static final int R_INVALID_MOVE = -1000;
    private static final int R_DIED = -10;
    private static final int R_MOVED_TOWARDS_PLAYER = 1;
    private static final int R_MOVED_EAST_WEST = 1;
    private static final int R_MOVED_AWAY_FROM_PLAYER = -1;
    private static final int R_KILLED_PLAYER = 10;
    private static final int R_SAFE = 0;

    private RLState rls;

    RLBasicBeast(BeastsWorld world, int x, int y, RLearner r) {
	super(world, x, y);
	rls = new RLBBState(world, r, x, y);
    }
	

    // If the direction to the player isn't an exact one of the eight
    //  directions, the q-learning module picks the move and is given
    //  a negative reward for each invalid move it tries.
    void doMove(int num, int dirs[], int del_x, int del_y) {
	// A direction is taken as is, without the learner, only when the vector equals the unit step
	// of its squashed direction.
	int dir[] = BeastsWorld.int2dir(BeastsWorld.squashdir2int(del_x, del_y));
	if(dir[0] != del_x || dir[1] != del_y) {
	    int[] newdir;
	    // The loop exits only once vetMove accepts a move. Each rejected move adds R_INVALID_MOVE
	    // to the step just recorded, so the learner is penalised for it.
	    while(true) {
		newdir = rls.getAction(x, y, del_x, del_y);
		if(vetMove(newdir[0], newdir[1])) break;
		else
		    rls.giveReward(R_INVALID_MOVE);
	    }
	} else if(!vetMove(dir[0], dir[1]))
	    throw new RuntimeException("Dodgy stuff in RLBB.doMove()");
    }
 
    /**
     * The death penalty is added to the last step before end() flushes the episode.
     */
    void died() {
	super.died();
	rls.giveReward(R_DIED);
	rls.end();
    }

    void killed_player() {
	super.killed_player();
	rls.giveReward(R_KILLED_PLAYER);
    }

    /**
     * Ends the episode without a death penalty, flushing the pending steps.
     */
    public void signal() {
	rls.end();
    }

    public String toString() {
	return new StringBuffer("RLBasicBeast[").append(x).append(", ").
	    append(y).append("]").toString();
    }

    static RLearner newRL() {
	return new RLearner(STATES, ACTIONS, INITIAL_Q_VAL);
    }

    private static class RLBBState extends RLState {
	RLBBState(BeastsWorld world, RLearner r, int x, int y) {
	    super(world, r);
	}

	/**
	 * Builds the state key. Bits 0–7 mark occupied neighbours other than the player. Bit 8 is set
	 * when the player is more than 5 cells away by the larger axis distance. Bits 9–10 hold 0, 1
	 * or 2 for the rotated x component being negative, zero or positive. The largest key is 255 |
	 * 256 | 1024 = 1535.
	 */
	int getKey(int x, int y, int del_x, int del_y, int dir) { 
	    int key;

	    int dirsbits = 0;
	    int bit = 0;
	    // The scan starts one step before the player direction, so bit 1 is always the cell toward
	    // the player, whatever the absolute heading.
	    int trans = (dir+7) % 8;

	    for(int i=0; i<8; i++) {
		int[] p = BeastsWorld.int2dir(trans);
		WorldObject obj = world.getWO(x + p[0], y + p[1]);
		if(obj != null && !(obj instanceof Player))
		    dirsbits |= 1 << bit;
 		trans = (trans + 1) % 8;
		bit++;
	    }

	    int nearfar = Math.max(BeastsWorld.abs(del_x), BeastsWorld.abs(del_y)) <= 5 ? 0 : 1;
	    key = dirsbits | (nearfar << 8);

	    int tran_del_x;
	    double rad = -dir*Math.PI/4;
	    // The player vector is rotated by −dir × 45°, so only its sideways part relative to the
	    // heading matters. The int cast truncates toward zero.
	    tran_del_x = (int)(del_x * Math.cos(rad) - del_y*Math.sin(rad) + 0.5);
	    key |= ((tran_del_x < 0) ? 0 : (tran_del_x > 0) ? 2 : 1) << 9;

	    return key;
	}


	private void printKey(int x, int y, int del_x, int del_y, int key) {
	    int dx;
	    int dy;
	    int i;
	    System.err.println("Key: " + key + " original vector (" +
			       del_x +", " + del_y + "): ");
	    for(dy = -1; dy <= 1; dy++) {
		for(dx = -1; dx <= 1; dx++) {
		    WorldObject obj = world.getWO(x + dx, y + dy);
		    System.err.print((obj == null || (obj instanceof Player)) ? 
				     "." : "X");
		}
		System.err.println();
	    }
	    System.err.println("Transformed: ");
	    for(i=0;i<8;i++) {
		if(i == 4) System.err.print(" ");
		System.err.print(((key & (1 << i)) > 0) ? "X" : ".");
	    }
		
	    int near_far = key >> 8;
	    int dir = key >> 9;
	    System.err.println("Distance: " + (near_far==0 ? "Near": "Far"));
	    System.err.println("Dir: " + ((dir==0) ? "Left" : (dir==1) ?
					  "Right": "Middle"));
	}


	/**
	 * Actions are relative to the player direction. Action a maps to direction (dir − 1 + a) mod
	 * 8, so actions 0–2 are the three steps toward the player and are rewarded. Example: with dir
	 * 0, action 0 becomes direction 7.
	 */
	int[] postProcessAction(int action, int oldDir) {
	    switch(action) {
	    case 0: case 1: case 2: giveReward(R_MOVED_TOWARDS_PLAYER); break;
	    case 3: case 4: case 5: case 6: case 7:
		giveReward(R_MOVED_AWAY_FROM_PLAYER);  break;
	    }
	    return BeastsWorld.int2dir((action + oldDir + 7) % 8);
	}
    }
}
