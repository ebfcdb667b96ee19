/*
 * Packs bit fields into a growable byte array, lowest bits first, and hands the bytes back out.
 * writeBits gathers bits and stores two bytes whenever 16 or more are pending. flushBits stores
 * whatever partial bits remain. read drains stored bytes and rewinds both positions once all are
 * consumed.
 */
package RalvoTix;

public class BitBuffer {
  protected byte[] buffer=new byte[0x812C];
  int readPos;
  int writePos;
  int bitBuffer;
  int bitCount;
  
  /**
   * Leaves 20 bytes of headroom, so writeBits can store its two bytes after comparing writePos
   * with this mark.
   */
  int limit=buffer.length-20;
  
  public void reset() {
    readPos=0;
    writePos=0;
    bitBuffer=0;
    bitCount=0;
  }

  public void grow() {
    byte[] newBuffer=new byte[buffer.length*2];
    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
    buffer=newBuffer;
    limit=buffer.length-20;
  }
  
  public void flushBits() {
       if(writePos==buffer.length) {
         grow();
       }
       if(bitCount>0) buffer[writePos++]=(byte)bitBuffer;
       if(bitCount>8) buffer[writePos++]=(byte)(bitBuffer>>8);
       bitBuffer=0;
       bitCount=0;
     }
     public void writeBits(int value, int bits) {
       // New bits go above those already pending: with 3 bits held, writeBits(5, 4) shifts 0101
       // left by 3, leaving 7 pending bits.
       bitBuffer|=value<<bitCount;
       bitCount+=bits;

       if(bitCount>=16) {
         if(writePos>limit) {
           grow();
         }
         buffer[writePos++]=(byte)bitBuffer;
         buffer[writePos++]=(byte)(bitBuffer>>8);
         bitBuffer>>>=16;
         bitCount-=16;
       }
     }
     public boolean isEmpty() {
       return writePos==0;
     }
     public int read(byte[] data, int offset, int length) {
       if(bitCount>=8) {
         buffer[writePos++]=(byte)bitBuffer;
         bitBuffer>>>=8;
         bitCount-=8;
       }
       length=Math.min(length, writePos-readPos);
       System.arraycopy(buffer, readPos, data, offset, length);
       readPos+=length;
       if(readPos==writePos) {
         readPos=0;
         writePos=0;
       }
       return length;
    }
  
}
