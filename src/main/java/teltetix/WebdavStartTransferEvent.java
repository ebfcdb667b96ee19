package teltetix;

import java.util.EventObject;

/**
 * direction is copied unchanged from the argument of fireStartTransfer.
 */
public class WebdavStartTransferEvent extends EventObject { 

	public int direction;


	WebdavStartTransferEvent(Object source) {
		super(source);

		direction = 0;
	}
}
