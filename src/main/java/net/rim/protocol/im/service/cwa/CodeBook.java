/*
 * Copies a DOM tree unchanged to a byte stream through a no-stylesheet identity transformer,
 * adding line breaks and two-space indentation.
 */
package net.rim.protocol.im.service.cwa;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes an XML document back as indented text, for the log of the CWA server's answers.
 */
class CodeBook {

    /**
     * A new factory and transformer are created on every call, so calls share no transformer
     * state.
     */
    void write(Document document, OutputStream out) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This namespaced key is read by Xalan-based transformers, including the JDK's own;
        // without it the indent width is the transformer's default.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(new DOMSource(document), new StreamResult(out));
    }
}
