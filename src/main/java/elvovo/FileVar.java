package elvovo;

import RalvoTix.eD;

public class FileVar implements Cloneable {

  private eD fileVar = null;

  public FileVar() {
    fileVar = new eD();
  }

  FileVar(eD fileVar) {
    this.fileVar = fileVar;
  }

  eD getFileVar() {
    return fileVar;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Clones the core object and wraps it in a new FileVar.
    return new FileVar((eD) fileVar.clone());
  }
}
