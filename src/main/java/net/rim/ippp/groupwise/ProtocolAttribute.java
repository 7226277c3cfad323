/*
 * Represents one tagged attribute of the wire protocol: a tag string, a command code, a numeric
 * value type, and a value that is a String, an Integer or a nested collection of attributes.
 * readAttributes parses the binary form from a stream, recursing into list types; MessageDecoder
 * uses it for the body that follows a text header. toString renders an attribute and its children
 * as one URL-style parameter string, with codeLookup turning the command code into text. findByTag
 * and filterByTag search parsed collections by tag.
 */
package net.rim.ippp.groupwise;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.util.IntObjectMap;

public class ProtocolAttribute
{
  /**
   * Value type codes. The code below treats 10 and 13 as strings and 9 and 12 as nested
   * collections, renders type 2 as an empty string, and reads every other type as a 4-byte
   * integer.
   */
  public static final int TYPE_END = 0;
  public static final int TYPE_TAG_ONLY = 1;
  public static final int TYPE_BOOL = 2;
  public static final int TYPE_BYTE = 3;
  public static final int TYPE_SHORT = 4;
  public static final int TYPE_FIVE = 5;
  public static final int TYPE_SIX = 6;
  public static final int TYPE_SEVEN = 7;
  public static final int TYPE_EIGHT = 8;
  public static final int TYPE_NINE = 9;
  public static final int TYPE_TEN = 10;
  public static final int TYPE_ELEVEN = 11;
  public static final int TYPE_TWELVE = 12;
  public static final int TYPE_THIRTEEN = 13;
  /**
   * Command codes; all but CMD_PING have entries in codeLookup, and toString renders command 1 as
   * an empty string in any case.
   */
  public static final int CMD_NOOP = 0;
  public static final int CMD_PING = 1;
  public static final int CMD_LOGIN = 2;
  public static final int CMD_LOGOUT = 3;
  public static final int CMD_SEND = 4;
  public static final int CMD_RECEIVE = 5;
  public static final int CMD_SYNC = 6;
  /**
   * These values are also keys of codeLookup, so when used as command codes they render in
   * toString's cmd field.
   */
  public static final int ATTR_STRING = 10;
  public static final int ATTR_LIST = 12;
  public static final int ATTR_TEXT = 14;
  public static final int ATTR_FLAG = 15;
  public static final int ATTR_COUNT = 16;
  public static final int ATTR_DATE = 17;
  public static final int ATTR_ID = 19;
  public static final int ATTR_STATUS = 20;
  public static final int OP_CONTACT_LIST = 40;
  public static final int OP_CONVERSATION = 41;
  public static final int OP_MESSAGE_LIST = 42;
  public static final String NNM_IP_ADDRESS_KEY = "nnmIPAddress";
  public static final String NNM_PORT_KEY = "nnmPort";
  public static final String FA_FOLDER_KEY = "NM_A_FA_FOLDER";
  public static final String FA_CONTACT_KEY = "NM_A_FA_CONTACT";
  public static final String FA_CONVERSATION_KEY = "NM_A_FA_CONVERSATION";
  public static final String FA_MESSAGE_KEY = "NM_A_FA_MESSAGE";
  public static final String FA_CONTACT_LIST_KEY = "NM_A_FA_CONTACT_LIST";
  public static final String FA_RESULTS_KEY = "NM_A_FA_RESULTS";
  public static final String FA_INFO_DISPLAY_ARRAY_KEY = "NM_A_FA_INFO_DISPLAY_ARRAY";
  public static final String FA_USER_DETAILS_KEY = "NM_A_FA_USER_DETAILS";
  public static final String SZ_OBJECT_ID_KEY = "NM_A_SZ_OBJECT_ID";
  public static final String SZ_PARENT_ID_KEY = "NM_A_SZ_PARENT_ID";
  public static final String SZ_SEQUENCE_NUMBER_KEY = "NM_A_SZ_SEQUENCE_NUMBER";
  public static final String SZ_TYPE_KEY = "NM_A_SZ_TYPE";
  public static final String SZ_STATUS_KEY = "NM_A_SZ_STATUS";
  public static final String SZ_STATUS_TEXT_KEY = "NM_A_SZ_STATUS_TEXT";
  public static final String SZ_DN_KEY = "NM_A_SZ_DN";
  public static final String SZ_DISPLAY_NAME_KEY = "NM_A_SZ_DISPLAY_NAME";
  public static final String SZ_USERID_KEY = "NM_A_SZ_USERID";
  public static final String SZ_CREDENTIALS_KEY = "NM_A_SZ_CREDENTIALS";
  public static final String SZ_MESSAGE_BODY_KEY = "NM_A_SZ_MESSAGE_BODY";
  public static final String SZ_MESSAGE_TEXT_KEY = "NM_A_SZ_MESSAGE_TEXT";
  public static final String UD_MESSAGE_TYPE_KEY = "NM_A_UD_MESSAGE_TYPE";
  public static final String FA_PARTICIPANTS_KEY = "NM_A_FA_PARTICIPANTS";
  public static final String FA_INVITES_KEY = "NM_A_FA_INVITES";
  public static final String FA_EVENT_KEY = "NM_A_FA_EVENT";
  public static final String UD_COUNT_KEY = "NM_A_UD_COUNT";
  public static final String UD_DATE_KEY = "NM_A_UD_DATE";
  public static final String UD_EVENT_KEY = "NM_A_UD_EVENT";
  public static final String B_NO_CONTACTS_KEY = "NM_A_B_NO_CONTACTS";
  public static final String B_NO_CUSTOMS_KEY = "NM_A_B_NO_CUSTOMS";
  public static final String B_NO_PRIVACY_KEY = "NM_A_B_NO_PRIVACY";
  public static final String UW_STATUS_KEY = "NM_A_UW_STATUS";
  public static final String UD_OBJECT_ID_KEY = "NM_A_UD_OBJECT_ID";
  public static final String SZ_TRANSACTION_ID_KEY = "NM_A_SZ_TRANSACTION_ID";
  public static final String SZ_RESULT_CODE_KEY = "NM_A_SZ_RESULT_CODE";
  public static final String UD_BUILD_KEY = "NM_A_UD_BUILD";
  public static final String SZ_AUTH_ATTRIBUTE_KEY = "NM_A_SZ_AUTH_ATTRIBUTE";
  public static final String UD_KEEPALIVE_KEY = "NM_A_UD_KEEPALIVE";
  public static final String SZ_USER_AGENT_KEY = "NM_A_SZ_USER_AGENT";
  public static final String BLOCKING_KEY = "nnmBlocking";
  public static final String BLOCKING_DENY_LIST_KEY = "nnmBlockingDenyList";
  public static final String BLOCKING_ALLOW_LIST_KEY = "nnmBlockingAllowList";
  public static final String BLOCKING_ALLOW_ITEM_KEY = "NM_A_SZ_BLOCKING_ALLOW_ITEM";
  public static final String BLOCKING_DENY_ITEM_KEY = "NM_A_SZ_BLOCKING_DENY_ITEM";
  public static final String LOCKED_ATTR_LIST_KEY = "nnmLockedAttrList";
  public static final String TRUE_VALUE = "1";
  public static final String FALSE_VALUE = "0";
  /**
   * Upper bound on a string value's byte length in readAttributes, and the cap on
   * StringFieldReader's initial buffer capacity.
   */
  public static final int MAX_VALUE_LENGTH = 32768;
  /**
   * Maps command codes to the text written after &cmd= in toString; the static block below fills
   * it.
   */
  private static IntObjectMap codeLookup = new IntObjectMap();
  private int valueType;
  private int commandCode;
  private String tag;
  private Object value;

  /**
   * Infers the type from the value: String gives 10, Integer gives 8 and any AbstractCollection
   * gives 9, with command code 0. Any other class throws RuntimeException, and a null value fails
   * every check and throws NullPointerException at getClass.
   */
  public ProtocolAttribute(String tag, Object value)
  {
    this.tag = tag;
    this.value = value;
    this.commandCode = 0;

    if ((value instanceof String)) {
      this.valueType = 10;
    } else if ((value instanceof Integer)) {
      this.valueType = 8;
    } else {
      if ((value instanceof AbstractCollection)) {
        this.valueType = 9;
      }
      else
        throw new RuntimeException("Cannot determine type conversion: " + value.getClass().getName());
    }
  }

  /**
   * Uses command code 0.
   */
  public ProtocolAttribute(String tag, int valueType, Object value) {
    this(tag, 0, valueType, value);
  }

  public ProtocolAttribute(String tag, int commandCode, int valueType, Object value) {
    this.tag = tag;
    this.commandCode = commandCode;
    this.valueType = valueType;
    this.value = value;
  }

  public int getValueType()
  {
    return this.valueType;
  }

  public String getTag() {
    return this.tag;
  }

  public int getCommand() {
    return this.commandCode;
  }

  public Object getValue() {
    return this.value;
  }

  public String toString()
  {
    // Attributes with command 1 or type 2 render as nothing, which also drops them from a parent's
    // output.
    if ((this.commandCode == 1) || (this.valueType == 2)) {
      return "";
    }
    StringBuffer output = new StringBuffer();

    // For example, new ProtocolAttribute("NM_A_SZ_USERID", "a b") has type 10 and command 0 and
    // renders as &tag=NM_A_SZ_USERID&cmd=0&val=a+b&type=10, because URL encoding turns the space
    // into +.
    output.append("&tag=").append(this.tag);
    output.append("&cmd=").append((String)codeLookup.get(this.commandCode));

    switch (this.valueType) {
    case 10:
    case 13:
      try {
        // UTF-8 is a charset every Java platform supports, so the unencoded fallback is not
        // expected to run.
        output.append("&val=").append(URLEncoder.encode((String)this.value, "UTF-8")); } catch (UnsupportedEncodingException e) {
        output.append("&val=").append((String)this.value); } break;
    case 12:
    case 9:
      // For collections, val is the element count, and the children's own strings follow after
      // type, so nesting is flattened into one string.
      output.append("&val=").append(((AbstractCollection)this.value).size());
      break;
    default:
      output.append("&val=").append(this.value);
    }

    output.append("&type=").append(this.valueType);

    if ((this.valueType == 9) || (this.valueType == 12))
    {
      Iterator it = ((AbstractCollection)this.value).iterator();

      while (it.hasNext())
      {
        output.append(it.next().toString());
      }

    }

    return output.toString();
  }

  /**
   * Returns the first attribute in iteration order whose tag equals the given one, or null. Every
   * element must be a ProtocolAttribute with a non-null tag, or a ClassCastException or
   * NullPointerException follows.
   */
  public static ProtocolAttribute findByTag(String tag, AbstractCollection attributes)
  {
    Iterator it = attributes.iterator();

    while (it.hasNext())
    {
      ProtocolAttribute attr = (ProtocolAttribute)it.next();

      if (attr.tag.equals(tag)) {
        return attr;
      }
    }
    return null;
  }

  /**
   * Returns a new Vector of all matching attributes in iteration order, empty when none match.
   */
  public static AbstractCollection filterByTag(String tag, AbstractCollection attributes)
  {
    Vector returnAttribs = new Vector();

    Iterator it = attributes.iterator();

    while (it.hasNext())
    {
      ProtocolAttribute attr = (ProtocolAttribute)it.next();

      if (attr.tag.equals(tag)) {
        returnAttribs.add(attr);
      }
    }
    return returnAttribs;
  }

  /**
   * Reads attributes in the binary layout: a type byte (0 ends the list and is consumed), a
   * command byte, a 4-byte little-endian tag length and the tag bytes, then a value chosen by
   * type. With a count of -1 it reads until a zero type byte. With a positive count N it stops
   * after N attributes, or earlier at a zero type byte. For example, with 2 the count drops to 1
   * before the first attribute and to 0 before the second, so the loop exits after the second.
   */
  public static Vector readAttributes(DataInputStream in, int attributeCount)
    throws IOException
  {
    Vector returnVals = new Vector();
    int typeByte;

    do
    {
      if (attributeCount > 0) {
        attributeCount--;
      }

      typeByte = in.read();
      if (typeByte == 0)
        break;
      int cmdByte = in.read();

      int tagLen = ChatProvider.readInt32LittleEndian(in);
      // Tag lengths outside 0 to 64 raise NMERR_PROTOCOL before anything is allocated.
      if ((tagLen < 0) || (tagLen > 64)) {
        throw new IOException("NMERR_PROTOCOL");
      }
      byte[] tagArr = new byte[tagLen];
      // readFully throws EOFException when the stream ends early, which MessageDecoder treats as
      // an incomplete body.
      in.readFully(tagArr);

      // strings on the wire carry a trailing NUL byte
      tagLen = 0;

      if (tagArr.length > 0) {
        // The last byte is dropped without checking its value. The tag is decoded with the
        // platform default charset, while string values use UTF-8.
        tagLen = tagArr.length - 1;
      }
      if ((typeByte == 12) || (typeByte == 9))
      {
        // A count of zero or below reads no children and stores an empty Vector; a positive count
        // recurses with that count, so the child list ends after that many attributes.
        int attrCount = ChatProvider.readInt32LittleEndian(in);

        Vector attribs = null;

        if (attrCount > 0)
          attribs = readAttributes(in, attrCount);
        else {
          attribs = new Vector(0);
        }
        returnVals.add(new ProtocolAttribute(new String(tagArr, 0, tagLen), cmdByte, typeByte, attribs));
      }
      else if ((typeByte == 10) || (typeByte == 13)) {
        int valLen = ChatProvider.readInt32LittleEndian(in);

        // Negative lengths and lengths above MAX_VALUE_LENGTH (32768 bytes) raise NMERR_PROTOCOL.
        if ((valLen < 0) || (valLen > 32768)) {
          throw new IOException("NMERR_PROTOCOL");
        }
        byte[] strArr = new byte[valLen];
        in.readFully(strArr);

        int strLen = 0;

        if (strArr.length > 0) {
          strLen = strArr.length - 1;
        }
        returnVals.add(new ProtocolAttribute(new String(tagArr, 0, tagLen), cmdByte, typeByte, new String(strArr, 0, strLen, "UTF-8")));
      }
      else
      {
        // Every other type, including 2 and 8, carries a 4-byte little-endian int stored as an
        // Integer.
        returnVals.add(new ProtocolAttribute(new String(tagArr, 0, tagLen), cmdByte, typeByte, new Integer(ChatProvider.readInt32LittleEndian(in))));
      }

    }while ((typeByte != 0) && (attributeCount != 0));

    return returnVals;
  }

  /**
   * Fills codeLookup; the keys match the CMD_, ATTR_ and OP_ constants except CMD_PING.
   */
  static
  {
    codeLookup.put(4, "G");
    codeLookup.put(6, "F");
    codeLookup.put(10, "E");
    codeLookup.put(12, "D");
    codeLookup.put(14, "C");
    codeLookup.put(15, "B");
    codeLookup.put(16, "A");
    codeLookup.put(17, "9");
    codeLookup.put(19, "8");
    codeLookup.put(20, "7");
    codeLookup.put(40, "6");
    codeLookup.put(41, "5");
    codeLookup.put(42, "4");
    codeLookup.put(3, "3");
    codeLookup.put(2, "2");
    codeLookup.put(5, "1");
    codeLookup.put(0, "0");
  }
}
