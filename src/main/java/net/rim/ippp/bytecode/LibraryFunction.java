/*
 * Describes one built-in library function by its owning library, its bare name, its position in
 * the library and a qualified name fixed at construction.
 */
package net.rim.ippp.bytecode;

/** Description of a function in a built-in library. */
public class LibraryFunction {
	public LibraryFunction(FunctionLibrary library, String functionName) {
		this.library = library;
		name = functionName;
		// Stays -1 until FunctionLibrary.addFunction assigns the position; the constructor does
		// not add the function to the library.
		index = -1;
		// Joins the library name and function name with a dot, so Lang and abs give Lang.abs; the
		// result is computed once and not updated later.
		StringBuffer buffer = new StringBuffer(library.getName());
		buffer.append(".");
		buffer.append(functionName);

		qualifiedName = buffer.toString();
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public int getIndex() {
		return index;
	}
	public FunctionLibrary getLibrary() {
		return library;
	}
	public String getName() {
		return name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public FunctionLibrary library;
	public String name;
	public int index;
	public String qualifiedName;
}
