package WelveDor;

/**
 * Contract for a block-oriented byte transformation, with transform for intermediate input, finish
 * for the final input, and the input and output block sizes.
 */
public interface Transformer {
    int transform(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception;

    byte[] finish(byte[] input, int inputOffset, int inputLength) throws Exception;

    int getInputBlockSize();

    int getOutputBlockSize();
}
