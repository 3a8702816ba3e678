/*
 * An Event whose move makes the world speed up the game; signal does nothing.
 */
package beasts;

class Speedup implements Event {
  private BeastsWorld beasts;
  //
  Speedup(BeastsWorld b) {
    beasts = b;
  }
  public void move() {
    // speed up the playing
    beasts.speedup();
  }
  public void signal(){}
}
