/*
 * Serializable holder for the score table. In application mode only, it also keeps one RLearner
 * that every beast made by newBasicBeast shares, so learning carries over across beasts.
 */
package beasts;

public class PersistentState implements java.io.Serializable {
    private Scores scores;
    private RLearner bbrl;
    private boolean application;

    public PersistentState(boolean application) {
	this.application = application;
	scores = new Scores();
	if(application) bbrl = RLBasicBeast.newRL();
    }

    Scores getScores() { return scores;}

    BasicBeast newBasicBeast(BeastsWorld w, int x, int y) {
	if(application)
	    return new RLBasicBeast(w, x, y, bbrl);
	else return new BasicBeast(w, x, y);
    }
}
