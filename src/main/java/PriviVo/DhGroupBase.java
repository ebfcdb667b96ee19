package PriviVo;

/**
 * Group-exchange settings: the sizes allowed and the size asked for by default, in bits.
 */
public class DhGroupBase {
    protected DhSizeRange[] dhSizes = new DhSizeRange[0];
    protected int defaultBits = 2048;
}
