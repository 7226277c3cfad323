/*
 * Holds the two coders used for HTTP header compression, a HeaderCoder for the headers and a
 * MessageLineCoder for the message line, and fills them from one of two sources.
 * parse(InputStream) feeds XML to a CodebookHandler, which builds the coders and installs them
 * through the protected setters when the root element closes. parse(Properties), also reached
 * through loadProperties, builds them directly from keyed properties. The version is only what the
 * constructor was given, and neither parse method changes it; until a parse succeeds, both getters
 * return null.
 */
package net.rim.utility.httpcompression;

import com.sun.org.apache.xerces.internal.parsers.SAXParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.rim.utility.httpcompression.coders.Coder;
import net.rim.utility.httpcompression.coders.DateCoder;
import net.rim.utility.httpcompression.coders.EscapedTextCoder;
import net.rim.utility.httpcompression.coders.IntegerCoder;
import net.rim.utility.httpcompression.coders.TextCoder;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Convenience class for containing the various <code>Coder</code>s and
 * providing parsing methods to generate <code>Codebook</code>s.
 */
public class Codebook
    implements CodebookConstants
{
    // HeaderCoder
    private HeaderCoder _headerCoder;

    private MessageLineCoder _msgLineCoder;

    /** version ID if supplied. */
    private int _version;

    public Codebook(int version)
    {
        _version = version;
    }

    public HeaderCoder getHeaderCoder()
    {
        return _headerCoder;
    }

    public MessageLineCoder getMessageLineCoder()
    {
        return _msgLineCoder;
    }

    public int getVersion()
    {
        return _version;
    }

    /**
     * Parse a Stream for codebook data.
     */
    public void parse(InputStream in)
        throws java.io.IOException, SAXException
    {
        // External general and parameter entities and external DTDs are switched off before
        // parsing; the handler throws SAXException on any element out of place.
        SAXParser cParser = new SAXParser();
        // do not resolve external entities or DTDs
        cParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        cParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        cParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        InputSource cIS = new InputSource(in);
        cParser.setContentHandler(new CodebookHandler(this));
        cParser.parse(cIS);
    }

    /**
     * Parse Properties for codebook data.
     * @param prop <code>Properties</code> object.
     */
    public void parse(Properties prop)
    {
        // Maps value-type names to coders. The three built-in names start out here and escaped
        // types are added when first met, so headers that share a type share one EscapedTextCoder.
        Map idTypeCoderMap = new HashMap();
        idTypeCoderMap.put(INTEGER_TYPE, IntegerCoder.getInstance());
        idTypeCoderMap.put(DATE_TYPE, DateCoder.getInstance());
        idTypeCoderMap.put(TEXT_TYPE, TextCoder.getInstance());

        //Parse headers
        int count = Integer.parseInt(prop.getProperty(HEADERS_TAG + '.' + COUNT,
                                                      ""));
        // Expects headers.count, a comma list under headers, and a parallel comma list under
        // valueTypes. For example, headers=Accept,Date with valueTypes=accept-type,Date gives Date
        // the built-in DateCoder and reads valueType.accept-type.values and
        // valueType.accept-type.caseSensitive for the other header.
        String[] hdrTbl = prop.getProperty(HEADERS_TAG).split(",");
        String[] idxTbl = prop.getProperty(VALUE_TYPES_TAG).split(",");
        Coder[] coderTbl = new Coder[count];
        for (int i = 0; i < count; i++)
        {
            String valueType = idxTbl[i];
            Coder coder = (Coder)idTypeCoderMap.get(valueType);
            if (coder == null)
            {
                String[] escapedValues
                    = prop.getProperty(VALUE_TYPE_ATTR + '.' + valueType + '.' + VALUES,
                                       "").split(",");
                // Case sensitivity defaults to true here when the key is absent; any value other
                // than true, in any letter case, makes it false.
                boolean caseSensitive
                    = Boolean.valueOf(prop.getProperty(VALUE_TYPE_ATTR + '.' + valueType + '.'
                                                       + CASE_SENSITIVE_ATTR, "TRUE"));
                coder = new EscapedTextCoder(escapedValues, caseSensitive);
                idTypeCoderMap.put(valueType, coder);
            }
            coderTbl[i] = coder;
        }
        _headerCoder = new HeaderCoder(hdrTbl, coderTbl);

        //Parse messageLine
        String msgLineType = prop.getProperty(MESSAGELINE_TAG + '.' + VALUE_TYPE_ATTR);
        // The message-line coder resolves the same way, but a new escaped coder made here is not
        // added to the map.
        Coder coder =  (Coder)idTypeCoderMap.get(msgLineType);
        if (coder == null)
        {
            String[] escapedValues
                = prop.getProperty(VALUE_TYPE_ATTR + '.' + msgLineType + '.' + VALUES,
                                   "").split(",");
            boolean caseSensitive
                = Boolean.valueOf(prop.getProperty(VALUE_TYPE_ATTR + '.' + msgLineType + '.'
                                                   + CASE_SENSITIVE_ATTR, "TRUE"));
            coder = new EscapedTextCoder(escapedValues, caseSensitive);
        }
        _msgLineCoder = new MessageLineCoder(coder);

        idTypeCoderMap.clear();
        idTypeCoderMap = null;
    }

    /**
     * Parse Properties for codebook data (the name CodebookCache calls).
     */
    public void loadProperties(Properties prop)
    {
        parse(prop);
    }

    protected void setHeaderCoder(HeaderCoder coder)
    {
        _headerCoder = coder;
    }

    protected void setMessageLineCoder(MessageLineCoder coder)
    {
        _msgLineCoder = coder;
    }
}
