package TorviRen;

/**
 * Implements a low-level triple DES algorithm core.
 */
class TripleDesStream extends CipherStreamBase {
  private int[] schedule1;
  private int[] schedule2;
  private int[] schedule3;

  TripleDesStream(byte[] k, byte[] v, int cMode, int padding) {
    super(v, 8, 8, cMode, padding);
    schedule1 = new int[32];
    schedule2 = new int[32];
    schedule3 = new int[32];

    // Schedules are built from key offsets 0, 8 and 16. Any key length other than 24 takes the
    // two-key branch below.
    DesKeySchedule.build(k, 0, schedule1);
    DesKeySchedule.build(k, 8, schedule2);
    if (k.length == 24) {
      schedule3 = new int[32];
      DesKeySchedule.build(k, 16, schedule3);
    } else {
      // Two-key variant: the third schedule reuses the first key.
      schedule3 = schedule1;
    }

    keyed = true;
    started = true;
  }

  @Override
  protected void processBlock() throws Exception {
    WordPacker.transformBlock(block, schedule1, schedule2, schedule3);
  }
}
