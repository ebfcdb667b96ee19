/*
 * Carries the direction value that fireEndTransfer receives, unchanged.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsEndTransferEvent extends EventObject { 

	public int direction;


	WebdavsEndTransferEvent(Object source) {
		super(source);

		direction = 0;
	}
}
