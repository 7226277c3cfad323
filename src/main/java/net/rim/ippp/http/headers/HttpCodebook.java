/*
 * Holds the header codec and message line codec that make up one compression codebook, plus its
 * one-byte version code. A codebook is created empty and then filled in one of two ways. parse
 * feeds codebook XML through CodebookXmlParser, which calls the setters when the root element
 * closes. configure builds both codecs from a properties set. Until one of them succeeds, both
 * getters return null.
 */
package net.rim.ippp.http.headers;

import com.sun.org.apache.xerces.internal.parsers.SAXParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.rim.ippp.http.headers.codec.DateCodec;
import net.rim.ippp.http.headers.codec.IntegerCodec;
import net.rim.ippp.http.headers.codec.TextCodec;
import net.rim.ippp.http.headers.codec.TokenCodec;
import net.rim.ippp.http.headers.codec.ValueCodec;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A codebook based on a set of known string HTTP headers which have typed and
 * compressed values.
 */
public class HttpCodebook implements HttpHeaderCodebook
{
    /** The codec for headers. */
    private HeaderCodec headerCodec;
    /** The codec for message lines. */
    private MessageLineCodec messageLineCodec;
    /** The version of this codebook. */
    private int version;

    /**
     * Creates a new, unconfigured HttpCodebook.
     * 
     * @param version the version of this codebook
     */
    public HttpCodebook(int version)
    {
        // Stored as given; CodebookRegistry passes codes such as 0x10 for version 1.0.
        this.version = version;
    }

    /**
     * Returns the codec used for headers.
     * 
     * @return the header codec
     */
    public HeaderCodec getHeaderCodec()
    {
        return headerCodec;
    }

    /**
     * Returns the codec used for message lines.
     * 
     * @return the message line codec
     */
    public MessageLineCodec getMessageLineCodec()
    {
        return messageLineCodec;
    }

    /**
     * Returns the version of this codebook.
     * 
     * @return the version
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Configures this HttpCodebook from the XML bytes returned by the given
     * InputStream.
     * 
     * @param in the InputStream to read codebook bytes from
     * @throws IOException if a problem occurred reading from the InputStream
     * @throws SAXException if a problem parsing the XML occurred
     */
    public void parse(InputStream in) throws IOException, SAXException
    {
        SAXParser sp = new SAXParser();
        // External entities are switched off, so the parser never reads outside documents
        // referenced from the codebook XML.
        sp.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        InputSource is = new InputSource(in);

        // Uses a new CodebookXmlParser on each call, since one parser can build only one codebook.
        sp.setContentHandler(new CodebookXmlParser(this));
        sp.parse(is);
    }

    /**
     * Configures this codebook from the given properties.
     * 
     * @param p the properties describing the codebook
     */
    public void configure(Properties p)
    {
        // Starts from the built-in type names; other names are built on first use and reused by
        // later headers of the same type.
        Map<String, ValueCodec> valueTypes = new HashMap<String, ValueCodec>();

        valueTypes.put("Integer", IntegerCodec.getInstance());
        valueTypes.put("Date", DateCodec.getInstance());
        valueTypes.put("Text-value", TextCodec.getInstance());

        // headers.count must be present and numeric, or parseInt throws NumberFormatException;
        // headers and valueTypes are comma lists in matching order with at least count entries.
        int count = Integer.parseInt(p.getProperty("headers.count", ""));
        // split does not trim, so list entries must have no spaces around the commas; "Accept,
        // Date" would give the name " Date".
        String[] headers = p.getProperty("headers").split(",");
        String[] types = p.getProperty("valueTypes").split(",");
        ValueCodec[] vcs = new ValueCodec[count];

        for (int i = 0; i < count; i++)
        {
            String type = types[i];
            ValueCodec vc = valueTypes.get(type);

            // An unknown type name is read as an escaped text type, so
            // valueType.Methods.values=GET,POST gives a TokenCodec with escapes GET and POST.
            if (vc == null)
            {
                String escapes =
                    p.getProperty("valueType." + type + "." + "values", "");
                // caseSensitive defaults to TRUE here, the reverse of CodebookXmlParser;
                // Boolean.valueOf is true only for "true" in any case.
                boolean caseSensitive =
                    Boolean.valueOf(
                        p.getProperty("valueType." + type
                            + "." + "caseSensitive", "TRUE")).booleanValue();
                String[] escapeValues = escapes.split(",");

                vc = new TokenCodec(escapeValues, caseSensitive);
                valueTypes.put(type, vc);
            }
            vcs[i] = vc;
        }

        // HeaderCodec gets the full headers list, so header IDs are positions in that list.
        headerCodec = new HeaderCodec(headers, vcs);

        String valueType = p.getProperty("messageLine.valueType");
        // Same lookup for the message line type, but a codec built here is not added to the map.
        ValueCodec vc = valueTypes.get(valueType);

        if (vc == null)
        {
            String escapes =
                p.getProperty("valueType." + valueType + "." + "values", "");
            boolean caseSensitive =
                Boolean.valueOf(
                    p.getProperty("valueType." + valueType
                        + "." + "caseSensitive", "TRUE")).booleanValue();
            String[] escapeValues = escapes.split(",");

            vc = new TokenCodec(escapeValues, caseSensitive);
        }
        messageLineCodec = new MessageLineCodec(vc);

        valueTypes.clear();
        valueTypes = null;
    }

    /**
     * Sets the <code>HeaderCodec</code> used to compress and uncompress
     * <code>HttpResponse</code> and <code>HttpRequest</code> headers for this
     * codebook.
     * 
     * @param headerCodec the HeaderCodec to use
     */
    public void setHeaderCodec(HeaderCodec headerCodec)
    {
        this.headerCodec = headerCodec;
    }

    /**
     * Sets the <code>MessageLineCodec</code> used to compress and uncompress
     * <code>HttpResponse</code> and <code>HttpRequest</code> message lines for
     * this codebook.
     * 
     * @param messageLineCodec the MessageLineCodec to use
     */
    public void setMessageLineCodec(MessageLineCodec messageLineCodec)
    {
        this.messageLineCodec = messageLineCodec;
    }
}
