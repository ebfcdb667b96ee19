package SelraRen;

/**
 * One direction of a cipher with its key and IV. transform takes the input in pieces and returns
 * how many bytes it processed; transformFinal takes the rest and returns the last output.
 */
public interface CryptoTransform
{
	int transform(byte[] input, int inOff, int inLen, byte[] output, int outOff) throws Exception;

	byte[] transformFinal(byte[] input, int inOff, int inLen) throws Exception;
}
