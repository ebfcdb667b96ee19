package ipworksssh;

import PriviVo.SftpException;

/**
 * Error of the Sftp component: the engine's error code and message.
 */
public class TelteTixSSHException extends java.lang.Exception
{
	public TelteTixSSHException(SftpException e)
	{
		super(e.getMessage(), e.getCause());
		errorCode = e.getCode();
	}

	public int getCode()
	{
		return errorCode;
	}

	private int errorCode;
}
