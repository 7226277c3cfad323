package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;
import java.io.Reader;

/**
 * The interfaces for events of an XML parser, such as an HTML parser.
 */
public interface MarkupContentHandler
{
    /**
     * Indicates the start of an opening element or a compact, self-closing element (the one that
     * ends with "/>").
     *
     * @param name The element's name.
     */
    void startOpeningElement(char[] name);

    /**
     * Indicates the start of a closing element.
     *
     * @param name The element's name.
     */
    void startClosingElement(char[] name);

    void startDocument();

    /**
     * HTMLParser passes attribute names in lowercase; values keep their case and may be empty.
     */
    void attributeName(char[] ch, int start, int length);

    void attributeValue(char[] ch, int start, int length);

    void characters(char[] ch, int start, int length);

    /**
     * Called when a start tag's '>' is reached, after its attribute events. HTMLParser passes
     * itself and its reader.
     */
    void endElement(Parser parser, Reader reader) throws IncorrectEncodingException, IOException;

    void endDocument() throws IOException;

    /**
     * Returns the object that was constructed by this content handler.
     *
     * @return The constructed result.
     */
    Object getDocument();
}
