package RalvoTix;

/**
 * The second optional field of a DER structure; the same as OptionalStageD.
 */
class OptionalStageE extends OptionalStageD {
}
