/*
 * Wraps one MessageInfoImpl as public message information; the list class creates these wrappers
 * around stored items and unwraps them back.
 */
package elvovo;

import core.MessageInfoImpl;

/** Information about a message. */

public class MessageInfo implements Cloneable {
  private MessageInfoImpl info = null;

  public MessageInfo() {
    info = new MessageInfoImpl();
  }

  /**
   * Holds the given implementation object directly, without copying it.
   */
  MessageInfo(MessageInfoImpl info) {
    this.info = info;
  }

  MessageInfoImpl getInfo() {
    return this.info;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new MessageInfo((MessageInfoImpl) this.info.clone());
  }

}
