/*
 * Reads one file, or, when a run of '?' follows the first character of the name, a series of files
 * numbered 0, 1, 2 and so on, read back to back as one stream. open expands the pattern kept in
 * fileName and swaps the underlying stream. read and available call it whenever the current file
 * reports nothing available, and the series ends at the first number whose file cannot be opened.
 */
package PriviVo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file, or a numbered series of files when the name holds '?'
 * placeholders for the number.
 */
class SequentialFileInputStream extends InputStream {
    private InputStream is;
    private String fileName = "";
    private boolean fileReplace = false;
    private int fileReplaceLoop = 0;

    public SequentialFileInputStream(String origFileName) throws SftpException {
        fileName = origFileName;
        open(origFileName);
    }

    private void open(String name) throws SftpException {
        try {
            if (is != null) {
                is.close();
            }
        }
        catch (IOException e) {
            throw new SftpException(304, "Error closing file \"" + name + "\".");
        }

        String fname = name;

        // The run of '?' is replaced by fileReplaceLoop, zero-padded to the run's width but never
        // cut. Example: "part???.dat" gives part000.dat, then part001.dat; "p?" at 12 gives p12.
        if (fname.indexOf("?") > 0) {

            fileReplace = true;

            int x = fname.indexOf("?");
            int y = 0;

            for (int i=x; i<fname.length(); i++) {
                if (fname.charAt(i) == '?') {
                    y++;
                }
                else {
                    break;
                }
            }

            String s = "" + fileReplaceLoop;

            while (y > s.length()) {
                s = "0" + s;
            }

            fname = fname.substring(0, x) + s + fname.substring(x + y);
            fileReplaceLoop++;
        }

        File f = new File(fname);
        boolean exists = f.exists();

        // Patterned names have already raised fileReplaceLoop, so only a missing plain name throws
        // here.
        if (fileReplaceLoop == 0 && !exists) {
            throw new SftpException(4, "File \"" + fname + "\" does not exist.");
        }

        try {
            is = new BufferedInputStream(new FileInputStream(fname));
        }
        catch (IOException e) {
            // A failed open ends the series and steps the counter back, so read returns -1 and
            // getFileIndex counts the opened files. A missing first file gives an empty stream
            // rather than an error.
            if (fileReplaceLoop > 0) {
                is = null;
                fileReplace = false;
                fileReplaceLoop--;
            }
            else {
                throw new SftpException(4, "Cannot open file \"" + fname + "\" for reading.");
            }
        }
    }
    
    @Override
    public int read() throws IOException {
        if (fileReplace) {
            if (available() == 0) {
                open(fileName);
            }
        }

        if (is == null) {
            return -1;
        }

        return is.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }
	
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        
    	if(null == buffer)
        {
          throw new NullPointerException();
        }
        else if( 0 > offset || offset > buffer.length || 0 > length ||
                offset + length > buffer.length || 
                offset + length < 0)
        {
          throw new IndexOutOfBoundsException();
        }


        if(0 == length)
        {
          return 0;
        }
        

        // Bytes come one at a time through read(), so a block can span a switch to the next file.
        // An IOException after the first byte returns the count read so far.
        int c = read();

        if (c == -1)
        {
          return -1;
        }
        
        if (null != buffer)
        {
          buffer[offset] = (byte)c;
        }
        

        int i = 1;

        for(; i < length ; i++)
        {
           try
           {
              c = read();

              if(c == -1)
              {
                 break;
              }

              if(null != buffer)
              {
                 buffer[offset + i] = (byte)c;
              }
           }

           catch(IOException ex)
           {
              break;
           }
        }
        return i;
    }

    @Override
    public long skip(long n) throws IOException {
        if (is == null) {
            return 0;
        }

        // Skips within the current file only.
        return is.skip(n);
    }

    @Override
    public int available() throws IOException {
        if (fileReplace) {
            if (is.available() == 0) {
                open(fileName);
            }
        }

        return (is == null) ? 0 : is.available();
    }
    
    @Override
    public void close() throws IOException {
        if (is != null) {
            is.close();
        }
    }

    @Override
    public void mark(int readLimit) {
        // mark, reset and markSupported act on the current file, so a mark does not carry over to
        // the next file.
        is.mark(readLimit);
    }

    @Override
    public void reset() throws IOException {
        is.reset();
    }

    @Override
    public boolean markSupported() {
        return is.markSupported();
    }

    public int getFileIndex() {
        // Files opened so far in a series, or 0 for a plain name.
        return fileReplaceLoop;
    }
}
