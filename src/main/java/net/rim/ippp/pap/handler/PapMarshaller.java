/*
 * Turns a PAP 1.0 JAXB object tree into a complete XML document, with a hand-built XML declaration
 * and DOCTYPE placed before the marshalled body. A static initializer builds both DOCTYPE strings
 * once and creates the JAXBContext that all instances share. The constructor calls initialize,
 * which creates the marshaller and a validating unmarshaller from that context, or throws
 * ConfigException if the context could not be created.
 */
package net.rim.ippp.pap.handler;

import net.rim.web.server.service.pap.PapErrorException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.Pap;
import net.rim.web.retrieval.protocol.HttpRequest;

public class PapMarshaller extends PapHandlerBase
{
	/**
	 * Stays null if context creation fails in the static block.
	 */
	private static JAXBContext context;
	
	private static final String doctypeSimple;
	/**
	 * Same public ID and DTD as doctypeSimple plus an internal subset advertising 2.0 support; the
	 * document itself is still declared as 1.0.
	 */
	private static final String doctypeWithVersion;

	
	
	static 
	{
		context = null;
		
		// Create the DOCTYPE string from constants
		// eg. <!DOCTYPE pap PUBLIC "-//ALNOLIO//DTD PAP 1.0//EN" "http://www.alnolio.org/DTD/pap_1.0.dtd">
		StringBuffer sb = new StringBuffer();
		sb.append("<!DOCTYPE ");
		sb.append(PapConstants.ROOT_ELEMENT_NAME);
		sb.append(" PUBLIC \"");
		sb.append(PapConstants.PUBLIC_ID_1_0);
		sb.append("\" \"");
		sb.append(PapConstants.DTD_URL_1_0);
		sb.append("\">");
		
		// Set the DOCTYPE
		doctypeSimple = sb.toString();
		
		// Create the DOCTYPE string from constants
		// eg. <!DOCTYPE pap PUBLIC "-//ALNOLIO//DTD PAP 1.0//EN" "http://www.alnolio.org/DTD/pap_1.0.dtd" [<?wap-pap-ver supported-versions="2.0"?>]>
		StringBuffer sb2 = new StringBuffer();
		sb2.append("<!DOCTYPE ");
		sb2.append(PapConstants.ROOT_ELEMENT_NAME);
		sb2.append(" PUBLIC \"");
		sb2.append(PapConstants.PUBLIC_ID_1_0);
		sb2.append("\" \"");
		sb2.append(PapConstants.DTD_URL_1_0);
		sb2.append("\" [");
		sb2.append("<?");
		sb2.append(PapConstants.PI_TARGET_VERSION);
		sb2.append(' ');
		sb2.append(PapConstants.PI_SUPPORTED_VERSIONS);
		sb2.append("=\"2.0\"");
		sb2.append("?>");
		sb2.append(']');
		sb2.append(">");
		
		// Set the DOCTYPE
		doctypeWithVersion = sb2.toString();
		
		
		// Create JAXB context
		try
		{
			// A JAXBException here is dropped and context stays null, so the error surfaces later
			// as ConfigException from initialize.
			context = JAXBContext.newInstance(PapConstants.PAP10_NAMESPACE);
		}
		catch (JAXBException e)
		{
		}
	}
	
	

	
	public PapMarshaller() throws JAXBException, ConfigException
	{
		initialize();
	}

	
	@Override
	public void initialize() throws JAXBException, ConfigException
	{
		if(context != null)
		{
			unmarshaller = context.createUnmarshaller();
			
			// Set the validation flag
			unmarshaller.setValidating(true);
			
			marshaller = context.createMarshaller();
		}
		else
		{
			throw new ConfigException("JAXBContext null");
		}
	}
	
	
	@Override
	public String parseRequest(HttpRequest httpRequest) throws PapErrorException,ConfigException
	{
		return null;
	}
	
	
	@Override
	public String parseRequestVector(HttpRequest httpRequest, Vector pushMessages) throws PapErrorException, ConfigException 
	{
		return null;
	}
	
	
	/**
	 * supportedVersions picks the DOCTYPE with the 2.0 processing instruction; a marshalling
	 * failure is rethrown as IllegalStateException.
	 */
	public String toXml(Pap pap, boolean supportedVersions)
	{
		final StringWriter sw = new StringWriter();
		final PrintWriter out = new PrintWriter(sw);
				
		// Print the top line
		out.println(PapConstants.XML_DECLARATION);
		
		// Print the DOCTYPE
		doctype = supportedVersions? doctypeWithVersion : doctypeSimple;
		out.println(doctype);
		// Flushing puts the header text into sw before the marshaller appends to the same writer,
		// keeping it ahead of the body.
		out.flush();
		
		// Marshal the response
		try
		{
			// Stops the marshaller writing its own XML declaration, which would land after the
			// DOCTYPE and break the document.
			marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
			marshaller.marshal(pap, sw);
		}
		catch(JAXBException e)
		{
			throw new IllegalStateException("Unable to marshal PAP response", e);
		}
		
		return sw.getBuffer().toString();
	}
}
