/*
 * Wraps one MailboxImpl as a public mailbox; the list class wraps stored items in it and unwraps
 * them again.
 */
package elvovo;

import core.MailboxImpl;

/** A mailbox. */

public class Mailbox implements Cloneable {
  private MailboxImpl mailbox = null;

  public Mailbox() {
    mailbox = new MailboxImpl();
  }

  /**
   * Shares the given implementation rather than copying it.
   */
  Mailbox(MailboxImpl mailbox) {
    this.mailbox = mailbox;
  }

  MailboxImpl getMailbox() {
    return this.mailbox;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return new Mailbox((MailboxImpl) this.mailbox.clone());
  }

}
