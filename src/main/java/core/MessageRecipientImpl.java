package core;

/**
 * The core record behind elvovo.MessageRecipient: the public item holds one and copies it with clone().
 */
public class MessageRecipientImpl implements Cloneable {
  public MessageRecipientImpl() {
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
