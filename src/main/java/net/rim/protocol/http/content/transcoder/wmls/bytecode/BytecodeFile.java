package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;
import net.rim.protocol.http.content.transcoder.wmls.stream.SizeCounter;

/**
 * Bytecode file format.
 */
public class BytecodeFile
  implements BytecodeConstants {

  protected int versionNumber; // file format version number.
  protected int codeSize;      // total number of bytes in code.

  protected ConstantPool constantPool;
  protected PragmaPool   pragmaPool;
  protected FunctionPool functionPool;

  //-------------------------------------------------------------------

  public BytecodeFile() {
    init();
  }

  //-------------------------------------------------------------------

  public ConstantPool getConstantPool() {
    return constantPool;
  }


  public FunctionPool getFunctionPool() {
    return functionPool;
  }


  public PragmaPool getPragmaPool() {
    return pragmaPool;
  }

  //-------------------------------------------------------------------

  private void init() {
    versionNumber = 1;
    constantPool = new ConstantPool();
    pragmaPool   = new PragmaPool();
    functionPool = new FunctionPool();
  }


  //-------------------------------------------------------------------

  public BytecodeFile read( InputStream src ) {
    try {
      // Wrap input stream with a data reader.
      DataReader dataSrc = new DataReader( new DataInputStream( src ),
        false );

      // Get and validate version number.
      versionNumber = dataSrc.readByte();
      // Only version 1 is accepted; any other byte aborts before any pool is touched.
      if ( versionNumber != 1 ) {
        throw new IOException(TranscoderLogger.getResource("FILE_FORMAT_MISTMATCH")+" "+1+" "+TranscoderLogger.getResource("FOUND")+" "+versionNumber);
      }//end if

      // Get code size.
      codeSize = dataSrc.readVarInt();

      // Get constant, pragma and function pools.
      constantPool.read( dataSrc );
      pragmaPool.read( dataSrc, constantPool );
      functionPool.read( dataSrc, constantPool );
      return this;
    }
    catch ( IOException e ) {
      throw throwUnchecked( e );
    }
  }


  public void writeTo( OutputStream dst, PrintStream debugStream )
    throws IOException {

    // Determine the size of the program first.
    DataWriter sizeCounter = new SizeCounter();
    // In this first pass, write stores the measured body length in codeSize, and the second pass
    // then places that length in the header.
    write( sizeCounter );

    sizeCounter = null;

    // Set up the destination data writer.
    DataWriter dataDst = null;

    if ( null == debugStream ) {
      dataDst = new DataWriter( new DataOutputStream( dst ), false );
    }//end if
    else {
      dataDst = DataWriter.createWriter(
        new DataOutputStream( dst ), false, debugStream );
    }//end if                             
    
    // Write the code.
    write( dataDst );
  }


  public void write( DataWriter dst ) throws IOException {
    dst.endSegment( "Bytecode File" );
    dst.beginSection( "Header Info" );
    dst.writeOptionalByte( versionNumber, "versionNumber=", true );
    dst.writeOptionalVarInt( codeSize, "codeSize=", true );

    // The offset is taken after the header, so codeSize counts only the three pools and does not
    // depend on how many bytes its own variable-length encoding takes.
    int start = dst.getOffset();
    constantPool.write( dst );
    pragmaPool.write( dst );
    functionPool.write( dst );
    codeSize = dst.getOffset() - start;
    dst.close();
  }


  /**
   * Throws the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException throwUnchecked( Throwable t ) throws T {
    // The unchecked cast is erased, so the checked exception propagates unchanged; the
    // RuntimeException return type only lets callers write throw throwUnchecked(e).
    throw (T) t;
  }
  
}//end BytecodeFile
