/*
 * Callback interface receiving a stream reader, a stream error, or a completion call with no
 * arguments.
 */
package net.rim.utility.xml.reader;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public interface XmlListener {
	void handleReader(XMLStreamReader reader);
	void handleError(XMLStreamException error);
	void complete();
}
