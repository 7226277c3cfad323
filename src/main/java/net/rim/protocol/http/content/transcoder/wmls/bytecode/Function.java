package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataReader;
import net.rim.protocol.http.content.transcoder.wmls.stream.DataWriter;

/**
 * Compiled bytecode function.
 */
public class Function
  implements BytecodeConstants {

  protected int numberOfArguments;
  protected int numberOfLocalVariables;
  protected int functionSize;
  protected int index; // index in FunctionPool.
  protected Vector instructions; // of Instruction.

  //-------------------------------------------------------------------

  public Function() {
    init();
  }

  //-------------------------------------------------------------------

  /**
   * Adds the specified instruction to this function.
   */
  public void addInstruction( Instruction s ) {
    instructions.addElement( s );
  }


  /** Changes the offset of instructions until the offsets no longer
   *  change.
   *  @return Total size of all the instructions in the function.
   */
  private int layout() {
    int offset = 0;
    // Here changes == true means a pass moved nothing; passes repeat until every offset is stable.
    // Sizes 1, 3 and 2 give offsets 0, 1 and 4 and a total of 6.
    for ( boolean changes = false; !changes; ) {
      changes = true;
      offset = 0;
      int instrCount = instructions.size();
      for ( int i = 0; i < instrCount; i++ ) {
        Instruction s = (Instruction) instructions.elementAt( i );
        if ( s.getOffset() != offset ) {
          s.setOffset( offset );
          changes = false;
        }
        offset += s.getSize();
      }//end for
    }//end for
    return offset;
  }

  //-------------------------------------------------------------------

  /**
   * Gets an instruction in this function who's bytecode offset matches
   * the specified value.
   * @throws IOException if no match.
   */
  public Instruction getInstructionAt( int offset ) {
    // Linear search; if several instructions share an offset, such as after one of size 0, the
    // first one wins.
    int instrCount = instructions.size();
    for ( int i = 0; i < instrCount; i++ ) {
      Instruction s = (Instruction) instructions.elementAt( i );
      if ( s.getOffset() == offset )
        return s;
    }//end for
    // Thrown unchecked despite no throws clause.
    throw throwUnchecked( new IOException(TranscoderLogger.getResource("NO_INSTRUCTION_FOUND")+ " " + Integer.toString(offset)) );
  }


  /**
   * Gets the size of this function.
   */
  public int getFunctionSize() {
    return functionSize;
  }


  /**
   * @return Initial value == -1.
   */
  public int getIndex() {
    return index;
  }


  public int getNumberOfArguments() {
    return numberOfArguments;
  }


  public int getNumberOfLocalVariables() {
    return numberOfLocalVariables;
  }

  //-------------------------------------------------------------------

  private void init() {
    index = -1;
    instructions = new Vector();
  }


  //-------------------------------------------------------------------

  public Function read( DataReader src, ConstantPool constantPool, FunctionPool functionPool )
    throws IOException {

    // Reading resets the instruction list and the index, so earlier contents are dropped; the pool
    // sets the index afterwards.
    init();

    // Get argument and local variable counts.
    this.numberOfArguments = src.readUnsignedByte();
    this.numberOfLocalVariables = src.readUnsignedByte();
    // Byte length of the body, handed to the decoder.
    this.functionSize = src.readVarInt();
    InstructionParser.decode( src, this.functionSize, this );

    // Process instructions.
    for ( int i = 0, count = instructions.size(); i < count; i++ ) {
      Instruction s = (Instruction) instructions.elementAt( i );
      s.resolve( constantPool, functionPool, this );
    }//end for

    return this;
  }


  /**
   * Sets the index in the function pool.
   */
  public void setIndex( int i ) {
    index = i;
  }


  public void setNumberOfArguments( int n ) {
    numberOfArguments = n;
  }


  public void setNumberOfLocalVariables( int n ) {
    numberOfLocalVariables = n;
  }

  //-------------------------------------------------------------------

  public void write( DataWriter dst ) throws IOException {
    dst.label( "function: " );
    dst.label( Integer.toString( index ) );
    dst.writeOptionalByte( numberOfArguments, " numberOfArguments=", true );
    dst.writeOptionalByte( numberOfLocalVariables, "numberOfLocalVariables=", true );
    dst.flushLine();

    dst.indent();
    // Layout runs before the size is written so the size matches the offsets the instructions end
    // up with; the result is kept in functionSize.
    functionSize = layout();
    dst.writeOptionalVarInt( functionSize, "functionSize=", true );
    dst.flushLine();
    dst.indent();
    int instrCount = instructions.size();

    for ( int i = 0; i < instrCount; i++ ) {
      Instruction s = (Instruction) instructions.elementAt( i );
      s.dump( dst );
      dst.flushLine();
    }//end for
    dst.flushLine();
    dst.unindent();
    dst.unindent();
  }


  /**
   * Throws the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException throwUnchecked( Throwable t ) throws T {
    throw (T) t;
  }
  
}//end Function
