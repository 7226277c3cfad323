/*
 * Decides, for an integer id, whether that id is accepted.
 */
package net.rim.utility.xml.jaxp;

public interface CodeFilter {

	boolean accepts(int id);

}
