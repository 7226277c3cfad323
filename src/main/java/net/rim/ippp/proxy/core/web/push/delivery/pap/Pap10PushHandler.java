/*
 * Turns PAP 1.0 objects into XML response text. A JAXB context for the pap10 package is built once
 * when the class loads, and each instance creates its own unmarshaller and marshaller from it in
 * the constructor through initialize. toXml writes the XML declaration and one of two DOCTYPE
 * lines by hand, then lets the marshaller append the pap element to the same buffer.
 */
package net.rim.ippp.proxy.core.web.push.delivery.pap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.rim.web.retrieval.protocol.HttpRequest;

import net.rim.protocol.pap.pap10.Pap;

public class Pap10PushHandler extends AddressHelper {
  /**
   * Stays null if context creation fails in the static block, and then every constructor call
   * throws PapHandlerException from initialize.
   */
  private static JAXBContext jaxbContext = null;

  private static final String doctypeV1;
  private static final String doctypeV1WithVersion;

  public Pap10PushHandler() throws JAXBException, PapHandlerException {
    initialize();
  }

  @Override
  public void initialize() throws JAXBException, PapHandlerException {
    if (jaxbContext == null) {
      throw new PapHandlerException("JAXBContext null");
    } else {
      unmarshaller = jaxbContext.createUnmarshaller();
      super.marshaller = jaxbContext.createMarshaller();
    }
  }

  @Override
  public String handleControlPush(HttpRequest httprequest) throws PapProtocolException, PapHandlerException {
    return null;
  }

  @Override
  public String handleMultipartPush(HttpRequest httprequest, Vector vector) throws PapProtocolException, PapHandlerException {
    return null;
  }

  /**
   * flag picks the DOCTYPE: true gives the form with an internal subset carrying the
   * supported-versions processing instruction, false the plain public identifier. The choice is
   * also stored in the inherited doctype field, so that field holds whatever the most recent call
   * picked.
   */
  public String toXml(Pap pap, boolean flag) {
    StringWriter stringwriter = new StringWriter();
    PrintWriter printwriter = new PrintWriter(stringwriter);
    printwriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
    super.doctype = flag ? doctypeV1WithVersion : doctypeV1;
    printwriter.println(super.doctype);
    // Flushing moves the header lines into the StringWriter before the marshaller writes to it
    // directly, keeping them ahead of the pap element.
    printwriter.flush();
    try {
      // the XML declaration is already written above
      marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
      marshaller.marshal(pap, stringwriter);
    }
    catch (JAXBException jaxbexception) {
      // Marshalling failures surface as an unchecked IllegalStateException, so callers never see a
      // JAXBException from toXml.
      throw new IllegalStateException("Unable to marshal PAP response", jaxbexception);
    }
    return stringwriter.getBuffer().toString();
  }

  static {
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append("<!DOCTYPE ");

    stringbuffer.append("pap");
    stringbuffer.append(" PUBLIC \"");
    stringbuffer.append("-//ALNOLIO//DTD PAP 1.0//EN");
    stringbuffer.append("\" \"");
    stringbuffer.append("http://www.alnolio.org/DTD/pap_1.0.dtd");
    stringbuffer.append("\">");
    doctypeV1 = stringbuffer.toString();
    stringbuffer = new StringBuffer();
    stringbuffer.append("<!DOCTYPE ");

    stringbuffer.append("pap");
    stringbuffer.append(" PUBLIC \"");
    stringbuffer.append("-//ALNOLIO//DTD PAP 1.0//EN");
    stringbuffer.append("\" \"");
    stringbuffer.append("http://www.alnolio.org/DTD/pap_1.0.dtd");
    stringbuffer.append("\" [<?");
    stringbuffer.append("wap-pap-ver");
    stringbuffer.append(' ');
    stringbuffer.append("supported-versions");
    stringbuffer.append("=\"2.0\"?>]>");

    doctypeV1WithVersion = stringbuffer.toString();

    // Errors are swallowed here; the null context is reported later by initialize as a
    // PapHandlerException.
    try {
      jaxbContext = JAXBContext.newInstance("net.rim.protocol.pap.pap10");
    }
    catch (JAXBException jaxbexception) {}
  }
}
