/*
 * Prints SAX parse events, WBXML extension data and opaque data lengths to standard output.
 * startElement stores each element's qualified name in currentElement. handleExtension later uses
 * that name to pick a lookup table from the map passed to the constructor, so an extension is
 * resolved against the element most recently started.
 */
package net.rim.utility.xml.jaxp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import net.rim.ippp.xml.codebook.ExtensionListener;
import net.rim.utility.text.CodePageCharset;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DebugHandler extends DefaultHandler implements ExtensionListener, ByteSink {
    String currentElement = null;
    Hashtable extensionTables;

    public DebugHandler(Hashtable extensionTables) {
        this.extensionTables = extensionTables;
    }

    /**
     * {@inheritDoc}
     */
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs) {
        currentElement = qualifiedName;
        System.out.println("qName: " + qualifiedName);

        int n = attrs.getLength();

        for (int i = 0; i < n; ++i) {
            System.out.println("attribute: " + attrs.getQName(i) + " value: " + attrs.getValue(i));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void characters(char[] ch, int start, int length) {
        System.out.println("characters: " + new String(ch, start, length));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleExtension(int tag, int type, InputStream in) throws IOException {
        // For tag 0xC0, the current element must have a table in extensionTables.
        if (tag == 0xC0) {
            System.out.println("extension0: " + (String) ((Hashtable) extensionTables.get(currentElement)).get(new Integer(type)));
        } else if (tag == 0xC1) {
            DataInputStream s = new DataInputStream(in);
            // The next stream byte becomes the high byte and type the low byte, so type 0x34
            // followed by 0x12 gives 0x1234.
            int value = ((s.read() & 0xFF) << 8) | (type & 0xFF);
            // The length is two bytes, low byte first, so 0x05 then 0x01 gives 0x0105, or 261, and
            // readFully then needs exactly that many bytes.
            byte[] data = new byte[((s.read() & 0xFF) | ((s.read() & 0xFF) << 8))];

            s.readFully(data);
            System.out.println("extension1: " + value + " data: " + CodePageCharset.toString(data, value));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(byte[] data, int index, int length) {
        System.out.println("opaque len=" + length);
    }
}
