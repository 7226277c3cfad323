/*
 * Abstract codec base: subclasses turn a byte buffer into a Vector of byte-array chunks using
 * macKey, decode a buffer to a String, and set up the JAXB fields in initialize.
 */
package net.rim.ippp.platform.core.protocol.push.mds.servicebook;

import java.util.Vector;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Base class for protocol codecs, holding a JAXB unmarshaller and marshaller.
 *
 */
public abstract class ProtocolCodec implements ProtocolConstants2
{
  public Unmarshaller unmarshaller = null;
  public Marshaller marshaller = null;

  public abstract void initialize() throws JAXBException, PushException;

  public abstract Vector<byte[]> encodeChunks(byte [] buffer, String macKey) throws PushException;

  public abstract String decodeToString(byte [] buffer) throws PushException;

  public ProtocolCodec() throws JAXBException, PushException
  {
    // This runs before the subclass constructor body and field initializers, which may overwrite
    // whatever initialize set.
    initialize();
  }
}
