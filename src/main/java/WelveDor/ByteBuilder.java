/*
 * A growable byte buffer whose content is the first size bytes of buf, filled either by replacing
 * it (appendBytes, appendString) or by appending after the current end (append, appendInt).
 * appendData chooses between the two by whether the buffer is still empty. Strings are encoded and
 * decoded through CodecUtil with the charset set by setCharset. The static helpers do prefix,
 * suffix, equality and pattern search on plain arrays, and indexOfRange also serves the instance
 * searches limited to the content.
 */
package WelveDor;

class ByteBuilder {

   /**
    * Only the first size bytes are content. Growth or appendBytes may swap in a new array, so an
    * array obtained earlier from getBuffer can go stale.
    */
   private byte[] buf = new byte[256];
   private int size;
   /**
    * -1 means there is no fixed buffer length; any other value makes reset reallocate the buffer
    * to exactly that many bytes.
    */
   private int limit = -1;
   /**
    * Charset name passed to CodecUtil by the string methods and by decode; unset until setCharset
    * is called.
    */
   private String charset;

   ByteBuilder setCharset(String innercharset) {
      this.charset = innercharset;
      return this;
   }

   /**
    * Clears the content by resetting size, without zeroing the bytes. With a limit set, a buffer
    * of any other length is replaced so that reuse keeps the fixed size.
    */
   void reset() {
      this.size = 0;
      if (this.limit != -1 && this.buf.length != this.limit) {
         this.buf = new byte[this.limit];
      }

   }

   /**
    * Replaces rather than appends: the bytes are copied to index 0 and size becomes length,
    * discarding earlier content. The existing array is reused only when it is strictly longer than
    * length; otherwise it is swapped for the result of CodecUtil.copyBytes.
    */
   ByteBuilder appendBytes(byte[] bytes, int offset, int length) {
      if (this.buf.length > length) {
         System.arraycopy(bytes, offset, this.buf, 0, length);
      } else {
         this.buf = CodecUtil.copyBytes(bytes, offset, length);
      }

      this.size = length;
      return this;
   }

   ByteBuilder appendBytes(byte[] bytes, int length) {
      return this.appendBytes(bytes, 0, length);
   }

   ByteBuilder appendBytes(byte[] bytes) {
      return this.appendBytes(bytes, bytes.length);
   }

   ByteBuilder appendString(String s) {
      return this.appendBytes(CodecUtil.encode(s, this.charset));
   }

   /**
    * Uses the replacing appendBytes while the buffer is empty and the growing append once content
    * exists.
    */
   ByteBuilder appendData(byte[] bytes) {
      return this.size == 0 ? this.appendBytes(bytes) : this.append(bytes);
   }

   ByteBuilder appendData(byte[] bytes, int offset, int length) {
      return this.size == 0 ? this.appendBytes(bytes, offset, length) : this.append(bytes, offset, length);
   }

   ByteBuilder append(String s) throws CoreException {
      return this.append(CodecUtil.encode(s, this.charset));
   }

   ByteBuilder append(byte[] bytes) {
      return this.append(bytes, 0, bytes.length);
   }

   /**
    * Null input is ignored. Capacity is ensured before the copy, so the write at offset size never
    * runs past the array.
    */
   ByteBuilder append(byte[] bytes, int offset, int length) {
      if (bytes != null) {
         int l = length;
         this.ensureCapacity(l);
         System.arraycopy(bytes, offset, this.buf, this.size, l);
         this.size += l;
      }

      return this;
   }

   ByteBuilder appendInt(int i) {
      return this.append(CodecUtil.intToBytes(i));
   }

   /**
    * Removes the bytes in [s, e) by shifting the tail left; an invalid range is ignored. Example:
    * content abcdef with deleteRange(1, 3) leaves adef and size 4.
    */
   ByteBuilder deleteRange(int s, int e) {
      if (s >= 0 && s < e && e <= this.size) {
         System.arraycopy(this.buf, e, this.buf, s, this.size - e);
         this.size -= e - s;
      }

      return this;
   }

   /**
    * Grows to the required size plus a quarter. Example: size 250 plus 10 needs 260, which exceeds
    * 256, so the new array has 325 bytes. A failed allocation is rethrown as CoreException.
    */
   private void ensureCapacity(int l) {
      int newSize = this.size + l;
      int oldCap = this.buf.length;
      if (oldCap < newSize) {
         try {
            newSize += newSize / 4;
            byte[] d = new byte[newSize];
            System.arraycopy(this.buf, 0, d, 0, this.size);
            this.buf = d;
         } catch (OutOfMemoryError oom) {
            throw new CoreException("Java heap space out of memory.");
         }
      }

   }

   /**
    * An empty prefix matches any source, and a prefix longer than the source never matches.
    */
   static boolean startsWith(byte[] source, byte[] prefix) {
      boolean b = false;
      if (source.length >= prefix.length) {
         byte[] pattern = prefix;
         int count = prefix.length;
         int i = 0;

         while (true) {
            if (i >= count) {
               b = true;
               break;
            }

            byte start = pattern[i];
            if (source[i] != start) {
               break;
            }

            ++i;
         }
      }

      return b;
   }

   /**
    * Compares from the last byte backwards; an empty suffix matches and a suffix longer than the
    * source does not.
    */
   static boolean endsWith(byte[] source, byte[] suffix) {
      boolean b = true;
      if (source.length >= suffix.length) {
         for (int i = 1; i <= suffix.length; ++i) {
            byte start = suffix[suffix.length - i];
            if (source[source.length - i] != start) {
               return false;
            }
         }
      } else {
         b = false;
      }

      return b;
   }

   /**
    * targetCount is the exclusive end of the searched region, not a length counted from
    * targetOffset. Start positions run up to targetCount - pattern.length; for example, end 10 and
    * a 3-byte pattern try positions through 7. An empty pattern, or one longer than the region,
    * returns -1.
    */
   static int indexOfRange(byte[] bytes, byte[] pattern, int targetOffset, int targetCount) {
      int max = targetCount - pattern.length + 1;
      if (pattern.length != 0 && max >= 0) {
         byte first = pattern[0];

         while (targetOffset < max) {
            if (bytes[targetOffset] == first) {
               int i = 1;

               while (true) {
                  if (i >= pattern.length) {
                     return targetOffset;
                  }

                  if (bytes[targetOffset + i] != pattern[i]) {
                     break;
                  }

                  ++i;
               }
            }

            ++targetOffset;
         }

         return -1;
      } else {
         return -1;
      }
   }

   static int indexOf(byte[] bytes, byte[] pattern) {
      return indexOfRange(bytes, pattern, 0, bytes.length);
   }

   /**
    * Limits the search to the content, starting at start.
    */
   int indexOfFrom(byte[] pattern, int start) {
      return indexOfRange(this.buf, pattern, start, this.size);
   }

   int indexOf(byte[] pattern) {
      return indexOfRange(this.buf, pattern, 0, this.size);
   }

   byte byteAt(int index) {
      return this.buf[index];
   }

   byte[] toByteArray() {
      byte[] b = new byte[this.size];
      System.arraycopy(this.buf, 0, b, 0, this.size);
      return b;
   }

   /**
    * count is an end index, so the result holds bytes offset through count-1; copyRange(2, 5)
    * returns 3 bytes.
    */
   byte[] copyRange(int offset, int count) {
      byte[] b = new byte[count - offset];
      System.arraycopy(this.buf, offset, b, 0, count - offset);
      return b;
   }

   int getSize() {
      return this.size;
   }

   /**
    * Returns the live array, which may be longer than the content; only the first getSize bytes
    * are meaningful.
    */
   byte[] getBuffer() {
      return this.buf;
   }

   /**
    * Null on either side or differing lengths give false; two empty arrays are equal.
    */
   static boolean contentEquals(byte[] aa, byte[] bb) {
      boolean b = false;
      if (aa != null && bb != null && aa.length == bb.length) {
         for (int i = 0; i < aa.length; ++i) {
            if (aa[i] != bb[i]) {
               return b;
            }
         }

         b = true;
      }

      return b;
   }

   @Override
   public String toString() {
      // Goes through CodecUtil.asString, which is given no charset, whereas decode applies the
      // configured one.
      return CodecUtil.asString(this.buf, 0, this.size);
   }

   public String decode() throws CoreException {
      return CodecUtil.decode(this.buf, 0, this.size, this.charset);
   }
}
