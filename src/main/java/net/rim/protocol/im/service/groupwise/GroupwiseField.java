/*
 * Models one tagged field of the GroupWise wire protocol and its two encodings: parse reads fields
 * from a little-endian binary stream, and toString renders a field as
 * "&tag=...&cmd=...&val=...&type=..." text. Each field holds a tag string, a method code, a value
 * type code and a value; parse produces a String, an Integer or, for TYPE_9 and TYPE_12, a Vector
 * of child fields. parse, toString and getValueAsString walk those child collections recursively,
 * and findByTag and filterByTag search field lists, as GroupwiseConversation does when it builds
 * and reads requests.
 */
package net.rim.protocol.im.service.groupwise;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.Vector;

import net.rim.utility.IntObjectHashMap;

public class GroupwiseField {
    /**
     * Value type codes: this class treats 9 and 12 as child-field collections and 10 and 13 as
     * strings, infers 8 for an Integer, and takes a 0 type byte in parse as the end of a list.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;

    /**
     * Method codes; toString looks each up in METHOD_NAMES for the cmd part, and a field whose
     * method is CMD_1 renders as nothing.
     */
    public static final int CMD_0 = 0;
    public static final int CMD_1 = 1;
    public static final int CMD_2 = 2;
    public static final int CMD_3 = 3;
    public static final int CMD_4 = 4;
    public static final int CMD_5 = 5;
    public static final int CMD_6 = 6;
    public static final int CMD_9 = 9;
    public static final int CMD_10 = 10;
    public static final int CMD_12 = 12;
    public static final int CMD_14 = 14;
    public static final int CMD_15 = 15;
    public static final int CMD_16 = 16;
    public static final int CMD_17 = 17;
    public static final int CMD_19 = 19;
    public static final int CMD_20 = 20;
    public static final int CMD_40 = 40;
    public static final int CMD_41 = 41;
    public static final int CMD_42 = 42;

    public static final String NNM_IP_ADDRESS = "nnmIPAddress";
    public static final String NNM_PORT = "nnmPort";
    public static final String NNM_BROADCAST = "nnmBroadcast";
    public static final String NNM_SYSTEM_BROADCAST = "nnmSystemBroadcast";
    /**
     * Tag names placed in each field's tag slot; findByTag and filterByTag compare tags with
     * equals, so case matters.
     */
    public static final String FA_FOLDER = "NM_A_FA_FOLDER";
    public static final String FA_CONTACT = "NM_A_FA_CONTACT";
    public static final String FA_CONVERSATION = "NM_A_FA_CONVERSATION";
    public static final String FA_MESSAGE = "NM_A_FA_MESSAGE";
    public static final String FA_CONTACT_LIST = "NM_A_FA_CONTACT_LIST";
    public static final String FA_RESULTS = "NM_A_FA_RESULTS";
    public static final String FA_INFO_DISPLAY_ARRAY = "NM_A_FA_INFO_DISPLAY_ARRAY";
    public static final String FA_USER_DETAILS = "NM_A_FA_USER_DETAILS";
    public static final String FA_SEARCH = "NM_A_FA_SEARCH";
    public static final String SZ_OBJECT_ID = "NM_A_SZ_OBJECT_ID";
    public static final String SZ_PARENT_ID = "NM_A_SZ_PARENT_ID";
    public static final String SZ_SEQUENCE_NUMBER = "NM_A_SZ_SEQUENCE_NUMBER";
    public static final String SZ_TYPE = "NM_A_SZ_TYPE";
    public static final String SZ_STATUS = "NM_A_SZ_STATUS";
    public static final String SZ_STATUS_TEXT = "NM_A_SZ_STATUS_TEXT";
    public static final String SZ_DN = "NM_A_SZ_DN";
    public static final String SZ_DISPLAY_NAME = "NM_A_SZ_DISPLAY_NAME";
    public static final String SZ_USERID = "NM_A_SZ_USERID";
    public static final String SZ_CREDENTIALS = "NM_A_SZ_CREDENTIALS";
    public static final String SZ_MESSAGE_BODY = "NM_A_SZ_MESSAGE_BODY";
    public static final String SZ_MESSAGE_TEXT = "NM_A_SZ_MESSAGE_TEXT";
    public static final String UD_MESSAGE_TYPE = "NM_A_UD_MESSAGE_TYPE";
    public static final String FA_PARTICIPANTS = "NM_A_FA_PARTICIPANTS";
    public static final String FA_PARTICIPANT = "NM_A_FA_PARTICIPANT";
    public static final String FA_INVITES = "NM_A_FA_INVITES";
    public static final String FA_EVENT = "NM_A_FA_EVENT";
    public static final String UD_COUNT = "NM_A_UD_COUNT";
    public static final String UD_DATE = "NM_A_UD_DATE";
    public static final String UD_EVENT = "NM_A_UD_EVENT";
    public static final String B_NO_CONTACTS = "NM_A_B_NO_CONTACTS";
    public static final String B_NO_CUSTOMS = "NM_A_B_NO_CUSTOMS";
    public static final String B_NO_PRIVACY = "NM_A_B_NO_PRIVACY";
    public static final String UW_STATUS = "NM_A_UW_STATUS";
    public static final String UD_OBJECT_ID = "NM_A_UD_OBJECT_ID";
    public static final String SZ_TRANSACTION_ID = "NM_A_SZ_TRANSACTION_ID";
    public static final String SZ_RESULT_CODE = "NM_A_SZ_RESULT_CODE";
    public static final String UD_BUILD = "NM_A_UD_BUILD";
    public static final String SZ_AUTH_ATTRIBUTE = "NM_A_SZ_AUTH_ATTRIBUTE";
    public static final String UD_KEEPALIVE = "NM_A_UD_KEEPALIVE";
    public static final String SZ_USER_AGENT = "NM_A_SZ_USER_AGENT";
    public static final String NNM_BLOCKING = "nnmBlocking";
    public static final String NNM_BLOCKING_DENY_LIST = "nnmBlockingDenyList";
    public static final String NNM_BLOCKING_ALLOW_LIST = "nnmBlockingAllowList";
    public static final String SZ_BLOCKING_ALLOW_ITEM = "NM_A_SZ_BLOCKING_ALLOW_ITEM";
    public static final String SZ_BLOCKING_DENY_ITEM = "NM_A_SZ_BLOCKING_DENY_ITEM";
    public static final String NNM_LOCKED_ATTR_LIST = "nnmLockedAttrList";
    public static final String UD_CAPABILITIES = "NM_A_UD_CAPABILITIES";
    public static final String SZ_OBJECT_FLAGS = "NM_A_SZ_OBJECT_FLAGS";

    public static final String GIVEN_NAME = "Given Name";
    public static final String SURNAME = "Surname";
    public static final String TITLE = "Title";
    public static final String OU = "OU";
    public static final String FULL_NAME = "Full Name";

    public static final String NNM_CUSTOM_STATUS_LIST = "nnmCustomStatusList";
    public static final String NNM_CHAT_SERVICE = "nnmChatService";
    public static final String NNM_CHAT_CREATE = "nnmChatCreate";
    public static final String FA_CHAT = "NM_A_FA_CHAT";
    public static final String NNM_DISPLAY_NAME = "nnmDisplayName";
    public static final String NNM_DESCRIPTION = "nnmDescription";
    public static final String NNM_MAX_USERS = "nnmMaxUsers";
    public static final String NNM_DISCLAIMER = "nnmDisclaimer";
    public static final String SZ_ACCESS_FLAGS = "NM_A_SZ_ACCESS_FLAGS";
    public static final String FA_CHAT_ACL = "NM_A_FA_CHAT_ACL";
    public static final String FA_CHAT_ACL_ENTRY = "NM_A_FA_CHAT_ACL_ENTRY";
    public static final String UD_CHAT_RIGHTS = "NM_A_UD_CHAT_RIGHTS";
    public static final String NNM_CHAT_OWNER_DN = "nnmChatOwnerDN";
    public static final String NNM_QUERY = "nnmQuery";
    public static final String UD_PARTICIPANTS = "NM_A_UD_PARTICIPANTS";

    public static final int OP_0 = 0;
    public static final int OP_1 = 1;
    public static final int OP_2 = 2;

    public static final String CODE_4_A = "4";
    public static final String CODE_5_A = "5";
    public static final String CODE_8_A = "8";
    public static final String CODE_9_A = "9";
    public static final String CODE_2_B = "2";
    public static final String CODE_4_B = "4";
    public static final String CODE_5_B = "5";
    public static final String CODE_8_B = "8";
    public static final String CODE_9_B = "9";
    public static final String WILDCARD = "*";
    public static final String CODE_1 = "1";
    public static final String CODE_0 = "0";

    /**
     * Upper bound in bytes on a string value's declared wire length in parse, checked before the
     * value buffer is allocated.
     */
    public static final int MAX_VALUE_LENGTH = 32768; // max size for string value

    /**
     * The three- and four-argument constructors store any codes they are given; only the
     * two-argument constructor derives valueType from the value.
     */
    private int valueType;
    private int method;
    private String tag;
    private Object _value;

    /**
     * Maps a method code to the one-character text written after "&cmd=" by toString.
     */
    private static IntObjectHashMap METHOD_NAMES = new IntObjectHashMap();
    static {
        METHOD_NAMES.put(CMD_4, "G");
        METHOD_NAMES.put(CMD_6, "F");
        METHOD_NAMES.put(CMD_10, "E");
        METHOD_NAMES.put(CMD_12, "D");
        METHOD_NAMES.put(CMD_14, "C");
        METHOD_NAMES.put(CMD_15, "B");
        METHOD_NAMES.put(CMD_16, "A");
        METHOD_NAMES.put(CMD_17, "9");
        METHOD_NAMES.put(CMD_19, "8");
        METHOD_NAMES.put(CMD_20, "7");
        METHOD_NAMES.put(CMD_40, "6");
        METHOD_NAMES.put(CMD_41, "5");
        METHOD_NAMES.put(CMD_42, "4");
        METHOD_NAMES.put(CMD_3, "3");
        METHOD_NAMES.put(CMD_2, "2");
        METHOD_NAMES.put(CMD_5, "1");
        METHOD_NAMES.put(CMD_0, "0");
        METHOD_NAMES.put(CMD_9, "9");
    }

    /**
     * Infers the value type from the value: null becomes the empty string and so TYPE_10, a String
     * gives TYPE_10, an Integer TYPE_8 and any AbstractCollection TYPE_9; anything else throws
     * RuntimeException naming its class. The method code is 0, the same as CMD_0.
     */
    public GroupwiseField(String t, Object v) {
        this.tag = t;
        this._value = v;
        method = TYPE_0;
        if (v == null) {
            v = "";
            this._value = "";
        }
        if (v instanceof String) {
            valueType = TYPE_10;
        } else if (v instanceof Integer) {
            valueType = TYPE_8;
        } else if (v instanceof AbstractCollection) {
            valueType = TYPE_9;
        } else {
            throw new RuntimeException("Cannot determine type conversion: " + v.getClass().getName());
        }
    }

    public GroupwiseField(String t, int valType, Object val) {
        // Uses CMD_0 as the method, and no check ties valType to the value's actual class.
        this(t, CMD_0, valType, val);
    }

    public GroupwiseField(String t, int method, int valType, Object val) {
        this.tag = t;
        this.method = method;
        this.valueType = valType;
        this._value = val;
    }

    public int getType() {
        return valueType;
    }

    public String getTag() {
        return tag;
    }

    public int getMethod() {
        return method;
    }

    public Object getValue() {
        return _value;
    }

    /**
     * Collections are flattened by joining each child's text with single spaces and trimming the
     * ends, so children "a" and "b" give "a b" and an empty collection gives ""; string types
     * return as stored and other types use the value's toString.
     */
    public String getValueAsString() {
        switch (valueType) {
            case TYPE_9:
            case TYPE_12: {
                StringBuilder sb = new StringBuilder();
                // Every element of a collection value must be a GroupwiseField, or the cast in
                // this loop throws.
                for (GroupwiseField gwf : (AbstractCollection<GroupwiseField>) _value) {
                    sb.append(gwf.getValueAsString()).append(' ');
                }
                return sb.toString().trim();
            }
            case TYPE_10:
            case TYPE_13:
                return (String) _value;
            default:
                return _value.toString();
        }
    }

    @Override
    public String toString() {
        // Fields with method CMD_1 or type TYPE_2 contribute no text, which keeps DEVICE_CONTEXT
        // and the INVITE_ fields, built with method 1, out of this text.
        if (method == GroupwiseField.CMD_1 ||
                valueType == GroupwiseField.TYPE_2) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        buf.append("&tag=").append(tag);
        buf.append("&cmd=").append((String) METHOD_NAMES.get(method));
        switch (valueType) {
            case TYPE_9:
            case TYPE_12: {
                // Collections write their child count as the value; the children follow after
                // "&type=" in order, each rendered by its own toString.
                buf.append("&val=").append(((AbstractCollection) _value).size());
                break;
            }
            case TYPE_10:
            case TYPE_13: {
                try {
                    // Only the value is URL-encoded, as UTF-8, so tag NM_A_SZ_DN with CMD_0,
                    // TYPE_13 and value "a b" renders as "&tag=NM_A_SZ_DN&cmd=0&val=a+b&type=13".
                    buf.append("&val=").append(URLEncoder.encode((String) _value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java runtime must support, so this raw fallback is
                    // not expected to run.
                    buf.append("&val=").append((String) _value);
                }
                break;
            }
            default: {
                // Integers and other values are written with their toString, unencoded.
                buf.append("&val=").append(_value);
                break;
            }
        }
        buf.append("&type=").append(valueType);
        if (valueType == GroupwiseField.TYPE_9 || valueType == GroupwiseField.TYPE_12) {
            // Recursion happens here, after the parent's own type, so a nested collection's
            // children follow their parent's text.
            for (Object item : (AbstractCollection) _value) {
                buf.append(item.toString());
            }
        }
        return buf.toString();
    }

    /**
     * Returns the first field whose tag equals tag exactly, or null; every element must be a
     * GroupwiseField.
     */
    public static GroupwiseField findByTag(String tag, AbstractCollection gwfields) {
        for (GroupwiseField field : (AbstractCollection<GroupwiseField>) gwfields) {
            if (field.tag.equals(tag)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Collects every match in collection order into a new Vector, which is empty rather than null
     * when nothing matches.
     */
    public static AbstractCollection filterByTag(String tag, AbstractCollection gwfields) {
        Vector gwlist = new Vector();
        for (GroupwiseField field : (AbstractCollection<GroupwiseField>) gwfields) {
            if (field.tag.equals(tag)) {
                gwlist.add(field);
            }
        }
        return gwlist;
    }

    /**
     * Reads tagged fields from the stream, recursing into collection values.
     * A zero type byte ends the list.
     */
    public static Vector parse(DataInputStream dis, int count) throws IOException {
        Vector fields = new Vector();
        int valType;
        do {
            // count limits how many fields are read: with count 2 the first pass leaves 1 and the
            // second 0, which ends the loop; a negative count never changes, so only a zero type
            // byte stops it, and a count of 0 reads a single field.
            if (count > 0) {
                --count;
            }
            valType = dis.read();
            if (valType == 0) {
                break;
            }
            // After the type byte comes one method byte and then a 4-byte little-endian tag
            // length.
            int tMethod = dis.read();
            // Next, read the 4-byte tag length
            int daLen = GroupwiseService.readIntLE(dis);
            // Tag lengths outside 0 to 64 are a protocol error, raised before the tag buffer is
            // allocated.
            if (daLen < 0 || daLen > 64) {
                throw new IOException("NMERR_PROTOCOL");
            }
            // Lastly, retrieve tag
            byte[] tTagName = new byte[daLen];
            dis.readFully(tTagName);
            // The last byte counted in the length is not kept, so a length of 11 yields a
            // 10-character tag and a length of 0 an empty one.
            int tmpLen = tTagName.length > 0 ? tTagName.length - 1 : 0;
            switch (valType) {
                case TYPE_10:
                case TYPE_13: {
                    // If the value is longer than 32K then we must throw an IOException("NMERR_PROTOCOL")
                    daLen = GroupwiseService.readIntLE(dis);
                    // Only lengths from 0 to MAX_VALUE_LENGTH pass; anything else throws before
                    // the value buffer is allocated.
                    if (daLen < 0 || daLen > GroupwiseField.MAX_VALUE_LENGTH)
                        throw new IOException("NMERR_PROTOCOL");
                    byte[] val = new byte[daLen];
                    dis.readFully(val);
                    // As with the tag, the final byte is dropped: a 6-byte value of "hello" plus
                    // one more byte decodes to "hello".
                    int valLen = val.length > 0 ? val.length - 1 : 0;
                    // The tag bytes are decoded with the platform default charset, the value bytes
                    // as UTF-8.
                    fields.addElement(new GroupwiseField(new String(tTagName, 0, tmpLen), tMethod, valType,
                            new String(val, 0, valLen, "UTF-8")));
                    break;
                }
                case TYPE_12:
                // Little-endian count of child elements
                case TYPE_9: {
                    // A count of 0 or less gives an empty child list without reading more;
                    // otherwise up to that many children are parsed, fewer if a zero type byte
                    // ends them first.
                    int van = GroupwiseService.readIntLE(dis);
                    // recursive parse
                    Vector gwlist = null;
                    if (van > 0)
                        gwlist = GroupwiseField.parse(dis, van);
                    else
                        gwlist = new Vector(0); // empty list of children
                    fields.addElement(new GroupwiseField(new String(tTagName, 0, tmpLen), tMethod, valType, gwlist));
                    break;
                }
                default: {
                    // If not string or object, then read with 4-bytes of little-endian
                    int val = GroupwiseService.readIntLE(dis);
                    // This covers TYPE_8 and any type code not handled above, each read as a
                    // 4-byte little-endian integer and stored as an Integer.
                    fields.addElement(new GroupwiseField(new String(tTagName, 0, tmpLen), tMethod, valType, Integer.valueOf(val)));
                    break;
                }
            }
        } while (valType != 0 && count != 0);
        // A stream that ends cleanly with a zero type byte on the first read returns an empty
        // Vector.
        return fields;
    }
}
