/*
 * Marshals content objects of the generated packages to SAX, DOM or stream results. Every path
 * ends in one routine that drives a SAXMarshaller over a ContentHandler. A DOM result gets a
 * TransformerHandler. A stream result gets an XMLWriter or, for formatted output, a DataWriter,
 * which encodes the characters. The extra properties set the indent step, a namespace prefix
 * mapper, whether the XML declaration is printed, and a header string for the writer. They are
 * kept in fields that each marshal call reads.
 */
package net.rim.utility.jaxbruntime;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.PropertyException;
import javax.xml.bind.helpers.AbstractMarshallerImpl;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.LocatorImpl;

import com.sun.xml.bind.marshaller.CharacterEscapeHandler;
import com.sun.xml.bind.marshaller.DataWriter;
import com.sun.xml.bind.marshaller.MinimumEscapeHandler;
import com.sun.xml.bind.marshaller.NamespacePrefixMapper;
import com.sun.xml.bind.marshaller.NioEscapeHandler;
import com.sun.xml.bind.marshaller.XMLWriter;

/**
 * Marshaller of the generated packages. Besides the standard properties it takes
 * "com.sun.xml.bind.xmlDeclaration", "com.sun.xml.bind.indentString",
 * "com.sun.xml.bind.xmlHeaders" and "com.sun.xml.bind.namespacePrefixMapper".
 */
public class MarshallerImpl extends AbstractMarshallerImpl {
    private static final String INDENT_STRING = "com.sun.xml.bind.indentString";

    private static final String PREFIX_MAPPER = "com.sun.xml.bind.namespacePrefixMapper";

    private static final String XML_DECLARATION = "com.sun.xml.bind.xmlDeclaration";

    private static final String XML_HEADERS = "com.sun.xml.bind.xmlHeaders";

    final DefaultJAXBContextImpl context;

    /**
     * Used only for formatted output.
     */
    private String indent = "    ";

    private NamespacePrefixMapper prefixMapper = null;

    private boolean printXmlDeclaration = true;

    /**
     * Null means no header is set on the writer.
     */
    private String header = null;

    public MarshallerImpl(DefaultJAXBContextImpl c) {
        this.context = c;
    }

    public void marshal(Object obj, Result result) throws JAXBException {
        // The GrammarInfo decides which objects are marshallable. Anything else, including null,
        // is rejected here.
        XMLSerializable so = context.getGrammarInfo().castToXMLSerializable(obj);
        if (so == null) {
            throw new MarshalException("The object is not marshallable: " + obj);
        }
        if (result instanceof SAXResult) {
            write(so, ((SAXResult) result).getHandler());
            return;
        }
        if (result instanceof DOMResult) {
            try {
                // A TransformerHandler with no stylesheet copies the events into the DOMResult's
                // node.
                TransformerHandler th = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
                th.setResult(result);
                write(so, th);
            } catch (TransformerConfigurationException e) {
                throw new MarshalException(e);
            }
            return;
        }
        if (result instanceof StreamResult) {
            StreamResult sr = (StreamResult) result;
            try {
                if (sr.getWriter() != null) {
                    // flush is false, so this method does not flush the caller's Writer itself.
                    write(so, sr.getWriter(), false);
                } else if (sr.getOutputStream() != null) {
                    write(so, sr.getOutputStream());
                } else if (sr.getSystemId() != null) {
                    String fileURL = sr.getSystemId();
                    if (fileURL.startsWith("file:///")) {
                        fileURL = fileURL.substring(7);
                    } else if (fileURL.startsWith("file:/")) {
                        fileURL = fileURL.substring(5);
                    }
                    OutputStream os = new FileOutputStream(fileURL);
                    try {
                        write(so, os);
                    } finally {
                        // The stream opened here is closed here, even when writing fails.
                        os.close();
                    }
                } else {
                    throw new MarshalException("The StreamResult names no output");
                }
            } catch (IOException e) {
                throw new MarshalException(e);
            }
            return;
        }
        throw new MarshalException("Unsupported result: " + result);
    }

    private void write(XMLSerializable so, OutputStream os) throws JAXBException {
        Writer w;
        try {
            // getEncoding defaults to UTF-8, and getJavaEncoding maps its IANA name to the Java
            // charset name the writer needs.
            w = new BufferedWriter(new OutputStreamWriter(os, getJavaEncoding(getEncoding())));
        } catch (UnsupportedEncodingException e) {
            throw new MarshalException(e);
        }
        // flush is true so that the BufferedWriter created here passes its last characters to the
        // stream before the caller closes it.
        write(so, w, true);
    }

    private void write(XMLSerializable so, Writer w, boolean flush) throws JAXBException {
        String encoding = getEncoding();
        CharacterEscapeHandler escapeHandler;
        // UTF encodings can represent every character, so the minimal handler is used. Other
        // encodings get an escape handler built for that charset.
        if (encoding.startsWith("UTF")) {
            escapeHandler = MinimumEscapeHandler.theInstance;
        } else {
            try {
                escapeHandler = new NioEscapeHandler(getJavaEncoding(encoding));
            } catch (UnsupportedEncodingException e) {
                throw new MarshalException(e);
            }
        }
        XMLWriter writer;
        if (isFormattedOutput()) {
            DataWriter d = new DataWriter(w, encoding, escapeHandler);
            d.setIndentStep(indent);
            writer = d;
        } else {
            writer = new XMLWriter(w, encoding, escapeHandler);
        }
        // A fragment never gets an XML declaration, whatever the property says.
        writer.setXmlDecl(printXmlDeclaration && !isFragment());
        if (header != null) {
            writer.setHeader(header);
        }
        write(so, writer);
        try {
            // Pushes whatever the XML writer holds into w. w itself is flushed only when this
            // class created it.
            writer.flush();
            if (flush) {
                w.flush();
            }
        } catch (IOException e) {
            throw new MarshalException(e);
        }
    }

    private void write(XMLSerializable so, ContentHandler writer) throws JAXBException {
        try {
            SAXMarshaller serializer = new SAXMarshaller(writer, prefixMapper, this);
            // SAX expects the locator before startDocument.
            writer.setDocumentLocator(new LocatorImpl());
            writer.startDocument();
            // Serializes the object as the document's body. An object that is not a JAXBObject
            // fails the cast and is reported as a MarshalException.
            serializer.childAsBody((com.sun.xml.bind.JAXBObject) so, null);
            writer.endDocument();
        } catch (SAXException e) {
            throw new MarshalException(e);
        } catch (ClassCastException e) {
            throw new MarshalException(e);
        }
    }

    public Object getProperty(String name) throws PropertyException {
        if (INDENT_STRING.equals(name)) {
            return indent;
        }
        if (PREFIX_MAPPER.equals(name)) {
            return prefixMapper;
        }
        if (XML_DECLARATION.equals(name)) {
            return Boolean.valueOf(printXmlDeclaration);
        }
        if (XML_HEADERS.equals(name)) {
            return header;
        }
        return super.getProperty(name);
    }

    /**
     * Each value must have its property's type: a String for the indent and the header, a
     * NamespacePrefixMapper for the mapper, and a non-null Boolean for the declaration flag. Names
     * not listed here go to the superclass's standard handling.
     */
    public void setProperty(String name, Object value) throws PropertyException {
        if (INDENT_STRING.equals(name)) {
            indent = (String) value;
        } else if (PREFIX_MAPPER.equals(name)) {
            prefixMapper = (NamespacePrefixMapper) value;
        } else if (XML_DECLARATION.equals(name)) {
            printXmlDeclaration = ((Boolean) value).booleanValue();
        } else if (XML_HEADERS.equals(name)) {
            header = (String) value;
        } else {
            super.setProperty(name, value);
        }
    }
}
