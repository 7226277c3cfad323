package torbeto.mirrim.mir;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 
 * A generic record whose content is kept as a byte array and which can be read from and written to data
 * streams.
 * 
 */
public abstract class BinaryRecord {
  /**
   * The hash code returned for every record.
   */
  private static int    fixedHash     = 1000;

  /**
   * A shared empty array used as the initial content.
   */
  private static byte[] EMPTY_BYTES = new byte[0];

  /**
   * 
   * Content for the record kept internally as a byte array.
   */
  private byte[]        content;

  /**
   * 
   * Initializes the class to empty bytes (i.e. no content).
   */
  public BinaryRecord() {
    // Every record built this way shares the same empty array. It has no elements, so sharing it
    // cannot let one record change another.
    content = EMPTY_BYTES;
  }

  /**
   * 
   * Allows for the dynamic construction of the binary record.
   * 
   * @param binaryData
   * @throws IOException
   */
  public BinaryRecord(byte[] binaryData) throws IOException {
    // Both data constructors call readFields before any subclass field initializers run, so those
    // initializers overwrite values readFields set. content stays null unless readFields calls
    // setContent.
    this(new DataInputStream(new ByteArrayInputStream(binaryData)));
  }

  /**
   * 
   * Constructs the binary record dynamically from an existing data input stream.
   */
  public BinaryRecord(DataInputStream input) throws IOException {
    readFields(input);
  }

  /**
   * 
   * Sub-classes of BinaryRecord must serialize themselves.
   * 
   * @return byte[]
   * @throws IOException
   */
  public abstract byte[] serialize() throws IOException;

  /**
   * 
   * Compares this record's serialized form with that of the other record. They are equal if both have
   * the same number of bytes and the bytes are identical. Any failure while comparing yields false.
   * 
   * @return boolean
   */
  @Override
  public boolean equals(Object obj) {
    try {
      if ( !(obj instanceof BinaryRecord)) {
        return false;
      }
      BinaryRecord record = (BinaryRecord) obj;
      // Both sides are serialized, so the result does not depend on which record equals is
      // called on.
      byte[] ownRecord = serialize();
      byte[] serializedRecord = record.serialize();

      if (ownRecord.length != serializedRecord.length) {
        return false;
      }

      /* Walk the array, compare every byte until unequal or no bytes remain. */
      for (int i = ownRecord.length - 1; i > -1; i--) {
        if (ownRecord[i] != serializedRecord[i]) {
          return false;
        }
      }
      return true;
    } catch (Throwable e) {
      // Any exception, including an IOException from serialize or a null content, makes the
      // records unequal.
      return false;
    }
  }

  /**
   * Returns the content as a byte array. This is purely for the sake of inherited binary records.
   * 
   * @return byte[]
   */
  protected byte[] getContent() {
    return content;
  }

  /**
   * 
   * Returns the same fixed hash code for every record.
   * 
   * @return int
   */
  @Override
  public int hashCode() {
    // A constant hash always agrees with equals, whatever the content, but it puts every record in
    // one bucket of a hash-based collection.
    return fixedHash;
  }

  /**
   * If validation is invoked, the subclass determines the validty of the record.
   */
  public abstract boolean isValid();

  /**
   * Reads the fields of the record from a data input stream.
   * 
   * @throws IOException
   * 
   */
  public abstract void readFields(DataInputStream input) throws IOException;

  /**
   * Writes the fields of the record to a data output stream.
   * 
   * @throws IOException
   */
  public abstract void writeFields(DataOutputStream output) throws IOException;

  /**
   * Sets the content of the record.
   * 
   * @param content
   */
  protected void setContent(byte[] content) {
    this.content = content;
  }
}
