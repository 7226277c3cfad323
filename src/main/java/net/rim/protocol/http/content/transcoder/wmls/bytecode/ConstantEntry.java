package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

/**
 * Constant in the bytecode constant pool is one of: integer, float or text.
 */
public class ConstantEntry
  implements BytecodeConstants {

  protected int    index;          // constant index-assigned by constant pool manager.
  protected int    constantType;   // one of the constant types handled below.
  protected int    integerValue;
  protected String stringValue;
  protected String id;

  //-------------------------------------------------------------------

  public ConstantEntry() {
    init();
  }

  /**
   * Unlike the no-argument constructor this skips init(), so index stays 0 until a pool assigns
   * one.
   */
  public ConstantEntry( int constantType, int i ) {
    this.constantType = constantType;
    this.integerValue = i;
  }

  public ConstantEntry( int constantType, String s ) {
    // Null and "" both become the empty-string type whatever type was asked for, so they intern to
    // one "(STRING_EMPTY)" entry.
    if ( ( null == s ) || ( "".equals( s ) ) ) {
      this.constantType = 5;  // empty string
      stringValue = "";
    }
    else {
      this.constantType = constantType;
      stringValue = s;
    }//end if
  }

  //-------------------------------------------------------------------

  public String getStringValue() {
    switch ( constantType ) {
    default:
      // Only the string types carry a string; any other type throws the IOException unchecked,
      // though no throws clause is declared.
      throw throwUnchecked( new IOException(TranscoderLogger.getResource("ILLEGAL_CONSTANT_TYPE_STRING")+ " " + Integer.toString(constantType)) );

    case 4:  // UTF-8 string
    case 5:  // empty string
    case 6:  // external string
      return stringValue;
    }//end switch
  }


  /**
  * Returns the constant type.
  */
  public int getConstantType() {
    return constantType;
  }


  public int getIntegerValue() {
    switch ( constantType ) {
    default:
      // Type 3 is rejected here too, even though it keeps its raw float bits in integerValue.
      throw throwUnchecked( new IOException(TranscoderLogger.getResource("ILLEGAL_CONSTANT_TYPE_INTEGER")+ " " + Integer.toString(constantType)) );

    case 0:  // 8-bit integer
    case 1:  // 16-bit integer
    case 2:  // 32-bit integer
      return integerValue;
    }//end switch
  }


  /**
   * Gets the uniqueID
   */
  public String getId() {
    // The id is built once and cached; set the type and value first, since later changes do not
    // refresh it.
    if (id == null) {
      StringBuffer s = new StringBuffer();
      switch ( constantType ) {
      case 0:
        s.append( "(INTEGER8)=" );
        s.append( Integer.toString( integerValue ) );
        break;

      case 1:
        s.append( "(INTEGER16)=" );
        s.append( Integer.toString( integerValue ) );
        break;

      case 2:
        s.append( "(INTEGER32)=" );
        s.append( Integer.toString( integerValue ) );
        break;

      case 3:
        s.append( "(FLOAT32)=" );
        // The float id uses the raw bits, so 0.0 and -0.0 get different ids and are not merged by
        // the pool.
        s.append( Integer.toString( integerValue ) );
        break;

      case 4:
        s.append( "(STRING_UTF8)=\"" );
        s.append( stringValue );
        s.append( "\"" );
        break;

      case 5:
        s.append( "(STRING_EMPTY)" );
        break;

      case 6:
        s.append( "(STRING_EXT)=\"" );
        s.append( stringValue );
        s.append( "\"" );
        break;
      }//end switch
      id = s.toString();
    }//end if
    return id;
  }


  /**
   * Gets the constant index assigned to this by the constant pool manager.
   */
  public int getIndex() {
    return index;
  }

  //-------------------------------------------------------------------

  private void init() {
    index = -1;
    constantType = 7;  // undefined
  }


  //-------------------------------------------------------------------

  public ConstantEntry read( DataReader src ) {
    try {
      // The type byte comes first and decides which payload follows.
      constantType = src.readUnsignedByte();
      switch ( constantType ) {
      case 0:  // 8-bit integer
        integerValue = (int) src.readByte();
        break;

      case 1:  // 16-bit integer
        integerValue = (int) src.readShort();
        break;

      case 2:  // 32-bit integer
        integerValue = src.readInt();
        break;

      case 3:  // 32-bit float, kept as raw bits
        integerValue = src.readInt();
        break;

      case 4:  // UTF-8 string
        stringValue = readString( src, "UTF-8" );
        break;

      case 5:  // empty string
        stringValue = "";
        break;

      case 6:  // external string
        stringValue = readString( src, "ISO-8859-1" );
        break;

      default:
        throw new IOException(TranscoderLogger.getResource("ILLEGAL_CONSTANT_TYPE")+ " " + Integer.toString(constantType));
      }//end switch
      return this;
    }
    catch ( IOException e ) {
      // Rethrown without a throws clause; callers still receive the IOException.
      throw throwUnchecked( e );
    }
  }


  /** read byte array of length "size" into a string
   */
  private static String readString( DataReader src, String encoding ) throws IOException {
    // The length is a byte count, not a character count; a negative value is rejected before any
    // data is read.
    int size = src.readVarInt();
    if ( size < 0 ) {
      throw new IOException( "Invalid string size " + Integer.toString( size ) );
    }//end if
    // Read in bounded chunks so the buffer only grows with data actually present.
    ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( size, 4096 ) );
    int remaining = size;
    while ( remaining > 0 ) {
      // Chunks hold at most 4096 bytes; a size of 10000 reads 4096, 4096 and 1808.
      byte[] chunk = new byte[ Math.min( remaining, 4096 ) ];
      src.read( chunk );
      out.write( chunk, 0, chunk.length );
      remaining -= chunk.length;
    }//end while
    return new String( out.toByteArray(), encoding );
  }


  /**
   * Sets the constant index assigned by the constant pool manager.
   */
  public void setIndex( int i ) {
    index = i;
  }


// WRITE -------------------------------------------------------------

  public void write( DataWriter dst ) {
    try {
      dst.label( "constant: " );
      dst.label( Integer.toString( index ) );
      // The type byte is written before the payload, matching read().
      dst.writeOptionalByte( constantType, " constantType=", true );
      switch ( constantType ) {
      case 0:
        dst.writeOptionalByte( integerValue, "(INTEGER8)=", true );
        break;

      case 1:
        dst.writeOptionalShort( integerValue, "(INTEGER16)=", true );
        break;

      case 2:
        dst.writeOptionalInt( integerValue, "(INTEGER32)=", true );
        break;

      case 3:
        dst.label( "(FLOAT32)" );
        // Written as the raw int bits, unchanged from read().
        dst.writeInt( integerValue );
        break;

      case 4:
        dst.label( "(STRING_UTF8) " );
        writeString( dst, "UTF-8" );
        break;

      case 5:
        dst.label( "(STRING_EMPTY)" );
        break;

      case 6:
        dst.label( "(STRING_EXT) " );
        writeString( dst, "ISO-8859-1" );
        break;

      default:
        throw new IOException(TranscoderLogger.getResource("ILLEGAL_CONSTANT_TYPE")+ " " + Integer.toString(constantType));
      }//end switch

      dst.flushLine();
    }
    catch ( IOException e ) {
      throw throwUnchecked( e );
    }
  }


  public void writeId( DataWriter dst ) {
    dst.label( this.getId() );
  }


  private void writeString( DataWriter dst, String encoding ) throws IOException {
    // The size written is the encoded byte length: "é" counts 2 in UTF-8 but 1 in ISO-8859-1.
    byte[] buffer = this.stringValue.getBytes( encoding );

    dst.writeOptionalVarInt( buffer.length, "stringSize=", true );
    dst.label( "\"" );
    dst.label( this.stringValue );
    dst.label( "\"" );
    dst.flushLine();
    dst.indent();

    dst.write( buffer );
    dst.flushLine();
    dst.unindent();
  }


  /**
   * Throws the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException throwUnchecked( Throwable t ) throws T {
    throw (T) t;
  }
  
}//end ConstantEntry
