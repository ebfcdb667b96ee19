/*
 * Read-only view over one engine FileAttributes object; each getter reads the wrapped object when
 * called, and the creation and access times are multiplied by 1000.
 */
package ipworksssh;

import PriviVo.FileAttributes;

/**
 * Attributes of the remote file; times in milliseconds since 1970.
 */
public class SFTPFileAttributes
{
	private final FileAttributes attributes;

	SFTPFileAttributes(FileAttributes attributes)
	{
		this.attributes = attributes;
	}

	public boolean getIsDir()
	{
		return attributes.isDirectory();
	}

	public long getSize()
	{
		return attributes.getSize();
	}

	public long getModifiedTime()
	{
		return attributes.getModifiedTime();
	}

	/**
	 * Example: an engine value of 5 is returned as 5000; the long literal makes the product a
	 * long.
	 */
	public long getCreationTime()
	{
		return attributes.getCreateTime() * 1000L;
	}

	public long getAccessTime()
	{
		return attributes.getAccessTime() * 1000L;
	}
}
