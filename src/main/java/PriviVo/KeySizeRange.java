/*
 * Holds a fixed range of key sizes in bits, from a minimum to a maximum in steps of a given size,
 * set once in the constructor and only read afterwards.
 */
package PriviVo;

/**
 * Accepted key sizes in bits: min to max in steps.
 */
public class KeySizeRange {
    private final int minSize;
    private final int maxSize;
    private final int stepSize;

    public KeySizeRange(int minSize, int maxSize, int stepSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.stepSize = stepSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getStepSize() {
        return stepSize;
    }
}
