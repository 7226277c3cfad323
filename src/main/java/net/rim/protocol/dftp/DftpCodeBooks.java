package net.rim.protocol.dftp;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.rim.utility.IntObjectHashMap;
import net.rim.utility.xml.jaxp.CodeBook;

/**
 * Factory class used for constructing DFTP code books.
 */
public class DftpCodeBooks {
    private static final CodeBook XML_CODEBOOK;

    private static final CodeBook WBXML_CODEBOOK;

    /**
     * Factor used for precalculating capacity of hash maps.
     */
    private static final double LOAD_FACTOR = 1.6d;

    /*
     * Builds tag and attribute tables of both code books.
     */
    static {
        // Capacity 1 because only code page 0 is registered.
        final IntObjectHashMap tagTables = new IntObjectHashMap(1);
        final IntObjectHashMap attrStartTables = new IntObjectHashMap(1);
        final IntObjectHashMap attrValueTables = new IntObjectHashMap(1);
        final Hashtable tags = new Hashtable(17);
        final Hashtable attrs = new Hashtable(13);

        // Setup of tags
        tags.put("file", 5);
        // Tokens start at 5 because WBXML reserves 0 through 4 as global tokens. Each value must
        // be unique within its table, since invertTables keeps only one name per token.
        tags.put("directory", 6);
        // These DftpConstants fields are compile-time constants and are inlined. Using them
        // therefore does not initialize DftpConstants, whose own fields call back into this class.
        tags.put(DftpConstants.PROP_NAME, 7);
        tags.put(DftpConstants.PROP_ATTRIB, 8);
        tags.put(DftpConstants.PROP_SIZE, 9);
        tags.put(DftpConstants.PROP_RECURSIVE_SIZE, 10);
        tags.put(DftpConstants.PROP_LAST_MODIFIED, 11);
        tags.put(DftpConstants.PROP_AVAILABLE_SIZE, 12);
        tags.put(DftpConstants.PROP_USED_SIZE, 13);
        tags.put(DftpConstants.PROP_TOTAL_SIZE, 14);
        tags.put(DftpConstants.PROP_GET_ALLOWED, 16);
        tags.put(DftpConstants.PROP_VIEW_ALLOWED, 17);

        // Setup of remaining tags
        tags.put("list", 15);
        tags.put("update", 18);

        // Predefined attribute starts for boolean attributes
        attrs.put("canRead=true", 5);
        // An attribute start token stands for a name together with its value, so each boolean
        // attribute needs two entries.
        attrs.put("canRead=false", 6);
        attrs.put("canWrite=true", 7);
        attrs.put("canWrite=false", 8);
        attrs.put("isHidden=true", 9);
        attrs.put("isHidden=false", 10);

        // Register tables for code page 0
        tagTables.put(0, tags);
        attrStartTables.put(0, attrs);

        // Creation of singletons
        XML_CODEBOOK = new DftpCodeBook(tagTables, attrStartTables,
                attrValueTables, DftpConstants.MIME_XML,
                DftpConstants.MIME_WBXML);
        // The decoding book is built by inverting the same tables, so both directions stay in
        // step. attrValueTables is empty in both.
        WBXML_CODEBOOK = new DftpCodeBook(invertTables(tagTables),
                invertTables(attrStartTables), invertTables(attrValueTables),
                DftpConstants.MIME_WBXML, DftpConstants.MIME_XML);
    }

    /**
     * Returns the DFTP code book that has built-in tables for conversion of
     * XML tags to WBXML tokens.
     * 
     * @return a non-<code>null</code> CodeBook implementation
     */
    public static CodeBook xmlCodeBook() {
        return XML_CODEBOOK;
    }

    /**
     * Returns the DFTP code book that has built-in tables for conversion of
     * WBXML tokens to XML tags.
     * 
     * @return a non-<code>null</code> CodeBook implementation
     */
    public static CodeBook wbxmlCodeBook() {
        return WBXML_CODEBOOK;
    }

    /**
     * Inverts provided code book tables for decoding purposes. Values are
     * interpreted as keys and the keys are stored as mapped values.
     * 
     * @param googleTables
     *            the original tables to invert
     * @return inverted list of provided tables
     */
    private static final IntObjectHashMap invertTables(
            final IntObjectHashMap googleTables) {
        final IntObjectHashMap inverted = new IntObjectHashMap(
                scaleCapacity(googleTables.size()));

        // One slot per registered code page; here only page 0.
        final int[] tags = new int[googleTables.size()];
        googleTables.keysToArray(tags);
        for (int i = 0; i < tags.length; i++) {
            final Hashtable table = (Hashtable) googleTables.get(tags[i]);
            final IntObjectHashMap reversed = new IntObjectHashMap(
                    scaleCapacity(table.size()));
            for (final Iterator iter = table.entrySet().iterator(); iter
                    .hasNext();) {
                final Map.Entry entry = (Map.Entry) iter.next();
                // The values must be Integer for this cast, which the autoboxed ints above
                // satisfy.
                reversed.put(((Integer) entry.getValue()), entry.getKey());
            }

            inverted.put(tags[i], reversed);
        }

        return inverted;
    }

    /**
     * Applies preconfigured load factor for creation of hash maps.
     * 
     * @param capacity
     *            the functional capacity of given map
     * @return resized and usable capacity of map after applying fixed fill
     *         ratio
     */
    private static final int scaleCapacity(final int capacity) {
        // Truncates the result. For example, 14 tags give 22 and 6 attribute starts give 9.
        return (int) (capacity * LOAD_FACTOR);
    }
}
