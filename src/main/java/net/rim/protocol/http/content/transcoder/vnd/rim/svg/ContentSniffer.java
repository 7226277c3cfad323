package net.rim.protocol.http.content.transcoder.vnd.rim.svg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A super lightweight SVG parser.
 */
class ContentSniffer extends DefaultHandler
{
    /**
     * Parses the content once in the constructor and only keeps three results; the document itself
     * is not retained.
     */
    private static final int MIN_GROUP_COUNT = 2;
    private static final int KEY_GROUP = 1;
    private static final int VALUE_GROUP = 2;
    private static final String ATTRIBUTE_PATTERN = "([\\w]+)\\=\\\"([\\w\\s]+)\\\"";
    private static final String SVG_ELEMENT = "svg";
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String SCHEMA_LOCATION_ATTR = "schemaLocation";
    private static final String DTD_URL = "http://www.plazmic.com/dtd/1_0/svg.dtd";
    private static final String SCHEMA_URL = "http://www.plazmic.com/svg/schema/svg.xsd";
    private static final String PLAZMIC_PI_TARGET = "plazmic";
    private static final String TRANSCODE_KEY = "transcode";

    private Boolean transcodeFlag;
    private boolean dtdReferenced;
    private boolean schemaReferenced;

    /**
     * Constructor.
     */
    public ContentSniffer(final byte[] content)
    {
        try
        {
            // Validation is off and resolveEntity supplies an empty source, so no external DTD is
            // ever loaded.
            XMLReader xr = XMLReaderFactory.createXMLReader();
            // turn validation off
            xr.setFeature("http://xml.org/sax/features/validation", false);
            xr.setContentHandler(this);
            xr.setEntityResolver(this);

            // A SAXException stops the parse but keeps whatever flags were already set, so a
            // malformed tail still yields earlier findings.
            xr.parse(new InputSource(wrapInput(content)));
        }
        catch (SAXException ex)
        {
            //ignore
        }
        catch (IOException ex)
        {
            // pass the I/O failure on unchanged without declaring it
            throw ContentSniffer.<RuntimeException>rethrow(ex);
        }
    }

    /**
     * Wraps the input content in a gzip stream if it is a gzip stream, otherwise returns the
     * stream unmodified.
     * 
     * @param content gzip encoded or plain data.
     * @return a stream with plain data.
     */
    private static InputStream wrapInput(final byte[] content)
    {
        try
        {
            // The GZIPInputStream constructor reads the header, so non-gzip bytes throw here and
            // fall back to the plain stream.
            return new GZIPInputStream(new ByteArrayInputStream(content));
        }
        catch (IOException ex)
        {
            return new ByteArrayInputStream(content);
        }
    }

    /**
     * @return the value of the plazmic transcode processing instruction, or null if none
     * was found.
     */
    public Boolean getTranscodeFlag()
    {
        return transcodeFlag;
    }
    
    /**
     * @return true if the SVG document type definition is referenced in the document.
     */
    public boolean isDtdReferenced()
    {
        return dtdReferenced;
    }

    /**
     * @return true if an SVG schema is referenced in the document.
     */
    public boolean isSchemaReferenced()
    {
        return schemaReferenced;
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#processingInstruction(java.lang.String,
     * java.lang.String)
     */
    public void processingInstruction(String target, String data)
    {
        if (PLAZMIC_PI_TARGET.equalsIgnoreCase(target) && data != null)
        {
            // The pattern accepts key="value" with word characters and spaces in the value; single
            // quotes or other characters do not match.
            Pattern pattern = Pattern.compile(ATTRIBUTE_PATTERN);
            Matcher matcher = pattern.matcher(data);
            while (matcher.find())
            {
                if (matcher.groupCount() >= MIN_GROUP_COUNT && TRANSCODE_KEY.equalsIgnoreCase(matcher.group(KEY_GROUP)))
                {
                    // the right transcode processing instruction was found
                    // set the flag and return since there is no reason to continue
                    transcodeFlag = Boolean.valueOf(matcher.group(VALUE_GROUP));
                    return;
                }
            }
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, 
     * java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes attributes)
    {
        if (SVG_ELEMENT.equals(localName))
        {
            String schemaLocation = attributes.getValue(XSI_NAMESPACE, SCHEMA_LOCATION_ATTR);
            // endsWith lets schemaLocation list a namespace before the location.
            if (schemaLocation != null && schemaLocation.endsWith(SCHEMA_URL))
            {
                schemaReferenced = true;
            }
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#resolveEntity(java.lang.String, java.lang.String)
     */
    public InputSource resolveEntity(String publicId, String systemId)
    {
        if (DTD_URL.equals(systemId))
        {
            dtdReferenced = true;
        }
        // Only the system id is recorded; the empty source keeps the parser offline.
        return new InputSource(new ByteArrayInputStream(new byte[0]));
    }

    /**
     * The unchecked cast is erased, so a checked exception leaves without a throws clause; the
     * return type allows "throw rethrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
