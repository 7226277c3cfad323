/*
 * Groups the functions of one built-in library, keeping them both in add order and in a name
 * table. addFunction numbers each function by its position, and the library's own index stays -1
 * until a registry assigns one through setIndex.
 */
package net.rim.ippp.bytecode;

import java.util.Hashtable;
import java.util.Vector;

/** Description of a built-in library, including its functions. */
public class FunctionLibrary {
	public FunctionLibrary(String name) {
		this.name = name;
		index = -1;
		functions = new Vector();
		functionsByName = new Hashtable();
	}

	/** Adds a new function. Functions are numbered sequentially from
	 * index zero in the order they are added.
	 */
	public void addFunction(LibraryFunction function) {
		// A second function with an existing name stays in the vector with its own index, but the
		// name table then returns the later one.
		function.setIndex(functions.size());
		functions.addElement(function);
		functionsByName.put(function.getName(), function);
	}

	/** Returns the function with the specified name. */
	public LibraryFunction getFunction(String functionName) {
		// Returns null for an unknown name.
		return (LibraryFunction) functionsByName.get(functionName);
	}

	/** Returns the nth function. Functions are numbered sequentially from
	 * index zero.
	 */
	public LibraryFunction getFunctionAt(int index) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// getFunctionCount()-1.
		return (LibraryFunction) functions.elementAt(index);
	}

	public int getIndex() {
		return index;

	}

	public String getName() {
		return name;
	}

	public int getFunctionCount() {
		return functions.size();
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String name;
	public int index;
	public Vector functions;
	public Hashtable functionsByName;

}
