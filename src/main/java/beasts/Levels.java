/*
 * Static table of 26 difficulty levels, indexed 0 to 25, each holding the game options for one
 * level. Callers pass a level index to every static method. displayLevel draws a bordered options
 * screen, initLevel sets the per-level state and starts the first round on BeastsWorld, and
 * nextRound restarts the world with egg and beast counts scaled by the round number. levelToString
 * builds the round-and-level label.
 */
package beasts;

class Levels {
    private static class Level {
	boolean pullBlocks;
	boolean gameSpeedUp;
	boolean explosiveBlocks;
	int superBeastRatio;
	int eggs;
	int winningRound;
	int hatchingSpeed;
	int startingBeasts;

	/**
	 * The parameter order matches the field order, and the positional rows in the levels table
	 * depend on it.
	 */
	Level(boolean pullBlocks, boolean gameSpeedUp, boolean explosiveBlocks,
	      int superBeastRatio, int eggs, int winningRound,
	      int hatchingSpeed, int startingBeasts) {
	    this.pullBlocks = pullBlocks;
	    this.gameSpeedUp = gameSpeedUp;
	    this.explosiveBlocks = explosiveBlocks;
	    this.superBeastRatio = superBeastRatio;
	    this.eggs = eggs;
	    this.winningRound = winningRound;	
	    this.hatchingSpeed = hatchingSpeed;
	    this.startingBeasts = startingBeasts;
	}

	void displayLevel(BeastsWorld w) {
	    StringFormatter s = new StringFormatter();
	    
	    w.drawString("Pull Blocks         : "+ (pullBlocks ? "yes" : "no"),
			 10, 4);
	    w.drawString("Game Speed Up       : "+ (gameSpeedUp ? "yes": "no"),
			 10, 5);
	    w.drawString("Explosive Blocks    : "+ (explosiveBlocks ? "yes" : "no"),
			 10, 6);

	    s.append("Super Beast ratio   : ");
	    // 0 means no super beasts and 1 means every beast is one. Any other n is shown as one
	    // beast in n, so 8 reads "1 out of 8".
	    switch(superBeastRatio) {
	    case 0: s.append("none"); break;
	    case 1: s.append("all"); break;
	    default: s.append("1 out of "); s.append(superBeastRatio);
	    }
	    w.drawString(s.toString(), 10, 7);
	    s.clear();

	    s.append("Eggs                : ");
	    // A zero egg count is shown as "none" instead of a padded number.
	    if(eggs > 0)
		s.append(eggs, 2, StringFormatter.RIGHT, ' ');
	    else s.append("none");
	    w.drawString(s.toString(), 10, 8);
	    s.clear();

	    s.append("Winning Round       : ");
	    s.append(winningRound, 2, StringFormatter.RIGHT, ' ');
	    w.drawString(s.toString(), 10, 9);
	    s.clear();

	    s.append("Hatching Speed      : ");
	    s.append(hatchingSpeed, 2, StringFormatter.RIGHT, ' ');
	    w.drawString(s.toString(), 10, 11);
	    s.clear();

	    s.append("Starting Beasts     : ");
	    s.append(startingBeasts, 2, StringFormatter.RIGHT, ' ');
	    w.drawString(s.toString(), 10, 12);
	    s.clear();
	}
	
	/**
	 * Order matters here: the level-wide settings (pulling, winning round) are applied first, then
	 * the first round starts with the unscaled egg and beast counts.
	 */
	void initLevel(BeastsWorld w) {
	    w.initLevel(pullBlocks, winningRound);
	    w.initRound(gameSpeedUp, explosiveBlocks, superBeastRatio,
			eggs, hatchingSpeed, startingBeasts);
	}

	void nextRound(BeastsWorld w, int round) {
	    // The multiplier is 1.1^round rounded to the nearest integer. Rounds 0 to 4 give 1, round
	    // 5 gives 1.61 + 0.5 = 2.11, which becomes 2, and round 12 gives 3.14 + 0.5, which becomes
	    // 3. The multiplier scales eggs and starting beasts only.
	    int increase = (int)(Math.pow(1.1, round) + 0.5);
	    w.initRound(gameSpeedUp, explosiveBlocks, superBeastRatio,
			eggs * increase, hatchingSpeed, startingBeasts * increase);
	}
    }

    /**
     * Each row gives, in order, pull blocks, game speed up, explosive blocks, super beast ratio,
     * eggs, winning round, hatching speed and starting beasts. Row i is labelled with the letter
     * 'A' + i.
     */
    private static Level[] levels = {
	new Level(true, false, false, 0, 0, 2, 0, 1),
	    new Level(true, false, false, 0, 0, 2, 0, 2),
	    new Level(true, false, false, 0, 0, 2, 0, 3),

	    new Level(true, false, false, 0, 0, 3, 0, 3),
	    new Level(true, false, false, 0, 0, 3, 0, 4),
	    new Level(true, true, false, 0, 0, 3, 0, 4),
	    new Level(true, true, false, 0, 1, 3, 60, 4),
	    new Level(true, true, false, 8, 0, 6, 0, 4),
	    new Level(true, true, false, 8, 1, 6, 60, 4),
	    new Level(false, true, false, 8, 2, 6, 60, 4),
	    new Level(false, true, false, 8, 3, 6, 60, 4),
	    
	    new Level(true, true, true, 1, 20, 6, 0, 20),
	    new Level(true, true, true, 8, 1, 6, 0, 10),
	    new Level(true, false, true, 8, 15, 6, 7, 1),
	    new Level(true, false, true, 8, 1, 6, 50, 4),
	    
	    new Level(false, true, true, 8, 5, 9, 50, 4),
	    new Level(false, true, true, 4, 6, 9, 50, 4),
	    new Level(false, true, true, 4, 7, 9, 50, 4),
	    new Level(false, true, true, 4, 8, 9, 50, 4),

	    new Level(false, true, true, 8, 8, 15, 45, 4),
	    new Level(false, true, true, 8, 9, 15, 40, 5),
	    new Level(false, true, true, 4, 10, 15, 35, 5),
	    new Level(false, true, true, 4, 10, 15, 30, 6),
	    new Level(false, true, true, 4, 10, 20, 20, 6),
	    new Level(false, true, true, 2, 10, 20, 15, 6),
	    new Level(false, true, true, 1, 10, 20, 15, 2)};

    private Levels() {} // Can't create instances of this class

    static void displayLevel(BeastsWorld w, int level) {
	w.clear();
	int x;
	int y;
	// The border is drawn with heavy block images: rows 0 and 22 span the full width, and columns
	// 0 and 39 fill rows 1 to 21 between them.
	for(x = 0; x < BeastsWorld.COLS; x++) {
	    w.draw(x, 0, HeavyBlock.image);
	    w.draw(x, 22, HeavyBlock.image);
	}

	for(y = 1; y < 22; y++) {
	    w.draw(0, y, HeavyBlock.image);
	    w.draw(39, y, HeavyBlock.image);
	}
	
	w.drawString("** Current Options Installed **", 15, 1);

	levels[level].displayLevel(w);
	w.updateStatus(true);
    }

    static void initLevel(BeastsWorld w, int level) {
	levels[level].initLevel(w);
    }
   
    static void nextRound(BeastsWorld w, int level, int round) {
	levels[level].nextRound(w, round);
    }

    static String levelToString(int level, int round) {
	StringBuffer buf = new StringBuffer();
	buf.append(round);
	// The level becomes a letter after the round number, so round 3 of level 0 gives "3A" and
	// level 11 gives 'L'.
	buf.append((char)(level + 'A'));
	buf.append(" ");
	// The tiers are inclusive upper bounds: 0–2 EASY, 3–6 NOVICE, 7–10 HARD, 11–14 UNKNOWN, 15–18
	// ADVANCED, 19–22 EXPERT, and anything higher PRO.
	if(level <= 2) buf.append("EASY");
	else if(level <= 6) buf.append("NOVICE");
	else if(level <= 10) buf.append("HARD");
	else if(level <= 14) buf.append("UNKNOWN");    
	else if(level <= 18) buf.append("ADVANCED");
	else if(level <= 22) buf.append("EXPERT");
	else  buf.append("PRO");
	return buf.toString();
    }
}
