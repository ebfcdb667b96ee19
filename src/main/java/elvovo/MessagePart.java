/*
 * Wraps one MessagePartImpl as a public message part; the list class wraps stored items in it and
 * unwraps them again.
 */
package elvovo;

import core.MessagePartImpl;

/** A part of a message. */

public class MessagePart implements Cloneable {
  private MessagePartImpl part = null;

  public MessagePart() {
    part = new MessagePartImpl();
  }

  /**
   * Uses the given implementation directly, so it is shared rather than copied.
   */
  MessagePart(MessagePartImpl part) {
    this.part = part;
  }

  MessagePartImpl getPart() {
    return this.part;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new MessagePart((MessagePartImpl) this.part.clone());
  }

}
