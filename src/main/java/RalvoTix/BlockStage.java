package RalvoTix;

/**
 * A field of a DER structure, read and written whole.
 */
class BlockStage extends DecodeStage {
}
