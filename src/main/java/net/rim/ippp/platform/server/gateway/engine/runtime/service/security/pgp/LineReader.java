package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/*
  Reads single lines from an InputStream as raw bytes, without charset conversion.

  readLine() throws an EOFException when it is called with no data left in the InputStream.
  IOExceptions thrown by the InputStream are propagated.

  Carriage returns (CR) and/or line feeds (LF) are discarded.
*/
public class LineReader {
  /**
   * Longer lines are assembled across several refills.
   */
  public static final int BUFFER_SIZE = 1024;
  
  public LineReader(InputStream stream) {
    if (stream == null) throw new IllegalArgumentException();
    this.stream = stream;
    buffer = new byte[BUFFER_SIZE];
    pos = 0;
    limit = 0;
  }
  
  public InputStream getStream() {
    return stream;
  }
  
  public byte[] getBuffer() {
    return buffer;
  }
  
  public int getPos() {
    return pos;
  }
  
  public int getLimit() {
    return limit;
  }
  
  /**
   * readLine relies on 0 <= pos <= limit <= buffer.length.
   */
  public void setPos(int pos) {
    this.pos = pos;
  }
  
  public void setLimit(int limit) {
    this.limit = limit;
  }
  
  public int remaining() {
    return limit - pos;
  }
  
  public byte[] readLine() throws IOException {
    // EOFException comes only when no byte of a new line is left; a partial last line is still
    // returned.
    if (pos == limit) {
      pos = 0;
      limit = stream.read(buffer, 0, BUFFER_SIZE);
      if (limit <= 0) {
        limit = 0;
        throw new EOFException();
      }
    }
    byte c;
    int p = pos;
    boolean f = false; // ...spans blocks?
    boolean k = false; // ...CR at block's end?
    byte[] x = new byte[0];
    while (true) {
      c = buffer[pos++];
      // CR followed by LF counts as one terminator; a lone CR ends the line too.
      if (c == CR) {
        if (pos != limit) {
          if (buffer[pos] == LF) {
            pos++;
            // The length leaves out both the CR and the LF.
            if (!f) return copyRange(buffer, p, pos - 2 - p);
            else return appendRange(x, buffer, p, pos - 2 - p);
          }
          else {
            if (!f) return copyRange(buffer, p, pos - 1 - p);
            else return appendRange(x, buffer, p, pos - 1 - p);
          }
        }
        // A CR in the buffer's last byte may be half of CR LF; k lets the next block decide.
        k = true;
        // ...fall through.
      }
      if (c == LF) {
        if (!f) return copyRange(buffer, p, pos - 1 - p);
        else return appendRange(x, buffer, p, pos - 1 - p);
      }
      // Buffer used up mid-line: the partial line is kept in x and the buffer refilled from index
      // 0.
      if (pos >= limit) {
        int px = x.length; // ...backup.
        f = true;
        x = resize(x, x.length + pos - p);
        System.arraycopy(buffer, p, x, px, pos - p);
        p = pos = 0;
        limit = stream.read(buffer, 0, BUFFER_SIZE);
        if (limit < 0) {
          // NB: Data has already been read, so the end of the stream ends the line
          //     instead of throwing an EOFException.
          limit = 0;
          if (k) return copyRange(x, 0, x.length - 1);
          else return x;
        }
        // The CR ended the line; an LF at the start of the new block belongs to it and is
        // consumed.
        if (k) {
          if (buffer[pos] == LF) pos++;
          return copyRange(x, 0, x.length - 1);
        }
      }
    }
  }
  
  private byte[] appendRange(byte[] s, byte[] t, int p, int n) {
    int ps = s.length;
    byte[] d = resize(s, s.length + n);
    System.arraycopy(t, p, d, ps, n);
    return d;
  }
  
  private static byte[] resize(byte[] s, int n) {
    // Shrinking truncates; growing leaves zero bytes at the end.
    int ns = (s.length < n)? s.length: n;
    byte[] d = new byte[n];
    System.arraycopy(s, 0, d, 0, ns);
    return d;
  }
  
  private static byte[] copyRange(byte[] s, int p, int n) {
    byte[] d = new byte[n];
    System.arraycopy(s, p, d, 0, n);
    return d;
  }
  
  public InputStream stream;
  public byte[] buffer;
  public int pos;
  public int limit;
  
  private static final byte CR = (byte) 0x0d;
  private static final byte LF = (byte) 0x0a;
}
