package PriviVo;

/**
 * A field of any tag that decode reads from the offset given; absent when the data ends.
 */
class OptionalField extends VersionField {
}
