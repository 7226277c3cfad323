/*
 * Replays SAX events as calls on an XMLSerializer. Prefix mappings that arrive before a start tag
 * are held as prefix/URI pairs and declared on the serializer's namespace context right after that
 * element starts. Character data is buffered and written as one text call just before the next
 * start or end tag. Each startElement drives the serializer in a fixed order: start the element,
 * declare namespaces, end the declarations, write the attributes, end the attributes.
 */
package net.rim.utility.jaxbruntime;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Writes SAX events (for example those of a DOM element kept for wildcard content) into an
 * XMLSerializer.
 */
public class ContentHandlerAdaptor implements ContentHandler {
    /** Namespace URIs declared by prefix mappings for the next element. */
    private final ArrayList prefixMap = new ArrayList();

    private final XMLSerializer serializer;

    /**
     * Holds the character data of the current run. characters and ignorableWhitespace append to
     * it, and flushText empties it.
     */
    private final StringBuffer text = new StringBuffer();

    public ContentHandlerAdaptor(XMLSerializer _serializer) {
        this.serializer = _serializer;
    }

    public void startDocument() {
        prefixMap.clear();
    }

    public void endDocument() {
    }

    public void startPrefixMapping(String prefix, String uri) {
        // Stored flat, with the prefix at an even index and the URI at the odd index after it, so
        // startElement reads them two at a time.
        prefixMap.add(prefix);
        prefixMap.add(uri);
    }

    public void endPrefixMapping(String prefix) {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        flushText();
        serializer.startElement(namespaceURI, localName);
        NamespaceContext2 ns = serializer.getNamespaceContext();
        for (int i = 0; i < prefixMap.size(); i += 2) {
            String prefix = (String) prefixMap.get(i);
            String uri = (String) prefixMap.get(i + 1);
            // An empty prefix (the default namespace) or an empty URI (an undeclaration) is not
            // declared here.
            if (prefix.length() != 0 && uri.length() != 0) {
                ns.declareNamespace(uri, prefix, true);
            }
        }
        // Clearing the list keeps these mappings from being declared again on the next element.
        prefixMap.clear();
        for (int i = 0; i < atts.getLength(); i++) {
            String qn = atts.getQName(i);
            // Attribute namespaces must be declared before endNamespaceDecls. An unprefixed name
            // passes null as the prefix, while "a:id" gives the prefix "a".
            if (atts.getURI(i).length() != 0 && !qn.startsWith("xmlns")) {
                int idx = qn.indexOf(':');
                ns.declareNamespace(atts.getURI(i), idx < 0 ? null : qn.substring(0, idx), true);
            }
        }
        serializer.endNamespaceDecls();
        for (int i = 0; i < atts.getLength(); i++) {
            String qn = atts.getQName(i);
            // xmlns attributes were handled as namespace declarations and are not written as
            // attributes.
            if (qn.equals("xmlns") || qn.startsWith("xmlns:")) {
                continue;
            }
            String local = atts.getLocalName(i);
            // Falls back to the qualified name when the parser reports no local name, as a parser
            // that is not namespace-aware does.
            serializer.startAttribute(atts.getURI(i), local == null || local.length() == 0 ? qn : local);
            serializer.text(atts.getValue(i), null);
            serializer.endAttribute();
        }
        serializer.endAttributes();
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        flushText();
        serializer.endElement();
    }

    private void flushText() throws SAXException {
        if (text.length() != 0) {
            serializer.text(text.toString(), null);
            text.setLength(0);
        }
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
        // Whitespace is kept as text rather than dropped.
        text.append(ch, start, length);
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void skippedEntity(String name) {
    }
}
