package net.rim.protocol.dftp;

import net.rim.utility.IntObjectHashMap;
import net.rim.utility.xml.jaxp.CodeBook;

/**
 * Implementation of code book for DFTP. Object of this class is used for
 * conversion between XML and WBXML documents.
 */
final class DftpCodeBook implements CodeBook {
    /**
     * Each table maps a code page number to that page's token table.
     */
    private final IntObjectHashMap tagTables;

    private final IntObjectHashMap attrStartTables;

    private final IntObjectHashMap attrValueTables;

    /**
     * For the encoding book, fromMime is text/xml and toMime is WBXML. The decoding book swaps
     * them.
     */
    private final String fromMime;

    private final String toMime;

    /**
     * Main constructor allowing explicit definition of all fields of this tiny
     * object.
     * 
     * @param tagTables
     *            the codebook used for encoding and decoding of tags
     * @param attrStartTables
     *            the codebook used for encoding and decoding of attribute names
     * @param attrValueTables
     *            the codebook used for encoding and decoding of attribute values
     * @param fromMime
     *            the MIME type used for identification of input representation
     * @param toMime
     *            the MIME type used for identification of output representation
     */
    DftpCodeBook(final IntObjectHashMap tagTables,
            final IntObjectHashMap attrStartTables,
            final IntObjectHashMap attrValueTables, final String fromMime,
            final String toMime) {
        // Tables are stored as passed, not copied, and the getters hand out the same instances.
        this.tagTables = tagTables;
        this.attrStartTables = attrStartTables;
        this.attrValueTables = attrValueTables;
        this.fromMime = fromMime;
        this.toMime = toMime;
    }

    /**
     * @see net.rim.utility.xml.jaxp.CodeBook#getAttrStartTables()
     */
    @Override
    public IntObjectHashMap getAttrStartTables() {
        return attrStartTables;
    }

    /**
     * @see net.rim.utility.xml.jaxp.CodeBook#getAttrValueTables()
     */
    @Override
    public IntObjectHashMap getAttrValueTables() {
        return attrValueTables;
    }

    /**
     * @see net.rim.utility.xml.jaxp.CodeBook#getTagTables()
     */
    @Override
    public IntObjectHashMap getTagTables() {
        return tagTables;
    }

    /**
     * @see net.rim.utility.xml.jaxp.CodeBook#getFromMIME()
     */
    @Override
    public String getFromMIME() {
        return fromMime;
    }

    /**
     * @see net.rim.utility.xml.jaxp.CodeBook#getToMIME()
     */
    @Override
    public String getToMIME() {
        return toMime;
    }

    /**
     * This code book does not define a document type.
     */
    @Override
    public String getDocType() {
        return null;
    }

    /**
     * @return the WBXML public identifier, always 1
     */
    @Override
    public byte getPublicIdentifier() {
        // In WBXML, public identifier 1 is the standard value for an unknown or missing public
        // identifier.
        return 1;
    }
}
