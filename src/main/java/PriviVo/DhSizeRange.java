package PriviVo;

/**
 * The Diffie-Hellman group sizes allowed: minimum, maximum and step in bits.
 */
class DhSizeRange extends KeySizeRange {
    DhSizeRange(int minSize, int maxSize, int stepSize) {
        super(minSize, maxSize, stepSize);
    }
}
