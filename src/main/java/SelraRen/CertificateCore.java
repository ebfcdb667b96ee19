package SelraRen;

/**
 * The engine's certificate record behind braravik.Certificate; the public item creates it, wraps it and clones it.
 */
public class CertificateCore implements Cloneable
{
	public CertificateCore()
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
