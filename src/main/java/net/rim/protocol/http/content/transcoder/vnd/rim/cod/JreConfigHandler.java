package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A JreConfigHandler parses an XML file with SAX and sets the JRE instance.
 */
class JreConfigHandler extends DefaultHandler {
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Set the JRE when the out-process element is read
		if(qName.equals("out-process")) {
			// A missing or empty attribute leaves the previous JRE settings in place.
			String jre = attributes.getValue("jre");
			if (jre != null && jre.length() > 0) {
				CodTranscoder.jreName = jre;
				// Names starting with "java" are accepted without a file check. Any other value
				// must exist as a file.
				CodTranscoder.jreFound = CodTranscoder.jreName.startsWith("java") || (new File(CodTranscoder.jreName).exists());
			}
		}
	}
}
