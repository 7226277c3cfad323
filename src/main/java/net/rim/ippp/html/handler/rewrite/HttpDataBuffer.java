/*
 * Builds a binary record stream in a DataBuffer and sends it to an OutputStream target. String
 * records start with marker byte 1 and a charset id. URL records start with 255 and a type byte
 * (2, 5, 6 or 7), and are inserted at earlier positions by shifting later bytes forward. The
 * constructor reads the client's x-rim-gw-properties version to decide whether effective URLs are
 * sent and whether strings and inline data are compressed; compressed strings go through an
 * LzssOutputStream that writes back into this same buffer. insertBlock pairs a numbered type 5
 * record with a type 6 update appended at the end, and flushToTarget drains what has been written.
 */
package net.rim.ippp.html.handler.rewrite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.api.util.server.DataBuffer;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

public final class HttpDataBuffer extends DataBuffer {
  /**
   * Destination for flushToTarget; while it is null, flushing does nothing.
   */
  private OutputStream target;
  /**
   * Set once a flush has reached the target.
   */
  private boolean flushed;
  /**
   * Cleared for clients at 16.2 or later, which then get a zero length in place of the effective
   * URL in each block payload.
   */
  private boolean includeUrl = true;
  /**
   * Number given to the next type 5 record; insertStringRecord increments it after writing.
   */
  private int blockCount;
  private boolean compressInlineData;
  /**
   * Only ever set together with compressor, so compressor is non-null whenever this is true.
   */
  private boolean compressStrings;
  /**
   * LZSS encoder whose sink is this buffer, so its output lands inline at the current position.
   */
  private OutputStream compressor;

  public HttpDataBuffer() {
    this(null, null);
  }

  public HttpDataBuffer(Hashtable requestHeaders) {
    this(requestHeaders, null);
  }

  public HttpDataBuffer(Hashtable requestHeaders, OutputStream target) {
    if (requestHeaders != null) {
      String value = (String) requestHeaders.get("x-rim-gw-properties");

      if (value != null) {
        // The header value must read major.minor; a value without a dot, or with non-numeric
        // parts, throws from substring or parseInt.
        int dot = value.indexOf('.');
        int majorVersion = Integer.parseInt(value.substring(0, dot));
        int minorVersion = Integer.parseInt(value.substring(dot + 1));

        // For example 16.2 only drops the effective URL, while 16.5, 16.10 or 17.0 also turn on
        // compression.
        if (majorVersion > 16 || (majorVersion == 16 && minorVersion >= 2)) {
          includeUrl = false;
        }
        
        if (majorVersion > 16 || (majorVersion == 16 && minorVersion >= 5)) {
          // Both switches come from public properties, with inline data defaulting to on and
          // strings to off.
          RimPublicProperties pp = RimPublicProperties.getInstance();
          compressInlineData = pp.getBooleanProperty("application.handler.html.compression.CompressInlineData", true);
          compressStrings = pp.getBooleanProperty("application.handler.html.compression.CompressStrings", false);
          compressor = new LzssOutputStream(this);
        }
      }
    }
    this.target = target;
  }

  /**
   * Writes a string record: a marker byte, the charset id and the encoded characters, optionally followed by
   * parentLink.
   * 
   * @param hintIndex returned unchanged
   */
  public int writeChars(char[] chars, String encoding, byte[] parentLink, boolean foreignXml, int hintIndex) {
    int type = ContentTranscoder.getCharsetId((String) null);
    byte[] array = null;
    writeByte(1);
    // Any other encoding goes through String.getBytes; if the JVM does not support it, array stays
    // null and the characters are written as ISO8859_1 below.
    if (encoding.equals("ISO8859_1") == false) { //$NON-NLS-1$
      try {
        array = new String(chars).getBytes(encoding);
      } catch (UnsupportedEncodingException whatever) {
        encoding = "ISO8859_1"; //$NON-NLS-1$
      }
    }
    writeCompressedInt(ContentTranscoder.getCharsetId(encoding));
    if (array != null) {
      // The byte count is written plainly and only the bytes pass through the LZSS encoder; each
      // encoder write ends on a whole byte, so the next field starts byte-aligned.
      if (compressStrings) {
        try {
          writeCompressedInt(array.length);
          compressor.write(array);
          compressor.flush();
        } catch (IOException ioe) {}
      } else {
        writeByteArray(array);
      }
    } else {
      // Single-byte path: each char keeps only its low eight bits, so U+0141 is written as 0x41.
      writeCompressedInt(chars.length);
      if (compressStrings) {
        byte[] result = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
          result[i] = (byte) chars[i];
        }
        try {
          // An empty array is not passed to the encoder, so only the zero length is emitted.
          if (result.length > 0) {
            compressor.write(result);
          }
        } catch (IOException ioe) {}
      } else {
        for (int i = 0; i < chars.length; i++) {
          writeByte(chars[i] & 0xFF);
        }
      }
      if (compressStrings) {
        try {
          compressor.flush();
        } catch (IOException ioe) {}
      }
    }
    // Foreign XML records end with parentLink, or with a zero length when there is none.
    if (foreignXml) {
      if (parentLink != null) {
        writeByteArray(parentLink);
      } else {
        writeCompressedInt(0);
      }
    }
    return hintIndex;
  }

  /**
   * Writes a string record: a marker byte, the charset id and the encoded string, optionally followed by
   * parentLink.
   * 
   * @param hintIndex returned unchanged
   */
  public int writeString(String str, String encoding, byte[] parentLink, boolean foreignXml, int hintIndex) {

    int type = ContentTranscoder.getCharsetId((String) null);
    byte[] array = null;
    writeByte(1);
    try {
      // On an unsupported encoding the type stays the id for null.
      array = str.getBytes(encoding);
      type = ContentTranscoder.getCharsetId(encoding);
    } catch (UnsupportedEncodingException e) {
      // Fallback encodes with the platform default charset.
      array = str.getBytes();
    }
    writeCompressedInt(type);
    // Same split as writeChars: the plain byte count, then LZSS-compressed bytes.
    if (compressStrings) {
      try {
        writeCompressedInt(array.length);
        System.err.println("writing string " + str + " of length " + array.length);  //$NON-NLS-1$//$NON-NLS-2$
        compressor.write(array);
      } catch (IOException ioe) {}
    } else {
      writeByteArray(array);
    }
    if (foreignXml) {
      if (parentLink != null) {
        writeByteArray(parentLink);
      } else {
        writeCompressedInt(0);
      }
    }
    return hintIndex;
  }

  /**
   * Reserves five bytes for a length header that is written back later by patchLength.
   * 
   * @return the current position of the databuffer
   */
  public int reserveLengthHeader() {
    // Six bytes of capacity are ensured but only five skipped; the returned position is just past
    // the gap, which is what patchLength expects as its position argument.
    ensureCapacity(6);
    skipBytes(5);
    return getPosition();
  }

  /**
   * Writes length as a five byte compressed int into the header reserved just before position.
   * 
   * @param position
   */
  public void patchLength(int position, int length) {
    int oldPos = getPosition();
    int header = 0;
    // Fixed width: five bytes of 7-bit groups, most significant first, with the high bit set on
    // the first four even when their group is zero, so the header always fills exactly the
    // reserved gap; length 300 gives 80 80 80 82 2C.
    setPosition(position - 5);
    byte next;
    for (int i = 28; i > 0; i -= 7) {
      next = (byte) (length >> i | 0x80);
      writeByte(next != (byte) 0x80 ? next : (byte) 0x80);
    }
    next = (byte) (length & 0x7F);
    writeByte(next);
    // The cursor is restored, so writing continues after the patched content.
    setPosition(oldPos);
  }

  /**
   * Inserts a URL record at position, gzip-compressed when that saves enough space.
   */
  public int insertSignedBlock(int position, String url, String effectiveUrl, byte[] bytes, HeaderGroup headerGroup, Mac mac, int parser) {
    int oldSize = getLength();
    int oldPos = getPosition();
    byte[] record = buildBlockPayload(url, effectiveUrl, bytes, headerGroup, true, mac, parser, -1);
    // Plain record size: marker 255, type byte, the length prefix written by writeByteArray, and
    // the payload.
    int length = record.length + 2 + getCompressedIntSize(record.length);
    boolean couldCompress = false;
    if (compressInlineData) {
      byte[] compressed = null;
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = new GZIPOutputStream(baos);
        gzos.write(record);
        gzos.close();
        compressed = baos.toByteArray();
      } catch (IOException ioe) {
      }
      // Gzip is kept only when it saves more than 1024 bytes, so a 5000-byte payload must compress
      // below 3976 bytes; a failed gzip leaves compressed null and the plain type 2 record is
      // written instead.
      if (compressed != null && compressed.length + 1024 < record.length) {
        // Type 7 body: a flag byte 1, the uncompressed size, and the compressed bytes with their
        // length prefix.
        int blocklen =
            (compressed.length + getCompressedIntSize(record.length) + getCompressedIntSize(compressed.length) + 1);
        length = blocklen + 2 + getCompressedIntSize(blocklen);
        couldCompress = true;
        ensureLength(oldSize + length);
        byte[] array = getArray();
        // Moves everything from position to the old end forward by length, opening the gap the
        // record is written into.
        System.arraycopy(array, position, array, position + length, oldSize - position);
        setPosition(position);
        writeByte(255);
        writeByte(7);
        writeCompressedInt(blocklen);
        writeByte(1);
        writeCompressedInt(record.length);
        writeByteArray(compressed);
      }
    }
    if (!couldCompress) {
      ensureLength(oldSize + length);
      byte[] array = getArray();
      System.arraycopy(array, position, array, position + length, oldSize - position);
      setPosition(position);
      writeByte(255);
      writeByte(2);
      writeByteArray(record);
    }
    // A cursor that was at or after position ends on the same byte it pointed at before the
    // insert.
    setPosition(oldPos + length);
    return length;
  }

  /**
   * Payload layout: scope when not -1, the URL when withUrl, the effective URL or a zero, bytes,
   * the header list as name/value pairs in a nested array, the parser id, the MAC length, then the
   * MAC.
   */
  private byte[] buildBlockPayload(String url, String effectiveUrl, byte[] bytes, HeaderGroup headerGroup, boolean withUrl,
      Mac mac, int parser, int scope) {
    DataBuffer db = new DataBuffer();
    if (scope != -1) {
      db.writeCompressedInt(scope);
    }
    DataBuffer headers = new DataBuffer();
    if (headerGroup != null) {
      Header[] httpHeaders = headerGroup.getAllHeaders();
      if (httpHeaders != null) {
        for (int i = 0; i < httpHeaders.length; i++) {
          String name = httpHeaders[i].getName();
          String value = httpHeaders[i].getValue();
          headers.writeByteArray(name.getBytes());
          headers.writeByteArray(value.getBytes());
        }
      }
    }
    byte[] headersArray = headers.toArray();
    byte[] urlBytes = url.getBytes();
    if (withUrl) {
      db.writeByteArray(urlBytes);
    }
    if (includeUrl) {
      db.writeByteArray(effectiveUrl.getBytes());
    } else {
      db.writeCompressedInt(0);
    }
    db.writeByteArray(bytes);
    db.writeByteArray(headersArray);
    db.writeCompressedInt(parser);
    db.writeCompressedInt(mac != null ? mac.getMacLength() : 0);
    // The MAC is reset first and covers the URL bytes, even when withUrl is false, followed by
    // every payload byte so far, including the MAC length.
    if (mac != null) {
      mac.reset();
      mac.update(urlBytes);
      mac.update(db.toArray());
      db.write(mac.doFinal());
    }
    return db.toArray();
  }

  /**
   * Inserts a URL record at position and appends the matching update block at the end of the buffer.
   */
  public int insertBlock(int position, String url, String effectiveUrl, byte[] bytes, HeaderGroup headerGroup, Mac mac,
      int parser) {
    // insertStringRecord increments blockCount, so blockCount - 1 is the number just stored in the
    // type 5 record; this links the appended type 6 update to it. The returned size covers only
    // the inserted record.
    int blocklen = insertStringRecord(position, url);
    appendUpdate(blockCount - 1, url, effectiveUrl, bytes, headerGroup, mac, parser);
    return blocklen;
  }

  /**
   * Inserts a URL record carrying the current block number at position.
   */
  public int insertStringRecord(int position, String url) {
    int oldSize = getLength();
    byte[] urlBytes = url.getBytes();
    // Body is the block number plus the URL with its length prefix; unlike insertSignedBlock, the
    // cursor is left just past the inserted record.
    int blocklen =
        (urlBytes.length + getCompressedIntSize(blockCount) + getCompressedIntSize(urlBytes.length));
    int length = blocklen + 2 + getCompressedIntSize(blocklen);
    ensureLength(oldSize + length);
    byte[] array = getArray();
    System.arraycopy(array, position, array, position + length, oldSize - position);
    setPosition(position);
    writeByte(255);
    writeByte(5);
    writeCompressedInt(blocklen);
    writeCompressedInt(blockCount);
    writeByteArray(urlBytes);
    blockCount++;
    return length;
  }

  /**
   * Appends an update block for the given scope at the end of the data buffer.
   */
  public void appendUpdate(int scope, String url, String effectiveUrl, byte[] bytes, HeaderGroup headerGroup, Mac mac, int parser) {
    // Always writes at the current end of the buffer, whatever the cursor was, and the cursor ends
    // at the new end.
    setPosition(getLength());
    int position = getLength();
    byte[] block = buildBlockPayload(url, effectiveUrl, bytes, headerGroup, false, mac, parser, scope);
    int size = (block.length + 2 + getCompressedIntSize(block.length));
    ensureLength(position + size);
    writeByte(255);
    writeByte(6);
    writeByteArray(block);
  }

  /**
   * Replace a block at position with a new one.
   */
  public int replaceBlock(int position, int existingBlockSize, String url, String effectiveUrl, byte[] bytes,
      HeaderGroup headerGroup, Mac mac, int parser) {
    // existingBlockSize must be the whole old record, including its 255 and type bytes, because
    // the tail after it moves by the difference: old 40 and new 55 move the tail 15 bytes forward
    // and return 15, while a smaller block gives a negative change.
    int oldSize = getLength();
    int oldPos = getPosition();
    setPosition(position);
    byte[] block = buildBlockPayload(url, effectiveUrl, bytes, headerGroup, true, mac, parser, -1);
    int newBlockSize = (block.length + 2 + getCompressedIntSize(block.length));
    int sizeChange = newBlockSize - existingBlockSize;
    int newSize = oldSize + sizeChange;
    // Length is set before the copy, so a growing record has room for the shifted tail.
    setLength(newSize);
    byte[] array = getArray();
    System.arraycopy(array, position + existingBlockSize, array, position + newBlockSize, oldSize - position - existingBlockSize);
    setPosition(position);
    writeByte(255);
    writeByte(2);
    writeByteArray(block);
    // The cursor moves from oldPos by sizeChange.
    setPosition(oldPos + sizeChange);
    return sizeChange;
  }

  public void setTarget(OutputStream out) {
    target = out;
  }

  public boolean hasNoTarget() {
    return target == null;
  }

  public void flushToTarget() throws IOException {
    if (target == null) {
      return;
    }
    flushed = true;
    // Sends the array from its start up to the current array position, then resets the buffer for
    // the next batch.
    target.write(getArray(), getArrayStart(), getArrayPosition());
    target.flush();
    reset();
  }

  /**
   * 2 marks the LZSS string format; -1 means strings are stored uncompressed.
   */
  public int getFormat() {
    return compressStrings ? 2 : -1;
  }

  public boolean isFlushed() {
    return flushed;
  }
}
