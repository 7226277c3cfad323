package net.rim.utility.buffer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.BufferUnderflowException;

/**
 * A small {@link ByteSource} which only takes a limited amount of bytes
 * from an {@link java.io.InputStream}.
 * Calling any of the read methods in this class
 * will consume bytes directly from the parent's {@link java.io.InputStream}.
 */
class StreamChunk implements ByteSource {

  /**
   * Reads go straight to source.inStream and count down source.remainingLimit.
   */
  final InputStreamBuffer source;
  private int remainingInChunk;
  
  /**
   * Constructs with the given parent buffer
   * and number of bytes remaining in this chunk.
   * 
   * @param s The parent buffer
   * @param n The number of bytes which can be read
   */
  StreamChunk(InputStreamBuffer s, int n) {
    source = s;
    remainingInChunk = n;
  }
  

  /**
   * Returns the remaining number of bytes
   */
  @Override
  public int remaining() {
    return remainingInChunk;
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSource#readInto(byte[], int, int)
   */
  @Override
  public void readInto(byte[] output, int offset, int length) {
    
    // Both limits are checked before reading, so on failure nothing is consumed.
    if (remainingInChunk < length) {
      throw new BufferUnderflowException();
    } else if (source.remainingLimit != -1 && source.remainingLimit < length) {
      throw new BufferException(new EOFException());
    }
    
    try {
      while (length > 0) {
        // read may return fewer bytes than asked, so the loop continues; a return of 0 loops
        // again.
        int bytesRead = source.inStream.read(output, offset, length);
        if (bytesRead == -1) {
          throw new BufferException(new EOFException());
        }
        offset += bytesRead;
        length -= bytesRead;
        remainingInChunk -= bytesRead;
        // Only a positive limit is decremented, so -1 stays unlimited.
        if (source.remainingLimit > 0) {
          source.remainingLimit -= bytesRead;
        }
      }
    } catch (IOException e) {
      throw new BufferException(e);
    }

  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSource#readByte()
   */
  @Override
  public byte readByte() {
    if (remainingInChunk < 1) {
      throw new BufferUnderflowException();
    } else if (source.remainingLimit != -1 && source.remainingLimit < 1) {
      throw new BufferException(new EOFException());
    }
    
    int b;
    try {
      b = source.inStream.read();
    } catch (IOException e) {
      throw new BufferException(e);
    }
    
    if (b == -1) {
      throw new BufferException(new EOFException());
    } else {
      remainingInChunk--;
      if (source.remainingLimit > 0) {
        source.remainingLimit--;
      }
      return (byte) b;
    }
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSource#skip(int)
   */
  @Override
  public void skip(int numBytes) {
    
    if (remainingInChunk < numBytes) {
      throw new BufferUnderflowException();
    } else if (source.remainingLimit != -1 && source.remainingLimit < numBytes) {
      throw new BufferException(new EOFException());
    }
    
    try {
      while (numBytes > 0) {  
        // If skip reports 0 bytes skipped, it is treated as the end of the stream.
        int bytesSkipped = (int) source.inStream.skip(numBytes);
        if (bytesSkipped == 0) {
          throw new BufferException(new EOFException());
        }
        numBytes -= bytesSkipped;
        remainingInChunk -= bytesSkipped;
        if (source.remainingLimit > 0) {
          source.remainingLimit -= bytesSkipped;
        }
      }
    } catch (IOException e) {
      throw new BufferException(e);
    }
    
  }

}
