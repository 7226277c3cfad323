package net.rim.utility.xml.parser;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX XML Parser provided by a ParserFactory. The default implementation
 * is a generic wrapper around the JAXP API.
 * 
 */
public abstract class SaxParser
{
	/**
	 * Parses the specified InputStream with the specified handler
	 * 
	 * @param is
	 *            InputStream
	 * @param handler
	 *            DefaultHandler
	 * @throws IOException
	 * @throws SAXException
	 * @see javax.xml.parsers.SAXParser#parse(InputStream, DefaultHandler)
	 */
	public abstract void parse(InputStream is, DefaultHandler handler)
			throws IOException, SAXException;

	/**
	 * Parses the specified InputSource with the specified handler
	 * 
	 * @param is
	 *            InputSource
	 * @param handler
	 *            DefaultHandler
	 * @throws IOException
	 * @throws SAXException
	 * @see javax.xml.parsers.SAXParser#parse(InputSource, DefaultHandler)
	 */
	public abstract void parse(InputSource is, DefaultHandler handler)
			throws IOException, SAXException;

	/**
	 * Reports whether the parser is configured to use Namespaces
	 * 
	 * @return true if namespace aware; false otherwise
	 * @see javax.xml.parsers.SAXParser#isNamespaceAware()
	 */
	public abstract boolean isNamespaceAware();

	/**
	 * Reports whether the parser is configured to validate XML documents
	 * 
	 * @return true if validating; false otherwise
	 * @see javax.xml.parsers.SAXParser#isValidating()
	 */
	public abstract boolean isValidating();

	/**
	 * Indicates whether or not this parser is configured to validate XML
	 * documents.
	 * 
	 * @return true if dtd validating; false otherwise
	 * @see javax.xml.parsers.SAXParser#getProperty(String)
	 */
	public abstract boolean isDtdValidating();

	/**
	 * Sets whether or not the parser will validate its XML parsing based on the
	 * document's DOCYTPE.
	 * 
	 * @param validating
	 *            Sets whether or not the parser will validate it's XML parsing
	 *            based on the document's DOCYTPE.
	 * @see javax.xml.parsers.SAXParser#setProperty(String, Object)
	 */
	public abstract void setDtdValidating(boolean validating);
}
