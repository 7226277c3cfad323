package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;

/**
 * Default sink behaviour is built only on write and writeByte; subclasses override these methods
 * for speed.
 */
public abstract class AbstractByteBuffer extends BaseBuffer implements ByteSinkBuffer {

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#transferFrom(net.rim.utility.buffer.ByteSource, int)
   * 
   * Overridden by subclasses for efficiency
   */
  @Override
  public void transferFrom(ByteSource source, int numBytes) {
    if (isLimited()) {
      // A single temporary array is reused, sized by chunkSizeFor, so large transfers take several
      // passes.
      byte[] bytes = new byte[Math.max(1, chunkSizeFor(numBytes))];
      while (numBytes > 0) {
        int n = Math.min(numBytes, bytes.length);
        source.readInto(bytes, 0, n);
        write(bytes, 0, n);
        numBytes -= n;      
      }
    } else {
      for(int i = 0; i < numBytes; i++) {
        // Otherwise bytes are copied one call at a time.
        writeByte(source.readByte());
      }
    }
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#writeBuffer(java.nio.ByteBuffer, int)
   * 
   * Can be overridden for efficiency
   */
  @Override
  public void writeBuffer(ByteBuffer buffer, int numBytes) {
    transferFrom(Buffers.fromByteBuffer(buffer), numBytes);
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#writeArrayView(net.rim.utility.buffer.ByteView, int)
   * 
   * Can be overridden for efficiency
   */
  @Override
  public void writeArrayView(ByteView arrayView, int size) {
    // size is used instead of arrayView.length(), so the caller chooses how much of the view is
    // written.
    write(arrayView.array(), arrayView.offset(), size);
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#write(java.io.InputStream, int)
   */
  @Override
  public void write(InputStream inStream, int maxBytes) throws IOException {
    // maxBytes is passed as the wrapper's read limit, so the transfer cannot consume more than
    // maxBytes from the stream.
    MarkableByteSource iBuf = Buffers.fromInputStream(inStream, chunkSizeFor(maxBytes), maxBytes);
    try {      
      transferFrom(iBuf, maxBytes);
    } catch(BufferException e) {
      // This unwraps the BufferException so callers see the underlying IOException, such as
      // EOFException when the stream ends early.
      throw new IOException(e.getCause());
    }
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#readFrom(java.io.InputStream)
   * 
   * Can be overridden for efficiency
   */
  @Override
  public int readFrom(InputStream in) throws IOException {
    final int r;
    if (isLimited()) {
      byte[] bytes = new byte[preferredChunkSize()];
      int total = 0;
      int n = 0;
      // Each read is capped by remaining(), so no write overflows; the loop ends when remaining()
      // reaches 0. A read of 0 bytes retries.
      while((n = Math.min(remaining(), bytes.length)) != 0) {        
        int bytesRead = in.read(bytes, 0, n);
        if(bytesRead > 0) {
          write(bytes, 0, bytesRead);
          total += bytesRead;
        } else if(bytesRead == -1) {
          // -1 is returned only when the stream ended before any byte was read.
          if(total > 0) {
            break;
          }
          return -1;
        }
      }
      r = total;
    } else {
      int total = 0;
      while(remaining() > 0) {
        int readByte = in.read();
        if(readByte == -1) {
          if(total > 0) {
            break;
          }
          return -1;
        }
        writeByte((byte)readByte);
        total += 1;
      }
      r = total;
    }
    
    return r;
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#readFromChannel(java.nio.channels.ReadableByteChannel, int)
   */
  @Override
  public int readFromChannel(ReadableByteChannel channel, int maxBytes) throws IOException {
    // The request is rejected before anything is written, rather than writing part of it.
    if(maxBytes > remaining()) {
      throw new BufferOverflowException();
    }
    ByteBuffer tmp = ByteBuffer.allocate(chunkSizeFor(maxBytes));
    int total = 0;
    while(maxBytes > 0) {
      int bytesRead = channel.read(tmp);
      if(bytesRead <= 0) {
        break;
      }
      tmp.flip();
      // After flip the position is 0, so bytes are taken from the start of the backing array.
      write(tmp.array(), tmp.arrayOffset() + tmp.position(), bytesRead);
      total += bytesRead;
      maxBytes -= bytesRead;
      tmp.clear();
      int remaining = Math.min(remaining(), maxBytes);
      if(remaining == 0) {
        break;
      } else if(remaining < tmp.capacity()) {
        // Shrinking the limit keeps the next read within the space left. Example: capacity 4096
        // and 100 remaining means at most 100 bytes are read.
        tmp.limit(remaining);
      }
    }
    return total;
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteOutput#write(byte[])
   */
  @Override
  public void write(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }

  /**
   * Writes the low byte of the value with a single call to {@link #writeByte(byte)}.
   */
  @Override
  public void writeShort(short v) {
    writeByte((byte) (v & 0x000000FF));
  }

  /**
   * Writes the two low bytes of the value according to the buffer's {@link ByteOrder}.
   */
  @Override
  public void writeInt(int v) {
    if (order() == ByteOrder.BIG_ENDIAN) {
      writeShort((short) ((v >> 8) & 0x000000FF));
      writeShort((short) (v & 0x000000FF));
    } else {
      writeShort((short) (v & 0x000000FF));
      writeShort((short) ((v >> 8) & 0x000000FF));
    }
  }

  /**
   * Writes the four low bytes of the value according to the buffer's {@link ByteOrder}.
   */
  @Override
  public void writeLong(long v) {
    if (order() == ByteOrder.BIG_ENDIAN) {
      writeShort((short) ((v >> 24) & 0x000000FF));
      writeShort((short) ((v >> 16) & 0x000000FF));
      writeShort((short) ((v >> 8) & 0x000000FF));
      writeShort((short) (v & 0x000000FF));
    } else {
      writeShort((short) (v & 0x000000FF));
      writeShort((short) ((v >> 8) & 0x000000FF));
      writeShort((short) ((v >> 16) & 0x000000FF));
      writeShort((short) ((v >> 24) & 0x000000FF));
    }
  }

  @Override
  public OutputStream asOutputStream() {
    return Buffers.toOutputStream(this);
  }
  
  /**
   * Determines the preferred size of a temporary chunk, based on the remaining space
   */
  protected int preferredChunkSize() {
    return clampToLimit(remaining());
  }
  
  /**
   * Returns the size of a temporary chunk,
   * given the intended number of bytes to copy.
   * @param numBytes
   */
  protected int chunkSizeFor(int numBytes) {
    return clamp(remaining(), numBytes);
  }
  

}
