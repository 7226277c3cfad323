/*
 * Builds PAP 1.0 replies. Two fixed doctype strings and a shared JAXB context are made once at
 * class load. The constructor runs init, which fails with PapException if the context could not be
 * created, and otherwise fills the inherited u and m with a validating unmarshaller and a
 * marshaller. getResponse chooses one of the two doctypes from its flag, prints an XML declaration
 * and that doctype, and marshals the Pap object after them into a single string.
 */
package net.rim.web.server.service.pap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.Pap;
import net.rim.web.retrieval.protocol.HttpRequest;

public class Pap10Handler extends PapHandler
{
  /**
   * Shared by every instance; it stays null when creation fails, and then every constructor call
   * throws.
   */
  private static JAXBContext           jaxbContext                    = null;
  private static final String          pap10DoctypeWithoutSupportedVersions;
  private static final String          pap10DoctypeWithSupportedVersions;

  // static init block...
  static
  {
    StringBuffer buffer;

    // static init block #1...
    buffer = new StringBuffer();
    buffer.append("<!DOCTYPE ");
    buffer.append("pap");
    buffer.append(" PUBLIC \"");
    buffer.append("-//ALNOLIO//DTD PAP 1.0//EN");
    buffer.append("\" \"");
    buffer.append("http://www.alnolio.org/DTD/pap_1.0.dtd");
    buffer.append("\">");
   
    // save...
    pap10DoctypeWithoutSupportedVersions = buffer.toString();
    
    // static init block #2...
    buffer = new StringBuffer();
    // Names the same DTD as the first doctype, but adds an internal subset whose wap-pap-ver
    // processing instruction lists 2.0 as a supported version.
    buffer.append("<!DOCTYPE ");
    buffer.append("pap");
    buffer.append(" PUBLIC \"");
    buffer.append("-//ALNOLIO//DTD PAP 1.0//EN");
    buffer.append("\" \"");
    buffer.append("http://www.alnolio.org/DTD/pap_1.0.dtd");
    buffer.append("\" [<?");
    buffer.append("wap-pap-ver");
    buffer.append(' ');
    buffer.append("supported-versions");
    buffer.append("=\"2.0\"?>]>");
   
    // save...
    pap10DoctypeWithSupportedVersions = buffer.toString();
    
    // public JAXBContext...
    try
    {
        // create it...
        jaxbContext  = JAXBContext.newInstance("net.rim.protocol.pap.pap10");
    }
    catch(JAXBException caught)
    {
        // context stays null; init() reports it
    }
  }

  public Pap10Handler()
    throws JAXBException, PapException
  {
      // initialize...
      init();
  }

  /**
   * Here JAXB validation is switched on in the unmarshaller itself, unlike the 2.0 handler, which
   * validates in its own SAX parser.
   */
  public void init()
    throws JAXBException, PapException
  {
      // validate...
      if (jaxbContext == null)
        throw new PapException("JAXBContext null");
  
      // create unmarshaller...
      u = jaxbContext.createUnmarshaller();
  
      // set...
      u.setValidating(true);
  
      // create marshaller...
      m = jaxbContext.createMarshaller();
  }
  
  /**
   * 
   * @param request
   * @return the string response destined for the client.
   * @throws BadmessageException
   * @throws PapException
   */
  public String process(HttpRequest request)
    throws BadmessageException, PapException
  {
     return null;
  }

  /**
   * 
   * @param request
   * @param entities
   * @return the string response destined for the client.
   * @throws BadmessageException
   * @throws PapException
   */
  public String process(HttpRequest request, Vector entities)
    throws BadmessageException, PapException
  {
     return null;
  }

  
  /**
   * The chosen doctype is written into the inherited doctype field before it is printed, so each
   * call replaces whatever an earlier call left there.
   */
  public String getResponse(Pap pap, boolean useSupportedVersions)
  {
    StringWriter writer;
    PrintWriter  wrapper;
    
    // create it...
    writer  = new StringWriter();
    // The PrintWriter wraps the same StringWriter the marshaller writes to, so it must be flushed
    // before marshalling or the header lines could come after the body.
    wrapper = new PrintWriter(writer);
    
    // print it...
    wrapper.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
    
    // pick doctype...
    doctype = (useSupportedVersions) ? pap10DoctypeWithSupportedVersions : pap10DoctypeWithoutSupportedVersions; 
    
    // print it...
    wrapper.println(doctype);
    
    // flush...
    wrapper.flush();
    
    // try...
    try
    {
        // set...
        m.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
       
        // marshall...
        m.marshal(pap, writer);
    }
    catch(JAXBException exception)
    {
        // The failure leaves as an unchecked exception, so callers that handle only the declared
        // exceptions do not catch it.
        throw new RuntimeException("unable to marshal PAP response", exception);
    }
    
    // return request...
    return writer.getBuffer().toString();
  }

}
