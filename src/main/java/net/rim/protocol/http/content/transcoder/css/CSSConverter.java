package net.rim.protocol.http.content.transcoder.css;

/**
 * Interface implemented by the CSS style sheet converters.
 */
public interface CSSConverter
{
    public static final int MAX_IMPORTS = 100;

    /**
     * Extracts the metadata and converts the style sheet data into different
     * representation.
     *
     * @param styleSheet the data
     * @param baseUrl The base URL of the CSS page
     *
     * @return A <code>String</code> object containing the properly formated
     * style sheet data. A null is returned if an exception occured.
     */
    public String convertStyleSheet(String styleSheet, String baseUrl);

    /**
     * Extracts the metadata and converts the style sheet data into different
     * representation.
     *
     * @param styleSheet the data
     * @param baseUrl The base URL of the CSS page
     *
     * @return A <code>byte[]</code> object containing the properly formated
     * style sheet data. A null is returned if an exception occured.
     */
    public byte[] convertStyleSheet(byte[] styleSheet, String baseUrl);

    /**
     * Style sheet URLs referenced by imports in the converted data. CSSBinaryConverter resolves
     * them through its fetcher when one is present and lists each only once.
     */
    public String[] getImportedStyleSheets();

    /**
     * Provides a mime type identifier for the content type.
     *
     * @return A <code>String</code> identifying the content type.
     */
    public String getStyleSheetType();
}
