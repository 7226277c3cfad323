package net.rim.utility.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks if a Document conforms to the XML spec. In the first step, a Checker
 * uses a SAXParser to do a "well-form" check, i.e. check the tags are balanced.
 * Do a validity check if the user specifies later.
 * 
 **/
public class Checker extends DefaultHandler {

	private boolean isNamespaceAware;

	public Checker(boolean isNamespaceAware) {
		this.isNamespaceAware = isNamespaceAware;
	}

	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException {
		// The parser gets DTDs and other entities from EntityCache rather than opening the system
		// ID itself.
		return EntityCache.getInstance().getEntityAsInputSource(publicId,
				systemId);
	}

	public void error(SAXParseException e) throws SAXException {
		// DefaultHandler ignores recoverable errors, so rethrowing makes validity errors abort the
		// parse the same way fatal errors do.
		throw e;
	}

	/**
	 * Check the document is well-formed or not; throws if it is not.
	 * 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 **/
	public void checkWellForm(byte[] data, String encoder)
			throws FactoryConfigurationError, ParserConfigurationException,
			SAXException, IOException {
		check(false, data, encoder);
	}

	/**
	 * Check the document is valid or not; throws if it is not.
	 * 
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 * @throws IOException
	 **/
	public void checkValid(byte[] data, String encoder)
			throws FactoryConfigurationError, SAXException,
			ParserConfigurationException, IOException {
		check(true, data, encoder);
	}

	private void check(boolean validOn, byte[] data, String encoder)
			throws FactoryConfigurationError, SAXException,
			ParserConfigurationException, IOException {
		// A new factory per call keeps the validating setting from carrying over between calls.
		SAXParserFactory factory = SAXParserFactory.newInstance();

		factory.setNamespaceAware(isNamespaceAware);
		factory.setValidating(validOn);
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);

		// Check the well-form or valid
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		reader.setEntityResolver(this);
		reader.setErrorHandler(this);

		// Any characters before the first '<', including a leading byte-order mark that trim()
		// keeps, are dropped so the prolog starts the text. If there is no '<', the whole text is
		// parsed and rejected.
		String str = new String(data, encoder).trim();
		int i = str.indexOf('<');
		if (i >= 0) {
			str = str.substring(i);
		}
		InputSource in = new InputSource(new StringReader(str));
		in.setEncoding(encoder);

		reader.parse(in);
	}

}
