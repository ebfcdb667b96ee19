package RalvoTix;

import java.io.IOException;

/**
 * Compresses data and writes it, optionally encrypted, to an OutputSink.
 */
class DeflateWriter
{
  
  /**
   * The active stream cipher.
   */
  protected StreamCipher cipher = null;


  /**
   * Scratch area for compressed output, reused by every chunk; writeEncrypted may overwrite its
   * contents in place.
   */
  private byte[] buffer = null;
  protected ZlibEngine deflater = null;
  
  
  
  protected OutputSink sink = null;

  /**
   * Create a new DeflateWriter that passes output to the provided
   * Sink, and uses the provided ZLIB engine.
   * @param sink The Sink to write data to.
   * @param compressor The ZLIB engine to use for compression.
   * 
   */
  public DeflateWriter(OutputSink sink, ZlibEngine compressor)
  {
      this.sink = sink;
      this.buffer = new byte[4096];
      this.deflater = compressor;
    
  }
  
  public DeflateWriter(OutputSink out)
  {
    this(out, new ZlibDeflater());
  }
  
  
  
  public void setLevel(int level)
  {
      // Only a ZlibDeflater takes a level; with any other engine the call does nothing.
      if (this.deflater instanceof ZlibDeflater)
      {
          ((ZlibDeflater)this.deflater).setLevel(level);
      }
  }
  
  
  private int deflateChunk() throws IOException
  {
      // Takes at most 4096 compressed bytes per call; the caller loops until the engine reports no
      // more.
      int count = this.deflater.deflateInto(this.buffer, 0, this.buffer.length);
      writeEncrypted(this.buffer, count);
      return count;
  }
  
  
  /**
   * Encrypt and write bytes to the sink.
   * 
   * @param count The number of bytes to write; NOT the buffer.length!
   */
  public void writeEncrypted(byte[] buffer, int count) throws IOException
  {
    // Encryption works in place, so the caller's buffer holds ciphertext afterwards.
    if (this.cipher != null)
    {
        for (int i = 0; i < count; i++)
        {
            byte plain = buffer[i];
            // The key byte must be taken before update(plain), since the cipher state advances on
            // the plaintext byte.
            byte keyByte = this.cipher.nextKeyByte();
            buffer[i] = (byte)(plain ^ keyByte);
            this.cipher.update(plain);
        }
    }

    if (count > 0) this.sink.write(buffer, 0, count);
  }
  
  
  /**
   * Write data to the sink, compressing it first.
   */
  public void write(byte[] buffer, int offset, int count) throws IOException 
  {
    int N = 0;
    
    while (count > 0)
    {
      // Input goes to the engine in slices of at most 1000 bytes; 2500 bytes become 1000, 1000 and
      // 500.
      N = count < 1000 ? count : 1000;
  
        // Compress the bytes.
        this.deflater.setInput(buffer, offset, N);
        
        while(!this.deflater.needsInput())
        {
            if (deflateChunk() <= 0)
            {
                // No output while input is still pending means no progress, so this throws rather
                // than looping forever.
                if (!this.deflater.needsInput()) throw new IOException("Failed to deflate input.");
            }
            
        }
        
        offset   += N;
        count    -= N;
    }
  }
  
  
  /**
   * Complete the compression operations. Sink will be closed.
   */
  public void finish() throws IOException
  {
    
    // The engine must be told no more input is coming, or finished() never turns true.
    this.deflater.finishInput();

      while (!this.deflater.finished())
      {
          deflateChunk();
      }

      this.sink.close();
  }
  
  /**
   * Flush the data to the sink, then close the Sink.
   */
  public void flush() throws IOException
  {
      this.deflater.finishFlush();
      
      // Same no-progress guard as in write, reported as status 199.
      while (!this.deflater.flushed())
      {
          if (deflateChunk() <= 0)
          {
              if (!this.deflater.flushed()) throw new StatusException(199, "Unable to deflate all input.");
          }   
      }
      
      // Flush the deflater.
      int count = this.deflater.drain(this.buffer, 0, this.buffer.length);
      if (count > 0) this.sink.write(this.buffer, 0, count);
      this.sink.close();
  }

}
