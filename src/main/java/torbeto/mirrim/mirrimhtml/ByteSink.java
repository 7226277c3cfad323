/*
 * Callback taking a byte array and two ints, which may fail with SAXException.
 */
package torbeto.mirrim.mirrimhtml;

import org.xml.sax.SAXException;

public interface ByteSink {
    void write(byte[] arg0, int arg1, int arg2) throws SAXException;
}
