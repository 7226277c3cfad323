package net.rim.protocol.http.content.transcoder.wmls.bytecode;

/**
 * Library function in a symbol table of standard libraries.
 */
public class LibraryFunction {

  protected SymbolTable library;
  protected String name;      // watch case.
  protected int index;        // index in SymbolTable. Initial value == -1.
  protected String fullName;  // combination of library name and function name.

  //-------------------------------------------------------------------

  /**
   * Creates a new LibraryFunction.
   */
  public LibraryFunction( SymbolTable library, String name ) {
    this.library = library;
    this.name = name;
    // Stays -1 until setIndex is called.
    this.index = -1;
    // The library must be non-null; its name is read once here.
    StringBuffer sb = new StringBuffer( library.getName() );
    sb.append( "." );
    sb.append( name );
    // Fixed at construction, e.g. "Lang" and "abs" give "Lang.abs"; later changes do not affect
    // it.
    this.fullName = sb.toString();
  }

  //-------------------------------------------------------------------

  /**
   * Gets library full name of the function.
   */
  public String getFullName() {
    return fullName;
  }


  /**
   * Gets the index in the library table.
   */
  public int getIndex() {
    return index;
  }


  /**
   * Gets the library.
   */
  public SymbolTable getLibrary() {
    return library;
  }


  /**
   * Gets function name.
   */
  public String getName() {
    return name;
  }


  public void setIndex( int i ) {
    index = i;
  }

  //-------------------------------------------------------------------
  
}//end LibraryFunction
