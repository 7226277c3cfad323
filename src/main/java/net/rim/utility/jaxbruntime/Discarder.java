/*
 * Acts as an unmarshalling handler that counts element nesting and ignores attributes and text. It
 * pops itself off the context's handler stack when the count returns to zero.
 */
package net.rim.utility.jaxbruntime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Swallows the events of a sub-tree that maps to no class, and gives control back to its parent
 * after the end tag of the sub-tree's root.
 */
class Discarder implements UnmarshallingEventHandler {
    private final UnmarshallingContext context;

    /** Current depth in the skipped sub-tree. */
    private int depth = 0;

    public Discarder(UnmarshallingContext context) {
        this.context = context;
    }

    public void enterAttribute(String uri, String local, String qname) {
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) {
        depth++;
    }

    public void leaveAttribute(String uri, String local, String qname) {
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException {
        depth--;
        // Depth returns to zero only at the end tag that matches the first start tag this handler
        // received, so it must see that start tag for the count to balance.
        if (depth == 0) {
            context.popContentHandler();
        }
    }

    public Object owner() {
        return null;
    }

    public void text(String s) {
    }

    public void leaveChild(int nextState) {
    }
}
