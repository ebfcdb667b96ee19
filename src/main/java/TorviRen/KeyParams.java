package TorviRen;

/**
 * A range of legal sizes in bits: min to max in steps of skip (skip 0: min only).
 */
public class KeyParams {
	public final int min;
	public final int max;
	public final int skip;

	public KeyParams(int min, int max, int skip) {
		this.min = min;
		this.max = max;
		this.skip = skip;
	}

	public boolean accepts(int bits) {
		if (bits < min || bits > max) {
			return false;
		}
		return skip == 0 ? bits == min : (bits - min) % skip == 0;
	}
}
