/*
 * Wraps one MessageRecipientImpl as a public recipient object; the list class creates these
 * wrappers around stored items and unwraps them back.
 */
package elvovo;

import core.MessageRecipientImpl;

/** A recipient of a message. */

public class MessageRecipient implements Cloneable {
  private MessageRecipientImpl recipient = null;

  public MessageRecipient() {
    recipient = new MessageRecipientImpl();
  }

  /**
   * Keeps the given implementation object itself, so the wrapper and its creator share it.
   */
  MessageRecipient(MessageRecipientImpl recipient) {
    this.recipient = recipient;
  }

  MessageRecipientImpl getRecipient() {
    return this.recipient;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new MessageRecipient((MessageRecipientImpl) this.recipient.clone());
  }

}
