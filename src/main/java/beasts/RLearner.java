/*
 * Keeps a table of Q-values with one row per state and one column per action, and learns them by
 * Q-learning. selectAction samples an action for a state with softmax probabilities over that row,
 * taking its randomness from the world. giveReward then moves the chosen entry toward the reward
 * plus the discounted best value of the next state.
 */
package beasts;

import java.io.Serializable;

class RLearner implements Serializable {
  static final long serialVersionUID = 1541947838151220168L;
  // utility constants
  //
  private final static int
    E_GREEDY = 1,
    SOFTMAX = 2;
  // constants - begin
  // choose the action selection method
  //
  private final static int
    ACTION_SELECTION = SOFTMAX;
  // epsilon for E_GREEDY action selection
  //
  private final static int
    EPSILON = 10;
  private final static double
    // learning rate
    ALPHA = .1,
    // discount rate
    GAMMA = .9;
  // constants - end
  //
  private double[][] qvals;
  private int initial_q_val;
  //
  RLearner(int nstates, int nactions, int initial_q_val) {
    qvals = new double[nstates][nactions];
    this.initial_q_val = initial_q_val;
    for (int i = 0; i < nstates; i++)
      for (int j = 0; j < nactions; j++)
	setQ(i, j, initial_q_val);
  }
  //
  private static int max(double[] a) {
    int i = 0;
    double max = a[0];
    int n = a.length;
    while(n-- > 0) {
      if (a[n] > max) {
	max = a[n];
	i = n;
      }
    }
    return i;
  }
  private double[] getQs(int state) {
    return qvals[state];
  }
  private void setQ(int state, int action, double q) {
    qvals[state][action] = q;
  }
  //
  int selectAction(BeastsWorld world, int state) {
    double[] q_vals = getQs(state);
    int move = -1;
    int num_moves = q_vals.length;
    switch (ACTION_SELECTION) {
    case E_GREEDY:
      if(world.rnd(EPSILON) == 0)
	move = world.rnd(num_moves);
      else
	move = max(q_vals);
      break;
    case SOFTMAX:
      double[] p = new double[num_moves];
      //  first get the sum of all the q vals
      //
      double sum = 0;
      for(int i = 0; i < num_moves; i++) {
        // Each weight is e raised to its Q-value, so equal Q-values such as {0,0} end up as
        // probabilities {0.5,0.5}.
        sum += (p[i] = Math.exp(q_vals[i]));
      }
      //  now divide-up
      //
      for(int i = 0; i < num_moves; i++) {
        p[i] /= sum;
      }
      double rnd = world.rnd();
      double  cumulative = 0;	
      for(int i = 0; i < num_moves; i++) {
	// Picks the action whose slice of the cumulative range contains rnd, e.g. p={0.2,0.8} and
	// rnd=0.5 gives action 1.
	if(cumulative < rnd && rnd < cumulative+p[i]) {
	  move = i;
        }
        cumulative += p[i];
      }
      break;
    default:
      throw new RuntimeException("RLearner.selectMove(UNKNOWN)");
    }
    return move;
  }
  //
  void giveReward(int state, int action, int reward, int new_state) {
    double q_val = getQs(state)[action],
	   new_q_val = 0;
    // A negative new_state counts as terminal, so there is no future value.
    if (new_state >= 0) {
      double[] qs = getQs(new_state);
      new_q_val = qs[max(qs)];
    }
    // For example, q_val=0, reward=10 and a best next value of 0 give 0.1*10 = 1.0.
    q_val += ALPHA * (reward + GAMMA * new_q_val - q_val);
    setQ(state, action, q_val);
  }
}
