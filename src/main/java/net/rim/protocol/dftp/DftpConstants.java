package net.rim.protocol.dftp;

import net.rim.utility.xml.jaxp.CodeBook;

/**
 * Definition of DFTP protocol constants.
 * <p>
 * DFTP protocol implements following set of operations.
 * <table border="0">
 * <tr>
 * <td valign="top">LIST</td>
 * <td valign="top">lists contents of specific directory</td>
 * </tr>
 * <tr>
 * <td valign="top">STAT</td>
 * <td valign="top">lists single directory entry</td>
 * </tr>
 * <tr>
 * <td valign="top">GET</td>
 * <td valign="top">reads specified file</td>
 * </tr>
 * <tr>
 * <td valign="top">PUT</td>
 * <td valign="top">writes specified file</td>
 * </tr>
 * <tr>
 * <td valign="top">MOVE</td>
 * <td valign="top">moves specified file to given destination</td>
 * </tr>
 * <tr>
 * <td valign="top">MKDIR</td>
 * <td valign="top">creates new directory</td>
 * </tr>
 * <tr>
 * <td valign="top">DELETE</td>
 * <td valign="top">deletes specified file</td>
 * </tr>
 * <tr>
 * <td valign="top">UPDATE</td>
 * <td valign="top">updates attributes associated with specified file or
 * directory</td>
 * </tr>
 * </table>
 * </p>
 */
public interface DftpConstants {
    /** Protocol version tag. */
    String PROTOCOL_VERSION = "DFTP/1.1";

    /** DFTP <i>LIST</i> command tag. Lists contents of a directory. */
    String METHOD_LIST = "LIST";

    /** DFTP <i>STAT</i> command tag. */
    String METHOD_STAT = "STAT";

    /** DFTP <i>GET</i> command tag. */
    String METHOD_GET = "GET";

    /** DFTP <i>PUT</i> command tag. */
    String METHOD_PUT = "PUT";

    /** DFTP <i>MOVE</i> command tag. */
    String METHOD_MOVE = "MOVE";

    /**
     * DFTP <i>MKDIR</i> command tag. This operation requests creation of
     * directory specified by requested URI.
     */
    String METHOD_MKDIR = "MKDIR";

    /** DFTP <i>DELETE</i> command tag. */
    String METHOD_DELETE = "DELETE";

    /**
     * DFTP <i>UPDATE</i> command tag. Update command allows to change
     * attributes of specified file or directory.
     */
    String METHOD_UPDATE = "UPDATE";

    /** Response code for success result. */
    int SC_OK = 200;

    /** Response code for requests violating protocol specification. */
    int SC_BAD_REQUEST = 400;

    /** Response code for unauthorized access. */
    int SC_UNAUTHORIZED = 401;

    /** Response code for forbidden access. */
    int SC_FORBIDDEN = 403;

    /** Response code for resources that are not found. */
    int SC_NOT_FOUND = 404;

    /** Response code for not acceptable results of transcoding. */
    int SC_NOT_ACCEPTABLE = 406;

    /** Response code for internal error conditions. */
    int SC_INTERNAL_ERROR = 500;

    /** Response code for unimplemented functionality. */
    int SC_NOT_IMPLEMENTED = 501;

    /** Accept header field. */
    String HEADER_ACCEPT = "Accept";

    /** Authorization header field. */
    String HEADER_AUTHORIZATION = "Authorization";

    /** Force-authorization header field. */
    String HEADER_FORCE_AUTHORIZATION = "Force-authorization";

    /** Cache-authorization header field. */
    String HEADER_CACHE_AUTHORIZATION = "Cache-authorization";

    /** Content-length header field. */
    String HEADER_CONTENT_LENGTH = "Content-length";

    /** Content-type header field. */
    String HEADER_CONTENT_TYPE = "Content-type";

    /**
     * Transfer-encoding header field.
     * 
     * @see #TRANSFER_ENCODING_CHUNKED
     */
    String HEADER_TRANSFER_ENCODING = "Transfer-encoding";

    /** Error-details header field. */
    String HEADER_ERROR_DETAILS = "Error-details";

    /** Original-filename header field. */
    String HEADER_ORIGINAL_FILENAME = "Original-filename";

    /** Original-authorization header field. */
    String HEADER_ORIGINAL_AUTHORIZATION = "Original-authorization";

    /** Original-delete header field. */
    String HEADER_ORIGINAL_DELETE = "Original-delete";

    /** Destination-overwrite header field. */
    String HEADER_DESTINATION_OVERWRITE = "Destination-overwrite";

    /**
     * Stat-filter header. Comma-separated list of properties written for each
     * entry; unknown tokens are ignored.
     */
    String HEADER_STAT_FILTER = "Stat-filter";

    /**
     * List-filter header. Filter that is applied on listing results.
     */
    String HEADER_LIST_FILTER = "List-filter";

    /**
     * List-hidden header. Determines whether hidden files should be listed.
     */
    String HEADER_LIST_HIDDEN = "List-hidden";

    /**
     * List-capability header. Boolean value contained within specifies
     * whether response to <i>LIST</i> query should carry the encoded network
     * capabilities.
     */
    String HEADER_LIST_CAPABILITY = "List-capability";

    /** Header for requesting transcoded content. */
    String HEADER_TRANSCODE_CONTENT = "X-RIM-Transcode-Content";

    /** Header carrying the code book URL. */
    String HEADER_CODEBOOK_URL = "X-RIM-CodeBookURL";

    /** Header carrying UCS meta data. */
    String HEADER_UCS_META = "X-RIM-UCS-Meta";

    /** Flag specifying readable state on the file. */
    char ATTR_READ_FLAG = 'R';

    /** Flag specifying writable state on the file. */
    char ATTR_WRITE_FLAG = 'W';

    /** Positive flag value. */
    boolean FLAG_TRUE = true;

    /** Negative flag value. */
    boolean FLAG_FALSE = false;

    /** Location of code book. */
    String CODEBOOK_URL = "http://www.dftp.example/dftp/dftp_1.1.cb";

    /** XML declaration prepended to generated documents. */
    String XML_DECLARATION = "<?xml version=\"1.0\"?>";

    /** Code book used for conversion of XML streams to WBXML. */
    CodeBook XML_CODEBOOK = DftpCodeBooks.xmlCodeBook();

    /** Code book used for conversion of WBXML streams to XML. */
    CodeBook WBXML_CODEBOOK = DftpCodeBooks.wbxmlCodeBook();

    /** Character encoding of documents. */
    String ENCODING_UTF8 = "UTF-8";

    /** Device profile request header. */
    String HEADER_PROFILE = "profile";

    /** XML document MIME type. */
    String MIME_XML = "text/xml";

    /** WBXML document MIME type. */
    String MIME_WBXML = "application/vnd.wap.wbxml";

    /** Alternative MIME type for WBXML stream. */
    String MIME_WBXML_ALT = "application/vnd.wap.wbxml";

    /** Chunked transfer-encoding value. */
    String TRANSFER_ENCODING_CHUNKED = "chunked";

    /** Line terminator. */
    String CRLF = "\r\n";

    /** Single space for ease of understanding. */
    String SPACE = " ";

    /** Colon used in host:port definitions. */
    char COLON = ':';

    /** Comma. */
    String COMMA = ",";

    /** Simple slash. */
    char SLASH = '/';

    /** Dot character. */
    char DOT = '.';

    /** Common 'empty' string definition. */
    String EMPTY = "";

    /** Disabled binary flag. */
    boolean FLAG_DISABLED = false;

    /** Enabled binary flag. */
    boolean FLAG_ENABLED = true;

    /** The value specifying that all file / directory properties are listed. */
    String ALL_PROPERTIES = "all";

    /** Separator of the comma-separated list of returned properties. */
    String PROPERTY_SEPARATOR = ",";

    /** Tag name for naming attribute. */
    String PROP_NAME = "name";

    /** Tag name for attrib attribute. */
    String PROP_ATTRIB = "attrib";

    /** Tag name for lastModified attribute. */
    String PROP_LAST_MODIFIED = "lastModified";

    /** Tag name for size attribute. */
    String PROP_SIZE = "size";

    /** Tag name for recursiveSize attribute. */
    String PROP_RECURSIVE_SIZE = "recursiveSize";

    /** Tag name for availableSize attribute. */
    String PROP_AVAILABLE_SIZE = "availableSize";

    /** Tag name for usedSize attribute. */
    String PROP_USED_SIZE = "usedSize";

    /** Tag name for totalSize attribute. */
    String PROP_TOTAL_SIZE = "totalSize";

    /** Tag name for getAllowed attribute. */
    String PROP_GET_ALLOWED = "getAllowed";

    /** Tag name for viewAllowed attribute. */
    String PROP_VIEW_ALLOWED = "viewAllowed";

    /** Full set of default properties. */
    String DEFAULT_PROPERTIES_FULL = PROP_NAME
            + PROPERTY_SEPARATOR
            + PROP_SIZE
            + PROPERTY_SEPARATOR
            + PROP_ATTRIB
            + PROPERTY_SEPARATOR
            + PROP_LAST_MODIFIED
            + PROPERTY_SEPARATOR
            + PROP_GET_ALLOWED
            + PROPERTY_SEPARATOR
            + PROP_VIEW_ALLOWED;

    /** Tags associated with reduced set of entry attributes. */
    String DEFAULT_PROPERTIES_SHORT = PROP_NAME + PROPERTY_SEPARATOR
            + PROP_ATTRIB + PROPERTY_SEPARATOR + PROP_LAST_MODIFIED;

    /** Flag specifying hidden state on the file. */
    char ATTR_HIDDEN_FLAG = 'H';
}
