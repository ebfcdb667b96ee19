/*
 * Decodes a record of six parts in fixed order: A, B, C, then D and E only when their tags are
 * present, then F and finally the tail. Each stage's decode returns the offset it reached and sets
 * complete, and the chain stops at the first incomplete stage and returns the offset so far.
 * Whether D and E are present is decided by peeking a tag at the current offset, 160 for D and 161
 * for E, and the decision is remembered in two flags. encode writes the same parts in the same
 * order into a fresh Packer, prefixing D and E with those tags, and passes its bytes to the
 * caller's Packer.
 */
package RalvoTix;

class DecodeChain extends DecodeStage
{
  PrefixStage    stageA  = new PrefixStage();
  BodyStage      stageB = new BodyStage();
  TrailerStage   stageC   = new TrailerStage();
  OptionalStageD stageD = new OptionalStageD();
  OptionalStageE stageE = new OptionalStageE();
  FinalStage     stageF = new FinalStage();

  /**
   * Set once the presence of D has been decided; nothing here clears it, so an instance decides
   * only once.
   */
  private boolean stageDRead = false;
  private boolean stageERead = false;

  public DecodeChain()
  {
    chunkSize  = 48;
    stageD.chunkSize = 160;
    // E is absent by default, so encode leaves it out unless it is enabled; decoding sets it from
    // the input.
    stageE.setEnabled(false);
  }

  public DecodeChain(DataSource source)
  {
    stageC = new TrailerStage(source);
    chunkSize  = 48;
    stageD.chunkSize = 160;
    stageE.setEnabled(false);
  }
  
  
  @Override
  public void encode(Packer encoder) throws StatusException
  {

    Packer packer = new Packer();
    
    stageA.mode = 1;
    stageA.encode(packer);
    stageB.encode(packer);
    stageC.encode(packer);
    
    if (stageD.isEnabled())
    {
        stageD.writeTag(160);
        stageD.encode(packer);
    }
    
    if (stageE.isEnabled())
    {
        stageE.writeTag(161);
        stageE.encode(packer);
    }
    
    stageF.encode(packer);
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
          // Stage D is tentatively optional.
          if (!stageDRead)
          {
            // Do we have a tag in the tentative zone?
            if (offset < buffer.length)
            {
              // readD only looks at the tag and does not move offset, so the tag stays in place
              // for stageD to read.
              readD(buffer, offset);
            }
            else
            {
              // Don't have enough bytes to determine.
              return offset;
            }
          }
            
          if (stageD.isEnabled())
          {
            offset = stageD.decode(buffer, offset);
          } 
          
          
          // Stage E is tentatively optional also.
          if (!stageERead)
          {
              if (offset < buffer.length)
              {
                  readE(buffer, offset);
              }
              else
              {
                  // Don't have enough bytes to determine.
                  return offset;
              }
          }
          
          if (stageE.isEnabled())
          {
              offset = stageE.decode(buffer, offset);
          } 
            
          // Stage F
          offset = stageF.decode(buffer, offset);
          if (stageF.complete)
          {
            offset = decodeTail(buffer, offset);
          }
        }
      }
    }
    
    return offset;
  }

  // Read in the Stage D tag.
  private void readD(byte[] buffer, int offset)
  {
    // Example: a tag of 160 at the offset enables D; any other value, such as 161, disables D, so
    // those same bytes are then checked for E.
    int tag = peekTag(buffer, offset);
    if (tag == 160)
    {
      stageD.setEnabled(true);
    }
    else
    {
      stageD.setEnabled(false);
    }
    stageDRead = true;
  }
  
  
  // Read in the Stage E tag.
  private void readE(byte[] buffer, int offset)
  {
      int tag = peekTag(buffer, offset);
      if (tag == 161)
      {
          stageE.setEnabled(true);
      }
      else
      {
          stageE.setEnabled(false);
      }
      stageERead = true;
  }

}
