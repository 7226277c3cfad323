package net.rim.protocol.dftp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler customized for parsing of target attributes.
 */
class PropertyXmlHandler extends DefaultHandler {
    /** Tag name for size element */
    private static final String TAG_SIZE = "size";

    /** Tag name for first level attribute element */
    private static final String TAG_ATTRIB = "attrib";

    /** Attribute name for specifying read permissions */
    private static final String ATTR_CAN_READ = "canRead";

    /** Attribute name for specifying write permissions */
    private static final String ATTR_CAN_WRITE = "canWrite";

    /** Attribute name for specifying hidden state */
    private static final String ATTR_IS_HIDDEN = "isHidden";

    /** List of entries loaded from XML document, in document order. */
    private List entries;

    /** Name of currently accessed element */
    private String currentElement;

    /** Non-null value if parsed document is not clean */
    private Exception parseError;

    /** Owner of this handler */
    final AttributeUpdateCommand owner;

    /**
     * Creates new instance of attributes handler. The owning command instance
     * is passed to the entries created during parsing process.
     * 
     * @param owner
     *            the owning command instance
     */
    PropertyXmlHandler(final AttributeUpdateCommand owner) {
        super();
        this.owner = owner;
    }

    /**
     * Returns ordered list of entries loaded from XML document.
     * 
     * @return a never-<code>null</code> list of parsed entries
     */
    public List getEntries() {
        // Returns an immutable empty list when no update was parsed.
        if (entries == null) {
            return Collections.emptyList();
        }

        return entries;
    }

    /**
     * Returns non-<code>null</code> exception informing that parsed
     * document was not clean.
     * 
     * @return non-<code>null</code> object if XML was invalid or
     *         <code>null</code> otherwise
     */
    public Exception getException() {
        return parseError;
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(final String uri, final String localName,
            final String qname, final Attributes attributes) {
        currentElement = qname;
        // One attrib element can yield up to three updates. They are always added in the order
        // canRead, canWrite, isHidden, whatever order the attributes appear in.
        if (TAG_ATTRIB.equals(currentElement)) {
            final String canRead = attributes.getValue(ATTR_CAN_READ);
            if (canRead != null) {
                // Boolean.parseBoolean treats any value other than "true" (ignoring case) as
                // false, so a malformed flag never sets parseError.
                addEntry(new ReadableAttribute(owner, Boolean
                        .parseBoolean(canRead)));
            }

            final String canWrite = attributes.getValue(ATTR_CAN_WRITE);
            if (canWrite != null) {
                addEntry(new WritableAttributeUpdate(owner, Boolean
                        .parseBoolean(canWrite)));
            }

            final String isHidden = attributes.getValue(ATTR_IS_HIDDEN);
            if (isHidden != null) {
                addEntry(new HiddenAttributeHandler(owner, Boolean
                        .parseBoolean(isHidden)));
            }
        }
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(final String uri, final String localName,
            final String qname) {
        // Cleared on every closing tag, so text that follows the size element is not taken as a
        // size.
        currentElement = null;
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] chars, int start, int length) {
        if (TAG_SIZE.equals(currentElement)) {
            try {
                // The text must be a plain signed decimal. Whitespace around the number inside the
                // size element makes parsing fail and sets parseError.
                final long size = Long.parseLong(new String(chars, start,
                        length));
                addEntry(new SizeAttributeUpdate(owner, size));
            } catch (final NumberFormatException e) {
                // Only the last invalid size is kept. Parsing continues, and valid entries are
                // still collected.
                parseError = new DftpException("Invalid size specified: "
                        + new String(chars, start, length));
            }
        }
    }

    /**
     * Adds provided attribute to internal ordered list. The new entry is added
     * to the end of list.
     * 
     * @param entry
     *            the entry to add
     */
    private void addEntry(final EntryAttribute entry) {
        if (entries == null) {
            entries = new ArrayList();
        }

        entries.add(entry);
    }
}
