package core;

/**
 * The core record behind elvovo.Mailbox: the public item holds one and copies it with clone().
 */
public class MailboxImpl implements Cloneable {
  public MailboxImpl() {
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
