/*
 * Collects the name attribute of each element and attribute declaration in an XML Schema document
 * into two sorted sets that the caller supplies and that are filled in place.
 */
package net.rim.utility.xml.jaxp;

import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SchemaNameCollector extends DefaultHandler {
    private TreeSet elementNames;
    private TreeSet attributeNames;

    public SchemaNameCollector(TreeSet elementNames, TreeSet attributeNames) {
        this.elementNames = elementNames;
        this.attributeNames = attributeNames;
    }

    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs) {
        // Matching needs a namespace-aware parser, since otherwise the URI is empty; declarations
        // with no name attribute are skipped, and a repeated name is kept once by the TreeSet.
        if (namespaceURI.equals("http://www.w3.org/2001/XMLSchema")) {
            if (localName.equals("element")) {
                String elementName = attrs.getValue("name");

                if (elementName != null) {
                    elementNames.add(elementName);
                }
            } else if (localName.equals("attribute")) {
                String attrName = attrs.getValue("name");

                if (attrName != null) {
                    attributeNames.add(attrName);
                }
            }
        }
    }
}
