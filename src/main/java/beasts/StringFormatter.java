/*
 * Builds a string piece by piece, with optional padding that fills each piece to a set width.
 */
package beasts;

class StringFormatter {
  static final int CENTRE = 0,
                   LEFT   = 1,
                   RIGHT  = 2;
  private StringBuffer sb = new StringBuffer();
  void append(char ch) {
    sb.append(ch);
  }
  void append(int num) {
    sb.append(num);
  }
  void append(String s) {
    sb.append(s);
  }
  void append(int num, int wid, int just, char fill) {
    append(String.valueOf(num), wid, just, fill);
  }
  void append(String s, int wid, int just, char fill) {
    switch(just) {
    case CENTRE:
      // The left pad is rounded down and the right pad rounded up, e.g. "ab" at width 7 gets 2
      // fill characters before it and 3 after.
      int n = (wid - s.length()) / 2;
      while(n > 0) {
        append(fill);
        n--;
      }
      append(s);
      n = (wid + 1 - s.length()) / 2;
      while(n > 0) {
        append(fill);
        n--;
      }
      break;
    case LEFT:
      append(s);
      // A string longer than the width is not cut; it just gets no padding.
      n = wid - s.length();
      while(n > 0) {
        append(fill);
        n--;
      }
      break;
    case RIGHT:
      n = wid - s.length();
      while(n > 0) {
        append(fill);
        n--;
      }
      append(s);
      break;
    default:
      throw new RuntimeException(new StringBuffer("SF.append(): unknown justification: ").append(just).toString());
    }
  }
  void clear() {
    sb.setLength(0);
  }
  public String toString() {
    return sb.toString();
  }
}
