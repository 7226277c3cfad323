package net.rim.protocol.dftp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkUtil;
import net.rim.ippp.web.encoding.WebEncoding;

/**
 * Single entry that is contained within a response. Represents selected list
 * of properties associated with single file or directory as an XML fragment.
 * <p>
 * Known properties are
 * <ul>
 * <li><i>name</i> - base name of the file or directory</li>
 * <li><i>attrib</i> - access permissions granted on particular file or
 * directory</li>
 * <li><i>lastModified</i> - last modified time of the file or directory</li>
 * <li><i>size</i> - size of the file</li>
 * <li><i>recursiveSize</i> - recursive size of the directory</li>
 * <li><i>usedSize</i> - used space</li>
 * <li><i>availableSize</i> - available space</li>
 * <li><i>totalSize</i> - total space</li>
 * <li><i>getAllowed</i> - determines whether given file is allowed to be
 * downloaded</li>
 * <li><i>viewAllowed</i> - determines whether given file is allowed to be
 * viewed</li>
 * </ul>
 * </p>
 */
class ResponseEntry {
    /** Tag name for generated entries referencing files. */
    private static final String TYPE_FILE = "file";

    /** Tag name for generated entries referencing directories. */
    private static final String TYPE_DIRECTORY = "directory";

    /** Tag name for naming attribute. */
    private static final String PROP_NAME = "name";

    /** Tag name for size attribute. */
    private static final String PROP_SIZE = "size";

    /** Tag name for attrib attribute. */
    private static final String PROP_ATTRIB = "attrib";

    /** Tag name for lastModified attribute. */
    private static final String PROP_LAST_MODIFIED = "lastModified";

    /** Tag name for recursiveSize attribute. */
    private static final String PROP_RECURSIVE_SIZE = "recursiveSize";

    /** Tag name for availableSize attribute. */
    private static final String PROP_AVAILABLE_SIZE = "availableSize";

    /** Tag name for usedSize attribute. */
    private static final String PROP_USED_SIZE = "usedSize";

    /** Tag name for totalSize attribute. */
    private static final String PROP_TOTAL_SIZE = "totalSize";

    /** Tag name for getAllowed attribute. */
    private static final String PROP_GET_ALLOWED = "getAllowed";

    /** Tag name for viewAllowed attribute. */
    private static final String PROP_VIEW_ALLOWED = "viewAllowed";

    /**
     * Maps each property name to the handler that writes it. The handlers are shared by all
     * entries, and the map is only read after this static block. Each name also has a tag token in
     * DftpCodeBooks.
     */
    private static final Map PROPERTY_WRITERS = new HashMap();

    static {
        PROPERTY_WRITERS.put(PROP_NAME, new NameAttributeSetter());
        PROPERTY_WRITERS.put(PROP_ATTRIB, new PermissionsHandler());
        PROPERTY_WRITERS.put(PROP_LAST_MODIFIED, new LastModifiedWriter());

        // Size fields
        PROPERTY_WRITERS.put(PROP_SIZE, new SizeHandler());
        PROPERTY_WRITERS.put(PROP_RECURSIVE_SIZE, new DirectorySizeHandler());
        PROPERTY_WRITERS.put(PROP_USED_SIZE, new SizeAttributeSetter());
        PROPERTY_WRITERS.put(PROP_AVAILABLE_SIZE, new AvailableSizeWriter());
        PROPERTY_WRITERS.put(PROP_TOTAL_SIZE, new TotalSizeCollector());

        // Access permissions
        PROPERTY_WRITERS.put(PROP_GET_ALLOWED, new GetAllowedWriter());
        PROPERTY_WRITERS.put(PROP_VIEW_ALLOWED, new ViewAllowedWriter());
    }

    /** This field is used to provide device identification for internal purposes. */
    private final String _deviceId;

    /* Main container for entry definition. */
    private final StringBuilder xmlBuilder;

    /**
     * Creates entry prefixed with the XML declaration.
     * 
     * @param deviceId
     *            the device identification
     * @param properties
     *            the comma-separated list of requested properties or "all"
     * @param file
     *            the described file or directory
     */
    ResponseEntry(final String deviceId, final String properties,
            final NetworkFile file) {
        // Use this form for a standalone document.
        this(deviceId, properties, file, true);
    }

    /**
     * Pass writeXMLDeclaration as false when the entry is embedded in a larger document, such as a
     * LIST response.
     */
    ResponseEntry(final String deviceId, final String properties,
            final NetworkFile file, final boolean writeXMLDeclaration) {
        _deviceId = deviceId;
        xmlBuilder = new StringBuilder();

        if (writeXMLDeclaration) {
            xmlBuilder.append(DftpConstants.XML_DECLARATION);
        }

        // Computed once so that the opening and closing tags always match.
        final boolean isContainer = NetworkUtil.isContainer(file);
        if (isContainer) {
            openTag(TYPE_DIRECTORY);
        } else {
            openTag(TYPE_FILE);
        }

        // Handlers append child elements straight to xmlBuilder, so they must run between the open
        // and close tags. A handler may append nothing.
        if (DftpConstants.ALL_PROPERTIES.equals(properties)) {
            // "all" runs every handler in HashMap order, so the order of child elements, including
            // where name appears, is not fixed.
            final Iterator it = PROPERTY_WRITERS.values().iterator();
            while (it.hasNext()) {
                final PropertyHandler handler = (PropertyHandler) it.next();
                handler.fillProperties(file, this);
            }
        } else {
            // Tokens are trimmed and written in request order. Unknown names are skipped, and a
            // repeated name writes its element twice. properties must not be null, because
            // StringTokenizer rejects it.
            final StringTokenizer tokenizer = new StringTokenizer(properties,
                    DftpConstants.PROPERTY_SEPARATOR);
            while (tokenizer.hasMoreTokens()) {
                final String name = tokenizer.nextToken().trim();
                final PropertyHandler handler = (PropertyHandler) PROPERTY_WRITERS
                        .get(name);
                if (handler == null) {
                    continue;
                }

                handler.fillProperties(file, this);
            }
        }

        if (isContainer) {
            closeTag(TYPE_DIRECTORY);
        } else {
            closeTag(TYPE_FILE);
        }
    }

    /**
     * Returns XML representation of this entry.
     * 
     * @return required XML string
     */
    public String toXmlString() {
        // Complete only once the constructor has returned. Any later setter call would append
        // after the closing tag.
        return xmlBuilder.toString();
    }

    /**
     * Read by handlers whose result depends on the requesting device, such as viewAllowed.
     */
    final String getDeviceId() {
        return _deviceId;
    }

    /**
     * Sets new name for the file or directory that represents this particular
     * entry.
     * 
     * @param name
     *            the name of file or directory
     */
    final void setName(final String name) {
        openTag(PROP_NAME);
        // Escaped because file names can contain characters such as < or &.
        xmlBuilder.append(WebEncoding.escapeXml(name));
        closeTag(PROP_NAME);
    }

    /**
     * Sets new value of 'attrib' parameter. It gives information about file
     * permissions. Request is applied without any validation of attribute
     * values provided by caller.
     * 
     * @param attribute
     *            the new attribute value
     */
    final void setAttrib(final String attribute) {
        // Unlike setName, the value goes in unescaped, so callers must pass text that is already
        // valid XML content.
        openTag(PROP_ATTRIB);
        xmlBuilder.append(attribute);
        closeTag(PROP_ATTRIB);
    }

    /**
     * Sets new value of 'lastModified' parameter. Request is applied without
     * any validation of attribute values provided by caller.
     * 
     * @param lastModified
     *            the new value of last modification time
     */
    final void setLastModified(final long lastModified) {
        openTag(PROP_LAST_MODIFIED);
        // Numbers and booleans are appended as decimal digits or true/false and need no escaping.
        xmlBuilder.append(lastModified);
        closeTag(PROP_LAST_MODIFIED);
    }

    /**
     * Sets new value for 'size' parameter. Request is applied without any
     * validation of attribute values provided by caller.
     * 
     * @param size
     *            the new size attribute value
     */
    final void setSize(final long size) {
        openTag(PROP_SIZE);
        xmlBuilder.append(size);
        closeTag(PROP_SIZE);
    }

    /**
     * Sets new value for 'recursiveSize' parameter. Request is applied without
     * any validation of attribute values provided by caller.
     * 
     * @param size
     *            the new recursive size attribute value
     */
    final void setRecursiveSize(final long size) {
        openTag(PROP_RECURSIVE_SIZE);
        xmlBuilder.append(size);
        closeTag(PROP_RECURSIVE_SIZE);
    }

    /**
     * Sets new value for 'availableSize' parameter. Request is applied without
     * any validation of attribute values provided by caller.
     * 
     * @param size
     *            the new available size attribute value
     */
    final void setAvailableSize(final long size) {
        openTag(PROP_AVAILABLE_SIZE);
        xmlBuilder.append(size);
        closeTag(PROP_AVAILABLE_SIZE);
    }

    /**
     * Sets new value for 'usedSize' parameter. Request is applied without any
     * validation of attribute values provided by caller.
     * 
     * @param size
     *            the new used size attribute value
     */
    final void setUsedSize(final long size) {
        openTag(PROP_USED_SIZE);
        xmlBuilder.append(size);
        closeTag(PROP_USED_SIZE);
    }

    /**
     * Sets new value for 'totalSize' parameter. Request is applied without any
     * validation of attribute values provided by caller.
     * 
     * @param size
     *            the new total size attribute value
     */
    final void setTotalSize(final long size) {
        openTag(PROP_TOTAL_SIZE);
        xmlBuilder.append(size);
        closeTag(PROP_TOTAL_SIZE);
    }

    /**
     * Sets new value for 'getAllowed' parameter.
     * 
     * @param allowed
     *            <code>true</code> value indicates that file is allowed to be
     *            downloaded or <code>false</code> otherwise
     */
    final void setGetAllowed(final boolean allowed) {
        openTag(PROP_GET_ALLOWED);
        xmlBuilder.append(allowed);
        closeTag(PROP_GET_ALLOWED);
    }

    /**
     * Sets new value for 'viewAllowed' parameter.
     * 
     * @param allowed
     *            <code>true</code> value indicates that file is allowed to be
     *            viewed or <code>false</code> otherwise
     */
    final void setViewAllowed(final boolean allowed) {
        openTag(PROP_VIEW_ALLOWED);
        xmlBuilder.append(allowed);
        closeTag(PROP_VIEW_ALLOWED);
    }

    private final void openTag(final String tag) {
        xmlBuilder.append("<").append(tag).append(">");
    }

    private final void closeTag(final String tag) {
        xmlBuilder.append("</").append(tag).append(">");
    }
}
