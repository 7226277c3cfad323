/*
 * Parses raw bytes into a Fault and reports read or SOAP errors as exceptions.
 */
package net.rim.protocol.im.service.binding;

import java.io.IOException;

import javax.xml.soap.SOAPException;

public interface SoapParser {
	Fault parse(byte[] bytes) throws IOException, SOAPException;
}
