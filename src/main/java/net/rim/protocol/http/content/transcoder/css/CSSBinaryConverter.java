package net.rim.protocol.http.content.transcoder.css;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

/**
 * Converts a CSS from the text-based format to a binary format.
 * The parsed data is retained internally and written out as a
 * string table followed by the encoded imports, selectors and
 * properties.
 */
public class CSSBinaryConverter implements CSSConverter, DocumentHandler
{
    /**
     * Always written as the first byte of the output, ahead of the string table.
     */
    private static final byte VERSION = (byte) 0x01;
    // Byte constants for handling the tag-processing algorithm
    private static final byte IMPORT = 0x01;
    private static final byte SELECTOR = 0x02;
    private static final byte PROPERTY = 0x03;
    /**
     * Each record header byte keeps its tag (IMPORT, SELECTOR or PROPERTY) in the low three bits
     * covered by this mask. Bits 3 to 6 (SIZE_MASK) hold a count of at most 15, and SIZE_BIT means
     * a compressed count follows instead.
     */
    private static final byte TAG_MASK = (byte) 0x07;
    // Constants for writing selectors and properties
    private static final int SIZE_SHIFT = 3;
    /**
     * Largest count that fits in the four SIZE_MASK bits.
     */
    private static final int MAX_SIZE = 15;
    private static final byte SIZE_MASK = (byte) 0x78;
    private static final byte SIZE_BIT = (byte) 0x80;

    // The internal CSS text parser used to process the CSS into
    // its component parts for later processing
    private CSSParser _cssParser;

    // The data buffer used to hold the converted CSS in a binary
    // representation before encapsulation into the binary header
    private DataBuffer _buffer;
    // The internal string table for compression
    private StringBuffer _stringTable;
    /**
     * Maps each string to its character offset in _stringTable. Neither this nor _stringTable is
     * reset by convertStyleSheet, so entries build up over every sheet this instance converts.
     */
    private Hashtable _stringIndices;

    // The supported media types of this CSS binary converter
    private boolean _acceptUnspecifiedMediaType;
    private String[] _mediaTypes;

    private HttpFetcher _httpFetcher;
    private Vector _importedStyleSheets;

    // Vector containing the properties for the active selector
    private Vector _properties;

    /**
     * Basic constructor for the CSS Binary Converter.
     *
     * @param acceptUnspecifiedMediaType hints at whether the parser
     *        should process CSS with no media types specifier
     * @param mediaTypes the supported set of media types by this
     *        converter
     * @param httpFetcher used to resolve the URLs of imported style
     *        sheets, may be null
     */
    public CSSBinaryConverter(boolean acceptUnspecifiedMediaType,
        String[] mediaTypes, HttpFetcher httpFetcher)
    {
        _acceptUnspecifiedMediaType = acceptUnspecifiedMediaType;
        _mediaTypes = mediaTypes;
        _httpFetcher = httpFetcher;

        _stringTable = new StringBuffer();
        _stringIndices = new Hashtable();
        _importedStyleSheets = new Vector();

        _properties = new Vector();
    }

    /**
     * Extracts the metadata and converts the style sheet data into a
     * binary representation.
     *
     * @param styleSheet CSS text in a string
     * @param baseUrl The base URL of the CSS page
     *
     * @return A <code>String</code> containing a CSS
     * binary representation.  Returns null if the conversion fails.
     */
    public String convertStyleSheet(String styleSheet, String baseUrl)
    {
        // Uses the platform default charset for encoding the input. The result maps each byte
        // to one character.
        byte[] data = convertStyleSheet(styleSheet.getBytes(), baseUrl);
        return data != null ? new String(data, 0) : null;
    }

    /**
     * Extracts the metadata and converts the style sheet data into a
     * binary representation.
     *
     * @param styleSheet the data
     * @param baseUrl The base URL of the CSS page
     *
     * @return A <code>byte[]</code> encoding the CSS binary
     * format.  Returns null if the conversion fails.
     */
    public byte[] convertStyleSheet(byte[] styleSheet, String baseUrl)
    {
        // The current parser and buffer are saved and put back in the finally block, whether
        // conversion succeeds or fails.
        CSSParser oldCSSParser = _cssParser;
        DataBuffer oldBuffer = _buffer;
        
        _cssParser = new CSSTextParser(this, baseUrl);
        _buffer = new DataBuffer();

        try
        {
            // The rest of the conversion process will occur as callbacks
            // from the parser
            _cssParser.parseStyleSheet(new String(styleSheet));

            // Trimmed before getArray so that buffer.length can be used as the written size below.
            _buffer.trim();

            byte[] buffer = _buffer.getArray();
            byte[] stringTable = getStringTable();

            // Layout: one version byte, then the string table, then the encoded records. The table
            // comes first even though the records were produced first.
            byte[] binary = new byte[1 + buffer.length + stringTable.length];

            // Write the header to the CSS byte[] array
            binary[0] = VERSION;

            // Write the string table into the final binary CSS
            System.arraycopy(stringTable, 0, binary, 1, stringTable.length);
            // Write the CSS styles into the final binary CSS
            System.arraycopy(buffer, 0, binary,
                1 + stringTable.length, buffer.length);

            return binary;
        }
        catch (Exception e)
        {
            // Any exception from the parser or a callback discards the partial output.
            return null;
        }
        finally
        {
            _cssParser = oldCSSParser;
            _buffer = oldBuffer;
        }
    }

    public String[] getImportedStyleSheets()
    {
        // URLs of accepted imports, each listed once, in the order first seen.
        return (String[]) _importedStyleSheets.toArray(
            new String[_importedStyleSheets.size()]);
    }

    public String getStyleSheetType()
    {
        return "application/vnd.rim.css";
    }

    /**
     * Stub implementation, these methods do nothing in the
     * current implementation.
     */
    public void startDocument(String source) {};
    public void endDocument(String source) {};

    /**
     * Clears properties left over from an earlier selector. Writes a SELECTOR header with the
     * chain count, then each chain prefixed by its end offset.
     */
    public void startSelector(int [][] types, int length)
    {
        _properties.clear();


        // Example: length 5 gives 0x02 | (5 << 3) = 0x2A. Length 16 gives 0x82 followed by a
        // compressed 16.
        if (length > MAX_SIZE)
        {
            _buffer.writeByte(SELECTOR | SIZE_BIT);
            _buffer.writeCompressedInt(length);
        }
        else
            _buffer.writeByte(SELECTOR | (length << SIZE_SHIFT));

        for (int i = 0; i < length; ++i)
        {
            int start = 0;
            // The last element of each row is the end offset of the encoded data in that row, not
            // an entry.
            int end = types[i][types[i].length - 1];

            _buffer.writeCompressedInt(end);

            while (start < end)
                start = writeSelector(types[i], start);
        }
    }

    /**
     * Writes the type code and then its operands, recursing for nested selectors. Returns the
     * cursor just past what was consumed. Codes not listed have no operands.
     */
    private int writeSelector(int[] selectors, int cursor)
    {
        _buffer.writeCompressedInt(selectors[cursor]);

        switch (selectors[cursor++])
        {
        case 0:
            // A selector followed by its condition
            cursor = writeSelector(selectors, cursor);
            cursor = writeCondition(selectors, cursor);
            break;
        case 4:
            // Namespace marker followed by either a raw value or a name
            _buffer.writeCompressedInt(selectors[cursor]);
            // Flag 1 means the next entry is written as it is. Otherwise it is a parser string
            // index, written as a string-table offset.
            if (selectors[cursor++] == 1)
                _buffer.writeCompressedInt(selectors[cursor++]);
            else
                _buffer.writeCompressedInt(addString(
                    _cssParser.getString(selectors[cursor++]).getString()));
            break;
        case 9:
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(selectors[cursor++]).getString()));
            break;
        case 10:
        case 11:
        case 12:
            // Two nested selectors
            cursor = writeSelector(selectors, cursor);
            cursor = writeSelector(selectors, cursor);
            break;
        default:
            break;
        }
        return cursor;
    }

    /**
     * Same scheme as writeSelector: the code first, then operands, with parser string indices
     * turned into string-table offsets.
     */
    private int writeCondition(int[] conditions, int cursor)
    {
        _buffer.writeCompressedInt(conditions[cursor]);

        switch (conditions[cursor++])
        {
        case 0:
            // Two nested conditions
            cursor = writeCondition(conditions, cursor);
            cursor = writeCondition(conditions, cursor);
            break;

        case 4:
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            // -1 means no comparison value and is written unchanged instead of being looked up.
            int compartorType = conditions[cursor++];
            if (compartorType != -1)
                _buffer.writeCompressedInt(addString(
                    _cssParser.getString(compartorType).getString()));
            else
                _buffer.writeCompressedInt(compartorType);
            break;
            
        case 5:
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            break;

        case 6:
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            break;

        case 7:
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            break;

        case 8:
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            break;

        case 9:
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            break;

        case 10:
            _buffer.writeCompressedInt(addString(
                _cssParser.getString(conditions[cursor++]).getString()));
            break;

        default:
            break;
        }

        return cursor;
    }

    public void endSelector(int [][] types, int length)
    {
        // Properties collected since startSelector are only emitted here, so they follow the
        // selector header.
        writeProperties();

        _properties.clear();
    }

    /**
     * The last element of value is the end offset. convertedValue keeps the same layout, but
     * parser string and URL indices are replaced by string-table offsets. An empty value (end 0)
     * cannot carry the important flag.
     */
    public void property(int type, int[] value, boolean important)
    {               
        int end = value[value.length - 1];
        int[] convertedValue = new int[end];
        int start = 0;

        while (start < end)
        {
            int readValue = value[start];
            // Entries 46 and 48 are copied unchanged, and decoding continues from the following
            // entry.
            if (readValue == 46)
                convertedValue[start++] = readValue;
            else if (readValue == 48)
            {
                convertedValue[start++] = readValue;
            }

            start = writePropertyValue(value, convertedValue, start);
        }

        // The "important" flag is saved in the first array value
        if (important && end > 0)
            convertedValue[0] |= 0x200;

        // Save the property to later be written after startSelector
        Property property = new Property();
        property._name = type;
        property._value = convertedValue;
        _properties.add(property);
    }

    private void writeProperties()
    {
        // Uses the same count scheme as startSelector: up to 15 inline, otherwise SIZE_BIT plus a
        // compressed count.
        int length = _properties.size();

        if (length > MAX_SIZE)
        {
            _buffer.writeByte(PROPERTY | SIZE_BIT);
            _buffer.writeCompressedInt(length);
        }
        else
            _buffer.writeByte(SELECTOR | (length << SIZE_SHIFT));

        for (int i = 0; i < length; ++i)
        {
            Property property = (Property) _properties.get(i);
            
            // Each property is written as its name, its entry count, then every converted entry.
            _buffer.writeCompressedInt(property._name);
            int valueLength = property._value.length;
            _buffer.writeCompressedInt(valueLength);
            for (int j = 0; j < valueLength; ++j)
                _buffer.writeCompressedInt(property._value[j]);
        }
    }

    /**
     * The first entry's low four bits select how the operands are read; its upper bits are copied
     * along with it. For example, 0x12 is type 2, a single string operand. Types not listed take
     * no operand.
     */
    private int writePropertyValue(int value[], int[] convertedValue, int start)
    {
        String property;
        
        convertedValue[start] = value[start];

        // The low four bits hold the value type
        switch (value[start++] & 0xf)
        {
            case 1:
                convertedValue[start] = value[start];
                start++;
                break;

            case 2:
                property = _cssParser.getString(value[start]).getString() ;
                convertedValue[start++] = addString(property);
                break;

            case 3:
                property = _cssParser.getURL(value[start]) ;
                convertedValue[start++] = addString(property);
                break;
                // Handle select properties of different types
            case 4:
                // Record the function name first
                property = _cssParser.getString(value[start]).getString() ;
                convertedValue[start++] = addString(property);

                // Proceed along the list of expressions inside the function
                int length = value[value.length - 1];

                while (start < length)
                {
                    int expressionSeparator = value[start];

                    if (expressionSeparator == 46)
                        convertedValue[start] =
                            value[start++];
                    else if (expressionSeparator == 43)
                    {
                        convertedValue[start] =
                            value[start++];
                        // A 43 entry closes the function; it is copied and consumed.
                        break;
                    }
                    else
                        start = writePropertyValue(value, convertedValue, start); 
                }
                break;
                // Handle simple properties
            case 5:
            case 6:
            case 7:
                convertedValue[start] = value[start];
                start++;
                break;
        }

        return start;
    }

    /**
     * An empty media list accepts the import. A URL seen again is listed only once, but an IMPORT
     * record is written on every call.
     */
    public void importStyle(String url, String[] mediaTypes)
    {
        boolean validMedia = true;

        // Test whether any of the media types in this import list
        // are valid with this processor
        if (mediaTypes.length > 0)
        {
            validMedia = false;

            for (int i = 0; i < mediaTypes.length; ++i)
            {
                if (isValidMediaType(mediaTypes[i]))
                {
                    validMedia = true;
                    break;
                }
            }
        }

        // Process the imports for the given media type support
        if (validMedia)
        {
            // Build the resolved url path for fetching the
            // imported sheet
            if (_httpFetcher != null)
                url = _httpFetcher.getResolvedUrl(url);

            // Ensure that we do not have a duplicate import by
            // checking to see if the string is unique within the Vector
            // of located imports
            if (!_importedStyleSheets.contains(url))
            {
                _importedStyleSheets.add(url);
            }

            _buffer.writeByte(IMPORT);
            _buffer.writeCompressedInt(addString(url));
        }
    }

    /**
     * An empty media list returns false here, whereas importStyle accepts one.
     */
    public boolean startMedia(String[] mediaTypes)
    {
        for (int i = 0; i < mediaTypes.length; ++i)
        {
            if (isValidMediaType(mediaTypes[i]))
                return true;
        }

        return false;
    }

    public void endMedia(String[] mediaTypes) {};

    /**
     * Adds the string to the tail of the internal _stringTable.
     *
     * @param string the input string
     *
     * @return the index of the string
     */
    private int addString(String string)
    {
        // Offsets are character positions in _stringTable, each entry ending in '\0'. Example: "a"
        // gives 0 (table "a\0"), then "bc" gives 2, and "a" again gives 0. They match byte
        // positions only while each character encodes to one byte.
        Integer index = (Integer) _stringIndices.get(string);

        if (index == null)
        {
            index = new Integer(_stringTable.length());
            _stringTable.append(string);
            // Terminate each entry with a null character
            _stringTable.append('\0');

            _stringIndices.put(string, index);
        }

        return index.intValue();
    }

    private byte[] getStringTable()
    {
        DataBuffer table = new DataBuffer();

        // Writes the number of distinct strings and then the terminated entries. No total byte
        // length is written.
        table.writeCompressedInt(_stringIndices.size());
        table.writeByteArray(_stringTable.toString().getBytes());

        table.trim();
        return table.getArray();
    }

    /**
     * Determines whether this media list includes a media
     * type known to this processor.
     *
     * @param mediaList The comma delimited list of media types
     *        to check for acceptance
     * @return true if any of the media types are accepted by this
     *         processor, false otherwise
     */
    private boolean isValidMediaType(String mediaList)
    {
        // Null falls back to _acceptUnspecifiedMediaType, and "all" always matches. Example:
        // "print, screen and (color)" checks "print", then "screen".
        boolean isSupported;

        // Without a media list the configured default applies
        if (mediaList != null)
        {
            isSupported = false;

            // The media types are listed as a comma delimited list
            String[] mediaTypes = mediaList.split(",");

            for (int i = 0; i < mediaTypes.length && !isSupported; ++i)
            {
                // Each type takes the form <medium>[<whitespace> and <whitespace> <expr>]*
                // For our accepting logic only the media type should be examined
                String mediaType = mediaTypes[i].trim().replaceFirst(
                    "[^a-zA-Z0-9-]+", " ");
                int index = mediaType.indexOf(' ');
                if (index != -1)
                    mediaType = mediaType.substring(0, index);

                if (mediaType.equalsIgnoreCase("all"))
                    isSupported = true;
                else
                {
                    // Now compare this processor's supported media types
                    // to this medium, once a match is found this style import
                    // can be used by this processor
                    for (int j = 0; j < _mediaTypes.length; ++j)
                    {
                        if (mediaType.equalsIgnoreCase(_mediaTypes[j]))
                        {
                            isSupported = true;
                            break;
                        }
                    }
                }
            }
        }
        else
            isSupported = _acceptUnspecifiedMediaType;

        return isSupported;
    }
}
