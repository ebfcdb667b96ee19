package RalvoTix;

/**
 * An optional field of a DER structure: the structure decides whether it is there (enabled) and
 * sets its tag.
 */
class OptionalStageD extends DecodeStage {
  boolean isEnabled() {
    return present;
  }

  void setEnabled(boolean enabled) {
    present = enabled;
  }

  void writeTag(int tag) {
    chunkSize = tag;
  }
}
