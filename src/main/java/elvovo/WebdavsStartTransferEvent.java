/*
 * Holds the direction value that fireStartTransfer passes unchanged to startTransfer.
 */
package elvovo;

import java.util.EventObject;

public class WebdavsStartTransferEvent extends EventObject { 

	public int direction;


	WebdavsStartTransferEvent(Object source) {
		super(source);

		direction = 0;
	}
}
