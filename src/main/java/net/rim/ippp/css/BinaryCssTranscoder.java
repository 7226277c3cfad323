/*
 * Converts CSS text into a compact binary form. transcode builds a CSS parser with this object as
 * its listener, and the listener methods below turn imports, rule sets and declarations into
 * opcodes and compressed integers in a DataBuffer. Names, string values and URLs are interned into
 * a pool of null-terminated strings and referred to by byte offset. For that reason the result is
 * put together only after parsing: a version byte, then the encoded pool, then the body. Nothing
 * clears the pool, its index or the imported URL list, so they build up across every transcode on
 * one instance.
 */
package net.rim.ippp.css;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

public class BinaryCssTranscoder implements CssTranscoder, CssEventListener
{
    /**
     * Written as the first byte of every successful transcode result, ahead of the string pool.
     */
    private static final byte FORMAT_VERSION = 1;

    private static final byte IMPORT_OPCODE = 1;
    private static final byte RULE_OPCODE = 2;
    private static final byte PROPERTY_OPCODE = 3;
    private static final byte VALUE_OPCODE = 7;

    private static final int SELECTOR_OPCODE = 3;
    /**
     * Largest count packed into a header byte itself. 15 << 3 is 120, so with the low opcode bits
     * the top bit stays clear; larger counts switch to a 0x80-flagged byte followed by a
     * compressed count.
     */
    private static final int INLINE_COUNT_LIMIT = 15;

    private static final byte PADDING_BYTE = 120;
    private static final byte HIGH_BIT_FLAG = (byte)0x80;

    /**
     * Parser of the transcode in progress; index operands in selector and value tokens are
     * resolved to text through it.
     */
    private CssLookupTable dictionary;
    /**
     * Body of the transcode in progress. The listener methods write here, so they rely on
     * transcode having set it.
     */
    private DataBuffer output;
    /**
     * Every interned string, each followed by '\0', in the order first interned.
     */
    private StringBuffer stringPool;
    /** The length of stringPool in encoded bytes, the offset the next string gets. */
    private int stringPoolBytes;
    /**
     * Maps each interned string to its Integer byte offset, so a repeated string is stored once;
     * its size is the count written by encodeStringPool.
     */
    private Hashtable stringIndex;
    /**
     * Media test result used when a media list is null.
     */
    private boolean matchAllByDefault;
    private String[] mediaTypes;
    private HttpFetcher fetcher;
    /**
     * Resolved import URLs in first-seen order, without duplicates.
     */
    private Vector importedUrls;
    /**
     * Declarations of the current rule set: cleared by beginRuleSet, appended by addDeclaration,
     * written and cleared by endRuleSet.
     */
    private Vector rules;

    public BinaryCssTranscoder(boolean matchAllByDefault, String[] mediaTypes, HttpFetcher fetcher)
    {
        this.matchAllByDefault = matchAllByDefault;
        this.mediaTypes = mediaTypes;
        this.fetcher = fetcher;
        stringPool = new StringBuffer();
        stringIndex = new Hashtable();
        importedUrls = new Vector();
        rules = new Vector();
    }

    /**
     * The binary result is turned into a String with one character per byte, and null from
     * transcode passes through as null.
     */
    public String convertToString(String cssData, String baseUrl)
    {
        byte[] binaryData = transcode(cssData.getBytes(), baseUrl);
        // getBytes encodes with the platform default charset, and transcode decodes with it again;
        // hibyte 0 below makes each char its byte's unsigned value.
        if(binaryData != null)
            return new String(binaryData, 0);
        return null;
    }

    public byte[] transcode(byte[] content, String baseUrl)
    {
        // Saved here and restored in finally, so a transcode started while another runs leaves the
        // outer one's parser and buffer in place.
        CssLookupTable previousDictionary = dictionary;
        DataBuffer previousOutput = output;
        dictionary = new CssTextParser(this, baseUrl);
        output = new DataBuffer();

        try
        {
            // Parsing drives the listener methods, which fill output and the pool; any exception
            // makes the whole call return null.
            dictionary.parse(new String(content));
            output.trim();
            byte[] body = output.getArray();
            // Encoded only now, once every string in the body is interned. Example: a 5-byte pool
            // encoding and a 20-byte body give a 26-byte result.
            byte[] stringPoolEncoding = encodeStringPool();
            byte[] result = new byte[1 + body.length + stringPoolEncoding.length];

            result[0] = FORMAT_VERSION;

            System.arraycopy(stringPoolEncoding, 0, result, 1, stringPoolEncoding.length);
            System.arraycopy(body, 0, result, 1 + stringPoolEncoding.length, body.length);

            return result;
        }
        catch(Exception ex)
        {
            return null;
        }
        finally
        {
            dictionary = previousDictionary;
            output = previousOutput;
        }
    }

    /**
     * A new array of every URL recorded by importStylesheet over all calls so far.
     */
    public String[] getImportedUrls()
    {
        return (String[])importedUrls.toArray(new String[importedUrls.size()]);
    }

    public String getContentType()
    {
        return "application/vnd.rim.css";
    }

    // Methods implementing CssEventListener.

    public void beginMedia(String mediaList)
    {
    }

    public void endMedia(String mediaList)
    {
    }

    /**
     * Writes the rule-set header and its selectors; the declarations come later, from endRuleSet.
     * Example: 3 selectors fit inline as 2 | 3 << 3 = 26, while 20 selectors give 0x82 followed by
     * a compressed 20.
     */
    public void beginRuleSet(int[][] selectors, int count)
    {
        rules.clear();

        if(count > INLINE_COUNT_LIMIT)
        {
            // This opcode: b10000010.
            output.writeByte((1 << 7) | (1 << 1));
            output.writeCompressedInt(count);
        }
        else
        {
            output.writeByte(RULE_OPCODE | (count << 3));
        }

        for(int i = 0; i < count; i++)
        {
            // The last slot of a selector array holds the length of the tokens before it. That
            // length is written first, so a reader knows where the selector ends.
            int end = selectors[i][selectors[i].length - 1];
            output.writeCompressedInt(end);
            for(int ptr = 0; ptr < end; )
            {
                ptr = writeSelector(selectors[i], ptr);
            }
        }
    }

    /**
     * Copies one selector: its tag, then operands, with names replaced by pool offsets and nested
     * selectors or parts recursing. Returns the index just past it. An unhandled tag is written
     * alone. Tags here differ from writeSelectorPart's, where 0x9 is a class.
     */
    private int writeSelector(int[] selector, int ptr)
    {
        output.writeCompressedInt(selector[ptr++]);

        switch(selector[ptr - 1])
        {
            case 0x0: // Selector followed by a selector part
            {
                // The inner call consumes the selector and returns where its part begins.
                ptr = writeSelectorPart(selector, writeSelector(selector, ptr));
                break;
            }

            case 0x9: // PSEUDO_SELECTOR
            {
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                break;
            }

            case 0xa: // HIERARCHY_SELECTOR
            case 0xb: // CHILD_SELECTOR
            case 0xc: // PRECEDING_SELECTOR
            {
                ptr = writeSelector(selector, writeSelector(selector, ptr));
                break;
            }

            case 0x4: // ELEMENT_SELECTOR
            {
                output.writeCompressedInt(selector[ptr]);

                // The flag is written before it is tested, so a reader learns whether a raw code
                // or a pool offset follows.
                if(selector[ptr++] == 1)
                {
                    // The element is given by a keyword code.
                    output.writeCompressedInt(selector[ptr++]);
                    break;
                }

                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                break;
            }
        }

        return ptr;
    }

    /**
     * Copies one selector part in the same way: its tag, then pool offsets for names and values,
     * recursing for a compound part. Returns the index past the part.
     */
    private int writeSelectorPart(int[] selector, int ptr)
    {
        output.writeCompressedInt(selector[ptr++]);

        switch(selector[ptr - 1])
        {
            case 0x4:
            {
                // [name] or [name="value"]
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));

                // -1 marks an attribute with no value. It is written unchanged, and since pool
                // offsets are never negative, the two forms stay distinct.
                int attributeValue = selector[ptr++];

                if(attributeValue != -1)
                    output.writeCompressedInt(internString(dictionary.getEntry(attributeValue).getText()));
                else
                    output.writeCompressedInt(attributeValue);
                break;
            }

            case 0x0: // SIMPLE_SELECTOR
            {
                ptr = writeSelectorPart(selector, writeSelectorPart(selector, ptr));
                break;
            }

            case 0x5: // ID_SELECTOR
            {
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                break;
            }

            case 0x6: // LANG_SELECTOR
            {
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                break;
            }

            case 0x7: // ATTR_SELECTOR
                // [name ~= "value"]
            {
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                break;
            }

            case 0x8: // PREFIX_SELECTOR
                // [name|="value"]
            {
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                break;
            }

            case 0x9: // CLASS_SELECTOR
            {
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                break;
            }

            case 0xa: // PSEUDO_SELECTOR
            {
                output.writeCompressedInt(internString(dictionary.getEntry(selector[ptr++]).getText()));
                break;
            }

            default:
            {
                break;
            }
        }

        return ptr;
    }

    /**
     * Every declaration of the rule set has arrived by now, so the list is written after the
     * selectors.
     */
    public void endRuleSet(int[][] selectors, int count)
    {
        writeDeclarations();
        rules.clear();
    }

    /**
     * Copies the value tokens with string, URL and function-name operands swapped for pool
     * offsets, and keeps the copy until endRuleSet. The last slot of fnTable is the token count,
     * and it is left out of the copy.
     */
    public void addDeclaration(int propertyIndex, int[] fnTable, boolean important)
    {
        int fnTableSize = fnTable[fnTable.length - 1];
        int[] internedFnTable = new int[fnTableSize];

        // Descriptors of handled types have low nibbles 1 to 7, so none can equal 46 or 48 and be
        // taken for a separator.
        for(int ptr = 0; ptr < fnTableSize; ptr = readDeclarationValue(fnTable, internedFnTable, ptr))
        {
            // A ',' (46) or '/' (48) separator is copied, then the value after it is read.
            if(fnTable[ptr] == 46)
            {
                internedFnTable[ptr++] = 46;
            }
            else if(fnTable[ptr] == 48)
            {
                internedFnTable[ptr++] = 48;
            }
        }

        // Bit 0x200 flags !important on the first descriptor, clear of the type nibble, so 0x46
        // becomes 0x246. An empty value has nothing to flag.
        if(important && fnTableSize > 0)
            internedFnTable[0] |= 0x200;

        CssDeclaration decl = new CssDeclaration();

        decl.propertyIndex = propertyIndex;
        decl.values = internedFnTable;

        rules.add(decl);
    }

    /**
     * Each declaration is written as property index, token count and then each token. The inline
     * header has 2 in its low bits, so 4 declarations give 2 | 32 = 34; more than 15 give 0x83 and
     * the count.
     */
    private void writeDeclarations()
    {
        int size = rules.size();

        if(size > INLINE_COUNT_LIMIT)
        {
            // This opcode: b10000011.
            output.writeByte((1 << 7) | PROPERTY_OPCODE);
            output.writeCompressedInt(size);
        }
        else
        {
            output.writeByte(2 | (size << 3));
        }

        for(int i = 0; i < size; i++)
        {
            CssDeclaration decl = (CssDeclaration)rules.get(i);
            output.writeCompressedInt(decl.propertyIndex);

            int cnt = decl.values.length;

            output.writeCompressedInt(cnt);

            for(int j = 0; j < cnt; j++)
                output.writeCompressedInt(decl.values[j]);
        }
    }

    /**
     * Copies the value at ptr into the same positions and returns the index after it. Identifier,
     * color and numeric operands are copied as they are, and strings and URLs become pool offsets.
     * A function interns its name, then copies arguments recursively up to the closing 43 token or
     * the table's end. An unknown type copies only its descriptor.
     */
    private int readDeclarationValue(int[] fnTable, int[] internedFnTable, int ptr)
    {
        internedFnTable[ptr] = fnTable[ptr];

        switch(fnTable[ptr++] & 0xf)
        {
            case 1: // Identifier
            {
                internedFnTable[ptr] = fnTable[ptr];
                ptr++;
                break;
            }

            case 2: // String
            {
                internedFnTable[ptr] = internString(dictionary.getEntry(fnTable[ptr++]).getText());
                break;
            }

            case 3: // URL
            {
                internedFnTable[ptr] = internString(dictionary.getUrl(fnTable[ptr++]));
                break;
            }

            case 4: // Function
            {
                internedFnTable[ptr] = internString(dictionary.getEntry(fnTable[ptr++]).getText());

                int end = fnTable[fnTable.length - 1];
                while(ptr < end)
                {
                    if(fnTable[ptr] == 46)
                    {
                        internedFnTable[ptr] = fnTable[ptr];
                        ptr++;
                    }
                    else if(fnTable[ptr] == 43)
                    {
                        internedFnTable[ptr] = fnTable[ptr];
                        ptr++;
                        break;
                    }
                    else
                    {
                        ptr = readDeclarationValue(fnTable, internedFnTable, ptr);
                    }
                }
                break;
            }

            case 5: // Color
            {
                internedFnTable[ptr] = fnTable[ptr];
                ptr++;
                break;
            }

            case 6: // Integer
            case 7: // Number
            {
                internedFnTable[ptr] = fnTable[ptr];
                ptr++;
                break;
            }

            default:
            {
                break;
            }
        }

        return ptr;
    }

    /**
     * Writes IMPORT_OPCODE and the resolved URL's pool offset when the media list allows it; an
     * empty list always allows it. The URL is recorded once, but the opcode is written for every
     * matching import.
     */
    public void importStylesheet(String url, String[] mediaTypes)
    {
        boolean shouldInclude = true;

        if(mediaTypes.length > 0)
        {
            shouldInclude = false;

            for(int i = 0; i < mediaTypes.length; i++)
            {
                if(matchesMediaType(mediaTypes[i]))
                {
                    shouldInclude = true;
                    break;
                }
            }
        }

        if(shouldInclude)
        {
            if(fetcher != null)
                url = fetcher.getResolvedUrl(url);
            if(!importedUrls.contains(url))
                importedUrls.add(url);
            output.writeByte(IMPORT_OPCODE);
            output.writeCompressedInt(internString(url));
        }
    }

    /**
     * True if any entry matches. Unlike importStylesheet, an empty array gives false.
     */
    public boolean matchesMedia(String[] mediaTypes)
    {
        for(int i = 0; i < mediaTypes.length; i++)
        {
            if(matchesMediaType(mediaTypes[i]))
                return true;
        }

        return false;
    }

    public void endMediaList(String[] mediaTypes)
    {
    }

    // Miscellaneous utility methods.

    private int internString(String str)
    {
        // Returns str's byte offset, appending it with '\0' on first sight. Example: "a" gets 0
        // and the length becomes 2, "bc" gets 2 and the length becomes 5, and "a" again gets 0.
        Integer offset = (Integer)stringIndex.get(str);

        if(offset == null)
        {
            offset = new Integer(stringPoolBytes);
            stringPool.append(str);
            stringPool.append('\0');
            // Offsets count encoded bytes, not chars, so this is measured with the same default
            // charset that encodeStringPool uses.
            stringPoolBytes += (str + '\0').getBytes().length;
            stringIndex.put(str, offset);
        }

        return offset.intValue();
    }

    private byte[] encodeStringPool()
    {
        DataBuffer buffer = new DataBuffer();
        buffer.writeCompressedInt(stringIndex.size());
        buffer.writeByteArray(stringPool.toString().getBytes());
        buffer.trim();
        return buffer.getArray();
    }

    /**
     * A null list gives matchAllByDefault. A non-null list is true only when an entry is all or
     * one of mediaTypes, ignoring case, whatever matchAllByDefault is.
     */
    private boolean matchesMediaType(String mediaList)
    {
        boolean shouldInclude = matchAllByDefault;

        if(mediaList != null)
        {
            String[] mediaTypes = mediaList.split(",");
            shouldInclude = false;

            for(int i = 0; i < mediaTypes.length && !shouldInclude; i++)
            {
                // Keeps the leading word. The first run of other characters becomes a space and
                // the text from there on is cut, so "screen and (color)" becomes screen.
                String mediaType = mediaTypes[i].trim().replaceFirst("[^a-zA-Z0-9-]+", " ");
                int whitespace = mediaType.indexOf(' ');
                if(whitespace != -1)
                    mediaType = mediaType.substring(0, whitespace);

                if(!mediaType.equalsIgnoreCase("all"))
                {
                    for(int j = 0; j < this.mediaTypes.length; j++)
                    {
                        if(mediaType.equalsIgnoreCase(this.mediaTypes[j]))
                        {
                            shouldInclude = true;
                            break;
                        }
                    }
                }
                else
                {
                    shouldInclude = true;
                }
            }
        }

        return shouldInclude;
    }
}
