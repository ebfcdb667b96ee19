package RalvoTix;

/**
 * The core record behind elvovo.SMPPRecipient: the public item holds one and copies it with clone().
 */
public class SMPPRecipientImpl implements Cloneable {
  public SMPPRecipientImpl() {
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
