package SelraRen;

/**
 * Legal sizes in bits: from min to max in steps of step. A step of 0 allows min only.
 */
public class SizeRange
{
	public final int min;
	public final int max;
	public final int step;

	public SizeRange(int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public boolean contains(int bits)
	{
		if(bits < min || bits > max)
			return false;
		return step == 0 ? bits == min : (bits - min) % step == 0;
	}
}
