/*
 * Writes tag-length-value records to a DataOutputStream: a one-byte tag, then a length field whose
 * width the caller picks, then the value. The length field is 1, 2 or 4 bytes, or a compressed
 * form for any other width. writeTlvBytes sends a byte array. writeTlvInt sends an int either in a
 * fixed width or in the smallest of 1, 2 or 4 bytes, and writes that width as the length. main
 * prints sample encodings to the console.
 */
package net.rim.utility.formatting;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.ippp.app.common.util.format.ByteFormat;

/**
 * tag-length-value direct formatting utilities: these utilities write the
 * length of an object before writing the object itself.
 * Integers may be compressed: 1,2,or 4 bytes wide depending on their value.
 */
public class TLEUtilities
{
  public static void writeTlvBytes( DataOutputStream out, int tag, byte[] v, int maxLength ) throws IOException
  {
    int length;
    // A null or empty array writes nothing, not even the tag, so no record appears for it.
    if ((v != null) && ((length = v.length) > 0)) {
      out.writeByte( tag );
      switch( maxLength ) {
        // The length is clipped to what the field allows, and only that many bytes are written. A
        // 300-byte array with maxLength 1 yields length 255 followed by its first 255 bytes.
        case 1:
          length = Math.min(255,length);
          out.writeByte(length);
          break;
        case 2:
          length = Math.min(1023,length);
          out.writeShort(length);
          break;
        // Both the 2- and 4-byte forms cap the length at 1023, so a 2000-byte array writes length
        // 1023 and then 1023 bytes.
        case 4:
          length = Math.min(1023,length);
          out.writeInt(length);
          break;
        // Any other maxLength writes the length through MoreEncoding.getCompressedInt with no cap,
        // so the whole array follows.
        default:
          out.write(MoreEncoding.getCompressedInt(length));
          break;
      }
      out.write(v,0,length);
    }
  }

  public static void writeTlvInt( DataOutputStream out, int tag, int value, int maxLength, int maxValue ) throws IOException
  {
    // The outer switch picks the length field width from maxLength and the inner switch picks the
    // value width from maxValue. The number written as the length is that value width in bytes.
    out.writeByte( tag );
    switch( maxLength ) {
      case 1:
        switch( maxValue ) {
          case 1:
            // A fixed value width of 1 or 2 keeps only the low 8 or 16 bits; for example, value
            // 300 with maxValue 1 writes the byte 0x2C.
            out.writeByte(maxValue);
            out.writeByte((int)value);
            break;
          case 2:
            out.writeByte(maxValue);
            out.writeShort((int)value);
            break;
          case 4:
            out.writeByte(maxValue);
            out.writeInt(value);
            break;
          // Auto width: any bit set in the top 16 picks 4 bytes, else any bit in bits 8-15 picks
          // 2, else 1. So 255 takes one byte, 256 two, 65536 four, and every negative value four.
          default:
            if ((value&0xffff0000) != 0) {
              out.writeByte(4);
              out.writeInt(value);
            }
            else if ((value&0x0000ff00) != 0) {
              out.writeByte(2);
              out.writeShort(value);
            }
            else {
              out.writeByte(1);
              out.writeByte(value);
            }
            break;
        }
        break;
      case 2:
        switch( maxValue ) {
          case 1:
            out.writeShort(maxValue);
            out.writeByte((int)value);
            break;
          case 2:
            out.writeShort(maxValue);
            out.writeShort((int)value);
            break;
          case 4:
            out.writeShort(maxValue);
            out.writeInt(value);
            break;
          default:
            if ((value&0xffff0000) != 0) {
              out.writeShort(4);
              out.writeInt(value);
            }
            else if ((value&0x0000ff00) != 0) {
              out.writeShort(2);
              out.writeShort(value);
            }
            else {
              out.writeShort(1);
              out.writeByte(value);
            }
            break;
        }
        break;
      case 4:
        switch( maxValue ) {
          case 1:
            out.writeInt(maxValue);
            out.writeByte((int)value);
            break;
          case 2:
            out.writeInt(maxValue);
            out.writeShort((int)value);
            break;
          case 4:
            out.writeInt(maxValue);
            out.writeInt(value);
            break;
          default:
            if ((value&0xffff0000) != 0) {
              out.writeInt(4);
              out.writeInt(value);
            }
            else if ((value&0x0000ff00) != 0) {
              out.writeInt(2);
              out.writeShort(value);
            }
            else {
              out.writeInt(1);
              out.writeByte(value);
            }
            break;
        }
        break;
      // Here the length is the compressed form of 1, 2 or 4, with the width chosen the same way as
      // in the fixed-width branches above.
      default:
        switch( maxValue ) {
          case 1:
            out.write(MoreEncoding.getCompressedInt(1));
            out.writeByte((int)value);
            break;
          case 2:
            out.write(MoreEncoding.getCompressedInt(2));
            out.writeShort(value);
            break;
          case 4:
            out.write(MoreEncoding.getCompressedInt(4));
            out.writeInt(value);
            break;
          default:
            if ((value&0xffff0000) != 0) {
              out.write(MoreEncoding.getCompressedInt(4));
              out.writeInt(value);
            }
            else if ((value&0x0000ff00) != 0) {
              out.write(MoreEncoding.getCompressedInt(2));
              out.writeShort(value);
            }
            else {
              out.write(MoreEncoding.getCompressedInt(1));
              out.writeByte(value);
            }
            break;
        }
        break;
    }
  }

  public static void main( String[] parameters )
  {
    // A width of 0 falls into both default branches, so the samples show compressed lengths with
    // auto-sized values.
    printEncodingSamples( 0,0 );
  }

  private static void printEncodedValue( long value, int maxLength, int maxValue )
  {
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(stream);
      // Tag 99 only labels the sample records. The cast turns 4294967295L into -1, which has its
      // top bits set and so encodes as four bytes.
      TLEUtilities.writeTlvInt(out,99,(int)value,maxLength,maxValue);
      byte[] bytes = stream.toByteArray();
      System.out.print("length size = ");
      System.out.print(maxLength);
      System.out.print(", value size = ");
      System.out.print(maxValue);
      System.out.print(", value = ");
      System.out.print(value);
      System.out.print(" : ");
      System.out.println(ByteFormat.toHexSpaced(bytes));
    }
    catch(IOException e) { e.printStackTrace(); }
  }

  /**
   * The sample values sit on each side of the 1-, 2- and 4-byte boundaries.
   */
  private static void printEncodingSamples( int maxLength, int maxValue )
  {
    printEncodedValue(0,maxLength,maxValue);
    printEncodedValue(255,maxLength,maxValue);
    printEncodedValue(256,maxLength,maxValue);
    printEncodedValue(65535,maxLength,maxValue);
    printEncodedValue(65536,maxLength,maxValue);
    printEncodedValue(4294967295L,maxLength,maxValue);
  }

}
