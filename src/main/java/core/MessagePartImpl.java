package core;

/**
 * The core record behind elvovo.MessagePart: the public item holds one and copies it with clone().
 */
public class MessagePartImpl implements Cloneable {
  public MessagePartImpl() {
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
