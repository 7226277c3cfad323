package net.rim.protocol.http.content.transcoder.css;

/**
 * The interface defining the necessary methods for all CSS parsers
 * in this package.
 */
public interface CSSParser
{
    /**
     * Upper bound on entries in one property value, the same as the rgb() length below.
     */
    public static final int MAX_PROPERTY_VALUE_LENGTH = 11;
    /**
     * The property length required to hold the rgb() call expressions.
     */
    public static final int RGB_FUNCTION_PROPERTY_VALUE_LENGTH = 11;

    /**
     * Processes the binary CSS stream, building the intermediate CSS data
     * structures and writing the data to the output buffer.
     *
     * @param styleSheet Binary CSS data in an <code>byte[]</code>
     */
    public void parseStyleSheet(byte[] styleSheet);

    /**
     * Processes the CSS such that the intermediate CSS data structures
     * are being built and the data being written directly to the output buffer.
     *
     * @param stylesheet CSS text in a <code>String</code>
     */
    public void parseStyleSheet(String stylesheet);

    /**
     * Process the inline style.
     *
     * @param styleSheet
     */
    public void parseStyleDeclaration(String styleSheet);

    /**
     * Returns the original source string parsed by the CSSParser. This is
     * needed to create the constructed string which is then be retrieved
     * using the getString method.
     *
     * @return A <code>String</code> object containing all of the extracted
     * data from the original CSS.
     *
     * @see #getString(int)
     */
    public String getSource();

    /**
     * Returns the index of the start of the string in the source CSS
     * stream referenced by the index in the selector string table.
     *
     * @param index the index of the string in the selector string table
     *
     * @return An <code>int</code> representing the index where the string
     *         starts in the source CSS stream.
     */
    public int getStringStartIndex(int index);

    /**
     * Returns the index of the end of the string in the source CSS
     * stream referenced by the index in the selector string table.
     *
     * @param index the index of the string in the selector string table
     *
     * @return An <code>int</code> representing the index where the string
     *         ends in the source CSS stream.
     */
    public int getStringEndIndex(int index);

    /**
     * A string is identified by a start and end index parsed by the
     * CSSParser.
     *
     * @param index index into the internal list of <code>CSSString</code>
     * @return <code>CSSString</code> object
     *
     * @see #getSource
     */
    public CSSString getString(int index);

    /**
     * Returns the url property defined in the format: url(url);
     *
     * @param index index into the internal list of urls
     * @return url in a <code>String</code> object
     *
     * @see #getSource
     */
    public String getURL(int index);
}
