package TorviRen;

/**
 * A range of legal sizes in bits: min to max in steps of step (step 0: min only).
 */
public class KeyParams {
	public final int min;
	public final int max;
	public final int step;

	public KeyParams(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public boolean accepts(int bits) {
		if (bits < min || bits > max) {
			return false;
		}
		return step == 0 ? bits == min : (bits - min) % step == 0;
	}
}
