package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.IOException;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

/**
 * Pragma of a compiled program.
 */
public class Pragma
  implements BytecodeConstants {

  protected int pragmaType;
  protected ConstantEntry value1;
  protected ConstantEntry value2;
  protected ConstantEntry value3;

  //-------------------------------------------------------------------

  public Pragma() {
    init();
  }

  //-------------------------------------------------------------------

  public Pragma( ConstantPool pool, int t, String url ) {
    init();
    this.pragmaType = t;
    this.value1     = pool.intern( new ConstantEntry( 4, url ) );
  }

  public Pragma( ConstantPool pool, int t, String url, String str ) {
    this( pool, t, url );
    this.value2 = pool.intern( new ConstantEntry( 4, str ) );
  }

  public Pragma( ConstantPool pool, int t, String url, String p1, String p2 ) {
    // Each chained constructor adds one value, so the five-argument form sets value1 through
    // value3.
    this( pool, t, url, p1 );
    this.value3 = pool.intern( new ConstantEntry( 4, p2 ) );
  }

  //-------------------------------------------------------------------

  public int getPragmaType() {
    return pragmaType;
  }

  //-------------------------------------------------------------------

  private void init() {
    pragmaType = 4;
  }

  //-------------------------------------------------------------------

  public Pragma read( DataReader src, ConstantPool pool ) {
    try {
      pragmaType = src.readUnsignedByte();
      switch ( pragmaType ) {
      default:
        throw new IOException(TranscoderLogger.getResource("ILLEGAL_PRAGMA")+ " " + Integer.toString(pragmaType));

      case 3:  // user agent property and scheme
        // Each index must be below the pool size, or elementAt throws; this is why the constant
        // pool has to be read first.
        value1 = pool.getConstant( src.readVarUnsignedShort() );
        value2 = pool.getConstant( src.readVarUnsignedShort() );
        value3 = pool.getConstant( src.readVarUnsignedShort() );
        break;

      case 2:  // user agent property
        value1 = pool.getConstant( src.readVarUnsignedShort() );
        value2 = pool.getConstant( src.readVarUnsignedShort() );
        break;

      case 0:  // access domain
      case 1:  // access path
        value1 = pool.getConstant( src.readVarUnsignedShort() );
        break;
      }//end switch

      return this;
    }
    catch ( IOException e ) {
      // An IOException from an illegal type or from the reader leaves read without a throws
      // clause.
      throw throwUnchecked( e );
    }
  }


  public void write( DataWriter dst ) {
    try {
      dst.label( "Pragma Value" );
      dst.writeOptionalByte( pragmaType, "pragmaType=", true );
      switch ( pragmaType ) {
      default:
        throw new IOException(TranscoderLogger.getResource("ILLEGAL_PRAGMA")+ " " + Integer.toString(pragmaType));

      case 0:
        dst.label( "(AccessDomain)" );
        dst.writeOptionalVarShort( value1.getIndex(), " cindex=", true );
        dst.label( value1.getId() );
        break;

      case 1:
        dst.label( "(AccessPath)" );
        dst.writeOptionalVarShort( value1.getIndex(), " cindex=", true );
        dst.label( value1.getId() );
        break;

      case 2:
        dst.label( "(UserAgentProperty)" );
        dst.writeOptionalVarShort( value1.getIndex(), " cindex=", true );
        dst.label( value1.getId() );
        dst.writeOptionalVarShort( value2.getIndex(), " cindex=", true );
        dst.label( value2.getId() );
        break;

      case 3:
        dst.label( "(UserAgentPropertyandScheme)" );
        dst.writeOptionalVarShort( value1.getIndex(), " cindex=", true );
        dst.label( value1.getId() );
        dst.writeOptionalVarShort( value2.getIndex(), " cindex=", true );
        dst.label( value2.getId() );
        dst.writeOptionalVarShort( value3.getIndex(), " cindex=", true );
        dst.label( value3.getId() );
        break;
      }//end switch
      dst.flushLine();
    }
    catch ( IOException e ) {
      throw throwUnchecked( e );
    }
  }


  /**
   * Throws the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException throwUnchecked( Throwable t ) throws T {
    throw (T) t;
  }

}//end Pragma
