/*
 * Builds a fixed registry of six standard libraries, each a symbol table filled with its function
 * names, and serves lookups either by case-sensitive name or by numeric index. Library indices
 * come from registration order, so a name's position in LIBRARY_NAMES is its index.
 */
package net.rim.protocol.http.content.transcoder.wmls.bytecode;

import java.util.Hashtable;
import java.util.Vector;

/* Manages the table of the standard libraries.
 */
public class StandardLibraries {

  protected Vector    libraries;        // list of SymbolTables.
  protected Hashtable librariesByName;  // name, Library.
  private  static String[] LIBRARY_NAMES = {"Lang", "Float", "String", "URL", "WMLBrowser", "Dialogs"};

  /**
   * Row i lists the functions of LIBRARY_NAMES[i]. The two arrays must stay the same length and in
   * step, and reordering either one changes the indices assigned.
   */
  private  static String[][] LIBRARY_FUNCTION_NAMES = {
    {"abs", "min", "max", "parseInt", "parseFloat",
      "isInt", "isFloat", "maxInt", "minInt", "float",
      "exit", "abort", "random", "seed", "characterSet"},

    {"int", "floor", "ceil", "pow",
      "round", "sqrt", "maxFloat", "minFloat"},

    {"length", "isEmpty", "charAt", "subString", "find",
      "replace", "elements", "elementAt", "removeAt", "replaceAt",
      "insertAt", "squeeze", "trim", "compare", "toString",
      "format"},

    {"isValid", "getScheme", "getHost", "getPort", "getPath",
      "getParameters", "getQuery", "getFragment", "getBase", "getReferer",
      "resolve", "escapeString", "unescapeString", "loadString"},

    {"getVar", "setVar", "go", "prev", "newContext",
      "getCurrentCard", "refresh"},

    {"prompt", "confirm", "alert"},
  };

  /**
   * This must stay below the arrays. Static fields initialize in textual order, so if it were
   * placed above them, the constructor would see null arrays and throw.
   */
  public static StandardLibraries DEFAULT = new StandardLibraries();

  //-------------------------------------------------------------------

  public StandardLibraries() {
    libraries = new Vector();
    librariesByName = new Hashtable();

    SymbolTable table;
    for ( int i = 0, count = LIBRARY_NAMES.length; i < count; i++ ) {
      table = new SymbolTable( LIBRARY_NAMES[i] );
      register( table );

      String[] functionNames = LIBRARY_FUNCTION_NAMES[i];
      for ( int j = 0, functionNamesCount = functionNames.length; j < functionNamesCount; j++ ) {
        table.add( new LibraryFunction( table, functionNames[ j ] ) );
      }//end for
    }//end for
  }


  public void register( SymbolTable library ) {
    // The index is the current list size, so libraries are numbered 0, 1, 2 in registration order;
    // for example, "String" gets 2.
    library.setIndex( libraries.size() );
    libraries.addElement( library );
    // Registering a second table with the same name replaces the first in the name map while both
    // stay in the list, so name lookup finds the newer one.
    librariesByName.put( library.getName(), library );
  }

  //-------------------------------------------------------------------

  public SymbolTable getLibrary( String libraryName ) {
    return (SymbolTable) librariesByName.get( libraryName );
  }


  /**
   * @param libraryName Case-sensitive, "WMLBrowser"
   * @param functionName Case-sensitive. Example: "refresh"
   */
  public LibraryFunction getFunction( String libraryName, String functionName ) {
    // An unknown library name gives null here rather than an exception.
    SymbolTable library = getLibrary( libraryName );
    if ( null != library )
      return library.findEntry( functionName );
    else
      return null;
  }


  public SymbolTable getLibraryAt( int libraryIndex ) {
    return (SymbolTable) libraries.elementAt( libraryIndex );
  }


  public LibraryFunction getFunctionAt( int libraryIndex, int functionIndex ) {
    SymbolTable library = getLibraryAt( libraryIndex );
    if ( null != library )
      return library.getEntry( functionIndex );
    else
      return null;
  }

  //-------------------------------------------------------------------

  public int size() {
    return libraries.size();
  }
  
}//end StandardLibraries
