/*
 * Names the XML elements and attributes of a codebook document and the parts of the dotted
 * property keys that Codebook and CodebookHandler read.
 */
package net.rim.utility.httpcompression;

/**
 * Codebook constants.
 */
public interface CodebookConstants
{
    public static final String CODEBOOK_TAG = "HttpHeaderCodebook";
    public static final String VERSION_TAG = "version";
    public static final String HEADERS_TAG = "headers";
    public static final String HEADER_TAG = "header";
    public static final String VALUE_TYPES_TAG = "valueTypes";
    public static final String ESCAPEDTEXT_TAG = "escapedTextType";
    public static final String ESCAPEVALUE_TAG = "escapeValue";
    public static final String MESSAGELINE_TAG = "messageLine";
    public static final String NAME_ATTR = "name";
    /**
     * Serves both as an XML attribute and as the first part of property keys such as
     * valueType.<name>.values.
     */
    public static final String VALUE_TYPE_ATTR = "valueType";
    public static final String VALUE_ATTR = "value";
    public static final String CODE_ATTR = "code";
    public static final String CASE_SENSITIVE_ATTR = "caseSensitive";
    /**
     * These three value-type names resolve to built-in coders; any other name must be defined as
     * an escaped text type.
     */
    public static final String INTEGER_TYPE = "Integer";
    public static final String TEXT_TYPE = "Text-value";
    public static final String DATE_TYPE = "Date";
    public static final String COUNT = "count";
    public static final String VALUES = "values";
    public static final String MAPPING = "mapping";
    public static final String DEVICE = "device";
    public static final String COMPRESSION = "compression";
    public static final String MAPPING_COUNT = "mappingCount";
}
