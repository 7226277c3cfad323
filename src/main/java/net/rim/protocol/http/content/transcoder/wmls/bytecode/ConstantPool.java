package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

/**
 * Bytecode constant pool.
 */
public class ConstantPool
  implements BytecodeConstants {

  protected int       characterSet;
  protected Vector    constants;      // of ConstantEntry.
  protected Hashtable constantsById;  // map constant id to ConstantEntry.

  //-------------------------------------------------------------------

  public ConstantPool() {
    init();
  }

  //-------------------------------------------------------------------

  private void addConstant( ConstantEntry c ) {
    // The index is the position in the vector, set before the append, so getConstant( c.getIndex()
    // ) returns c.
    c.setIndex( constants.size() );
    constants.addElement( c );
    // For a repeated id the map keeps the later entry, while both stay in the vector with their
    // own indexes.
    constantsById.put( c.getId(), c );
  }


  /**
   * Gets the default character set of the constant pool.
   */
  public int getCharacterSet() {
    return characterSet;
  }


  /**
   * Gets the constant value at the specified index.
   */
  public ConstantEntry getConstant( int index ) {
    // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
    return (ConstantEntry) constants.elementAt( index );
  }


  /**
   * Interns the specified constant.
   * @return The constant interned into this pool.
   */
  public ConstantEntry intern( ConstantEntry c ) {
    // A match by id returns the pooled entry and drops c, which is then given no index; callers
    // must use the returned entry.
    ConstantEntry existing = (ConstantEntry) this.constantsById.get( c.getId() );
    if ( null != existing )
      return existing;
    else
      addConstant( c );
      return c;
  }


  public int size() {
    return constants.size();
  }

  //-------------------------------------------------------------------

  private void init() {
    characterSet = 106;  // IANA MIBenum of UTF-8.
    constants = new Vector();
    constantsById = new Hashtable();
  }


  //-------------------------------------------------------------------

  public ConstantPool read( DataReader src ) throws IOException {
    // Get number of constants.
    int cCount = src.readVarUnsignedShort();
    // Get index of character set.
    characterSet = src.readVarUnsignedShort();
    // Read individual constants.
    for (int i = 0; i < cCount; i++ )
      addConstant( new ConstantEntry().read( src ) );
    return this;
  }


  public void write( DataWriter dst ) throws IOException {
    dst.beginSection( "Constant Pool" );

    int cCount = constants.size();
    // Count and character set are emitted in the same order read() expects them.
    dst.writeOptionalVarShort( cCount, "numberOfConstants=", true );

    dst.writeOptionalVarShort(
      characterSet,
      "characterSet=",
      true
    );
    dst.flushLine();

    dst.indent();
    for( int i = 0; i < cCount; i++ ) {
      ConstantEntry c = (ConstantEntry) this.constants.elementAt( i );
      c.write( dst );
      dst.flushLine();
    }//end for
    dst.unindent();
    dst.flushLine();
  }
  
}//end ConstantPool
