/*
 * Decodes stage A, then stage B once A is complete, then the tail, and returns the offset reached.
 * encode packs both stages into a fresh Packer with block size 48 and writes its bytes to the
 * caller's Packer.
 */
package RalvoTix;

class TwoStageDecoder extends DecodeStage
{
  Stage stageA = new Stage();
  Stage stageB = new Stage();

  public TwoStageDecoder()
  {
    chunkSize = 48;
  }

  @Override
  public void encode(Packer encoder) throws StatusException
  {
    Packer packer = new Packer();
    stageA.encode(packer);
    stageB.encode(packer);
    
    packer.setBlockSize(chunkSize);
    encoder.write(packer.toBytes());
  }

  @Override
  protected int decodeContent(byte[] buffer, int offset)
  {
    offset = stageA.decode(buffer, offset);
    if (stageA.complete)
    {
      offset = stageB.decode(buffer, offset);
      if (stageB.complete)
      {
        offset = decodeTail(buffer, offset);
      }
    }
    return offset;
  }
}
