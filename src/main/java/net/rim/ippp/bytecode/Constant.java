/*
 * Holds one entry of a bytecode constant pool: a type code plus either an integer or a string
 * value, and the index the entry sits at. read() parses the type byte and then the value from a
 * BinaryReader. writeTo() emits the same layout to a BinaryWriter, with label text around each
 * field. describe() builds a cached one-line text, which Instruction.writeTo appends after
 * constant operands. Types 0 to 3 keep their value in intValue and types 4 to 6 in stringValue;
 * any other type makes read and writeTo throw IOException.
 */
package net.rim.ippp.bytecode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.rim.ippp.binary.BinaryReader;
import net.rim.ippp.binary.BinaryWriter;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

public class Constant implements BytecodeConstants
{
  // computed fields

  public int index;
  /**
   * Type code. read and writeTo accept 0 to 6, and 7 is the unset value that reset assigns.
   */
  public int type;
  public int intValue;
  /**
   * Filled only for types 4 to 6; read sets it to the empty string for type 5.
   */
  public String stringValue;

  // cached description

  public String description;

  // constructors

  public Constant()
  {
    super();
    // Marks the constant as unplaced (index -1) and untyped (type 7). The other constructors skip
    // this step, so their index stays 0 until setIndex is called.
    reset();
  }

  public Constant(int type, int intValue)
  {
    this.type = type;
    this.intValue = intValue;
  }

  public Constant(int type, String stringValue)
  {
    // A null or empty string is stored as type 5 with "", whatever type was asked for. So
    // Constant(4, "") describes as (STRING_EMPTY) and writes no length or bytes.
    if (stringValue != null && stringValue.length() != 0)
    {
      this.type = type;
      this.stringValue = stringValue;
    }
    else
    {
      this.type = 5;
      this.stringValue = "";
    }

  }

  // accessors

  /**
   * Gets the String Value of this constant; valid only for string
   * constants.
   *
   * @return              the constant string value
   * @exception IOException
   */
  public String getStringValue() throws IOException
  {
    // Only the string types 4, 5 and 6 are accepted; any other type raises IOException with the
    // type number appended.
    switch (type)
    {
      case 5:
        return stringValue;
      case 6:
        return stringValue;
      case 4:
        return stringValue;
      default:
        throw new IOException(TranscoderLogger.getResource( "ILLEGAL_CONSTANT_TYPE_STRING") + " " + Integer.toString(type));
    }
  }

  /**
   * Gets the Constant Type specification.
   *
   * @return              the Constant Type
   */
  public int getType()
  {
    return type;
  }

  /**
   * Gets the int Value of this constant; valid for integer
   * constants.
   *
   * @return              the Constant Integer Value
   * @exception IOException
   *  
   */
  public int getIntValue() throws IOException
  {
    // Only types 0, 1 and 2 pass. Type 3, which read also stores in intValue, reaches the
    // exception like any other type.
    switch (type)
    {
      case 0:
        return intValue;
      case 1:
        return intValue;
      case 2:
        return intValue;
      default:
        throw new IOException(TranscoderLogger.getResource( "ILLEGAL_CONSTANT_TYPE_INTEGER") + " " + Integer.toString(type));
    }
  }

  /**
   * Builds (once) and returns a descriptive string for this constant.
   *
   * @return descriptive string for the constant
   *
   */
  public String describe()
  {
    // The text is built on the first call and reused afterwards, so changing type or value after
    // describe has run leaves the old text in place. A type outside 0 to 6, such as reset's 7,
    // yields an empty string.
    if (description == null)
    {
      StringBuffer desc = new StringBuffer();
      switch (type)
      {
        case 0:
          desc.append("(INTEGER8)=");
          desc.append(Integer.toString(intValue));
          break;
        case 1:
          desc.append("(INTEGER16)=");
          desc.append(Integer.toString(intValue));
          break;
        case 2:
          desc.append("(INTEGER32)=");
          desc.append(Integer.toString(intValue));
          break;
        case 3:
          desc.append("(FLOAT32)=");
          desc.append(Integer.toString(intValue));
          break;
        case 4:
          desc.append("(STRING_UTF8)=\"");
          desc.append(stringValue);
          desc.append("\"");
          break;
        case 5:
          desc.append("(STRING_EMPTY)");
          break;
        case 6:
          desc.append("(STRING_EXT)=\"");
          desc.append(stringValue);
          desc.append("\"");
          break;
      }
      description = desc.toString();
    }
    return description;
  }

  public int getIndex()
  {
    return index;
  }

  // methods

  private void reset()
  {
    index = -1;
    type = 7;
  }

  /**
   * Reads the constant type and value from the reader.
   *
   * @param reader
   * @return                       this constant.
   * @exception IOException
   */
  public Constant read(BinaryReader reader) throws IOException
  {
    // The first byte picks which value layout follows. An unknown code stops parsing with
    // IOException before any value bytes are consumed.
    type = reader.readUnsignedByte();

    switch (type)
    {
      // The integer read follows the type: a byte for 0, a short for 1, and an int for both 2 and
      // 3.
      case 0:

        intValue = reader.readByte();
        break;

      case 1:

        intValue = reader.readShort();
        break;

      case 2:

        intValue = reader.readInt();
        break;

        case 3:

                intValue = reader.readInt();
                break;

      case 4:

        // Both string types carry a var-int byte count followed by that many bytes; only the
        // charset differs, UTF-8 here and ISO-8859-1 for type 6.
        stringValue = decodeBytes(reader, "UTF-8");
        break;
  
      case 5:

          // Type 5 has no payload bytes at all.
          stringValue = "";
          break;

      case 6:

        stringValue = decodeBytes(reader, "ISO-8859-1");
        break;

      default:  // bad constant type

        throw new IOException(TranscoderLogger.getResource( "ILLEGAL_CONSTANT_TYPE")
            + " " + Integer.toString(type));

    }
    
    return this;
  }

  /**
   * Reads a var-int length, then exactly that many bytes, and decodes them with the given charset.
   * A length of 0 skips the loop and gives an empty string.
   */
  private static String decodeBytes(BinaryReader reader, String charset)
      throws IOException
  {

    int len = reader.readVarInt();

    // A negative length is rejected before any buffer is sized from it.
    if (len < 0)
    {
      throw new IOException("Invalid string length " + Integer.toString(len));
    }

    // read in pieces so that the buffer only grows with data actually present
    int chunkSize = Math.min(len, 4096);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = len;

    while (remaining > 0)
    {
      int n = Math.min(remaining, chunk.length);
      // The last piece gets a fresh array of exact size because readBytes is handed the whole
      // array. For a len of 10000 the pieces are 4096, 4096 and 1808 bytes.
      if (n != chunk.length)
      {
        chunk = new byte[n];
      }
      reader.readBytes(chunk);
      bytes.write(chunk, 0, n);
      remaining -= n;
    }

    return new String(bytes.toByteArray(), charset);
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  /**
   * Mirrors read: label text with the constant's index, then the type byte, then that type's value
   * encoding. The entry ends with flushLine.
   */
  public void writeTo(BinaryWriter writer) throws IOException
  {
    writer.label("constant: ");
    writer.label(Integer.toString(index));

    writer.writeByteTagged(type, " constantType=", true);

    switch (type)
    {
      case 0:

        writer.writeByteTagged(intValue, "(INTEGER8)=", true );
        break;
      case 1:  
        writer.writeShortTagged(intValue, "(INTEGER16)=", true );
        break;

      case 2:  
        writer.writeIntTagged(intValue, "(INTEGER32)=", true );
        break;

      case 3:
        writer.label("(FLOAT32)");
        // FLOAT32 is written as the raw int held in intValue, using the same call as type 2's
        // value but without a tag.
        writer.writeInt( intValue );
        break;

      case 4:
        writer.label("(STRING_UTF8) ");
        writeString(writer, "UTF-8");
        break;

      case 5:
        writer.label("(STRING_EMPTY)");
        break;

      case 6:
        writer.label("(STRING_EXT) ");
        writeString(writer, "ISO-8859-1");
        break;

      default:  // bad constant type

        throw new IOException(TranscoderLogger.getResource( "ILLEGAL_CONSTANT_TYPE")
            + " " + Integer.toString(type));

    }
    writer.flushLine();
  }

  public void writeDescription(BinaryWriter writer) throws IOException
  {
    writer.label(describe());
  }

  private void writeString(BinaryWriter writer, String charset) throws IOException
  {

    // The length written is the encoded byte count, not the character count. A one-character
    // string "é" gives stringSize 2 in UTF-8 and 1 in ISO-8859-1.
    byte [] string = stringValue.getBytes(charset);

    writer.writeVarIntTagged(string.length, "stringSize=", true );
    writer.label("\"");
    writer.label(stringValue);
    writer.label("\"");
    writer.flushLine();

    // The raw bytes go out between widen and narrow, after the quoted text line has been flushed.
    writer.widen();

    writer.writeBytes(string);

    writer.flushLine();

    writer.narrow();
  }
}
