package teltetix;

import java.util.EventObject;

/**
 * direction is copied unchanged from the argument of fireEndTransfer.
 */
public class WebdavEndTransferEvent extends EventObject { 

	public int direction;


	WebdavEndTransferEvent(Object source) {
		super(source);

		direction = 0;
	}
}
