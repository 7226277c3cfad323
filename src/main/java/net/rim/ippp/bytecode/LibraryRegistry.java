/*
 * Builds the table of built-in libraries and their functions from two parallel static arrays and
 * offers lookup by name or by numeric position. The constructor creates one FunctionLibrary per
 * entry of libraryNames and fills it with the names in the matching row of libraryFunctions, so
 * library indices and function indices both come from array order. A shared instance is created
 * when the class is initialized.
 */
package net.rim.ippp.bytecode;

import java.util.Hashtable;
import java.util.Vector;

/** Registry of built-in libraries and their functions, looked up by index
 * or by name. The registry is populated with the known libraries and
 * functions when it is created.
 */
public class LibraryRegistry {

  public LibraryRegistry() {
    int libraryCount = libraryNames.length;

    // Row i of libraryFunctions belongs to libraryNames[i]; for example getFunctionAt(2, 2) yields
    // charAt in String, qualified as String.charAt. Reordering either array renumbers the
    // functions.
    for (int i = 0; i < libraryCount; ++i) {
      FunctionLibrary library = new FunctionLibrary(libraryNames[i]);
      addLibrary(library);

      String[] functionNames = libraryFunctions[i];
      int functionCount = functionNames.length;

      for (int j = 0; j < functionCount; ++j) {
        library.addFunction(new LibraryFunction(library, functionNames[j]));
      }
    }
  }

  public void addLibrary(FunctionLibrary library) {
    // Libraries are numbered in insertion order, so Lang is 0 and Dialogs is 5.
    library.setIndex(libraries.size());
    libraries.addElement(library);
    librariesByName.put(library.getName(), library);
  }

  public FunctionLibrary getLibrary(String libraryName) {
    return (FunctionLibrary) librariesByName.get(libraryName);
  }

  public LibraryFunction getFunction(String libraryName, String functionName) {
    FunctionLibrary library = getLibrary(libraryName);
    // Returns null when either the library name or the function name is unknown.
    if (library != null) {
      return library.getFunction(functionName);
    }
    return null;
  }

  public FunctionLibrary getLibraryAt(int index) {
    return (FunctionLibrary) libraries.elementAt(index);
  }

  public LibraryFunction getFunctionAt(int libraryIndex, int functionIndex) {
    // getLibraryAt throws ArrayIndexOutOfBoundsException for an out-of-range library index rather
    // than returning null.
    FunctionLibrary library = getLibraryAt(libraryIndex);
    if (library != null) {
      return library.getFunctionAt(functionIndex);
    }
    return null;
  }

  public int getLibraryCount() {
    return libraries.size();
  }

  public Vector libraries = new Vector();
  public Hashtable librariesByName = new Hashtable();

  private static String[] libraryNames = {
    "Lang", "Float", "String", "URL", "WMLBrowser", "Dialogs"};

  private static String[][] libraryFunctions =
      {{"abs", "min", "max", "parseInt", "parseFloat", "isInt", "isFloat",
      "maxInt",
      "minInt", "float", "exit", "abort", "random", "seed", "characterSet"},
      {"int", "floor", "ceil", "pow", "round", "sqrt", "maxFloat", "minFloat"},
      {"length", "isEmpty", "charAt", "subString", "find", "replace", "elements",
      "elementAt", "removeAt", "replaceAt", "insertAt", "squeeze", "trim",
      "compare", "toString", "format"},
      {"isValid", "getScheme", "getHost", "getPort", "getPath", "getParameters",
      "getQuery", "getFragment", "getBase", "getReferer", "resolve",
      "escapeString", "unescapeString", "loadString"},
      {"getVar", "setVar", "go",
      "prev", "newContext", "getCurrentCard", "refresh"},
      {"prompt", "confirm", "alert"}};

  /**
   * Declared after libraryNames and libraryFunctions, so static initialization has set those
   * arrays before this constructor reads them; placed above them, the constructor would see null
   * arrays.
   */
  public static LibraryRegistry instance = new LibraryRegistry();

}
