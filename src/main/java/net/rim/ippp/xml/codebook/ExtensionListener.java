/*
 * Callback for extension tokens, receiving the extension code, the token and a stream holding any
 * data that follows.
 */
package net.rim.ippp.xml.codebook;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public interface ExtensionListener
{

    public abstract void handleExtension(int extension, int token, InputStream data)
        throws SAXException, IOException;
}
