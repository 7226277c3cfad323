/*
 * Keeps a script's compiled functions in order, with each one's index equal to its position in the
 * list, alongside a function table header. read takes a one-byte count, reads the header, then
 * reads that many functions, and resolves the header only after all functions are added.
 */
package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

/**
 * Pool of compiled functions in a bytecode file.
 */
public class FunctionPool
  implements BytecodeConstants {

  protected FunctionTable header;
  protected Vector    functions;  // of Function.

  //-------------------------------------------------------------------

  public FunctionPool() {
    init();
  }

  //-------------------------------------------------------------------

  public void  addFunction( Function f ) {
    // The index is set before adding, so it equals the position getFunctionAt uses; the first
    // function gets 0.
    f.setIndex( functions.size() );
    functions.addElement( f );
  }


  public Function getFunctionAt( int index ) {
    return (Function) functions.elementAt( index );
  }


  public FunctionTable getHeader() {
    return header;
  }


  public int size() {
    return functions.size();
  }

  //-------------------------------------------------------------------

  private void init() {
    functions = new Vector();
    header = new FunctionTable();
  }


  //-------------------------------------------------------------------

  public FunctionPool read( DataReader src, ConstantPool constantPool ) throws IOException {
    // This is an unsigned byte, so the count ranges from 0 to 255, and write emits it the same
    // way.
    int fCount = src.readUnsignedByte();
    header.read( src );

    for (int i = 0; i < fCount; i++ )
      addFunction( (new Function()).read( src, constantPool, this ) );
    // Resolving must wait until every function is in the pool, since the header is resolved
    // against this pool.
    header.resolve( this );
    return this;
  }


  public void write( DataWriter dst ) throws IOException {
    dst.beginSection( "Function Pool" );

    int fCount = functions.size();
    dst.writeOptionalByte( fCount, "numberOfFunctions=", true );
    dst.flushLine();

    dst.indent();
    header.dump( dst );
    dst.unindent();

    dst.label( "Functions" );
    dst.flushLine();

    dst.indent();
    for ( int i = 0; i < fCount; i++ ) {
      Function f = (Function) functions.elementAt( i );
      f.write( dst );
      dst.flushLine();
    }//end for
    dst.unindent();
    dst.flushLine();
  }
  
}//end FunctionPool
