package RalvoTix;

/**
 * A field of a DER structure, read and written whole.
 */
class Stage extends DecodeStage {
}
