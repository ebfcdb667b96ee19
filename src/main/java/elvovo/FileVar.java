/*
 * A public wrapper around one core file-variable object, which is built empty or adopted from
 * package code.
 */
package elvovo;

import RalvoTix.FileVarCore;

public class FileVar implements Cloneable {

  private FileVarCore fileVar = null;

  public FileVar() {
    fileVar = new FileVarCore();
  }

  FileVar(FileVarCore fileVar) {
    this.fileVar = fileVar;
  }

  FileVarCore getFileVar() {
    return fileVar;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Wraps the core's clone rather than sharing this core reference.
    return new FileVar((FileVarCore) fileVar.clone());
  }
}
