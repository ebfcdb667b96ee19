package elvovo;

import RalvoTix.fd;

public class FileAttachment implements Cloneable {

  private fd attachment = null;

  public FileAttachment() {
    attachment = new fd();
  }

  FileAttachment(fd attachment) {
    this.attachment = attachment;
  }

  fd getAttachment() {
    return attachment;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Clones the core object and wraps the result in a new FileAttachment.
    return new FileAttachment((fd) attachment.clone());
  }
}
