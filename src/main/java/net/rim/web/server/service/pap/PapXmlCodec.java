/*
 * Turns Pap objects into XML text using a JAXB context for the net.rim.protocol.pap.pap10 package,
 * which is created once when the class loads. Each instance builds its own validating unmarshaller
 * and a marshaller in initMarshallers, which the constructor calls, so a missing context surfaces
 * as a PapException at construction. marshalPap writes the XML declaration and one of two prebuilt
 * DOCTYPE strings itself, then appends the marshalled document after them.
 */
package net.rim.web.server.service.pap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.Pap;
import net.rim.web.retrieval.protocol.HttpRequest;

public class PapXmlCodec extends PapCodec
{
    private static JAXBContext jaxbContext = null;
    private static final String plainDoctype;
    private static final String doctypeWithVersion;

    static {
        {
            final StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append("<!DOCTYPE ");
            stringbuffer.append("pap");
            stringbuffer.append(" PUBLIC \"");
            stringbuffer.append("-//ALNOLIO//DTD PAP 1.0//EN");
            stringbuffer.append("\" \"");
            stringbuffer.append("http://www.alnolio.org/DTD/pap_1.0.dtd");
            stringbuffer.append("\">");
            plainDoctype = stringbuffer.toString();
        }
        {
            // The second DOCTYPE adds an internal subset holding a wap-pap-ver processing
            // instruction that declares supported-versions 2.0; marshalPap picks it when
            // useDeclaredDoctype is true.
            final StringBuffer stringbuffer1 = new StringBuffer();
            stringbuffer1.append("<!DOCTYPE ");
            stringbuffer1.append("pap");
            stringbuffer1.append(" PUBLIC \"");
            stringbuffer1.append("-//ALNOLIO//DTD PAP 1.0//EN");
            stringbuffer1.append("\" \"");
            stringbuffer1.append("http://www.alnolio.org/DTD/pap_1.0.dtd");
            stringbuffer1.append("\" [<?");
            stringbuffer1.append("wap-pap-ver");
            stringbuffer1.append(' ');
            stringbuffer1.append("supported-versions");
            stringbuffer1.append("=\"2.0\"?>]>");
            doctypeWithVersion = stringbuffer1.toString();
        }
        try
        {
            // On failure the context stays null, so each constructor call fails in initMarshallers
            // instead of the class failing to load.
            jaxbContext = JAXBContext.newInstance("net.rim.protocol.pap.pap10");
        }
        catch (JAXBException e)
        {
            // Eat this exception; initMarshallers() reports the missing
            // context at runtime.
        }
    }

    public PapXmlCodec() throws JAXBException, PapException
    {
        initMarshallers();
    }

    public void initMarshallers() throws JAXBException, PapException
    {
        if (jaxbContext == null)
        {
            throw new PapException("JAXBContext null");
        }
        // The marshallers go into inherited fields, so each instance gets its own pair while
        // sharing only the static context.
        unmarshaller = jaxbContext.createUnmarshaller();
        unmarshaller.setValidating(true);
        marshaller = jaxbContext.createMarshaller();
    }

    @Override
    public String readRequestBody(HttpRequest request) throws PapFaultException, PapException
    {
        return null;
    }

    @Override
    public String readRequestBodyWithHeaders(HttpRequest request, Vector vector) throws PapFaultException,
            PapException
    {
        return null;
    }

    @Override
    public String marshalPap(Pap pap, boolean useDeclaredDoctype)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter;
            printWriter = new PrintWriter(stringWriter);

            String headerLine = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
            printWriter.println(headerLine);

            // The chosen DOCTYPE is also stored in the inherited doctype field, so it can still be
            // read after the call.
            doctype = useDeclaredDoctype ? doctypeWithVersion : plainDoctype;
            printWriter.println(doctype);
            // Flushing puts the header lines into stringWriter before the marshaller writes to the
            // same writer, so they stay first.
            printWriter.flush();

            try
            {
                // Turning off the marshaller's own declaration prevents a second XML declaration
                // after the DOCTYPE, which would make the document ill-formed.
                marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
                marshaller.marshal(pap, stringWriter);
            }
            catch (JAXBException e)
            {
                // The method declares no checked exceptions, so a JAXB failure surfaces as an
                // unchecked IllegalStateException.
                throw new IllegalStateException("Unable to marshal PAP response", e);
            }

        return stringWriter.getBuffer().toString();
    }
}
