/*
 * Declares a JAXB element whose only content is a string, read and written through getValue and
 * setValue.
 */
package net.rim.protocol.jabber;

import javax.xml.bind.Element;

public interface StreamsunsupportedVersion extends Element {

	public String getValue();

	public void setValue(String s);
}
