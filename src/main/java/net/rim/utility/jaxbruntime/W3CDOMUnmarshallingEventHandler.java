/*
 * Turns the events of one element and its descendants into a DOM sub-tree in a private
 * namespace-aware Document. enterElement appends a new element under current and descends into it,
 * and leaveElement climbs back to the parent. depth counts the open elements. When the first
 * element closes, the handler pops itself off the context, so later events go to the handler
 * below, which can read the tree through getOwner.
 */
package net.rim.utility.jaxbruntime;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshals the element of a wildcard into a W3C DOM element, for content that maps to no class.
 */
public class W3CDOMUnmarshallingEventHandler implements UnmarshallingEventHandler {
    private final UnmarshallingContext context;

    private final Document document;

    /** The root of the built sub-tree. */
    private Element owner = null;

    /** The element that receives the next child or text. */
    private Node current;

    private int depth = 0;

    public W3CDOMUnmarshallingEventHandler(UnmarshallingContext _context) throws ParserConfigurationException {
        this.context = _context;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // current starts at the Document itself, so the first element becomes its document
        // element.
        this.document = dbf.newDocumentBuilder().newDocument();
        this.current = document;
    }

    public Object owner() {
        return owner;
    }

    public Element getOwner() {
        return owner;
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        context.pushAttributes(atts, true);
        // An empty namespace URI becomes null, the DOM form of no namespace; the qname keeps any
        // prefix.
        Element e = document.createElementNS(uri.length() == 0 ? null : uri, qname);
        for (int i = 0; i < atts.getLength(); i++) {
            String auri = atts.getURI(i);
            e.setAttributeNS(auri == null || auri.length() == 0 ? null : auri, atts.getQName(i), atts.getValue(i));
        }
        if (owner == null) {
            owner = e;
        }
        current.appendChild(e);
        current = e;
        depth++;
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException {
        context.popAttributes();
        current = current.getParentNode();
        depth--;
        // Back at depth 0 the first element is complete, and popping returns control to the
        // handler that pushed this one.
        if (depth == 0) {
            context.popContentHandler();
        }
    }

    public void text(String s) throws SAXException {
        if (s.length() != 0) {
            current.appendChild(document.createTextNode(s));
        }
    }

    public void enterAttribute(String uri, String local, String qname) {
    }

    public void leaveAttribute(String uri, String local, String qname) {
    }

    public void leaveChild(int nextState) {
    }
}
