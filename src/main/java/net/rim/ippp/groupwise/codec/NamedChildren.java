package net.rim.ippp.groupwise.codec;

import java.util.Vector;

/**
 * Holds a name together with a vector of children
 */
public class NamedChildren {
	/**
	 * Name
	 */
	public String name;

	/**
	 * Children
	 */
	public Vector children;



	/**
	 * Create a named children vector
	 * 
	 * @param name
	 *           name to give the children
	 * @param children
	 *           the children
	 */
	public NamedChildren( String name, Vector children ) {
		this.name = name;
		// The vector is kept by reference, so changes made through either holder are seen by the
		// other.
		this.children = children;
	}

	/**
	 * Get the children
	 * 
	 * @return the children
	 */
	public Vector getChildren() {
		return children;
	}

	/**
	 * Get the name
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
