/*
 * Holds a table of 20 high scores ordered from highest to lowest, plus the running score of the
 * current game. add builds up that score, updateHighScores inserts it into the table under the
 * user's name, and render draws the table with a block border on the world.
 */
package beasts;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

class Scores implements Serializable {
  private static class Score implements Serializable{
    static final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm");
    private String  name = "< empty >";
    private String  date = df.format(new Date());
    private String level = "";
    private int score;
    //
    Score() {}
    //
    boolean lt(int p) {
      // Only a strictly higher score beats this entry, so a tie leaves the older entry above the
      // new one.
      if(score >= p) return false;
      return true;
    }
    void set(String name, String level, int p) {
      this.name = name;
      this.level = level;
      score = p;
      date = df.format(new Date());
    }
    void render(BeastsWorld w, int row) {
      StringFormatter s = new StringFormatter();
      // Row number right-aligned in two characters.
      s.append(row,   2, StringFormatter.RIGHT, ' ');
      s.append(": ");
      s.append(name, 27, StringFormatter.LEFT,  '.');
      s.append(" ");
      s.append(date);
      s.append(" .. ");
      s.append(score,   4, StringFormatter.RIGHT, ' ');
      s.append(" .. ");
      s.append(level);
      w.drawString(s.toString(), 4, row+1);
    }
    public String toString() {
      return new StringBuffer("Score: ").append(name)
           .append(" date: " ).append(date)
           .append(" score: ").append(score)
           .append(" level: ").append(level).toString();
    }
  }
  //Score class - end
  //
  Scores() {
    for (int i = 0; i < SCORES; i++)
      scores[i] = new Score();
  }
  private Score[] scores = new Score[SCORES];
  /**
   * Not saved with the table, so it is zero after the table is read back.
   */
  transient int currentScore;
  private static final int SCORES = 20;
  //
  void reset() {
    currentScore = 0;
  }
  void add(int p) {
    currentScore += p;
  }
  int getCurrentScore() {
    return currentScore;
  }

  void updateHighScores(String level) {
    // Scans up from the bottom past every lower entry; i ends at the lowest entry that is at least
    // as high, or at -1. If entries 0 to 4 are higher and entry 5 is lower, i is 4: entries 5 to
    // 18 shift down one place, the old entry 19 is dropped, and the new score lands at 5.
    int i = 19;
    while (i >= 0 && scores[i].lt(currentScore)) i--;
    if (i < 19) {
      for(int j = 19; i + 1 < j; j--)
	scores[j] = scores[j - 1];
      scores[i + 1] =new Score();
      String user;
      try {
	user = System.getProperty("user.name");
      } catch (SecurityException x) {
	// Used when a security manager denies reading the property.
	user = "< unknown applet user >";
      }
      scores[i + 1].set(user, level, currentScore);
    }
  }
  void render(BeastsWorld w) {
    w.clear();
    // Border of HeavyBlock images along rows 0 and 22 and columns 0 and 39.
    for (int x = 0; x < BeastsWorld.COLS; x++) {
      w.draw(x,  0, HeavyBlock.image);
      w.draw(x, 22, HeavyBlock.image);
    }
    for(int y = 1; y < 22; y++) {
      w.draw( 0, y, HeavyBlock.image);
      w.draw(39, y, HeavyBlock.image);
    }
    w.drawString("Name                Date     Time   Score    Level", 19, 1);
    // Score.render adds one to the row it gets, so the entries fill rows 2 to 21 below the header
    // on row 1.
    for (int i = 0; i < SCORES; i++)
      scores[i].render(w, i+1);
    w.updateStatus(true);
  }
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Current score: ").append(currentScore);
    sb.append("\nSCORES\n======\n");
    for(int i = 0; i < SCORES; i++)
      sb.append(scores[i].toString()).append("\n");
    return sb.toString();
  }
}
