/*
 * Builds a FIND request whose PTN element carries U and F attributes, so it replaces the generic
 * serializer and writes only CD, the PTN pattern and BR. The pattern text goes out as XML-escaped
 * UTF-8 bytes rather than through the writer's encoding.
 */
package net.rim.protocol.file.content.transcoder.ucs.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import net.rim.ippp.web.encoding.WebEncoding;

public class ASPFINDcommand extends ASPXMLcommand {

	private int _format;
	
	public String getName() {
		return "FIND";
	}
	
	public void setPattern(String pattern, int format) {
		setRequestParameter("PTN", pattern);
		// The format is only read by writeToStream, so setPattern must run before it, or F is
		// written as 0.
		_format = format;
	}
	
	public void writeToStream(OutputStream output) throws IOException {

		PrintWriter printWriter = new PrintWriter(output);
		printWriter.println("<BBASCMD>");
		ASPXMLcommand.writeXMLToStream(printWriter, "CD", getName());
		printWriter.println("<CP>");
		printWriter.print( "<PTN U=\"1\" F=\"" );
		printWriter.print( _format );
		printWriter.print( "\">" );
		// The buffered tag text must reach the stream before the raw bytes below, or the pattern
		// would appear ahead of its opening tag.
		printWriter.flush();
		// the pattern is written directly to the stream as UTF-8 bytes
		output.write(WebEncoding.escapeXml(getRequestParameter( "PTN" )).getBytes("UTF-8"));
		output.flush();
		printWriter.println("</PTN>");
		// With no BR parameter set, this still emits an empty BR element.
		writeXMLToStream(printWriter, "BR", true );
		printWriter.println("</CP>");
		printWriter.println("</BBASCMD>");
		printWriter.flush();
	}
}
