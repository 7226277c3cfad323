/*
 * Holds one protocol attribute: a tag name, a category code, a type code and a value that is a
 * string, an integer or a collection of nested attributes. readAttributes decodes a binary stream
 * into a tree of these objects, recursing for collection types. toString turns a tree back into a
 * flat "&tag=&cmd=&val=&type=" text in which each collection's children follow it directly.
 * getStringValue flattens a value to plain text, and findByName and filterByName look attributes
 * up by tag. TAG_NAMES is static state filled once at class load and read only by toString.
 */
package net.rim.ippp.groupwise.codec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.core.base.util.KindIndex;
import net.rim.protocol.im.service.groupwise.NMField;

/**
 * Represents a protocol attribute (tag, command, type and value)
 */
public class NmAttribute
{
    /**
     * Type codes as this class handles them: TYPE_9 and TYPE_12 hold collections of nested
     * attributes, TYPE_10 and TYPE_13 hold strings, every other code is read from a stream as an
     * integer, and TYPE_2 makes toString emit nothing.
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

    ///////////////////////////////////////////////////////////////////
    /// Cardinal field category(command) values.
    ///////////////////////////////////////////////////////////////////
    public static final int CMD_0 = 0;
    /**
     * Category codes. Every one except CMD_1 has an entry in TAG_NAMES; CMD_1 needs none because
     * toString returns an empty string for it before any lookup.
     */
    public static final int CMD_1 = 1;
    public static final int CMD_2 = 2;
    public static final int CMD_3 = 3;
    public static final int CMD_4 = 4;
    public static final int CMD_5 = 5;
    public static final int CMD_6 = 6;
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

    ///////////////////////////////////////////////////////////////////
    /// Cardinal field tag values.
    ///////////////////////////////////////////////////////////////////
    public static final String ATTR_IP_ADDRESS = "nnmIPAddress";
    public static final String ATTR_PORT = "nnmPort";
    public static final String ATTR_FOLDER = "NM_A_FA_FOLDER";
    public static final String ATTR_CONTACT = "NM_A_FA_CONTACT";
    public static final String ATTR_CONVERSATION = "NM_A_FA_CONVERSATION";
    public static final String ATTR_MESSAGE = "NM_A_FA_MESSAGE";
    public static final String ATTR_CONTACT_LIST = "NM_A_FA_CONTACT_LIST";
    public static final String ATTR_RESULTS = "NM_A_FA_RESULTS";
    public static final String ATTR_INFO_DISPLAY_ARRAY = "NM_A_FA_INFO_DISPLAY_ARRAY";
    public static final String ATTR_USER_DETAILS = "NM_A_FA_USER_DETAILS";

    public static final String ATTR_OBJECT_ID = "NM_A_SZ_OBJECT_ID";
    public static final String ATTR_PARENT_ID = "NM_A_SZ_PARENT_ID";
    public static final String ATTR_SEQUENCE_NUMBER = "NM_A_SZ_SEQUENCE_NUMBER";
    public static final String ATTR_TYPE = "NM_A_SZ_TYPE";
    public static final String ATTR_STATUS = "NM_A_SZ_STATUS";
    public static final String ATTR_STATUS_TEXT = "NM_A_SZ_STATUS_TEXT";
    public static final String ATTR_DN = "NM_A_SZ_DN";
    public static final String ATTR_DISPLAY_NAME = "NM_A_SZ_DISPLAY_NAME";
    public static final String ATTR_USERID = "NM_A_SZ_USERID";
    public static final String ATTR_CREDENTIALS = "NM_A_SZ_CREDENTIALS";
    public static final String ATTR_MESSAGE_BODY = "NM_A_SZ_MESSAGE_BODY";
    public static final String ATTR_MESSAGE_TEXT = "NM_A_SZ_MESSAGE_TEXT";
    public static final String ATTR_MESSAGE_TYPE = "NM_A_UD_MESSAGE_TYPE";
    public static final String ATTR_PARTICIPANTS = "NM_A_FA_PARTICIPANTS";
    public static final String ATTR_PARTICIPANT = "NM_A_FA_PARTICIPANT";
    public static final String ATTR_INVITES = "NM_A_FA_INVITES";
    public static final String ATTR_EVENT = "NM_A_FA_EVENT";
    public static final String ATTR_COUNT = "NM_A_UD_COUNT";
    public static final String ATTR_DATE = "NM_A_UD_DATE";
    public static final String ATTR_UD_EVENT = "NM_A_UD_EVENT";
    public static final String ATTR_NO_CONTACTS = "NM_A_B_NO_CONTACTS";
    public static final String ATTR_NO_CUSTOMS = "NM_A_B_NO_CUSTOMS";
    public static final String ATTR_NO_PRIVACY = "NM_A_B_NO_PRIVACY";
    public static final String ATTR_UW_STATUS = "NM_A_UW_STATUS";
    public static final String ATTR_UD_OBJECT_ID = "NM_A_UD_OBJECT_ID";
    public static final String ATTR_TRANSACTION_ID = "NM_A_SZ_TRANSACTION_ID";
    public static final String ATTR_RESULT_CODE = "NM_A_SZ_RESULT_CODE";
    public static final String ATTR_BUILD = "NM_A_UD_BUILD";
    public static final String ATTR_AUTH_ATTRIBUTE = "NM_A_SZ_AUTH_ATTRIBUTE";
    public static final String ATTR_KEEPALIVE = "NM_A_UD_KEEPALIVE";
    public static final String ATTR_USER_AGENT = "NM_A_SZ_USER_AGENT";
    public static final String ATTR_BLOCKING = "nnmBlocking";
    public static final String ATTR_BLOCKING_DENY_LIST = "nnmBlockingDenyList";
    public static final String ATTR_BLOCKING_ALLOW_LIST = "nnmBlockingAllowList";
    public static final String ATTR_BLOCKING_ALLOW_ITEM = "NM_A_SZ_BLOCKING_ALLOW_ITEM";
    public static final String ATTR_BLOCKING_DENY_ITEM = "NM_A_SZ_BLOCKING_DENY_ITEM";

    public static final String ATTR_LOCKED_ATTR_LIST = "nnmLockedAttrList";
    public static final String ATTR_CAPABILITIES = "NM_A_UD_CAPABILITIES";

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;

    ///////////////////////////////////////////////////////////////////
    /// Cardinal field value strings.
    //////////////////////////////////////////////////////////////////
    public static final String TRUE_STRING = "1";
    public static final String FALSE_STRING = "0";

    /**
     * Upper bound of 32 * 1024 = 32768 bytes on a string value's length in readAttributes,
     * terminator included; a larger or negative length raises an IOException.
     */
    public static final int MAX_VALUE_LENGTH = 32 * 1024;

    ///////////////////////////////////////////////////////////////////
    /// Mapping from field cmd to its code string
    //////////////////////////////////////////////////////////////////
    private static KindIndex TAG_NAMES;

    /**
     * Maps each category to the code string that toString writes after "&cmd="; for example
     * category 16 (CMD_16) is written as "A" and category 0 as "0".
     */
    static
    {
        TAG_NAMES = new KindIndex();
        TAG_NAMES.put(4, "G");
        TAG_NAMES.put(6, "F");
        TAG_NAMES.put(10, "E");
        TAG_NAMES.put(12, "D");
        TAG_NAMES.put(14, "C");
        TAG_NAMES.put(15, "B");
        TAG_NAMES.put(16, "A");
        TAG_NAMES.put(17, "9");
        TAG_NAMES.put(19, "8");
        TAG_NAMES.put(20, "7");
        TAG_NAMES.put(40, "6");
        TAG_NAMES.put(41, "5");
        TAG_NAMES.put(42, "4");
        TAG_NAMES.put(3, "3");
        TAG_NAMES.put(2, "2");
        TAG_NAMES.put(5, "1");
        TAG_NAMES.put(0, "0");
    }

    ///////////////////////////////////////////////////////////////////
    /// Instance Fields
    ///////////////////////////////////////////////////////////////////
    private int type;
    /**
     * category is the key into TAG_NAMES, while type decides how value is read, flattened and
     * written.
     */
    private int category;
    private String name;
    /**
     * Depending on type this is a String, an Integer or an AbstractCollection of NmAttribute
     * children; only the two-argument constructor checks the value's class.
     */
    private Object value;

    /**
     * Infers the type from the value's class and always uses category CMD_0: a String gives
     * TYPE_10, an Integer gives TYPE_8 and any AbstractCollection gives TYPE_9.
     */
    public NmAttribute(String name, Object value)
    {
        this.name = name;
        this.value = value;
        category = CMD_0;
        if (value == null)
        {
            // A null value is stored as an empty string, so it ends up with type TYPE_10.
            this.value = value = "";
        }
        if (value instanceof String)
        {
            type = TYPE_10;
        }
        else if (value instanceof Integer)
        {
            type = TYPE_8;
        }
        else if (value instanceof AbstractCollection)
        {
            type = TYPE_9;
        }
        else
        {
            // Any other value class is rejected at construction rather than failing later in
            // getStringValue or toString.
            throw new RuntimeException("Cannot determine type conversion: " + value.getClass().getName());
        }
    }

    /**
     * Uses category CMD_0 and stores the value as given, with none of the null replacement or
     * class check of the two-argument constructor.
     */
    public NmAttribute(String name, int type, Object value)
    {
        this(name, CMD_0, type, value);
    }

    /**
     * Stores all four parts unchecked; readAttributes builds every decoded attribute through this
     * constructor.
     */
    public NmAttribute(String name, int category, int type, Object value)
    {
        this.name = name;
        this.category = category;
        this.type = type;
        this.value = value;
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public int getCategory()
    {
        return category;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * Flattens the value to text according to type; for a collection this recurses into each
     * child, so a whole tree becomes one line of text.
     */
    public String getStringValue()
    {
        switch (type)
        {
            case TYPE_9:
            case TYPE_12:
            {
                StringBuffer sb = new StringBuffer();

                for (Iterator iterator = ((AbstractCollection) value).iterator(); iterator.hasNext();)
                {
                    // Each element is cast to NmAttribute, so a collection holding anything else
                    // throws ClassCastException.
                    sb.append(((NmAttribute) iterator.next()).getStringValue()).append(' ');
                }

                // The trim removes the trailing space left by the loop: children "a" and "b" give
                // "a b " and then "a b". An empty collection gives "".
                return sb.toString().trim();
            }

            case TYPE_10:
            case TYPE_13:
            {
                return (String) value;
            }
        }

        // Integer-typed values fall through to here, so a value of 5 gives "5".
        return value.toString();
    }

    public String toString()
    {
        // Both tests must pass: category CMD_1 or type TYPE_2 alone is enough to return an empty
        // string.
        if (category != CMD_1 && type != TYPE_2)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("&tag=").append(name);
            // The category is written as its TAG_NAMES code, not as the number; the tag name is
            // appended without URL encoding.
            sb.append("&cmd=").append((String) TAG_NAMES.get(category));

            switch (type)
            {
                case TYPE_9:
                case TYPE_12:
                    // For collections "&val=" holds the child count, and the children themselves
                    // are appended after "&type=".
                    sb.append("&val=").append(((AbstractCollection) value).size());
                    break;

                case TYPE_10:
                case TYPE_13:
                    try
                    {
                        // String values are URL-encoded as UTF-8 so spaces and "&" cannot break
                        // the field layout; "a b&c" becomes "a+b%26c".
                        sb.append("&val=")
                            .append(URLEncoder.encode((String) value, "UTF-8"));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // Only reached if UTF-8 is reported unsupported; the raw string is written
                        // instead.
                        sb.append("&val=").append((String) value);
                    }
                    break;
                default:
                    sb.append("&val=").append(value);
                    break;
            }

            sb.append("&type=").append(type);
            if (type == TYPE_9 || type == TYPE_12)
            {
                // Appends each child's own toString directly, with no separator. A TYPE_9
                // attribute with two children therefore yields its own fields followed by two more
                // "&tag=..." groups, and children that return "" add nothing.
                for (Iterator iterator = ((AbstractCollection) value).iterator(); iterator.hasNext(); sb.append(iterator.next().toString()))
                {
                    ;
                }
            }

            return sb.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Linear scan that returns the first attribute whose tag equals name exactly (case-sensitive),
     * or null once the iterator runs out.
     */
    public static NmAttribute findByName(String name, AbstractCollection attributes)
    {
        Iterator i = attributes.iterator();
        NmAttribute attribute;

        do
        {
            if (!i.hasNext())
            {
                break;
            }

            attribute = (NmAttribute) i.next();
            if (attribute.name.equals(name))
            {
                return attribute;
            }
        }
        while (true);
        return null;
    }

    /**
     * Returns a new Vector holding every attribute whose tag equals name, in iteration order; the
     * input is not modified, and no match gives an empty Vector.
     */
    public static AbstractCollection<NMField> filterByName(String name, AbstractCollection<NMField> attributes)
    {
        Vector result = new Vector();

        for (Iterator i = attributes.iterator(); i.hasNext();)
        {
            NmAttribute attribute = (NmAttribute) i.next();

            if (attribute.name.equals(name))
            {
                result.add(attribute);
            }
        }

        return result;
    }

    /**
     * Reads attributes until a zero type byte or until countIn attributes have been read. A
     * positive countIn reads at most that many, zero reads exactly one, and a negative count reads
     * until the zero type byte.
     */
    public static Vector<NmAttribute> readAttributes(DataInputStream in, int countIn) throws IOException
    {
        Vector out = new Vector();
        int type;

        do
        {
            // Decrementing only positive counts keeps a negative count from ever reaching zero, so
            // the loop condition then depends only on the terminator.
            if (countIn > 0)
            {
                countIn--;
            }

            // The type byte comes first. A zero here ends the list at once and consumes no further
            // bytes.
            type = in.read();

            if (type == 0)
            {
                return out;
            }

            int cmd = in.read();
            // The tag length is read through GroupWiseService.readLittleEndianInt and bounded to
            // 0..64 bytes before the array is allocated, so a corrupt length cannot cause a huge
            // allocation.
            int tagLength = GroupWiseService.readLittleEndianInt(in);
            if (tagLength < 0 || tagLength > 64)
            {
                throw new IOException("NMERR_PROTOCOL");
            }
            byte[] tag = new byte[tagLength];

            in.readFully(tag);
            // Tag is zero-terminated; drop the terminator
            int i = tag.length > 0 ? tag.length - 1 : 0;

            if (type == TYPE_12 || type == TYPE_9)
            {
                // For collections the next field is the child count, and the children follow
                // immediately, so they are decoded recursively before any later sibling.
                int nested = GroupWiseService.readLittleEndianInt(in);
                Object[] entry = null;
                Vector children;

                // A zero or negative count reads no children; passing zero to readAttributes would
                // read one attribute instead.
                if (nested > 0)
                {
                    children = readAttributes(in, nested);
                }
                else
                {
                    children = new Vector(0);
                }
                // The tag bytes are decoded with the platform default charset, unlike string
                // values, which use UTF-8.
                out.add(new NmAttribute(new String(tag, 0, i), cmd, type, children));
            }
            else if (type == TYPE_10 || type == TYPE_13)
            {
                int len = GroupWiseService.readLittleEndianInt(in);
                if (len < 0 || len > MAX_VALUE_LENGTH)
                {
                    throw new IOException("NMERR_PROTOCOL");
                }

                byte[] value = new byte[len];

                in.readFully(value);
                // String values are also zero-terminated, so the last byte is dropped; a length of
                // 6 keeps 5 bytes, and a length of 0 gives "".
                int j = value.length > 0 ? value.length - 1 : 0;

                out.add(new NmAttribute(new String(tag, 0, i), cmd, type, new String(value, 0, j, "UTF-8")));
            }
            else
            {
                // Every type other than the collection and string types carries a single integer
                // from readLittleEndianInt, wrapped as an Integer.
                int value = GroupWiseService.readLittleEndianInt(in);

                out.add(new NmAttribute(new String(tag, 0, i), cmd, type, new Integer(value)));
            }
        }
        while (type != 0 && countIn != 0);

        // Reached when a positive or zero count is used up before any zero type byte.
        return out;
    }
}
