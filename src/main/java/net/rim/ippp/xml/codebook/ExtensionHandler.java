/*
 * Debugging SAX handler that prints element names, attributes, character data, extension tokens
 * and opaque lengths to standard output. startElement records the qualified name in
 * currentElement, and handleExtension uses it to pick the lookup table for a token. Extension
 * events must therefore arrive after their element has started.
 */
package net.rim.ippp.xml.codebook;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import net.rim.ippp.text.CodepageDecoder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExtensionHandler extends DefaultHandler implements ExtensionListener, ExtensionSink
{
    public ExtensionHandler(Hashtable<String, Hashtable<Integer, String>> lookupTables)
    {
        currentElement = null;
        this.lookupTables = lookupTables;
    }

    public void startElement(String uri, String localName, String qName, Attributes a)
        throws SAXException
    {
        currentElement = qName;
        System.out.println("qName: " + qName);
        for(int i = 0; i < a.getLength(); i++)
            System.out.println("attribute: " + a.getQName(i) + " value: " + a.getValue(i));

    }

    public void characters(char ch[], int start, int length)
    {
        System.out.println("characters: " + new String(ch, start, length));
    }

    public void handleExtension(int extension, int token, InputStream data)
        throws SAXException, IOException
    {
        // Only extension codes 192 and 193 print anything, and any other code is ignored. Code 192
        // maps the token through the current element's lookup table.
        if(extension == 192)
            System.out.println("extension0: " + lookupTables.get(currentElement).get(Integer.valueOf(token)));
        else
        if(extension == 193)
        {
            // The token's high byte follows, then a little-endian 16-bit data length
            DataInputStream dis = new DataInputStream(data);
            // E.g. low byte 0x34 from the token and next byte 0x12 give 0x1234, which is passed
            // with the data to CodepageDecoder.decodeBytes.
            token = (dis.read() & 0xff) << 8 | token & 0xff;
            // Length bytes 0x05 then 0x00 read as 5, so readFully then takes exactly five data
            // bytes.
            byte extensionData[] = new byte[dis.read() & 0xff | (dis.read() & 0xff) << 8];
            dis.readFully(extensionData);
            System.out.println("extension1: " + token + " data: " + CodepageDecoder.decodeBytes(extensionData, token));
        }
    }

    public void onOpaque(byte opaque[], int offset, int length)
        throws SAXException
    {
        // Only the length is printed; the bytes themselves are not examined.
        System.out.println("opaque len=" + length);
    }

    public String currentElement;
    public Hashtable<String, Hashtable<Integer, String>> lookupTables;
}
