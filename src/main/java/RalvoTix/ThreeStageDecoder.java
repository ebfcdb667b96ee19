/*
 * Decodes three BlockStage parts in order, each only after the previous one reports complete, then
 * the tail, and returns the offset reached. encode writes the same three parts into a fresh Packer
 * with block size chunkSize, which the constructor sets to 48, and passes its bytes on.
 */
package RalvoTix;

class ThreeStageDecoder extends DecodeStage
{
  BlockStage stageA = new BlockStage();
  BlockStage stageB = new BlockStage();
  BlockStage stageC = new BlockStage();

  public ThreeStageDecoder()
  {
    chunkSize = 48;
  }

  @Override
  public void encode(Packer encoder) throws StatusException
  {
    Packer packer = new Packer();
    stageA.encode(packer);
    stageB.encode(packer);
    stageC.encode(packer);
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
        offset = stageC.decode(buffer, offset);
        if (stageC.complete)
        {
          offset = decodeTail(buffer, offset);
        }
      }
    }
    return offset;
  }
}
