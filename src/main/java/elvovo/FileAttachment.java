/*
 * A public attachment wrapper whose only state is one core object, either created empty or
 * supplied by package code through the second constructor.
 */
package elvovo;

import RalvoTix.FileAttachmentCore;

public class FileAttachment implements Cloneable {

  private FileAttachmentCore attachment = null;

  public FileAttachment() {
    attachment = new FileAttachmentCore();
  }

  FileAttachment(FileAttachmentCore attachment) {
    this.attachment = attachment;
  }

  FileAttachmentCore getAttachment() {
    return attachment;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Wraps the core's clone rather than sharing this wrapper's core reference.
    return new FileAttachment((FileAttachmentCore) attachment.clone());
  }
}
