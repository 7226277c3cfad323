package net.rim.protocol.im.service.groupwise;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

import net.rim.utility.IntHashtable;

/**
 * A tagged value with a method and a type. ARRAY and MV values hold collections of nested
 * NMFields.
 */
public class NMField
{
    public static final int NMFIELD_TYPE_INVALID = 0x00;
    public static final int NMFIELD_TYPE_NUMBER = 0x01;
    public static final int NMFIELD_TYPE_BINARY = 0x02;
    public static final int NMFIELD_TYPE_BYTE = 0x03;
    public static final int NMFIELD_TYPE_UBYTE = 0x04;
    public static final int NMFIELD_TYPE_WORD = 0x05;
    public static final int NMFIELD_TYPE_UWORD = 0x06;
    public static final int NMFIELD_TYPE_DWORD = 0x07;
    public static final int NMFIELD_TYPE_UDWORD = 0x08;
    public static final int NMFIELD_TYPE_ARRAY = 0x09;
    public static final int NMFIELD_TYPE_UTF8 = 0x0a;
    public static final int NMFIELD_TYPE_BOOL = 0x0b;
    public static final int NMFIELD_TYPE_MV = 0x0c;
    public static final int NMFIELD_TYPE_DN = 0x0d;
    public static final int NMFIELD_METHOD_VALID = 0x00;
    public static final int NMFIELD_METHOD_IGNORE = 0x01;
    public static final int NMFIELD_METHOD_DELETE = 0x02;
    public static final int NMFIELD_METHOD_DELETE_ALL = 0x03;
    public static final int NMFIELD_METHOD_EQUAL = 0x04;
    public static final int NMFIELD_METHOD_ADD = 0x05;
    public static final int NMFIELD_METHOD_UPDATE = 0x06;
    public static final int NMFIELD_METHOD_GTE = 0x0a;
    public static final int NMFIELD_METHOD_LTE = 0x0c;
    public static final int NMFIELD_METHOD_NE = 0x0e;
    public static final int NMFIELD_METHOD_EXIST = 0x0f;
    public static final int NMFIELD_METHOD_NOTEXIST = 0x10;
    public static final int NMFIELD_METHOD_SEARCH = 0x11;
    public static final int NMFIELD_METHOD_MATCHBEGIN = 0x13;
    public static final int NMFIELD_METHOD_MATCHEND = 0x14;
    public static final int NMFIELD_METHOD_NOT_ARRAY = 0x28;
    public static final int NMFIELD_METHOD_OR_ARRAY = 0x29;
    public static final int NMFIELD_METHOD_AND_ARRAY = 0x2a;

    public static final String NM_A_IP_ADDRESS = "nnmIPAddress";
    public static final String NM_A_PORT = "nnmPort";   
    public static final String NM_A_FA_FOLDER = "NM_A_FA_FOLDER";
    public static final String NM_A_FA_CONTACT = "NM_A_FA_CONTACT";
    public static final String NM_A_FA_CONVERSATION = "NM_A_FA_CONVERSATION";
    public static final String NM_A_FA_MESSAGE = "NM_A_FA_MESSAGE";
    public static final String NM_A_FA_CONTACT_LIST = "NM_A_FA_CONTACT_LIST";
    public static final String NM_A_FA_RESULTS = "NM_A_FA_RESULTS";
    public static final String NM_A_FA_INFO_DISPLAY_ARRAY = "NM_A_FA_INFO_DISPLAY_ARRAY";
    public static final String NM_A_FA_USER_DETAILS = "NM_A_FA_USER_DETAILS";
    public static final String NM_A_SZ_OBJECT_ID = "NM_A_SZ_OBJECT_ID";
    public static final String NM_A_SZ_PARENT_ID = "NM_A_SZ_PARENT_ID";
    public static final String NM_A_SZ_SEQUENCE_NUMBER = "NM_A_SZ_SEQUENCE_NUMBER";
    public static final String NM_A_SZ_TYPE = "NM_A_SZ_TYPE";
    public static final String NM_A_SZ_STATUS = "NM_A_SZ_STATUS";
    public static final String NM_A_SZ_STATUS_TEXT = "NM_A_SZ_STATUS_TEXT";
    public static final String NM_A_SZ_DN = "NM_A_SZ_DN";
    public static final String NM_A_SZ_DISPLAY_NAME = "NM_A_SZ_DISPLAY_NAME";
    public static final String NM_A_SZ_USERID = "NM_A_SZ_USERID";
    public static final String NM_A_SZ_CREDENTIALS = "NM_A_SZ_CREDENTIALS";
    public static final String NM_A_SZ_MESSAGE_BODY = "NM_A_SZ_MESSAGE_BODY";
    public static final String NM_A_SZ_MESSAGE_TEXT = "NM_A_SZ_MESSAGE_TEXT";
    public static final String NM_A_UD_MESSAGE_TYPE = "NM_A_UD_MESSAGE_TYPE";
    public static final String NM_A_FA_PARTICIPANTS = "NM_A_FA_PARTICIPANTS";
    public static final String NM_A_FA_INVITES = "NM_A_FA_INVITES";
    public static final String NM_A_FA_EVENT = "NM_A_FA_EVENT";
    public static final String NM_A_UD_COUNT = "NM_A_UD_COUNT";
    public static final String NM_A_UD_DATE = "NM_A_UD_DATE";
    public static final String NM_A_UD_EVENT = "NM_A_UD_EVENT";
    public static final String NM_A_B_NO_CONTACTS = "NM_A_B_NO_CONTACTS";
    public static final String NM_A_B_NO_CUSTOMS = "NM_A_B_NO_CUSTOMS";
    public static final String NM_A_B_NO_PRIVACY = "NM_A_B_NO_PRIVACY";
    public static final String NM_A_UW_STATUS = "NM_A_UW_STATUS";
    public static final String NM_A_UD_OBJECT_ID = "NM_A_UD_OBJECT_ID";
    public static final String NM_A_SZ_TRANSACTION_ID = "NM_A_SZ_TRANSACTION_ID";
    public static final String NM_A_SZ_RESULT_CODE = "NM_A_SZ_RESULT_CODE";
    public static final String NM_A_UD_BUILD = "NM_A_UD_BUILD";
    public static final String NM_A_SZ_AUTH_ATTRIBUTE = "NM_A_SZ_AUTH_ATTRIBUTE";
    public static final String NM_A_UD_KEEPALIVE = "NM_A_UD_KEEPALIVE";
    public static final String NM_A_SZ_USER_AGENT = "NM_A_SZ_USER_AGENT";
    public static final String NM_A_BLOCKING = "nnmBlocking";
    public static final String NM_A_BLOCKING_DENY_LIST = "nnmBlockingDenyList";
    public static final String NM_A_BLOCKING_ALLOW_LIST = "nnmBlockingAllowList";
    public static final String NM_A_SZ_BLOCKING_ALLOW_ITEM = "NM_A_SZ_BLOCKING_ALLOW_ITEM";
    public static final String NM_A_SZ_BLOCKING_DENY_ITEM = "NM_A_SZ_BLOCKING_DENY_ITEM";
    public static final String NM_A_LOCKED_ATTR_LIST = "nnmLockedAttrList";

    public static final String NM_FIELD_TRUE = "1";
    public static final String NM_FIELD_FALSE = "0";

    public static final int NMFIELD_MAX_STR_LENGTH = 0x8000;

    /**
     * Maps each method code to the single character written as "cmd" by toString. A method with no
     * entry is written as the text null.
     */
    private static IntHashtable _encodeMethod = new IntHashtable();
    static {
	_encodeMethod.put(NMFIELD_METHOD_EQUAL, "G");
	_encodeMethod.put(NMFIELD_METHOD_UPDATE, "F");
	_encodeMethod.put(NMFIELD_METHOD_GTE, "E");
	_encodeMethod.put(NMFIELD_METHOD_LTE, "D");
	_encodeMethod.put(NMFIELD_METHOD_NE, "C");
	_encodeMethod.put(NMFIELD_METHOD_EXIST, "B");
	_encodeMethod.put(NMFIELD_METHOD_NOTEXIST, "A");
	_encodeMethod.put(NMFIELD_METHOD_SEARCH, "9");
	_encodeMethod.put(NMFIELD_METHOD_MATCHBEGIN, "8");
	_encodeMethod.put(NMFIELD_METHOD_MATCHEND, "7");
	_encodeMethod.put(NMFIELD_METHOD_NOT_ARRAY, "6");
	_encodeMethod.put(NMFIELD_METHOD_OR_ARRAY, "5");
	_encodeMethod.put(NMFIELD_METHOD_AND_ARRAY, "4");
	_encodeMethod.put(NMFIELD_METHOD_DELETE_ALL, "3");
	_encodeMethod.put(NMFIELD_METHOD_DELETE, "2");
	_encodeMethod.put(NMFIELD_METHOD_ADD, "1");
	_encodeMethod.put(NMFIELD_METHOD_VALID, "0");
    };

    private int _type;
    private String _tag;
    private int _method;
    private Object _value;

    /**
     * Creates a new instance of the NMField, which contains two pieces of
     * data - a unique identifier called a TAG, and an OBJECT. The type
     * and method identifiers will be determined automatically based on the
     * supplied object type.
     * 
     * @param tag -
     *            the tag identifying this field.
     * @param value -
     *            an opaque, arbitrary sized type Object. This Object is used
     *            internally as the value of this field.
     */
    public NMField(final String tag, final Object value) {
        _tag = tag;
        _value = value;
        _method = NMFIELD_METHOD_VALID;

        // The type is inferred from the value's class, and any other class throws. A null value
        // throws NullPointerException from getClass instead.
        if (value instanceof String) {
            _type = NMFIELD_TYPE_UTF8; // default
        } else if (value instanceof Integer) {
            // In the absence of any other information, we treat an
            // integer field
            // as containing a UDWORD.
            _type = NMFIELD_TYPE_UDWORD;
        } else if (value instanceof AbstractCollection) {
            _type = NMFIELD_TYPE_ARRAY;
        } else {
            throw new RuntimeException("Cannot determine type conversion: " + value.getClass().getName());
        }
    }

    /**
     * Creates a new instance of the NMField, which contains three pieces of
     * data - a unique identifier called a TAG, a TYPE, and an OBJECT. The
     * method is set to NMFIELD_METHOD_VALID.
     * 
     * @param tag -
     *            the tag identifying this field.
     * @param type -
     *            the type identifier of the value.
     * @param value -
     *            an opaque, arbitrary sized type Object. This Object is used
     *            internally as the value of this field.
     */
    public NMField(final String tag, final int type, final Object value) {
        this(tag, NMFIELD_METHOD_VALID, type, value);
    }

    /**
     * Creates a new instance of the NMField, which contains four pieces of
     * data - a unique identifier called a TAG, a METHOD, a TYPE, and an OBJECT.
     * 
     * @param tag -
     *            the tag identifying this field.
     * @param method -
     *            the comparison method used in comparison.
     * @param type -
     *            the type identifier of the value.
     * @param value -
     *            an opaque, arbitrary sized type Object. This Object is used
     *            internally as the value of this field.
     */
    public NMField(final String tag, final int method, final int type, final Object value) {
        // Nothing checks that type matches the value. toString casts by type, so ARRAY and MV need
        // an AbstractCollection, and UTF8 and DN need a String.
        _tag = tag;
        _method = method;
        _type = type;
        _value = value;
    }

    /**
     * Returns the type identifier for this NMField.
     * 
     * @return the type identifier for this NMField.
     * @see NMFIELD_TYPE_INVALID
     * @see NMFIELD_TYPE_NUMBER
     * @see NMFIELD_TYPE_BINARY
     * @see NMFIELD_TYPE_BYTE
     * @see NMFIELD_TYPE_UBYTE
     * @see NMFIELD_TYPE_WORD
     * @see NMFIELD_TYPE_UWORD
     * @see NMFIELD_TYPE_DWORD
     * @see NMFIELD_TYPE_UDWORD
     * @see NMFIELD_TYPE_ARRAY
     * @see NMFIELD_TYPE_UTF8
     * @see NMFIELD_TYPE_BOOL
     * @see NMFIELD_TYPE_MV
     * @see NMFIELD_TYPE_DN
     */
    public int getType() {
        return _type;
    }

    /**
     * Returns the tag being used to identify this field.
     * 
     * @return the tag identifying this field.
     */
    public String getTag() {
        return _tag;
    }

    /**
     * Returns the comparison method used to decide what methods should be run
     * during comparison.
     * 
     * @return the comparison method of this field.
     */
    public int getMethod() {
        return _method;
    }

    /**
     * Returns the Object being used to store the value of this field.
     * 
     * @return an opaque, type Object. This Object is used internally as the
     *         value of this field.
     */
    public Object getValue() {
        return _value;
    }

    /**
     * Returns a string representation of this field.
     * 
     * @return the generated string.
     */
    public String toString() {
        // IGNORE and BINARY fields produce no text, so they drop out of an encoded request.
        if (_method == NMFIELD_METHOD_IGNORE) {
            return "";
        }
        
        if (_type == NMFIELD_TYPE_BINARY) {
            return "";
        }

        StringBuffer buf = new StringBuffer();

        // Output order is tag, cmd, val, type, then any nested fields. Example: tag
        // NM_A_SZ_DISPLAY_NAME with value "a b" gives
        // "&tag=NM_A_SZ_DISPLAY_NAME&cmd=0&val=a+b&type=10".
        buf.append("&tag=").append(_tag);
        buf.append("&cmd=").append((String) _encodeMethod.get(_method));
        switch (_type) {
            case NMFIELD_TYPE_ARRAY: // fall through
            case NMFIELD_TYPE_MV:
                // For collections val holds the element count. Each element's own "&tag=..." text
                // follows right after type, so a 2-element array writes "&val=2" and then two
                // field strings.
                buf.append("&val=").append(((AbstractCollection)_value).size());
                break;
            case NMFIELD_TYPE_DN: // fall through
            case NMFIELD_TYPE_UTF8:
                try {
                    // The platform always supports UTF-8, so the fallback that appends the raw
                    // string is not expected to run.
                    buf.append("&val=").append(URLEncoder.encode((String)_value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    buf.append("&val=").append((String)_value);
                }
                break;
            default:
                buf.append("&val=").append(_value);
                break;
        }
        buf.append("&type=").append(_type);
        if (_type == NMFIELD_TYPE_ARRAY || _type == NMFIELD_TYPE_MV) {
            Iterator iter = ((AbstractCollection)_value).iterator();
            while (iter.hasNext()) {
                buf.append(iter.next().toString());
            }
        }

        return buf.toString();
    }

    /**
     * Locate the first field in the specified collection with the given tag
     * value.
     * 
     * @param tag
     *            The tag to search with.
     * @param c
     *            The collection to search in.
     * @return The located field, or null if one wasn't found.
     */
    public static NMField locateField(String tag, AbstractCollection c) {
        Iterator iter = c.iterator();
        NMField f;
        while (iter.hasNext()) {
            f = (NMField) iter.next();
            // The match is case-sensitive and the first one wins. Every element must be an NMField
            // or the cast throws.
            if (f._tag.equals(tag))
                return f;
        }
        return null;
    }

    /**
     * Locate all fields in the specified collection with the given tag value.
     * 
     * @param tag
     *            The tag to search with.
     * @param c
     *            The collection to search in.
     * @return The group of located fields, which may be empty.
     */
    public static AbstractCollection locateFields(final String tag, final AbstractCollection c) {
        // Collection order is kept, and the result is an empty Vector rather than null when
        // nothing matches.
        Vector fields = new Vector();

        Iterator iter = c.iterator();
        NMField field;
        while (iter.hasNext()) {
            field = (NMField) iter.next();
            if (field.getTag().equals(tag)) {
                fields.add(field);
            }
        }

        return fields;
    }

    /**
     * Reads a vector of NMFields from the specified stream. This method reads
     * from the stream until it has read the specified number of fields, and
     * returns a vector containing those fields. Note that fields that contain
     * other fields are read together with all of their nested fields.
     * 
     * @param src -
     *            the input stream to read fields from.
     * @param count -
     *            the number of fields to read in.
     * @return A vector containing the read fields.
     * @throws IOException if the stream fails or the data is malformed.
     */
    public static Vector readFields(DataInputStream src, int count) throws IOException
    {
        // Arrays are read without recursion: parents is a stack of open arrays, and the outer loop
        // closes them one at a time.
        boolean done = false;
        Vector fields = new Vector();
        Vector parents = new Vector(); // enclosing arrays still being read
        int len;
        int typ;

        for (;;) {
        if (!done) {
        do {
            // A positive count is decremented per field read at this level. A negative count is
            // never decremented, so that level reads until a type-0 terminator.
            if (count > 0) {
                --count;
            }

            // read TYPE
            typ = src.read();
            // Type 0 ends only the current level, even before count is reached. It consumes just
            // the type byte.
            if (typ == NMFIELD_TYPE_INVALID) {
                // type of 0 is the Document Terminator type
                done = true;
                break;
            }

            // read METHOD 
            int mthd = src.read();

            // read the TAG length
            len = GroupwiseService.readIntLE(src);
            // The cap of 64 includes the null terminator byte.
            if (len < 0 || len > 64) { // prevent an enormous byte array from being created
                throw new IOException("NMERR_PROTOCOL");
            }

            // the last byte of the tag is a null terminator and is dropped
            byte[] bufTag = new byte[len];
            src.readFully(bufTag);
            // The tag is decoded with the platform default charset. Example: len 5 holding "abcd"
            // plus terminator gives tag "abcd"; len 0 gives "".
            int tagLen = (bufTag.length > 0) ? (bufTag.length-1) : 0;
            
            // read VALUE
            switch (typ) {
                case NMFIELD_TYPE_DN: // fall through
                case NMFIELD_TYPE_UTF8:
                    // read value length from stream
                    len = GroupwiseService.readIntLE(src);
			
                    // The limit is 0x8000, that is 32768 bytes, terminator included.
                    if ( len < 0 || len > NMFIELD_MAX_STR_LENGTH ) {
                        // above length of packet is too large - must be malformed
                        throw new IOException("NMERR_PROTOCOL");
                    }
                    
                    // the last byte of the value is a null terminator and is dropped
                    byte[] value = new byte[len];
                    src.readFully(value);
                    // The value is decoded as UTF-8, unlike the tag.
                    int valLen = (value.length > 0) ? (value.length - 1) : 0;
                    fields.add(new NMField(new String(bufTag, 0, tagLen),
                                           mthd, typ, 
                                           new String(value, 0, valLen, "UTF-8")));
                    break;
                case NMFIELD_TYPE_ARRAY: // fall through
                case NMFIELD_TYPE_MV: {
                    int arrayCount = GroupwiseService.readIntLE(src);
                    // A non-empty array saves this level's state (vector, remaining count, tag,
                    // method, type) on parents and reads arrayCount nested fields into a fresh
                    // vector. The continue re-tests the loop condition with the new count.
                    if (arrayCount > 0) {
                        // read the nested fields before continuing with this level
                        parents.add(new Object[] { fields, new Integer(count),
                                                   new String(bufTag, 0, tagLen),
                                                   new Integer(mthd), new Integer(typ) });
                        fields = new Vector();
                        count = arrayCount;
                        continue;
                    }
                    // empty vector for case were no fields read
                    fields.add(new NMField(new String(bufTag, 0,tagLen), mthd, typ, new Vector(0)));
                    break;
                }
                default:
                    // Every other type is read with readIntLE and boxed as an Integer, whatever
                    // its declared width or sign.
                    int intValue = GroupwiseService.readIntLE(src);
                    fields.add(new NMField(new String(bufTag, 0, tagLen), mthd, typ, new Integer(intValue)));
                    break;
                }
        }
        while (!done && count != 0);
        }

        // With no open arrays this is the top level, so its fields are the result.
        if (parents.isEmpty()) {
            return fields;
        }

        // Closing an array: its children become the value of the parent field, which is appended
        // after the parent's earlier fields, and reading resumes with the parent's remaining
        // count. Example: top count 2 whose first field is an array of 3 reads 3 children, then
        // one more top-level field.
        Object[] parent = (Object[]) parents.remove(parents.size() - 1);
        Vector arrayValue = fields;
        fields = (Vector) parent[0];
        count = ((Integer) parent[1]).intValue();
        fields.add(new NMField((String) parent[2], ((Integer) parent[3]).intValue(),
                               ((Integer) parent[4]).intValue(), arrayValue));
        // If the parent level has no fields left, reading is skipped and the next enclosing array
        // is closed at once.
        done = (count == 0);
        }
    }
}
