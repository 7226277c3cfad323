/*
 * Collects the names of element and attribute declarations in the XML Schema namespace into two
 * sorted sets supplied by the caller, who reads them after parsing. Elements from other namespaces
 * and declarations without a name attribute are ignored.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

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

    public void startElement(String namespaceUri, String localName, String qName, Attributes attrs)
    {
        // Collect the names of declared elements and attributes in an XML Schema
        if(namespaceUri.equals("http://www.w3.org/2001/XMLSchema"))
        {
            if(localName.equals("element"))
            {
                String name = attrs.getValue("name");

                // The TreeSet keeps each name once, however often it is declared.
                if(name != null)
                    elementNames.add(name);
            }
            else if(localName.equals("attribute"))
            {
                String name = attrs.getValue("name");

                if(name != null)
                {
                    attributeNames.add(name);
                }
            }
        }
    }
}
