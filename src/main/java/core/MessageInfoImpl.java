package core;

/**
 * The core record behind elvovo.MessageInfo: the public item holds one and copies it with clone().
 */
public class MessageInfoImpl implements Cloneable {
  public MessageInfoImpl() {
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
