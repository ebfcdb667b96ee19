package RalvoTix;

/**
 * A field of a DER structure, read and written whole; a source given supplies it.
 */
class TrailerStage extends DecodeStage {
  TrailerStage() {
  }

  TrailerStage(DataSource source) {
    encoded = source == null ? null : source.getData();
    present = decoded = complete = encoded != null;
  }
}
