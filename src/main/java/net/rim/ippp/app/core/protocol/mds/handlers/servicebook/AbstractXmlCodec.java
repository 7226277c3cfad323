package net.rim.ippp.app.core.protocol.mds.handlers.servicebook;

import java.util.Vector;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Abstract class for the XML encoder/decoder.
 *
 */
public abstract class AbstractXmlCodec implements PushConstants
{

	/**
	 * JAXB unmarshaller for deserialization from xml
	 */
	public Unmarshaller unmarshaller = null;

	/**
	 * JAXB marshaller for serialization to xml
	 */
	public Marshaller marshaller = null;

	/**
	 * Constructor.
	 */
	public AbstractXmlCodec() throws JAXBException, PushException {
		// initialize() runs inside the superclass constructor, before any subclass field
		// initializers. Values it assigns to subclass fields that also have declared initializers
		// are overwritten afterwards. The marshaller and unmarshaller stay null unless initialize
		// assigns them.
		initialize();
	}

	/**
	 * Initializes the encoder/decoder
	 */
	public abstract void initialize() throws JAXBException, PushException ;

	/**
	 * Parses the XML payload into objects.
	 *
	 * @param data The XML payload.
	 *
	 * @return vector of parsed objects.
	 * @throws PushException
	 */
	public abstract Vector parse(byte[] data, String charset) throws PushException;

	/**
	 * Method to present the contents of the marshalled object in a text format
	 * (human-readable).
	 */
	public abstract String toText(byte[] data) throws PushException;





}
