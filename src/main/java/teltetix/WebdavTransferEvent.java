package teltetix;

import java.util.EventObject;

/**
 * text refers to the caller's array directly. bytesTransferred is a long, so counts beyond the int
 * range fit.
 */
public class WebdavTransferEvent extends EventObject { 

	public int direction;

	public long bytesTransferred;

	public int percentDone;

	public byte[] text;


	WebdavTransferEvent(Object source) {
		super(source);

		direction = 0;
		bytesTransferred = 0;
		percentDone = 0;
		text = null;
	}
}
