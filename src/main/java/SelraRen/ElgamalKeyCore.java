package SelraRen;

/**
 * The engine's ElGamal key record behind braravik.ElgamalKey; the public item creates it, wraps it and clones it.
 */
public class ElgamalKeyCore implements Cloneable
{
	public ElgamalKeyCore()
	{
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// Cloneable is implemented, so Object.clone does not refuse.
			throw new InternalError(e);
		}
	}
}
