/*
 * Reads transcoder configuration from SAX events: text is gathered per element and, when an
 * element ends, "input" text replaces the accepted-input line for the UCS type, while "pdf" and
 * "powerpoint" text is split on commas, trimmed and replaces the matching type set. Element names
 * match case-insensitively, and other elements are ignored.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.ucs;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class ContentTypeConfigHandler extends DefaultHandler
{
	StringBuffer textBuffer = new StringBuffer();
	final UcsContentTranscoder transcoder;
	
	ContentTypeConfigHandler(UcsContentTranscoder transcoder)
	{
		this.transcoder = transcoder;
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes list)
	{
		// Cleared at every start tag, so only text after the most recent start tag reaches
		// endElement.
		textBuffer.setLength(0);
	}

	public void endElement(String namespaceURI, String localName, String qName)
	{
		if(qName.equalsIgnoreCase("input"))
		{
			transcoder.outputAcceptLines.put(UcsContentTranscoder.UCS_CONTENT_TYPE, textBuffer.toString());
		}
		else if(qName.equalsIgnoreCase("pdf"))
		{
			String s = textBuffer.toString();
			StringTokenizer st = new StringTokenizer(s, ",");
			// Cleared first so the configured list replaces the defaults rather than merging; a
			// blank entry such as the middle of "a, ,b" adds an empty string.
			transcoder.pdfTypes.clear();
			while(st.hasMoreTokens())
			{
				String ct = st.nextToken();
				transcoder.pdfTypes.add(ct.trim());
			}
		}
		else if(qName.equalsIgnoreCase("powerpoint"))
		{
			String s = textBuffer.toString();
			StringTokenizer st = new StringTokenizer(s, ",");
			transcoder.powerpointTypes.clear();
			while(st.hasMoreTokens())
			{
				String ct = st.nextToken();
				transcoder.powerpointTypes.add(ct.trim());
			}
		}
	}

	public void characters(char ch[], int start, int length)
	{
		// Appends because the parser may deliver one element's text across several calls.
		textBuffer.append(ch, start, length);
	}
}
