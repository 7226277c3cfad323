/*
 * Serializes a named command and its string parameters as a BBASCMD element holding CD and CP, and
 * parses the server's XML reply into a flat table of element name to text. Subclasses supply the
 * name through getName, and create builds one from the static registry by name. readResponse must
 * run before getResponseParameter, because the response table is only created there.
 */
package net.rim.protocol.file.content.transcoder.ucs.command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import net.rim.ippp.web.encoding.WebEncoding;

/**
 * the top level superclass for a command to the UCS4 conversion server.
 * the base class does the parsing of the command sent by the server, and
 * keeps a table of parameters returned (key==value)
 * subclasses must create a set of request parameters (key==value)
 * each subclass must return a command name string
 */
public abstract class ASPXMLcommand extends DefaultHandler {

	private String _parsingElement = null;
	private Hashtable _requestParams = null;
	private Hashtable _response = null;

	/**
	 * Registry from command name to subclass, holding the four names NEXT, SUM, FIND and DI.
	 */
	private static Hashtable aspCommandClasses = new Hashtable();
	// Maps command names to their command classes.
	static {
		aspCommandClasses.put("NEXT", new ASPNEXTcommand().getClass());
		aspCommandClasses.put("SUM", new ASPSUMcommand().getClass());
		aspCommandClasses.put("FIND", new ASPFINDcommand().getClass());
		aspCommandClasses.put("DI", new ASPDIcommand().getClass());
	}

	public ASPXMLcommand() {
		_requestParams = new Hashtable();
	}

	public static ASPXMLcommand create(String name) {
		// Keys are case-sensitive, so a name such as "find" is not found and create returns null.
		Class commandClass = (Class) aspCommandClasses.get(name);
		if (commandClass == null)
			return null;
		try {
			return (ASPXMLcommand) commandClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
	
	public void setRequestParameter(String parameter, String value) {
		// Hashtable throws NullPointerException for a null parameter or value.
		_requestParams.put(parameter, value);
	}

	public String getRequestParameter(String parameter) {
		return (String) _requestParams.get(parameter);
	}
	
	public String getResponseParameter(String parameter) {
		// This returns null for an element absent from the reply, and throws NullPointerException
		// if readResponse has not run.
		return (String) _response.get(parameter);
	}

	public PrintWriter writeXMLToStream(PrintWriter printWriter,
			String name, boolean emptyTag) {

		String value = (String) _requestParams.get(name);
		// With emptyTag set, a missing value still produces an element; for example, an unset BR
		// writes "<BR></BR>", while without emptyTag nothing is written.
		if (emptyTag && value == null)
			value = "";

		if (value != null) {
			printWriter.print("<");
			printWriter.print(name);
			printWriter.print(">");
			printWriter.print(WebEncoding.escapeXml(value));
			printWriter.print("</");
			printWriter.print(name);
			printWriter.println(">");
		}
		return printWriter;
	}

	/**
	 * Unlike the instance overload, this writes the value unescaped, so callers must pass text
	 * that is already valid XML.
	 */
	public static PrintWriter writeXMLToStream(PrintWriter printWriter,
			String name, String value) {
	
			printWriter.print("<");
			printWriter.print(name);
			printWriter.print(">");
			printWriter.print(value);
			printWriter.print("</");
			printWriter.print(name);
			printWriter.println(">");
		
		return printWriter;
	}
	
	public abstract String getName();

	public void writeToStream(OutputStream output) throws IOException {

		PrintWriter printWriter = new PrintWriter(output);
		printWriter.println("<BBASCMD>");
		ASPXMLcommand.writeXMLToStream(printWriter, "CD", getName());
		printWriter.println("<CP>");
		// Hashtable key order is unspecified, so the parameter elements inside CP come out in no
		// fixed order.
		Enumeration params = _requestParams.keys();
		while (params.hasMoreElements()) {
			writeXMLToStream(printWriter, (String) params.nextElement(), true);
		}
		printWriter.println("</CP>");
		printWriter.println("</BBASCMD>");
		printWriter.flush();
	}

	public void readResponse(InputStream input) throws IOException {

		// A fresh table on each call keeps values from an earlier reply from leaking into this
		// one.
		_response = new Hashtable();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs from the response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			// The parser calls back startElement, characters and endElement on this object, which
			// fill _response.
			parser.parse(input, this);
		} catch (ParserConfigurationException e) {
			// Parser errors are rewrapped as IOException carrying only the message text.
			throw new IOException(e.getMessage());
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		}
		
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		// A factory that is not namespace-aware reports an empty localName, so the qualified name
		// is used instead.
		_parsingElement = (localName == null || localName.length() == 0) ? qName : localName;
	}

	public void endElement(String uri, String localName, String qName) {
		// Clearing the current element makes text that follows a child's end tag, such as
		// whitespace before the parent closes, be ignored.
		_parsingElement = null;
	}

	public void characters(char[] characterArray, int start, int length) {

		if (_parsingElement == null)
			return;
		String value = new String(characterArray, start, length);
		// Each call replaces the stored value, so if the parser splits an element's text across
		// calls, or an element name repeats, only the last piece is kept.
		_response.put(_parsingElement, value);
	}
}
