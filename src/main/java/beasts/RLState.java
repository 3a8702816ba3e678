/*
 * Records the state, action and reward of each move on a fixed-size stack, then feeds them to an
 * RLearner. Each step is paired with the state that followed it. getAction pushes a step,
 * giveReward adds to the newest step, and end() or a full stack replays the steps into the
 * learner.
 */
package beasts;

abstract class RLState {
    private class SAR {
	// State
	int state;
	// Action
	int action;
	// Reward
	int reward;

	public String toString() {
	    StringBuffer buf = new StringBuffer();
	    buf.append("state: "); buf.append(state);
	    buf.append(" action: "); buf.append(action);
	    buf.append(" reward: "); buf.append(reward);
	    return buf.toString();
	}
    }

    // stack of state/action/reward triples
    private SAR[] actions;
    private int actions_top;
    /**
     * When the stack reaches 40 entries, push unwinds it, leaving one entry.
     */
    private static final int ACTIONS_SIZE = 40;

    BeastsWorld world;
    // the reinforcement learner
    private RLearner rl;

    RLState(BeastsWorld world, RLearner rl) {
	this.world = world;
	this.rl = rl;
	actions = new SAR[ACTIONS_SIZE];
	actions_top = 0;
	for(int i=0; i<ACTIONS_SIZE; i++)
	    actions[i] = new SAR();
    }

    abstract int getKey(int x, int y, int del_x, int del_y, int dir);   
    abstract int[] postProcessAction(int action, int oldDir);

    // ---[ <push/pop> ]-----------------------------------------
    void push(int state, int action, int reward) {
	SAR oldaction = actions[actions_top++];
	oldaction.state = state;
	oldaction.action = action;
	oldaction.reward = reward;
	if(actions_top == ACTIONS_SIZE) unwind_stack();
    }

    private SAR pop() {
	return actions[--actions_top];
    }

    /**
     * The newest step is held back, because its successor state is not yet known. Older steps are
     * replayed newest-first, each paired with the state of the step after it. Example: s1, s2, s3
     * updates s2→s3, then s1→s2, and s3 is pushed back.
     */
    private void unwind_stack() {
	if(actions_top > 0) {
	    SAR nextSAR = pop();
	    SAR nextS = nextSAR;
	

	    while(actions_top > 0) {
		SAR currentSAR = pop();
		rl.giveReward(currentSAR.state, currentSAR.action,
			      currentSAR.reward, nextS.state);
		nextS = currentSAR;
	    }
	    push(nextSAR.state, nextSAR.action, nextSAR.reward);
	}
    }
    // === [ </push/pop> ] ======================================

    void giveReward(int rew) {
	// A reward arriving before any step is recorded is dropped.
	if(actions_top == 0) return;
	actions[actions_top-1].reward +=rew;
    }

    // vx / vy is the vector between the Basic Beast and the player
    int[] getAction(int x, int y, int vx, int vy) {
	int dir = BeastsWorld.squashdir2int(vx, vy);

	int state = getKey(x, y, vx, vy, dir);
	int action= rl.selectAction(world, state);

	// The step starts with zero reward. postProcessAction and later events add to it.
	push(state, action, 0);

	return postProcessAction(action, dir);
    }

    void end() {
	// A sentinel state −1 becomes the successor of the last real step, so the unwind passes it to
	// the learner.
	push(-1, -1, 0);
	unwind_stack();
	actions_top = 0; // the episode is over: keep no terminal state
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append("RLState:\n");
	for(int i=0;i<actions_top;i++) {
	    buf.append("actions[");
	    buf.append(i);
	    buf.append("] = ");
	    buf.append(actions[i]);
	    buf.append("\n");
	}
	return buf.toString();
    }
}
