package SelraRen;

/**
 * An engine error: a code and a text, with an optional cause. Unchecked, since the engine throws
 * it from methods that declare nothing. getCode() gives the code.
 */
public class EngineException extends RuntimeException
{
	private int code;

	public EngineException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public EngineException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	/**
	 * The error code.
	 */
	public int getCode()
	{
		return code;
	}
}
