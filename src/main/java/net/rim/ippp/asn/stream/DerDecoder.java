/*
 * Decodes DER items one after another from a positionable SliceInputStream. Each read seeks to the
 * end of the last consumed item (current's start plus length), builds a DerParser over a duplicate
 * taken there and checks the found tag against the requested format, class and number. On success
 * it stores that parser in current, so the next read continues after it. The public variants of
 * each type feed one private Impl method that takes format, tag number, class bits, a lenient flag
 * and a default. Sequence and set reads return a child decoder bounded by the constructed item.
 * Reads must follow encoding order, because position only advances on a successful match.
 */
package net.rim.ippp.asn.stream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads DER encoded asn.1 items from a stream. The {@code format} argument of the read methods selects the
 * tagging: 1 for explicitly tagged items, 2 for implicitly tagged items and 3 for universal items.
 */
public class DerDecoder {

  // universal tag number of BMPString
  private static final int BMP_STRING_TAG = 0x1e;

  // content size limits handed to the item parser
  private static final int STREAM_LIMIT = 8192; // byte, 8k
  /**
   * Content limit passed to the parser by the INTEGER-octet, BIT STRING and OBJECT IDENTIFIER
   * readers, both when searching for an explicit wrapper and when parsing the next item directly.
   */
  private static final int OCTET_LIMIT = 1024;  // byte, 1k
  /**
   * Content limit passed to the parser by every time reader; the shortest accepted times, 11 and
   * 13 octets, fit well within it.
   */
  private static final int TIME_LIMIT  = 64;    // byte,

  // the asn.l stream being parsed
  private SliceInputStream input;
  // the current parsed asn.l item
  private DerParser        current;
  // the enclosing asn.l item (only set when reading from sequence or set)
  private DerParser        enclosing = null;

  /**
   * Constructs a root DER reader for parsing from the given input.
   *
   * @param input
   *        the data stream to read from
   */
  public DerDecoder(InputStream input) {
    // A null stream is rejected here, so every later read can rely on input being set.
    if (input == null) {
      throw new IllegalArgumentException();
    }
    // An existing SliceInputStream is kept as the same object, so positions this decoder sets are
    // seen by any other holder of that stream. Any other stream goes through SliceInputStream.wrap
    // to gain setPosition, duplicate and peekByte.
    if (input instanceof SliceInputStream) {
      this.input = (SliceInputStream) input;
    } else {
      this.input = SliceInputStream.wrap(input);
    }
    // The starting marker has length zero at the stream's current position, so getStart() +
    // getLength(), the offset every read seeks to, names the first item.
    current = new DerParser(this.input.getPosition(), 0);
    // With no enclosing item, isAtEnd detects the end by reading one probe byte instead of
    // comparing against a boundary.
    enclosing = null;
  }

  /**
   * Constructs a <em>constructed</em> DER reader for parsing from a segmented input that only applies to the
   * given asn.l constructed item parser. A constructed item parser holds the address range of a
   * single constructed item in the original stream and this allows to enumerate all items this containes.
   *
   * @param input
   *        asn.l data source of this type must provide access to the entire data stream from where
   *        it is parted from
   * @param parent
   *        the parent source, must be a constructed type
   */
  public DerDecoder(SliceInputStream input, DerParser parent) {
    // Same precondition as the root constructor: a null slice fails here rather than on the first
    // read.
    if (input == null) {
      throw new IllegalArgumentException();
    }
    // The slice is always passed through wrap here, whereas the root constructor keeps a
    // SliceInputStream as it is.
    this.input = SliceInputStream.wrap(input);
    // Reading starts at the slice's current position, marked by a zero-length parser just as in
    // the root constructor.
    this.current = new DerParser(this.input.getPosition(), 0);
    // The parent bounds this decoder: isAtEnd reports true once the next item offset reaches
    // parent.getEnd(), even when the stream holds more bytes after it.
    this.enclosing = parent;
  }

  /**
   * Constructs a root DER reader for parsing the given bytes.
   *
   * @param input
   *        the encoded asn.l data
   */
  public DerDecoder(byte[] input) {
    // The whole array is decoded as a root stream; a null array makes the ByteArrayInputStream
    // constructor throw NullPointerException before the decoder's own null check runs.
    this(new ByteArrayInputStream(input));
  }

  /**
   * Only the len bytes starting at offset are decoded as a root stream; the ByteArrayInputStream
   * ends data there, so isAtEnd becomes true after the last item inside that range.
   */
  public DerDecoder(byte[] buffer, int offset, int len) {
    this(new ByteArrayInputStream(buffer, offset, len));
  }

  /**
   * Peeks the next item's header and checks if it is tagged Universal.
   *
   * @return true if the node is tagged Universal, otherwise false
   * @throws EOFException
   * @throws IOException
   */
  public boolean isUniversal() throws EOFException, IOException {
    // The class sits in the top two bits of the first header byte; 0x30, a SEQUENCE header, masks
    // to 0x00 and counts as universal. At end of data readHeaderByte gives -1, which masks to
    // 0xC0, so this returns false.
    int co = readHeaderByte();
    return (co & 0xC0) == 0x00;
  }

  /**
   * Peeks the next item's header and checks it is an Application node.
   *
   * @return true if the node is Application, otherwise false
   * @throws EOFException
   * @throws IOException
   */
  public boolean isApplication() throws EOFException, IOException {
    // A header byte such as 0x61 masks to 0x40 and counts as Application; nothing is consumed, so
    // the actual read must still follow.
    int co = readHeaderByte();
    return (co & 0xC0) == 0x40;
  }

  /**
   * Peeks the next item's header and checks it is a ContextSpecific node.
   *
   * @return true if the node is ContextSpecific, otherwise false
   * @throws EOFException
   * @throws IOException
   */
  public boolean isContextSpecific() throws EOFException, IOException {
    // Context-specific headers such as 0x80 or 0xA3 mask to 0x80; the check only peeks and leaves
    // current where it was.
    int co = readHeaderByte();
    return (co & 0xC0) == 0x80;
  }

  /**
   * Peeks the next item's header and checks it is a Private node.
   *
   * @return true if the node is Private, otherwise false
   * @throws EOFException
   * @throws IOException
   */
  public boolean isPrivateClass() throws EOFException, IOException {
    // At end of data the peeked -1 masks to 0xC0, so this returns true there; call isAtEnd first
    // when that case must be told apart.
    int co = readHeaderByte();
    return (co & 0xC0) == 0xC0;
  }

  /**
   * Peeks the next item's header tag number.
   *
   * @return the asn.l field tag number
   * @throws EOFException
   * @throws IOException
   */
  public int readTagNumber() throws EOFException, IOException {
    // Only the low five bits are returned, so 0xA3 gives 3. A result of 31 comes both from a
    // high-tag-number header, whose number follows in later bytes, and from end of data, where -1
    // masks to 0x1F.
    int co = readHeaderByte();
    return co & 0x1F;
  }

  // ***
  // *** Boolean reader methods
  // ***

  /**
   * Reads a boolean asn.l item.
   *
   * @return the asn.l boolean value
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean readBoolean() throws Asn1Exception, EOFException, IOException {

    // Universal class 0, number 1, format 3 and strict, so any other next item throws
    // Asn1Exception.
    return readBooleanImpl(3, 0x01, 0, false, false);
  }

  /**
   * Reads a ContextSpecific tagged boolean item with the expected tag number.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @return the asn.l boolean value
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean readTaggedBoolean(int format, int tagNumber) throws Asn1Exception, EOFException, IOException {
    // The context-specific class 0x80 only shapes the constructed wrapper searched for in format
    // 1; in format 2 just the tag number is compared.
    return readBooleanImpl(format, tagNumber, 0x80, false, false);
  }

  /**
   * Reads a ContextSpecific tagged boolean item with the expected tag number, or returns the default value if
   * the item is not found.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param defaultValue
   *        the default boolean number to return if the tag is not found
   * @return the asn.l boolean value
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean readTaggedBooleanOr(int format, int tagNumber, boolean defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // When lenient, a missing format 1 wrapper or any other item in format 3 yields defaultValue;
    // in format 2 a different tag number still throws.
    return readBooleanImpl(format, tagNumber, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged boolean item with the expected tag number and the given tag class.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param tagClass
   *        the expected tag class
   * @return the asn.l boolean value
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean readBooleanInClass(int format, int tagNumber, int tagClass) throws Asn1Exception, EOFException,
      IOException {

    // Strict form: a missing match in any format throws Asn1Exception.
    return readBooleanImpl(format, tagNumber, tagClass, false, false);
  }

  /**
   * Reads a tagged boolean item with the expected tag number and the
   * given tag class, or returns the default value if the item is not found.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param tagClass
   *        the expected tag class
   * @param defaultValue
   *        the default boolean number to return if the tag is not found
   * @return the asn.l boolean value
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean readBooleanInClassOr(int format, int tagNumber, int tagClass, boolean defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Same as readTaggedBooleanOr, but with a caller-chosen class for the format 1 wrapper.
    return readBooleanImpl(format, tagNumber, tagClass, true, defaultValue);
  }

  /**
   * Implements all boolean read methods.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param tagClass
   *        the expected tag class
   * @param isLenient
   *        return the default value instead of failing when the item is not found
   * @param defaultValue
   *        the value to return if the isLenient argument is specified
   * @return the asn.l boolean value
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  private boolean readBooleanImpl(int format, int tagNumber, int tagClass, boolean isLenient, boolean defaultValue)
      throws Asn1Exception, EOFException, IOException {
    DerParser sub;
    // Masking lets callers pass a whole tag byte: 0xA3 becomes number 3.
    tagNumber &= 0x1F;
    // Only the class bits survive, so passing 0xA0 yields the context-specific class 0x80.
    tagClass &= 0xC0;

    // Format 1 looks for a constructed wrapper whose tag byte is class | number | 0x20; class 0x80
    // and number 2 give 0xA2.
    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      // The shared stream is moved to the end of the last consumed item, and the parser works on a
      // duplicate taken at that point.
      input.setPosition(pos);
      // Unlike the octet, stream and time readers, this passes -1 instead of one of the limit
      // constants; the last argument is the wrapper tag byte the parser tries to match.
      sub = new DerParser(current, input.duplicate(), -1, tagClass | tagNumber | 0x20);
      // Nothing is consumed when the wrapper is absent, so current still points at the previous
      // item, whichever way this branch ends.
      if (!sub.hasMatchedTag()) {
        if (isLenient) {
          return defaultValue;
        } else {
          throw new Asn1Exception();
        }
      }
      // the wrapped value must be a universal BOOLEAN
      tagNumber = 1;
    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Formats 2 and 3 parse whatever item comes next and decide by its tag number alone.
      sub = new DerParser(current, input.duplicate());
    }

    // Only the low five tag bits are compared; the class and constructed bits of the found item
    // are not checked. In format 2 the caller's number must match, in format 1 the wrapped item
    // must be universal BOOLEAN, and in format 3 readBoolean passes 1.
    if ((sub.getTag() & 0x1F) != tagNumber) {
      // untagged boolean is optional...
      if (format == 3 && isLenient) {
        return defaultValue;
      }
      throw new Asn1Exception();
    }

    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = sub;
    // The content must be exactly one octet. An empty or longer body throws, and by then current
    // has already moved past the item.
    byte[] b = sub.readContent();
    if (b.length != 1) {
      throw new Asn1Exception();
    }
    // only 0xFF is read as true
    return b[0] == -1;
  }

  // ***
  // *** NULL reader methods
  // ***

  /**
   * Reads an asn.l null item.
   *
   * @return true if the next item is a null and is successfully read, otherwise false
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean readNull() throws Asn1Exception, EOFException, IOException {

    // Delegates to the strict class-0 variant, yet format 3 never throws on a tag mismatch: a
    // non-NULL item gives false and stays unread.
    return checkNullInClass(3, 5, 0);
  }

  /**
   * Checks if the next asn.l item is a null and expect the tag number to be ContextSpecific-tagged.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @return true if the next item is a null and is successfully read, otherwise false
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean checkTaggedNull(int format, int tagNumber) throws Asn1Exception, EOFException, IOException {
    // Strict only in format 2. In format 1 a missing wrapper, and in format 3 a different item,
    // both return false.
    return checkNullImpl(format, tagNumber, 0x80, false, false);
  }

  /**
   * Checks if the next asn.l item is a null and expect the tag number to be ContextSpecific-tagged, or
   * returns the default value if the tag number is not matched.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param defaultValue
   *        the default boolean value to return if the next item isn't a valid null item
   * @return true if the next item is a null and is successfully read, otherwise false
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean checkTaggedNullOr(int format, int tagNumber, boolean defaultValue) throws Asn1Exception, EOFException,
      IOException {

    // defaultValue is returned only when a format 2 item carries another tag number; formats 1 and
    // 3 answer false instead.
    return checkNullImpl(format, tagNumber, 0x80, true, defaultValue);
  }

  /**
   * Checks if the next asn.l item is a null and expect the given element tag number and the given tag class
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param tagClass
   *        the expected tag class
   * @return true if the next item is a null and is successfully read, otherwise false
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean checkNullInClass(int format, int tagNumber, int tagClass) throws Asn1Exception, EOFException,
      IOException {

    // The class bits shape only the format 1 wrapper tag.
    return checkNullImpl(format, tagNumber, tagClass, false, false);
  }

  /**
   * Checks if the next asn.l item is a null and expect the given element tag number and the given tag class,
   * or returns the default value if the tag number is not matched.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param tagClass
   *        the expected tag class
   * @param defaultValue
   *        the default boolean value to return if the next item isn't a valid null item
   * @return true if the next item is a null and is successfully read, otherwise false
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public boolean checkNullInClassOr(int format, int tagNumber, int tagClass, boolean defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient counterpart of checkNullInClass; the default matters only in format 2.
    return checkNullImpl(format, tagNumber, tagClass, true, defaultValue);
  }

  /**
   * A missed item mostly reports false instead of throwing, and current stays on the previous
   * item, so the same bytes can then be read as another type.
   */
  private boolean checkNullImpl(int format, int tagNumber, int tagClass, boolean isLenient, boolean defaultValue)
      throws Asn1Exception, EOFException, IOException {
    DerParser sub;
    tagNumber &= 0x1F;
    tagClass &= 0xC0;

    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // The wrapper search mirrors readBooleanImpl, but an absent wrapper returns false without
      // consulting isLenient.
      sub = new DerParser(current, input.duplicate(), -1, tagClass | tagNumber | 0x20);
      if (!sub.hasMatchedTag()) {
        return false;
      }
      // the wrapped value must be a universal NULL
      tagNumber = 5;
    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      sub = new DerParser(current, input.duplicate());
    }

    // A format 3 mismatch returns false before leniency is checked, so only format 2 uses
    // defaultValue or throws.
    if ((sub.getTag() & 0x1F) != tagNumber) {
      // untagged null is optional ...
      if (format == 3) {
        return false;
      }
      if (isLenient) {
        return defaultValue;
      }
      throw new Asn1Exception();
    }
    // A matching tag with any content octets is malformed and throws even in lenient mode; current
    // has not yet advanced at that point.
    if (sub.getContentLength() != 0) {
      throw new Asn1Exception();
    }

    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = sub;
    // True is returned only after current has moved past the NULL item.
    return true;
  }

  // ***
  // *** Integer type reader methods
  // ***

  /**
   * Reads an asn.l integer item.
   *
   * @return the asn.l integer item value interpreted to int
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public int readInteger() throws Asn1Exception, EOFException, IOException {

    // Universal INTEGER, number 2, format 3 and strict; the default 0 is never returned.
    return readIntegerImpl(3, 2, 0, false, 0, 2);
  }

  /**
   * Reads a ContextSpecific tagged integer item.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @return the asn.l integer item value interpreted to int
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public int readTaggedInteger(int format, int tagNumber) throws Asn1Exception, EOFException, IOException {

    // The -1 default is never returned, because the call is strict.
    return readIntegerImpl(format, tagNumber, 0x80, false, -1, 2);
  }

  /**
   * Reads a ContextSpecific tagged integer item or returns the default value if the item is not found.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param defaultValue
   *        the default number to return if this object is not present or not an int type
   * @return the asn.l integer item value interpreted to int
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public int readTaggedIntegerOr(int format, int tagNumber, int defaultValue) throws Asn1Exception, EOFException,
      IOException {

    // The default comes back for a missing format 1 wrapper or a non-INTEGER item in format 3; a
    // format 2 mismatch still throws.
    return readIntegerImpl(format, tagNumber, 0x80, true, defaultValue, 2);
  }

  /**
   * Reads a tagged integer item with class bits or returns the default value if the item is not found.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param tagClass
   *        the expected tag class bits
   * @param defaultValue
   *        the default number to return if this object is not present or not an int type
   * @return the asn.l integer item value interpreted to int
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public int readIntegerInClassOr(int format, int tagNumber, int tagClass, int defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // As readTaggedIntegerOr, with a caller-chosen wrapper class.
    return readIntegerImpl(format, tagNumber, tagClass, true, defaultValue, 2);
  }

  /**
   * Reads an asn.l INTEGER or ENUMERATED value of at most 4 content octets.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number or the expected context-specific tag number
   * @param tagClass
   *        the expected tag class
   * @param lenient
   *        the value does not need to exist
   * @param defaultValue
   *        the value to return if the item is not found matching the given arguments
   * @param tag
   *        the universal tag of the wrapped value
   * @return the decoded value
   * @throws Asn1Exception
   *         if any decoding errors are found
   */
  private int readIntegerImpl(int format, int tagNumber, int tagClass, boolean lenient, int defaultValue, int tag)
      throws Asn1Exception, EOFException, IOException {
    // INTEGER and ENUMERATED share this path. Only the tag parameter differs, 2 or 10, and it is
    // what the item inside a format 1 wrapper must carry.
    DerParser sub;
    tagNumber &= 0x1F;
    tagClass &= 0xC0;

    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Wrapper search as in readBooleanImpl, for class | number | 0x20 with no limit constant.
      sub = new DerParser(current, input.duplicate(), -1, tagClass | tagNumber | 0x20);
      if (!sub.hasMatchedTag()) {
        if (lenient) {
          return defaultValue;
        } else {
          throw new Asn1Exception();
        }
      }
      // the wrapped value must carry the universal tag
      tagNumber = tag;
    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      sub = new DerParser(current, input.duplicate());
    }

    // Only the low five bits of the found tag are compared, and leniency applies to format 3
    // alone.
    if ((sub.getTag() & 0x1F) != tagNumber) {
      // untagged int is optional...
      if (format == 3 && lenient) {
        return defaultValue;
      }
      throw new Asn1Exception();
    }

    // The value is decoded before current moves, so an over-long body throws with current still on
    // the previous item. At most four octets are allowed, so the int cast keeps the value: 0x80
    // 0x00 0x00 0x00 yields -2147483648.
    final int value = (int) readLongValue(4, sub);

    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = sub;

    // The value is returned only after current has advanced past the item.
    return value;
  }

  // ***
  // *** Enumerated type reader methods
  // ***

  /**
   * Reads an asn.l enumerated item. This one does
   * <strong>not</strong> validate if the parsed value belong to the known set.
   *
   * @return the asn.l enumerated item value interpreted to int
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public int readEnumerated() throws Asn1Exception, EOFException, IOException {

    // Universal ENUMERATED, number 10, strict; the result is not checked against any set of known
    // values.
    return readIntegerImpl(3, 10, 0, false, 0, 10);
  }

  /**
   * Reads a ContextSpecific tagged enumerated item. This one does
   * <strong>not</strong> validate if the parsed value belong to the known set.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @return the asn.l enumerated item value interpreted to int
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public int readTaggedEnumerated(int format, int tagNumber) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific form; the -1 default is never returned.
    return readIntegerImpl(format, tagNumber, 0x80, false, -1, 10);
  }

  /**
   * Reads a ContextSpecific tagged enumerated item or returns the default value if the item is not found.
   * This one does <strong>not</strong> validate if the parsed value belong to the known set.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param defaultValue
   *        the default number to return if this object is not present or not an int type
   * @return the asn.l enumerated item value interpreted to int
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public int readTaggedEnumeratedOr(int format, int tagNumber, int defaultValue) throws Asn1Exception, EOFException,
      IOException {

    // When lenient, a missing format 1 wrapper or a non-ENUMERATED item in format 3 returns
    // defaultValue.
    return readIntegerImpl(format, tagNumber, 0x80, true, defaultValue, 10);
  }

  /**
   * Reads a tagged enumerated item with class bits or returns the default value if the item is not found.
   * This one does <strong>not</strong> validate if the parsed value belong to the known set.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number
   * @param tagClass
   *        the expected tag class
   * @param defaultValue
   *        the default number to return if this object is not present or not an int type
   * @return the asn.l enumerated item value interpreted to int
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public int readEnumeratedInClassOr(int format, int tagNumber, int tagClass, int defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Caller-chosen wrapper class, otherwise as readTaggedEnumeratedOr.
    return readIntegerImpl(format, tagNumber, tagClass, true, defaultValue, 10);
  }

  /**
   * Reads the DER primitive, INTEGER or ENUMERATED, content octets as a signed long value, up to the limit
   * given in {@code maxLength} bytes.
   *
   * @param maxLength
   *        the max bytes to consume
   * @param p
   *        the parser to read the contents from
   * @return the long value
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  private long readLongValue(int maxLength, DerParser p) throws Asn1Exception, EOFException, IOException {
    // The length from the header is checked before any content is read, so over-long items are
    // rejected without copying them.
    int contentLength = p.getContentLength();

    // With maxLength 4, a five-octet body throws whatever its value.
    if (contentLength > maxLength) {
      throw new Asn1Exception();
    }
    byte[] b = p.readContent();
    // Starting from -1 when the first octet has its top bit set sign-extends the result: for 0xFF
    // 0x7F the value stays -1 after 0xFF and becomes -129 after 0x7F. Positive bodies start at 0,
    // so 0x01 0x00 gives 256, and an empty body yields 0.
    long value = (contentLength > 0 && b[0] < 0) ? -1L : 0L;
    for (int i = 0; i < contentLength; i++) {
      // Octets are shifted in big-endian order; masking with 0xFF stops Java's signed byte from
      // filling the higher bits with ones.
      value = (value << 8) | (b[i] & 0xFF);
    }
    return value;
  }

  // ***
  // *** Integer octets reader methods
  // ***

  /**
   * Reads an asn.l INTEGER item as its content octets, without a leading zero octet.
   *
   * @return the integer content octets
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readOctetString() throws Asn1Exception, EOFException, IOException {

    // Despite the name, this expects a universal INTEGER (number 2) and returns its content
    // octets, dropping a leading zero.
    return readOctetStringImpl(3, 2, 0, false, (byte[]) null);
  }

  /**
   * Reads a ContextSpecific tagged INTEGER item as its content octets.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number, must not contain any class tag bits
   * @return the integer content octets
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readTaggedOctetString(int format, int tagNumber) throws Asn1Exception, EOFException, IOException {
    // Strict context-specific form; in format 1 the wrapped item must be an INTEGER.
    return readOctetStringImpl(format, tagNumber, 0x80, false, (byte[]) null);
  }

  /**
   * Reads a ContextSpecific tagged INTEGER item as its content octets, or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number, must not contain any class tag bits
   * @param defaultValue
   *        the default value to return if the object can not be decoded
   * @return the integer content octets
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readTaggedOctetStringOr(int format, int tagNumber, byte[] defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient in every format here: any tag number mismatch returns defaultValue, unlike the
    // integer readers.
    return readOctetStringImpl(format, tagNumber, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged INTEGER item with the given class bits as its content octets.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number, must not contain any class tag bits
   * @param tagClass
   *        the expected tag class bits
   * @return the integer content octets
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readOctetStringInClass(int format, int tagNumber, int tagClass) throws Asn1Exception, EOFException,
      IOException {

    // Caller-chosen class for the format 1 wrapper; strict.
    return readOctetStringImpl(format, tagNumber, tagClass, false, (byte[]) null);
  }

  /**
   * Reads a tagged INTEGER item with the given class bits as its content octets, or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param tagNumber
   *        the expected tag number, must not contain any class tag bits
   * @param tagClass
   *        the expected tag class bits
   * @param defaultValue
   *        the default value to return if the object can not be decoded
   * @return the integer content octets
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readOctetStringInClassOr(int format, int tagNumber, int tagClass, byte[] defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient counterpart of readOctetStringInClass.
    return readOctetStringImpl(format, tagNumber, tagClass, true, defaultValue);
  }

  /**
   * All branches parse with OCTET_LIMIT. The body is then copied out, with a single leading zero
   * octet removed from multi-octet content.
   */
  private byte[] readOctetStringImpl(int format, int tagNumber, int tagClass, boolean isLenient, byte[] defaultValue)
      throws Asn1Exception, EOFException, IOException {
    DerParser sub;
    tagNumber &= 0x1F;
    tagClass &= 0xC0;

    if (format == 1) {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Wrapper search for class | number | 0x20, with OCTET_LIMIT as the size limit.
      sub = new DerParser(current, input.duplicate(), OCTET_LIMIT, tagClass | tagNumber | 0x20);
      if (!sub.hasMatchedTag()) {
        if (isLenient) {
          return defaultValue;
        } else {
          throw new Asn1Exception();
        }
      }
      // Inside an explicit wrapper the item must be a universal INTEGER.
      tagNumber = 2;
    } else if (format == 3) {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      sub = new DerParser(current, input.duplicate(), OCTET_LIMIT);
      // The expected value combines 2 with tagClass; with the class 0 that readOctetString passes,
      // it stays 2, matching the masked tag of a universal INTEGER.
      tagNumber = 2 | tagClass;
    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Format 2 keeps the caller's number, which the found item must carry.
      sub = new DerParser(current, input.duplicate(), OCTET_LIMIT);
    }

    // Every format falls back to defaultValue when lenient.
    if ((sub.getTag() & 0x1F) != tagNumber) {
      if (isLenient) {
        return defaultValue;
      }
      throw new Asn1Exception();
    }

    // The header length and the content come from the same parser, so b holds contentLength bytes.
    int contentLength = sub.getContentLength();
    byte[] b = sub.readContent();
    byte[] output;

    // a leading zero octet is dropped from multi-octet content
    if (contentLength > 0) {
      byte c = b[0];
      // Only a zero first octet with more octets after it is removed: 0x00 0x80 becomes the single
      // octet 0x80, while a lone 0x00 is returned unchanged.
      if (contentLength > 1 && c == 0) {
        output = new byte[contentLength - 1];
        System.arraycopy(b, 1, output, 0, output.length);
      } else if (contentLength > 1 && c > 0) {
        output = b;
      } else if (c < 0) {
        output = b;
      } else {
        output = b;
      }
    } else {
      // Empty content gives a zero-length array, never null.
      output = new byte[0];
    }

    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = sub;
    // current was set before returning, so the next read begins after this INTEGER.
    return output;
  }

  // ***
  // *** Sequence/Set reader methods
  // ***

  /**
   * Reads a sequence header and creates and returns a {@link DerDecoder} instance that
   * continues beyond that header pointing at the beginning of the sequence.
   *
   * @return a new asn.l reader instance for looking up the items in the sequence
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public DerDecoder readSequence() throws Asn1Exception, EOFException, IOException {

    // Format 3 with the universal class: the header byte must be exactly 0x30.
    return readSequenceInClass(3, 16, 0);
  }

  /**
   * Reads a ContextSpecific tagged sequence header and creates and returns a {@link DerDecoder}
   * instance that continues beyond that header pointing at the beginning of the sequence.
   *
   * @param format
   *        the encoding format
   * @param sequenceTag
   *        the expected sequence tag
   * @return a new asn.l reader instance for looking up the items in the sequence
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public DerDecoder readTaggedSequence(int format, int sequenceTag) throws Asn1Exception, EOFException, IOException {
    // In format 3 the expected byte is 0x80 | 16 | 0x20 = 0xB0; in format 2 it is 0x80 | number |
    // 0x20, for example 0xA1 for number 1.
    return readSequenceInClass(format, sequenceTag, 0x80);
  }

  /**
   * Reads a tagged sequence header with the given class bits and creates and returns a
   * {@link DerDecoder} instance that continues beyond that header pointing at the beginning of the sequence.
   *
   * @param format
   *        the encoding format
   * @param sequenceTag
   *        the expected sequence tag
   * @param tagClass
   *        the expected class bits
   * @return a new asn.l reader instance for looking up the items in the sequence
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public DerDecoder readSequenceInClass(int format, int sequenceTag, int tagClass) throws Asn1Exception, EOFException,
      IOException {

    // Masking accepts a full tag byte: 0xA1 becomes 1.
    sequenceTag &= 0x1F;
    // Only the two class bits remain.
    tagClass &= 0xC0;
    DerParser sub;
    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Explicit form: find the constructed wrapper; its inner item must then be a universal
      // SEQUENCE.
      sub = new DerParser(current, input.duplicate(), -1, tagClass | sequenceTag | 0x20);
      // Clearing the class makes the inner check expect 0x30.
      tagClass = 0;
      // No lenient path exists here: a missing wrapper always throws.
      if (!sub.hasMatchedTag()) {
        throw new Asn1Exception();
      }
    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      sub = new DerParser(current, input.duplicate());
    }

    // Only the implicit format keeps the caller's number; formats 1 and 3 expect SEQUENCE's number
    // 16.
    if (format != 2) {
      sequenceTag = 16;
    }
    // The whole header byte is compared, so the class and the constructed bit must match as well
    // as the number; a primitive 0x10 fails where 0x30 passes.
    if (sub.getTag() != (tagClass | sequenceTag | 0x20)) {
      throw new Asn1Exception();
    }
    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = sub;

    // The parent's current now spans the whole sequence, so its next read skips past it. The child
    // reads the contents from the parser's stream and is bounded by sub's end.
    return new DerDecoder((SliceInputStream) sub.getInputStream(), sub);
  }

  /**
   * Reads a set header and creates and returns a {@link DerDecoder} instance that continues
   * beyond that header pointing at the beginning of the set.
   *
   * @return a new asn.l reader instance for looking up the items in the set
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public DerDecoder readSet() throws Asn1Exception, EOFException, IOException {

    // Universal SET: the header byte must be exactly 0x31.
    return readSetInClass(3, 17, 0);
  }

  /**
   * Reads a ContextSpecific tagged set header and creates and returns a {@link DerDecoder}
   * instance that continues beyond that header pointing at the beginning of the set.
   *
   * @param format
   *        the encoding format
   * @param setTag
   *        the expected set tag
   * @return a new asn.l reader instance for looking up the items in the set
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public DerDecoder readTaggedSet(int format, int setTag) throws Asn1Exception, EOFException, IOException {
    // In format 3 this expects 0xB1; in format 2 it expects 0x80 | number | 0x20.
    return readSetInClass(format, setTag, 0x80);
  }

  /**
   * Reads a tagged set header with the given class bits and creates and returns a
   * {@link DerDecoder} instance that continues beyond that header pointing at the beginning of the set.
   *
   * @param format
   *        the encoding format
   * @param setTag
   *        the expected set tag
   * @param tagClass
   *        the expected class bits
   * @return a new asn.l reader instance for looking up the items in the set
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public DerDecoder readSetInClass(int format, int setTag, int tagClass) throws Asn1Exception, EOFException, IOException {

    // Masking accepts a full tag byte as the set tag.
    setTag &= 0x1F;
    // Only the two class bits remain.
    tagClass &= 0xC0;
    DerParser sub;
    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Explicit form: find the constructed wrapper around a universal SET.
      sub = new DerParser(current, input.duplicate(), -1, tagClass | setTag | 0x20);
      // Clearing the class makes the inner check expect 0x31.
      tagClass = 0;
      // A missing wrapper always throws; there is no lenient variant.
      if (!sub.hasMatchedTag()) {
        throw new Asn1Exception();
      }
    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      sub = new DerParser(current, input.duplicate());
    }
    // Only format 2 keeps the caller's number; the others expect 17.
    if (format != 2) {
      setTag = 17;
    }
    // Class, constructed bit and number are all compared as one byte.
    if (sub.getTag() != (tagClass | setTag | 0x20)) {
      throw new Asn1Exception();
    }

    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = sub;

    // The child decoder enumerates the set's members and stops at the set's end, while the parent
    // continues after the set.
    return new DerDecoder((SliceInputStream) sub.getInputStream(), sub);
  }

  // ***
  // *** String reader methods
  // ***

  /**
   * Reads an asn.l UTF8 string item.
   *
   * @return the asn.l UTF8 string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readUtf8String() throws Asn1Exception, EOFException, IOException {

    // Goes through the lenient variant, so in format 3 a next item that is not a UTF8String
    // (number 12) returns null instead of throwing, and nothing is consumed.
    return readTaggedUtf8StringOr(3, 12, (String) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l UTF8 string item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedUtf8String(int format, int stringTag) throws Asn1Exception, EOFException, IOException {

    // Strict; the class 0x80 only matters for the format 1 wrapper.
    return readUtf8StringImpl(format, stringTag, 0x80, false, (String) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l UTF8 string item or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedUtf8StringOr(int format, int stringTag, String defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // When lenient, the default covers a missing format 1 wrapper, a format 2 number mismatch and
    // a format 3 type mismatch.
    return readUtf8StringImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged asn.l UTF8 string item with the given class bits.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readUtf8StringInClass(int format, int stringTag, int classBits) throws Asn1Exception, EOFException,
      IOException {

    // classBits only forms the format 1 wrapper tag; formats 2 and 3 compare tag numbers alone.
    return readUtf8StringImpl(format, stringTag, classBits, false, (String) null);
  }

  /**
   * Reads a tagged asn.l UTF8 string item with the given class bits or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readUtf8StringInClassOr(int format, int stringTag, int classBits, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient counterpart of readUtf8StringInClass.
    return readUtf8StringImpl(format, stringTag, classBits, true, defaultValue);
  }

  private String readUtf8StringImpl(int format, int stringTag, int tagClass, boolean isLenient, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Every UTF8 variant ends here with type 12, which also selects UTF-8 decoding in
    // readStringByTag.
    return readStringByTag(format, stringTag, tagClass, isLenient, defaultValue, 12);
  }

  /**
   * Reads an asn.l PrintableString string item.
   *
   * @return the asn.l PrintableString string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readPrintableString() throws Asn1Exception, EOFException, IOException {

    // As with readUtf8String, returns null rather than throwing when the next item is not a
    // PrintableString (number 19).
    return readTaggedPrintableStringOr(3, 19, (String) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l PrintableString string item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedPrintableString(int format, int stringTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific PrintableString read.
    return readPrintableStringImpl(format, stringTag, 0x80, false, (String) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l PrintableString string item or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedPrintableStringOr(int format, int stringTag, String defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient context-specific PrintableString read.
    return readPrintableStringImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged asn.l PrintableString string item with the given class bits.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readPrintableStringInClass(int format, int stringTag, int classBits) throws Asn1Exception, EOFException,
      IOException {

    // Strict, with a caller-chosen wrapper class.
    return readPrintableStringImpl(format, stringTag, classBits, false, (String) null);
  }

  /**
   * Reads a tagged asn.l PrintableString string item with the given class bits or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readPrintableStringInClassOr(int format, int stringTag, int classBits, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient, with a caller-chosen wrapper class.
    return readPrintableStringImpl(format, stringTag, classBits, true, defaultValue);
  }

  private String readPrintableStringImpl(int format, int stringTag, int tagClass, boolean isLenient,
      String defaultValue) throws Asn1Exception, EOFException, IOException {

    // Type 19 content is decoded with the platform default charset.
    return readStringByTag(format, stringTag, tagClass, isLenient, defaultValue, 19);
  }

  /**
   * Reads an asn.l IA5String string item.
   *
   * @return the asn.l IA5String string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readIA5String() throws Asn1Exception, EOFException, IOException {

    // IA5String, number 22; returns null on a type mismatch because the lenient variant is used.
    return readTaggedIA5StringOr(3, 22, (String) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l IA5String string item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedIA5String(int format, int stringTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific IA5String read.
    return readIA5StringImpl(format, stringTag, 0x80, false, (String) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l IA5String string item or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedIA5StringOr(int format, int stringTag, String defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient context-specific IA5String read.
    return readIA5StringImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged asn.l IA5String string item with the given class bits.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readIA5StringInClass(int format, int stringTag, int classBits) throws Asn1Exception, EOFException,
      IOException {

    // Strict, with a caller-chosen wrapper class.
    return readIA5StringImpl(format, stringTag, classBits, false, (String) null);
  }

  /**
   * Reads a tagged asn.l IA5String string item with the given class bits or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readIA5StringInClassOr(int format, int stringTag, int classBits, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient, with a caller-chosen wrapper class.
    return readIA5StringImpl(format, stringTag, classBits, true, defaultValue);
  }

  private String readIA5StringImpl(int format, int stringTag, int tagClass, boolean isLenient, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Type 22 content is decoded with the platform default charset.
    return readStringByTag(format, stringTag, tagClass, isLenient, defaultValue, 22);
  }

  /**
   * Reads an asn.l T61String string item.
   *
   * @return the asn.l T61String string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readT61String() throws Asn1Exception, EOFException, IOException {

    // T61String, number 20; returns null on a type mismatch because the lenient variant is used.
    return readTaggedT61StringOr(3, 20, (String) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l T61String string item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedT61String(int format, int stringTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific T61String read.
    return readT61StringImpl(format, stringTag, 0x80, false, (String) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l T61String string item or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedT61StringOr(int format, int stringTag, String defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient context-specific T61String read.
    return readT61StringImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged asn.l T61String string item with the given class bits.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readT61StringInClass(int format, int stringTag, int classBits) throws Asn1Exception, EOFException,
      IOException {

    // Strict, with a caller-chosen wrapper class.
    return readT61StringImpl(format, stringTag, classBits, false, (String) null);
  }

  /**
   * Reads a tagged asn.l T61String string item with the given class bits or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readT61StringInClassOr(int format, int stringTag, int classBits, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient, with a caller-chosen wrapper class.
    return readT61StringImpl(format, stringTag, classBits, true, defaultValue);
  }

  private String readT61StringImpl(int format, int stringTag, int tagClass, boolean isLenient, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Type 20 content is decoded with the platform default charset.
    return readStringByTag(format, stringTag, tagClass, isLenient, defaultValue, 20);
  }

  /**
   * Reads an asn.l utf8 text string item.
   *
   * @return the asn.l text item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readUtf8Text() throws Asn1Exception, EOFException, IOException {

    // Same type and decoding as readUtf8String, including the null result on mismatch.
    return readTaggedUtf8TextOr(3, 12, null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l UTF8 Text item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the text tag
   * @return the asn.l text item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedUtf8Text(int format, int stringTag) throws Asn1Exception, EOFException, IOException {
    // Strict; identical in effect to readTaggedUtf8String.
    return readUtf8TextImpl(format, stringTag, 0x80, false, null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l UTF8 Text item or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the text tag
   * @param defaultValue
   *        the default text value to return if the object can not be decoded
   * @return the asn.l text item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedUtf8TextOr(int format, int stringTag, String defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient; identical in effect to readTaggedUtf8StringOr.
    return readUtf8TextImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged asn.l UTF8 Text item with the given class bits.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the text tag
   * @param classBits
   *        the text class bits
   * @return the asn.l text item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readUtf8TextInClass(int format, int stringTag, int classBits) throws Asn1Exception, EOFException,
      IOException {
    // Strict, with a caller-chosen wrapper class.
    return readUtf8TextImpl(format, stringTag, classBits, false, null);
  }

  /**
   * Reads a tagged asn.l UTF8 Text item with the given class bits or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the text tag
   * @param classBits
   *        the text class bits
   * @param defaultValue
   *        the default text value to return if the object can not be decoded
   * @return the asn.l text item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readUtf8TextInClassOr(int format, int stringTag, int classBits, String defaultValue)
      throws Asn1Exception, EOFException, IOException {
    // Lenient, with a caller-chosen wrapper class.
    return readUtf8TextImpl(format, stringTag, classBits, true, defaultValue);
  }

  private String readUtf8TextImpl(int format, int stringTag, int tagClass, boolean isLenient, String defaultValue)
      throws Asn1Exception, EOFException, IOException {
    // Type 12 selects UTF-8 decoding, as for the UTF8String readers.
    return readStringByTag(format, stringTag, tagClass, isLenient, defaultValue, 12);
  }

  /**
   * Reads an asn.l BMPString string item.
   *
   * @return the asn.l BMPString string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readBmpString() throws Asn1Exception, EOFException, IOException {

    // Uses BMP_STRING_TAG and the lenient path, so a mismatch in format 3 gives null.
    return readTaggedBmpStringOr(3, BMP_STRING_TAG, null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l BMPString string item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedBmpString(int format, int stringTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific BMPString read.
    return readBmpStringImpl(format, stringTag, 0x80, false, null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l BMPString string item or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readTaggedBmpStringOr(int format, int stringTag, String defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient context-specific BMPString read.
    return readBmpStringImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged asn.l BMPString string item with the given class bits.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readBmpStringInClass(int format, int stringTag, int classBits) throws Asn1Exception, EOFException,
      IOException {

    // Strict, with a caller-chosen wrapper class.
    return readBmpStringImpl(format, stringTag, classBits, false, null);
  }

  /**
   * Reads a tagged asn.l BMPString string item with the given class bits or returns the default value.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param classBits
   *        the string class bits
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return the asn.l string item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public String readBmpStringInClassOr(int format, int stringTag, int classBits, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient, with a caller-chosen wrapper class.
    return readBmpStringImpl(format, stringTag, classBits, true, defaultValue);
  }

  private String readBmpStringImpl(int format, int stringTag, int tagClass, boolean isLenient, String defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // BMP_STRING_TAG makes readStringByTag decode the content as two-octet characters.
    return readStringByTag(format, stringTag, tagClass, isLenient, defaultValue, BMP_STRING_TAG);
  }

  /**
   * One path serves all string types: tag is the universal type expected, stringTag is the
   * caller's number used in formats 1 and 2, and tagClass only sets the wrapper class.
   */
  private String readStringByTag(int format, int stringTag, int tagClass, boolean isLenient, String defaultValue,
      int tag) throws Asn1Exception, EOFException, IOException {
    DerParser p;
    stringTag &= 0x1F;
    tagClass &= 0xC0;

    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Wrapper search for class | number | 0x20, with no limit constant.
      p = new DerParser(current, input.duplicate(), -1, tagClass | stringTag | 0x20);
      if (!p.hasMatchedTag()) {
        if (isLenient) {
          return defaultValue;
        } else {
          throw new Asn1Exception();
        }
      }
      // Inside the wrapper, the item's own type number must equal tag.
      stringTag = tag;
    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      p = new DerParser(current, input.duplicate());
    }

    int ptag;
    // Format 2 compares the caller's number and, once it matches, treats the item as the requested
    // string type whatever the item says.
    if (format == 2) {
      // implicitly tagged: the item carries the given tag number instead of the string type
      if (stringTag != (p.getTag() & 0x1F)) {
        // A format 2 number mismatch returns the default when lenient.
        if (isLenient) {
          return defaultValue;
        }
        throw new Asn1Exception();
      }
      // Setting ptag to tag makes the type check below pass for implicit items.
      ptag = tag;
    } else {
      // Formats 1 and 3 take the type from the item itself.
      ptag = p.getTag() & 0x1F;
    }
    // check expected element type
    if (ptag != tag) {
      // Here leniency applies only to format 3; in format 1 a wrapped item of another type throws.
      if (format == 3 && isLenient) {
        return defaultValue;
      }
      throw new Asn1Exception();
    }

    // The whole body is read into b, including the nested parts of a constructed string.
    byte[] b = p.readContent();

    String s;
    // Bit 0x20 of the found header marks a constructed encoding; ptag no longer holds that bit.
    if ((p.getTag() & 0x20) != 0) {
      // constructed string: concatenate the parts
      s = new String("");
      // The body is decoded as a fresh root stream of nested items. Each part must carry the same
      // universal type and may itself be constructed, which the recursion handles. Parts are
      // appended in encoding order, so "ab" then "c" gives "abc".
      DerDecoder sub = new DerDecoder(b);
      // The loop ends when the nested root stream returns -1 after the last part.
      while (!sub.isAtEnd()) {
        // append the read part
        s = s + sub.readStringByTag(3, tag, 0, isLenient, defaultValue, tag);
      }
    } else {
      if (tag == BMP_STRING_TAG) {
        // BMP octets form big-endian pairs: 0x00 0x41 becomes 'A', 0x04 0x1F becomes U+041F. An
        // odd trailing octet is left out by the shift.
        char[] cs = new char[b.length >> 1];
        for (int i = 0; i < cs.length; i++) {
          cs[i] = (char) (((b[2 * i] & 0xFF) << 8) | (b[2 * i + 1] & 0xFF));
        }
        s = new String(cs);
      } else if (tag == 12) {
        // UTF8String content is decoded as UTF-8; Java accepts "UTF8" as a charset name.
        s = new String(b, "UTF8");
      } else {
        // All other string types use the platform default charset.
        s = new String(b);
      }
    }
    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = p;
    // current advances only after decoding has succeeded.
    return s;
  }

  // ***
  // *** Stream reader methods
  // ***

  /**
   * Reads an asn.l octet string item and returns a stream over the string contents. Accepts both
   * primitive and constructed string values.
   *
   * @return a stream over the current string's contents
   */
  public InputStream readOctetStream() throws Asn1Exception, EOFException, IOException {

    // Universal OCTET STRING, number 4, strict; the data is returned as a stream instead of being
    // copied.
    return readOctetStreamImpl(3, 4, 0, false, (byte[]) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l octet string item and returns a stream over the string contents.
   * Accepts both primitive and constructed string values.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @return a stream over the current string's contents
   */
  public InputStream readTaggedOctetStream(int format, int stringTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific form.
    return readOctetStreamImpl(format, stringTag, 0x80, false, (byte[]) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l octet string item and returns a stream over the string contents.
   * Accepts both primitive and constructed string values. If the string if not found then a stream to the default
   * value is returned.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return a stream over the current string's contents
   */
  public InputStream readTaggedOctetStreamOr(int format, int stringTag, byte[] defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // When lenient, the default bytes are wrapped in a new stream, or null is returned when the
    // default itself is null.
    return readOctetStreamImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged asn.l octet string item and returns a stream over the string contents. Accepts both primitive
   * and constructed string values.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param tagClass
   *        the expected tag class
   * @return a stream over the current string's contents
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public InputStream readOctetStreamInClass(int format, int stringTag, int tagClass) throws Asn1Exception, EOFException,
      IOException {

    // Strict, with a caller-chosen wrapper class.
    return readOctetStreamImpl(format, stringTag, tagClass, false, (byte[]) null);
  }

  /**
   * Reads a tagged asn.l octet string item and returns a stream over the string contents. Accepts both
   * primitive and constructed string values.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param tagClass
   *        the expected tag class
   * @param defaultValue
   *        the default string value to return if the object can not be decoded
   * @return a stream over the current string's contents
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public InputStream readOctetStreamInClassOr(int format, int stringTag, int tagClass, byte[] defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient, with a caller-chosen wrapper class.
    return readOctetStreamImpl(format, stringTag, tagClass, true, defaultValue);
  }

  /**
   * Parses with STREAM_LIMIT and hands back a stream over the item instead of its bytes.
   */
  private InputStream readOctetStreamImpl(int format, int stringTag, int tagClass, boolean isLenient,
      byte[] defaultValue) throws Asn1Exception, EOFException, IOException {
    DerParser p;
    stringTag &= 0x1F;
    tagClass &= 0xC0;

    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Wrapper search for class | number | 0x20, with STREAM_LIMIT as the size limit.
      p = new DerParser(current, input.duplicate(), STREAM_LIMIT, tagClass | stringTag | 0x20);
      if (!p.hasMatchedTag()) {
        if (isLenient) {
          // The default stream is built fresh on each call.
          return defaultValue == null ? null : new ByteArrayInputStream(defaultValue);
        } else {
          // A missing wrapper in strict mode throws IllegalArgumentException here, not
          // Asn1Exception.
          throw new IllegalArgumentException();
        }
      }
      // the wrapped value must be a universal OCTET STRING
      stringTag = 4;
    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Formats 2 and 3 parse the next item directly with STREAM_LIMIT.
      p = new DerParser(current, input.duplicate(), STREAM_LIMIT);
    }

    // check expected element type
    if ((p.getTag() & 0x1F) != stringTag) {
      // Leniency applies in every format for a type mismatch.
      if (isLenient) {
        return defaultValue == null ? null : new ByteArrayInputStream(defaultValue);
      }
      throw new Asn1Exception();
    }

    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = p;

    InputStream is;
    // Constructed items go to Asn1ConstructedStream with the flag true; primitive items pass their
    // content length and false.
    if ((p.getTag() & 0x20) != 0) {
      // constructed string
      is = new Asn1ConstructedStream((SliceInputStream) p.getInputStream(), true);
    } else {
      is = new Asn1ConstructedStream((SliceInputStream) p.getInputStream(), p.getContentLength(), false);
    }
    // current is already past the item; the returned stream reads from the parser's own input.
    return is;
  }

  /**
   * Reads an asn.l octet string item into a byte array.
   *
   * @return a new byte array with the binary data
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readBytes() throws Asn1Exception, EOFException, IOException {

    // Universal OCTET STRING, strict, copied into an array.
    return readBytesImpl(3, 4, 0, false, (byte[]) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l octet string item into a byte array.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @return a new byte array with the binary data
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readTaggedBytes(int format, int stringTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific form.
    return readBytesImpl(format, stringTag, 0x80, false, (byte[]) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l octet string item into a byte array.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param defaultValue
   *        the default octet string value to return if the object can not be decoded
   * @return a new byte array with the binary data
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readTaggedBytesOr(int format, int stringTag, byte[] defaultValue) throws Asn1Exception, EOFException,
      IOException {

    // When lenient, a miss returns a copy of defaultValue read back through a stream, or null if
    // it is null.
    return readBytesImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads an asn.l octet string item into a byte array.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param tagClass
   *        the expected string class bits
   * @return a new byte array with the binary data
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readBytesInClass(int format, int stringTag, int tagClass) throws Asn1Exception, EOFException,
      IOException {

    // Strict, with a caller-chosen class.
    return readBytesImpl(format, stringTag, tagClass, false, (byte[]) null);
  }

  /**
   * Reads a tagged asn.l octet string item into a byte array.
   * Accepts both primitive and constructed string values.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param tagClass
   *        the expected string class bits
   * @param defaultValue
   *        the default octet string value to return if the object can not be decoded
   * @return a new byte array with the binary data
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public byte[] readBytesInClassOr(int format, int stringTag, int tagClass, byte[] defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient, with a caller-chosen class.
    return readBytesImpl(format, stringTag, tagClass, true, defaultValue);
  }

  private byte[] readBytesImpl(int format, int stringTag, int tagClass, boolean isLenient, byte[] defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Reusing the stream reader means both primitive and constructed encodings are accepted here
    // too.
    InputStream data = readOctetStreamImpl(format, stringTag, tagClass, isLenient, defaultValue);
    // null comes back only from a lenient miss with a null default.
    if (data == null) {
      return null;
    }
    // read in chunks of 100 bytes, growing the buffer while chunks come back full
    byte[] target = new byte[100];
    int totalRead = 0;
    int read;
    for (;;) {
      // readFully is asked for 100 bytes at offset totalRead; the loop treats -1 as the end and a
      // short count as the last chunk. For 250 bytes, the buffer grows to 200 and then 300, the
      // third call returns 50, and the result is trimmed to 250.
      read = StreamUtil.readFully(data, target, totalRead, 100);
      if (read == -1) {
        break;
      }
      // A short chunk ends the loop with the buffer cut to exactly read + totalRead bytes.
      if (read < 100) {
        byte[] b = new byte[read + totalRead];
        System.arraycopy(target, 0, b, 0, b.length);
        target = b;
        break;
      }
      // After a full chunk the buffer grows by another 100 bytes before the next call.
      target = ByteArrayUtils.copyOfLength(target, target.length + 100);
      totalRead += 100;
    }
    return target;
  }

  // ***
  // *** BitString reader methods
  // ***

  /**
   * Reads an asn.l BitString item.
   *
   * @return the asn.l BitString item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public BitString readBitString() throws Asn1Exception, EOFException, IOException {
    // Universal BIT STRING, number 3, strict.
    return readBitStringImpl(3, 3, 0, false, (byte[]) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l BitString item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @return the asn.l BitString item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public BitString readTaggedBitString(int format, int stringTag) throws Asn1Exception, EOFException, IOException {
    // Strict context-specific form.
    return readBitStringImpl(format, stringTag, 0x80, false, (byte[]) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l BitString item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param defaultValue
   *        the default bit string value to return if the object can not be decoded
   * @return the asn.l BitString item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public BitString readTaggedBitStringOr(int format, int stringTag, byte[] defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // When lenient, a miss returns defaultValue as a BitString that uses all of its bits.
    return readBitStringImpl(format, stringTag, 0x80, true, defaultValue);
  }

  /**
   * Reads a tagged asn.l BitString item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param tagClass
   *        the expected string class bits
   * @return the asn.l BitString item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public BitString readBitStringInClass(int format, int stringTag, int tagClass) throws Asn1Exception, EOFException,
      IOException {
    // Strict, with a caller-chosen class.
    return readBitStringImpl(format, stringTag, tagClass, false, (byte[]) null);
  }

  /**
   * Reads a tagged asn.l BitString item.
   *
   * @param format
   *        the encoding format
   * @param stringTag
   *        the string tag
   * @param tagClass
   *        the expected string class bits
   * @param defaultValue
   *        the default bit string value to return if the object can not be decoded
   * @return the asn.l BitString item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public BitString readBitStringInClassOr(int format, int stringTag, int tagClass, byte[] defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient, with a caller-chosen class.
    return readBitStringImpl(format, stringTag, tagClass, true, defaultValue);
  }

  /**
   * Parses with OCTET_LIMIT; constructed bodies are assembled part by part and primitive ones are
   * decoded in one step.
   */
  private BitString readBitStringImpl(int format, int stringTag, int tagClass, boolean isLenient, byte[] defaultValue)
      throws Asn1Exception, EOFException, IOException {
    DerParser p;
    stringTag &= 0x1F;
    tagClass &= 0xC0;

    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Wrapper search for class | number | 0x20 with OCTET_LIMIT.
      p = new DerParser(current, input.duplicate(), OCTET_LIMIT, tagClass | stringTag | 0x20);
      if (!p.hasMatchedTag()) {
        if (isLenient) {
          // The default counts every bit as used: a 2-byte default gives a 16-bit string.
          return defaultValue == null ? null : new BitString(defaultValue, defaultValue.length * 8);
        } else {
          // A missing wrapper in strict mode throws IllegalArgumentException.
          throw new IllegalArgumentException();
        }
      }
      // the wrapped value must be a universal BIT STRING
      stringTag = 3;
    }
    else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Formats 2 and 3 parse the next item directly.
      p = new DerParser(current, input.duplicate(), OCTET_LIMIT);
    }

    // Leniency applies in every format for a type mismatch.
    if ((p.getTag() & 0x1F) != stringTag) {
      if (isLenient) {
        return defaultValue == null ? null : new BitString(defaultValue, defaultValue.length * 8);
      }
      throw new Asn1Exception();
    }

    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = p;

    BitString s;
    if ((p.getTag() & 0x20) != 0) {
      // Constructed parts are read straight from the parser's stream.
      s = readBitStringChunks((SliceInputStream) p.getInputStream());
    }
    else {
      // is not constructed string; the first octet holds the number of unused bits
      byte[] b = p.readContent();
      // The first octet counts the unused bits: body 0x03 0xAB 0xC8 gives bytes 0xAB 0xC8 and a
      // length of 16 - 3 = 13 bits.
      byte[] bytes = new byte[b.length - 1];
      System.arraycopy(b, 1, bytes, 0, bytes.length);
      s = new BitString(bytes, bytes.length * 8 - b[0]);
    }

    return s;
  }

  /**
   * Walks the parts in a constructed body, starting from an empty 0-bit string and concatenating
   * each part in encoding order.
   */
  private BitString readBitStringChunks(SliceInputStream p) throws Asn1Exception, EOFException, IOException {
    BitString bits = new BitString(new byte[0], 0);
    // The walk continues while bytes are reported available or a peek still finds one.
    while (p.available() > 0 || p.peekByte() != -1) {
      // Each part is parsed at the slice's current position.
      DerParser parser = new DerParser(p.getPosition(), p, -1);
      // A part whose tag byte is zero stops the walk.
      if (parser.getTag() == 0) {
        break;
      }
      if ((parser.getTag() & 0x20) != 0) {
        // Nested constructed parts are walked recursively over their own source and appended.
        bits = BitString.concat(bits, readBitStringChunks(parser.getSource()));
      } else {
        // Primitive parts follow the same unused-bits rule as the primitive path.
        byte[] b = parser.readContent();
        byte[] bytes = new byte[b.length - 1];
        System.arraycopy(b, 1, bytes, 0, bytes.length);
        bits = BitString.concat(bits, new BitString(bytes, bytes.length * 8 - b[0]));
      }
    }
    return bits;
  }

  // ***
  // *** ObjectIdentifier reader methods
  // ***

  /**
   * Reads an asn.l ObjectIdentifier item.
   *
   * @return the asn.l ObjectIdentifier item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public ObjectIdentifier readOid() throws Asn1Exception, EOFException, IOException {

    // Universal OBJECT IDENTIFIER, number 6, strict.
    return readOidImpl(3, 6, 0, false, (ObjectIdentifier) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l ObjectIdentifier item.
   *
   * @param format
   *        the encoding format
   * @param oidTag
   *        the OID tag
   * @return the asn.l ObjectIdentifier item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public ObjectIdentifier readTaggedOid(int format, int oidTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific form.
    return readOidImpl(format, oidTag, 0x80, false, (ObjectIdentifier) null);
  }

  /**
   * Reads a ContextSpecific-tagged asn.l ObjectIdentifier item.
   *
   * @param format
   *        the encoding format
   * @param oidTag
   *        the OID tag
   * @param defaultValue
   *        the default oid value to return if the object can not be decoded
   * @return the asn.l ObjectIdentifier item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public ObjectIdentifier readTaggedOidOr(int format, int oidTag, ObjectIdentifier defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // When lenient, a missing format 1 wrapper or a format 3 type mismatch returns defaultValue.
    return readOidImpl(format, oidTag, 0x80, true, defaultValue);
  }

  /**
   * Reads an asn.l ObjectIdentifier item.
   *
   * @param format
   *        the encoding format
   * @param oidTag
   *        the OID tag
   * @param tagClass
   *        the expected OID class bits
   * @return the asn.l ObjectIdentifier item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public ObjectIdentifier readOidInClass(int format, int oidTag, int tagClass) throws Asn1Exception, EOFException,
      IOException {

    // Strict, with a caller-chosen class.
    return readOidImpl(format, oidTag, tagClass, false, (ObjectIdentifier) null);
  }

  /**
   * Reads a tagged asn.l ObjectIdentifier item.
   *
   * @param format
   *        the encoding format
   * @param oidTag
   *        the OID tag
   * @param tagClass
   *        the expected OID class bits
   * @param defaultValue
   *        the default oid value to return if the object can not be decoded
   * @return the asn.l ObjectIdentifier item
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public ObjectIdentifier readOidInClassOr(int format, int oidTag, int tagClass, ObjectIdentifier defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient, with a caller-chosen class.
    return readOidImpl(format, oidTag, tagClass, true, defaultValue);
  }

  /**
   * Parses with OCTET_LIMIT and hands the raw content octets to ObjectIdentifier.
   */
  private ObjectIdentifier readOidImpl(int format, int oidTag, int tagClass, boolean isLenient,
      ObjectIdentifier defaultValue) throws Asn1Exception, EOFException, IOException {
    DerParser p;
    oidTag &= 0x1F;
    tagClass &= 0xC0;

    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Wrapper search for class | number | 0x20 with OCTET_LIMIT.
      p = new DerParser(current, input.duplicate(), OCTET_LIMIT, tagClass | oidTag | 0x20);
      if (!p.hasMatchedTag()) {
        if (isLenient) {
          // The default is returned as given, null included.
          return defaultValue == null ? null : defaultValue;
        } else {
          throw new Asn1Exception();
        }
      }
      // the wrapped value must be a universal OBJECT IDENTIFIER
      oidTag = 6;

    }
    else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Formats 2 and 3 parse the next item directly.
      p = new DerParser(current, input.duplicate(), OCTET_LIMIT);
    }

    // check expected element type
    if ((p.getTag() & 0x1F) != oidTag) {
      // Leniency applies only to format 3; a format 2 mismatch or a wrapped non-OID throws.
      if (format == 3 && isLenient) {
        return defaultValue == null ? null : defaultValue;
      }
      throw new Asn1Exception();
    }
    // sets current read pointer to this found item for any possible subsequent read operation to immediately
    // continue from it
    current = p;
    // current moves before the content is decoded, so if decoding throws, the next read still
    // starts after this item.
    ObjectIdentifier oid = new ObjectIdentifier(p.readContent());

    return oid;
  }

  // ***
  // *** Date / Time reader methods
  // ***

  /**
   * Reads an asn.l date item.
   *
   * @return the asn.l date
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readDate() throws Asn1Exception, EOFException, IOException {

    // Uses UTCTime's number 23, but in format 3 readDateImpl also accepts GeneralizedTime; any
    // other type throws.
    return readUtcDateImpl(3, 23, 0, false, (Date) null);
  }

  /**
   * Reads an context-tagged asn.l date item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @return the asn.l date
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readTaggedDate(int format, int dateTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific form.
    return readUtcDateImpl(format, dateTag, 0x80, false, (Date) null);
  }

  /**
   * Reads an context-tagged asn.l date item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param defaultDate
   *        the default date to return if the object can not be decoded
   * @return the asn.l date
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readTaggedDateOr(int format, int dateTag, Date defaultDate) throws Asn1Exception, EOFException,
      IOException {

    // When lenient, most misses return defaultDate, but unparsable time text still throws.
    return readUtcDateImpl(format, dateTag, 0x80, true, defaultDate);
  }

  /**
   * Reads an asn.l date item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param tagClass
   *        the expected DateClass class bits
   * @return the asn.l date
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readDateInClass(int format, int dateTag, int tagClass) throws Asn1Exception, EOFException, IOException {

    // Strict, with a caller-chosen class.
    return readUtcDateImpl(format, dateTag, tagClass, false, (Date) null);
  }

  /**
   * Reads a tagged asn.l date item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param tagClass
   *        the expected DateClass class bits
   * @param defaultValue
   *        the default date to return if the object can not be decoded
   * @return the asn.l date
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readDateInClassOr(int format, int dateTag, int tagClass, Date defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient, with a caller-chosen class.
    return readUtcDateImpl(format, dateTag, tagClass, true, defaultValue);
  }

  private Date readUtcDateImpl(int format, int dateTag, int tagClass, boolean isLenient, Date defaultDate)
      throws Asn1Exception, EOFException, IOException {

    // Number 23 decides the year format only when format 2 gives the item no type of its own.
    return readDateImpl(format, dateTag, tagClass, isLenient, defaultDate, 23);
  }

  /**
   * Reads an asn.l GeneralizedTime item.
   *
   * @return the asn.l GeneralizedTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readGeneralizedTime() throws Asn1Exception, EOFException, IOException {

    // Number 24 in format 3; a UTCTime item is accepted as well, since readDateImpl takes either
    // type.
    return readGeneralizedTimeImpl(3, 24, 0, false,
        (Date) null);
  }

  /**
   * Reads an context-tagged asn.l GeneralizedTime item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @return the asn.l GeneralizedTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readTaggedGeneralizedTime(int format, int dateTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific form.
    return readGeneralizedTimeImpl(format, dateTag, 0x80, false, (Date) null);
  }

  /**
   * Reads an context-tagged asn.l GeneralizedTime item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param defaultDate
   *        the default date to return if the object can not be decoded
   * @return the asn.l GeneralizedTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readTaggedGeneralizedTimeOr(int format, int dateTag, Date defaultDate) throws Asn1Exception, EOFException,
      IOException {

    // Lenient context-specific form.
    return readGeneralizedTimeImpl(format, dateTag, 0x80, true, defaultDate);
  }

  /**
   * Reads an asn.l GeneralizedTime item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param tagClass
   *        the expected DateClass class bits
   * @return the asn.l GeneralizedTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readGeneralizedTimeInClass(int format, int dateTag, int tagClass) throws Asn1Exception, EOFException,
      IOException {

    // Strict, with a caller-chosen class.
    return readGeneralizedTimeImpl(format, dateTag, tagClass, false, (Date) null);
  }

  /**
   * Reads a tagged asn.l GeneralizedTime item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param tagClass
   *        the expected DateClass class bits
   * @param defaultValue
   *        the default date value to return if the object can not be decoded
   * @return the asn.l GeneralizedTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readGeneralizedTimeInClassOr(int format, int dateTag, int tagClass, Date defaultValue)
      throws Asn1Exception, EOFException, IOException {

    // Lenient, with a caller-chosen class.
    return readGeneralizedTimeImpl(format, dateTag, tagClass, true, defaultValue);
  }

  private Date readGeneralizedTimeImpl(int format, int dateTag, int tagClass, boolean isLenient, Date defaultDate)
      throws Asn1Exception, EOFException, IOException {

    // Number 24 selects four-digit years for format 2 items.
    return readDateImpl(format, dateTag, tagClass, isLenient, defaultDate, 24);
  }

  /**
   * Reads an asn.l UtcTime item.
   *
   * @return the asn.l UtcTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readUtcTime() throws Asn1Exception, EOFException, IOException {

    // Same type and behaviour as readDate.
    return readUtcTimeImpl(3, 23, 0, false, (Date) null);
  }

  /**
   * Reads an context-tagged asn.l UtcTime item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @return the asn.l UtcTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readTaggedUtcTime(int format, int dateTag) throws Asn1Exception, EOFException, IOException {

    // Strict context-specific form.
    return readUtcTimeImpl(format, dateTag, 0x80, false, (Date) null);
  }

  /**
   * Reads an context-tagged asn.l UtcTime item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param defaultDate
   *        the default date value to return if the object can not be decoded
   * @return the asn.l UtcTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readTaggedUtcTimeOr(int format, int dateTag, Date defaultDate) throws Asn1Exception, EOFException,
      IOException {

    // Lenient context-specific form.
    return readUtcTimeImpl(format, dateTag, 0x80, true, defaultDate);
  }

  /**
   * Reads an asn.l UtcTime item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param tagClass
   *        the expected DateClass class bits
   * @return the asn.l UtcTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readUtcTimeInClass(int format, int dateTag, int tagClass) throws Asn1Exception, EOFException, IOException {

    // Strict, with a caller-chosen class.
    return readUtcTimeImpl(format, dateTag, tagClass, false, (Date) null);
  }

  /**
   * Reads a tagged asn.l UtcTime item.
   *
   * @param format
   *        the encoding format
   * @param dateTag
   *        the date tag
   * @param tagClass
   *        the expected DateClass class bits
   * @param defaultValue
   *        the default date value to return if the object can not be decoded
   * @return the asn.l UtcTime
   * @throws Asn1Exception
   * @throws EOFException
   * @throws IOException
   */
  public Date readUtcTimeInClassOr(int format, int dateTag, int tagClass, Date defaultValue) throws Asn1Exception,
      EOFException, IOException {

    // Lenient, with a caller-chosen class.
    return readUtcTimeImpl(format, dateTag, tagClass, true, defaultValue);
  }

  private Date readUtcTimeImpl(int format, int dateTag, int tagClass, boolean isLenient, Date defaultDate)
      throws Asn1Exception, EOFException, IOException {

    // Number 23 selects two-digit years for format 2 items.
    return readDateImpl(format, dateTag, tagClass, isLenient, defaultDate, 23);
  }

  /**
   * Every time reader ends here; tag picks two-digit or four-digit years only when format 2 gives
   * the item no type of its own.
   */
  private Date readDateImpl(int format, int dateTag, int tagClass, boolean isLenient, Date defaultDate, int tag)
      throws Asn1Exception, EOFException, IOException {
    DerParser p;
    dateTag &= 0x1F;
    tagClass &= 0xC0;

    if (format == 1) {
      // search for the constructed tag in the current context DER sequence
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Wrapper search for class | number | 0x20 with TIME_LIMIT.
      p = new DerParser(current, input.duplicate(), TIME_LIMIT, tagClass | dateTag | 0x20);
      if (!p.hasMatchedTag()) {
        if (isLenient) {
          return defaultDate;
        } else {
          // A missing wrapper in strict mode throws IllegalArgumentException.
          throw new IllegalArgumentException();
        }
      }
      dateTag = tag;

    } else {
      int pos = current.getStart() + current.getLength();
      input.setPosition(pos);
      // Formats 2 and 3 parse the next item directly with TIME_LIMIT.
      p = new DerParser(current, input.duplicate(), TIME_LIMIT);
    }

    int ptag;
    // In format 2 the number is compared first, and the item is then taken to be of type tag.
    if (format == 2) {
      // implicitly tagged: the item carries the given tag number instead of the time type
      if (dateTag != (p.getTag() & 0x1F)) {
        // A format 2 number mismatch returns the default when lenient.
        if (isLenient) {
          return defaultDate;
        }
        throw new Asn1Exception();
      }
      ptag = tag;
    } else {
      // Formats 1 and 3 take the type from the item's own tag.
      ptag = p.getTag() & 0x1F;
    }
    // both UTCTime and GeneralizedTime are accepted
    if ((ptag & 0x1F) != 23 && (ptag & 0x1F) != 24) {
      // Leniency applies in every format when the type is neither 23 nor 24.
      if (isLenient) {
        return defaultDate;
      }
      throw new Asn1Exception();
    }
    // The content is read before current moves, so rejected items stay unread.
    byte[] t = p.readContent();
    // Type 23 means a two-digit year and type 24 a four-digit year.
    boolean isUtc = (ptag & 0x1F) == 23;
    // constructed dates are not accepted
    if ((ptag & 0x20) != 0) {
      if (isLenient) {
        return defaultDate;
      }
      throw new Asn1Exception();
    }
    // Text that parseTime rejects throws even when lenient, with current still on the previous
    // item.
    Date date = parseTime(t, isUtc);
    if (date == null) {
      throw new Asn1Exception();
    }
    // current advances only after a successful parse.
    current = p;

    return date;
  }

  /**
   * Turns the digits into numbers in place and builds a GMT Calendar; any malformed input yields
   * null, and the caller then throws.
   */
  private Date parseTime(byte[] t, boolean isUtc) {
    // The shortest forms are YYMMDDhhmm plus a terminator (11 octets) and YYYYMMDDhhmm plus a
    // terminator (13 octets).
    if (t.length < (isUtc ? 11 : 13)) {
      return null;
    }
    // ASCII digits become the values 0 to 9 in place, so the array from readContent is changed;
    // 'Z', '+' and '-' keep their codes for the checks below.
    for (int i = 0; i < t.length; i++) {
      if (t[i] >= 0x30 && t[i] <= 0x39) {
        t[i] -= 0x30;
      }
    }
    // Every field from year down to millisecond is set below, so the current time that getInstance
    // starts from has no effect on the result.
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    int i = 0;
    int digit;
    if (isUtc) {
      // Two-digit years pivot at 50: 49 becomes 2049 and 50 becomes 1950.
      digit = t[i++] * 10 + t[i++];
      if (digit < 50) {
        digit += 2000;
      } else {
        digit += 1900;
      }
    } else {
      // Four digits are combined from the most significant one down: 2, 0, 2, 4 gives 2024.
      digit = t[i++] * 1000 + t[i++] * 100 + t[i++] * 10 + t[i++];
    }
    c.set(Calendar.YEAR, digit);
    int month = t[i++] * 10 + t[i++];
    // Months outside 1 to 12 are rejected.
    if (month > 12 || month <= 0) {
      return null;
    }
    // The lookup maps 1 to 12 onto Calendar's zero-based months: 3 becomes 2, Calendar.MARCH.
    c.set(Calendar.MONTH, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }[month - 1]);
    int day = t[i++] * 10 + t[i++];
    // The day must be 1 to 31; it is not checked against the length of the month.
    if (day > 31 || day <= 0) {
      return null;
    }
    c.set(Calendar.DATE, day);
    digit = t[i++] * 10 + t[i++];
    // Hours must be 0 to 23.
    if (digit >= 24) {
      return null;
    }
    c.set(Calendar.HOUR_OF_DAY, digit);
    // Minutes must be 0 to 59.
    digit = t[i++] * 10 + t[i++];
    if (digit >= 60) {
      return null;
    }
    c.set(Calendar.MINUTE, digit);
    // Seconds count as absent when a sign or 'Z' follows the minutes, or fewer than two octets
    // remain. For "2401151030Z", i is 10 and t[10] is 'Z', so the seconds become 0.
    if (t[i] == 0x2B /* '+' */|| t[i] == 0x2D /* '-' */|| t[i] == 0x5a /* 'Z' */|| i > t.length - 2) {
      // seconds are omitted
      c.set(Calendar.SECOND, 0);
    } else {
      // Seconds must be 0 to 59.
      digit = t[i++] * 10 + t[i++];
      if (digit >= 60) {
        return null;
      }
      c.set(Calendar.SECOND, digit);
    }
    // Milliseconds are zero; only 'Z' or a signed offset may follow the seconds.
    c.set(Calendar.MILLISECOND, 0);
    // A terminator is required: input that ends right after the minutes or seconds returns null.
    if (i >= t.length) {
      return null;
    }
    // A '+hhmm' offset needs four digits after the sign. For 10:30 with +0130, HOUR 10 minus 1
    // gives 9 and MINUTE 30 minus 30 gives 0, so the result is 09:00 GMT.
    if (t[i] == 0x2B /* '+' */) {
      if (i + 4 >= t.length) {
        return null;
      }
      digit = t[i + 1] * 10 + t[i + 2];
      // i skips the sign and the hour digits, so the next two reads take the offset minutes.
      i += 3;
      // Offset hours must be below 24.
      if (digit >= 24) {
        return null;
      }
      // Java indexes hours between 0-11
      c.set(Calendar.HOUR, (c.get(Calendar.HOUR) - digit) % 24);
      digit = t[i++] * 10 + t[i++];
      // Offset minutes must be below 60.
      if (digit >= 60) {
        return null;
      }
      c.set(Calendar.MINUTE, (c.get(Calendar.MINUTE) - digit) % 60);
    } else if (t[i] == 0x2D /* '-' */) {
      // A '-hhmm' offset has the same layout; its values are added instead of subtracted.
      if (i + 4 >= t.length) {
        return null;
      }
      digit = t[i + 1] * 10 + t[i + 2];
      i += 3;
      if (digit >= 24) {
        return null;
      }
      // Java indexes hours between 0-11
      c.set(Calendar.HOUR, (c.get(Calendar.HOUR) + digit) % 24);
      digit = t[i++] * 10 + t[i++];
      if (digit >= 60) {
        return null;
      }
      c.set(Calendar.MINUTE, (c.get(Calendar.MINUTE) + digit) % 60);
    } else if (t[i] != 0x5a /* 'Z' */) {
      return null;
    }

    // The calendar's fields, after any offset adjustment, give the returned Date.
    return c.getTime();
  }

  // ***
  // *** Informational methods
  // ***

  /**
   * Checks if the end of this data stream or sub-stream is reached or not.
   *
   * @return true if the end is reached, false if more data is available
   * @throws IOException
   * @throws Asn1Exception
   */
  public boolean isAtEnd() throws IOException, Asn1Exception {
    // A root decoder probes one byte after the current item and then restores the position.
    if (enclosing == null) {
      int pos = input.getPosition();
      input.setPosition(current.getStart() + current.getLength());
      // -1 from this read is the only end signal for a root stream.
      int c = input.read();
      // Restoring the position means an end check never moves the shared stream.
      input.setPosition(pos);
      return c == -1;
    } else {
      // A child decoder is at its end once the next offset reaches the enclosing item's end: with
      // end 20, start 15 and length 5, 20 >= 20 gives true.
      int limit = enclosing.getEnd();
      return current.getStart() + current.getLength() >= limit;
    }
  }

  /**
   * Peeks the first header byte of the item following {@link #current}.
   *
   * @return -1 if the end is reached, otherwise the first header byte
   * @throws EOFException
   * @throws IOException
   */
  private int readHeaderByte() throws EOFException, IOException {
    // Asn1Exception from isAtEnd is rethrown as IOException, so the peek methods only need to
    // declare I/O errors.
    try {
      if (isAtEnd()) {
        return -1;
      }
      // The stream is moved to the next item's first header byte.
      input.setPosition(current.getStart() + current.getLength());
    } catch (Asn1Exception ex) {
      throw new IOException();
    }
    // current is never changed here, so peeking never consumes an item.
    return input.peekByte();
  }

  // ***
  // *** Common utilities methods
  // ***

  /**
   * Reads the next item's full header and value.
   *
   * @return an array of bytes holding this element raw content
   * @throws IOException
   * @throws Asn1Exception
   */
  public byte[] readRawContents() throws IOException, Asn1Exception {
    // There is no tag check: whatever item comes next is taken.
    input.setPosition(current.getStart() + current.getLength());
    // current always advances past the item, whatever it is.
    current = new DerParser(current, input.duplicate());
    // Returns the item's encoded bytes, header included, as the method's contract states.
    return current.readEncodedBytes();
  }

  /**
   * Reads the next item, which must carry the given tag number, and returns a stream over its contents.
   *
   * @param stringTag
   *        the expected tag number
   * @return an InputStream which can be used to read the contents of this item
   */
  public InputStream readTaggedStream(int stringTag) throws Asn1Exception, EOFException, IOException {

    // Masking accepts a full tag byte, so 0xA4 and 4 expect the same number.
    stringTag &= 0x1F;
    int pos = current.getStart() + current.getLength();
    input.setPosition(pos);
    DerParser p = new DerParser(current, input.duplicate());
    // Only the number is compared; class and constructed bits are ignored, and a mismatch always
    // throws.
    if ((p.getTag() & 0x1F) != stringTag) {
      throw new Asn1Exception();
    }
    // sets current read pointer to this found item for any possible subsequent read operation to
    // immediately continue from it
    current = p;
    // current is already past the item; the caller reads its contents from the parser's stream.
    return p.getInputStream();
  }
}
