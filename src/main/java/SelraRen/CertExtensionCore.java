package SelraRen;

/**
 * The engine's certificate extension record behind braravik.CertExtension; the public item creates it, wraps it and clones it.
 */
public class CertExtensionCore implements Cloneable
{
	public CertExtensionCore()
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
