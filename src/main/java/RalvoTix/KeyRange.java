package RalvoTix;

/**
 * A range of sizes in bits, from min to max in steps of step (0 for a single size).
 */
public class KeyRange {
  public int min;
  public int max;
  public int step;

  public KeyRange(int min, int max, int step) {
    this.min = min;
    this.max = max;
    this.step = step;
  }

  public boolean contains(int bits) {
    if (bits < min || bits > max)
      return false;
    return step == 0 ? bits == min : (bits - min) % step == 0;
  }
}
