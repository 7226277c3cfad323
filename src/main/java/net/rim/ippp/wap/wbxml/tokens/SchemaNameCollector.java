/*
 * A SAX handler that, as a parser walks an XML Schema, adds the name of each xs:element
 * declaration to one caller-supplied TreeSet and the name of each xs:attribute declaration to the
 * other, so both come out sorted and without duplicates.
 */
package net.rim.ippp.wap.wbxml.tokens;

import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SchemaNameCollector extends DefaultHandler
{
    private TreeSet elementNames;
    private TreeSet attributeNames;
    
    public SchemaNameCollector(TreeSet elementNames, TreeSet attributeNames)
    {
        this.elementNames = elementNames;
        this.attributeNames = attributeNames;
    }
    
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attrs)
    {
        // Matching on namespace URI and local name needs a namespace-aware parser; otherwise
        // nothing is collected.
        if (namespaceURI.equals("http://www.w3.org/2001/XMLSchema"))
        {   
            if (localName.equals("element"))
            {
                String elementName = attrs.getValue("name");
                // Declarations that use ref instead of name are skipped.
                if (elementName != null)
                {
                    elementNames.add(elementName);
                }
            }
            else if (localName.equals("attribute"))
            {
                String attrName = attrs.getValue("name");
                if (attrName != null)
                {
                    attributeNames.add(attrName);
                }
            }
        }
    }
}
