package net.rim.protocol.http.content.transcoder.css;

import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

/**
 * Receives the parser's callbacks for one or more style sheets and writes them as tagged binary
 * records, with every string replaced by its offset in a shared string table. The string table,
 * its index and the imported URL list are never cleared, so they grow across every transform run
 * on the same instance.
 */
public class StyleSheetTranscoder implements CssHandler, CssTransformer
{
    /************************************************************************
     * CONSTANTS                                                            *
     ************************************************************************/

    private static final byte HEADER_VERSION = 0x01; // Version 1

    private static final byte TAG_IMPORT = 0x01; // import <url>;
    private static final byte TAG_RULE_SET = 0x02; // selector list of a rule set
    private static final byte TAG_RULE_LIST = 0x03; // list of recorded rules of a rule set
    private static final byte TAG_MEDIA_LIST = 0x07;

    /**
     * A tag byte holds the record type in its low three bits and a count in bits 3 to 6; TYPE_BITS
     * is the shift that reaches the count. Example: a rule set with 5 selectors is written as 0x02
     * | (5 << 3) = 0x2A.
     */
    private static final int TYPE_BITS = 3; // 00000111 (3 bits of type)
    /**
     * Counts above 15 do not fit the four count bits. The tag then carries LONG_MARK_BASE with
     * zero count bits, and the real count follows as a compressed int; e.g. 20 rules give 0x83
     * followed by 20.
     */
    private static final int MAX_INLINE_COUNT = 15; // largest count stored in the tag byte itself

    /**
     * 0x78 covers bits 3 to 6, exactly the bits a count of 0 to 15 shifted by TYPE_BITS can set.
     */
    private static final byte SHORT_MARK = 0x78; // Mask of the inline count bits
    private static final byte LONG_MARK_BASE = (byte) 0x80; // Flag set when the count follows as a compressed int

    /************************************************************************
     * FIELDS                                                               *
     ************************************************************************/

    private StyleSheetParser parser;

    /**
     * Output of the transform in progress; transformBytes swaps in a fresh buffer and restores the
     * previous one afterwards.
     */
    private DataBuffer out;
    /**
     * Strings stored back to back, each ended by a '\0'; stringIndex maps each string to the
     * offset where it starts.
     */
    private StringBuffer stringTable;
    /** The length of stringTable in encoded bytes, the offset the next string gets. */
    private int stringTableBytes;
    private Hashtable stringIndex;

    /**
     * Result of matchesMedia for a null media query.
     */
    private boolean defaultMediaMatch;
    /**
     * Media type names this output accepts, compared case-insensitively; "all" in a query matches
     * regardless of this list.
     */
    private String[] mediaTypes;

    private HttpFetcher fetcher;

    /**
     * Resolved URLs of followed imports, without duplicates, in first-seen order.
     */
    private Vector importedUrls;
    /**
     * Property records of the current rule set, cleared when a selector list starts and again
     * after the list is written.
     */
    private Vector rules;

    /************************************************************************
     * PUBLIC METHODS                                                       *
     ************************************************************************/

    public StyleSheetTranscoder(boolean defaultMediaMatch, String[] mediaTypes, HttpFetcher fetcher)
    {
        this.defaultMediaMatch = defaultMediaMatch;
        this.mediaTypes = mediaTypes;
        this.fetcher = fetcher;
        this.stringTable = new StringBuffer();
        this.stringIndex = new Hashtable();
        this.importedUrls = new Vector();

        this.rules = new Vector();
    }

    /**
     * Transforms CSS source code (as a string) into a compressed binary format.
     */
    @Override
    public String transformText(String text, String sourceUrl)
    {
        // The bytes are decoded again with the same default charset inside transformBytes.
        final byte[] rlp = transformBytes(text.getBytes(), sourceUrl);
        // transformBytes returns null on any failure, and so does this method.
        if (rlp != null)
        {
            return new String(rlp, Charset.forName("ISO-8859-1"));
        }
        return null;
    }

    /**
     * Transforms CSS source code (as a byte array) into a compressed binary format.
     */
    @Override
    public byte[] transformBytes(byte[] source, final String sourceUrl)
    {
        // Saving and restoring the previous parser and buffer leaves an enclosing transform intact
        // if this method is called while another one is in progress.
        final StyleSheetParser savedParser = parser;
        final DataBuffer savedBuffer = out;
        parser = new CssParserImpl(this, sourceUrl);
        out = new DataBuffer();

        try
        {
            parser.parseStyleSheet(new String(source));
            // The whole backing array is copied below, so it must hold only the bytes written.
            out.trim();
            final byte[] sheetLpCode = out.getArray();
            // Built only after parsing, because the callbacks are what add the strings.
            final byte[] stringTables = buildStringTable();

            // Layout: one version byte, the string table, then the records. Example: a 10-byte
            // table and 25 bytes of records give 36 bytes, with the records starting at offset 11.
            final byte[] lpCode = new byte[1 + sheetLpCode.length + stringTables.length];
            lpCode[0] = HEADER_VERSION;

            System.arraycopy(stringTables, 0, lpCode, 1, stringTables.length);
            System.arraycopy(sheetLpCode, 0, lpCode, 1 + stringTables.length, sheetLpCode.length);

            return lpCode;
        }
        catch (Exception e)
        {
            // Any exception, including a parse error, discards the partial output; strings and
            // URLs added before the failure remain in the shared table and list.
            return null;
        }
        finally
        {
            // Return objects to original state
            parser = savedParser;
            out = savedBuffer;
        }
    }

    @Override
    public String[] getImportedUrls()
    {
        // Covers every transform run on this instance, not just the latest one.
        return (String[]) importedUrls.toArray(new String[importedUrls.size()]);
    }

    @Override
    public String getMimeType()
    {
        return ("application/vnd.rim.css");
    }

    /************************************************************************
     * CssHandler METHODS                                                   *
     ************************************************************************/

    @Override
    public void startDocument(String sourceUrl)
    {}

    @Override
    public void endDocument(String sourceUrl)
    {}

    /**
     * Called with the selectors of a rule set.
     */
    @Override
    public void startRule(int[][] selectors, int length)
    {
        // Re-use for next rule set
        rules.clear();

        // Same tag scheme as writeRules: up to 15 selectors inline, more as a long count.
        if (length > MAX_INLINE_COUNT)
        {
            out.writeByte(TAG_RULE_SET | LONG_MARK_BASE);
            out.writeCompressedInt(length);
        }
        else
            out.writeByte(TAG_RULE_SET | (length << TYPE_BITS));

        for (int i = 0; i < length; i++)
        {
            int offset = 0;
            // The last element of each selector array holds the number of ints to encode from
            // position 0; it is written first so a reader knows the extent.
            int length2 = selectors[i][selectors[i].length - 1];
            out.writeCompressedInt(length2);

            // Terminates because writeSelectorPart always consumes at least the kind int.
            while (offset < length2)
            {
                // Compile each token of this selector
                offset = writeSelectorPart(selectors[i], offset);
            }
        }
    }

    /**
     * Writes one selector part starting at start, kind first and then its operands, and returns
     * the index just after it. Node references become string table offsets; kinds not listed carry
     * no operands.
     */
    private int writeSelectorPart(int[] selectorInts, int start)
    {
        int pos = start;

        out.writeCompressedInt(selectorInts[pos]);

        switch (selectorInts[pos++])
        {
            // A selector part followed by a value
            case 0:
                // The nested part is written first and the value starts where it ended, so the
                // order of the two calls fixes the stream order.
                pos = writeValue(selectorInts, writeSelectorPart(selectorInts, pos));
                break;

            // Raw value or string, depending on the type that precedes it
            case 4:
                out.writeCompressedInt(selectorInts[pos]);
                final int type = selectorInts[pos++];

                // Type 1 carries a raw int; any other type refers to a parser node whose string is
                // interned.
                if (type == 1)
                {
                    out.writeCompressedInt(selectorInts[pos++]);
                }
                else
                {
                    out.writeCompressedInt(addString(parser.getNodeAt(selectorInts[pos++]).getString()));
                }
                break;

            // Static string part (name)
            case 9:
                out.writeCompressedInt(addString(parser.getNodeAt(selectorInts[pos++]).getString()));
                break;

            // Cases where two additional selectorParts are serialised
            case 10:
            case 11:
            case 12:
                // Two nested parts in sequence; the inner call's return value is where the second
                // one starts.
                pos = writeSelectorPart(selectorInts, writeSelectorPart(selectorInts, pos));
                break;

            default:
                break;
        }

        return pos;
    }

    /**
     * Counterpart of writeSelectorPart for values: writes the kind, then its operands, and returns
     * the index after the value.
     */
    private int writeValue(int[] values, int start)
    {
        int pos = start;

        out.writeCompressedInt(values[pos]);

        switch (values[pos++])
        {
            // Sub-expressions
            case 0:
                pos = writeValue(values, writeValue(values, pos));
                break;

            // A string followed by an optional second string
            case 4:
                out.writeCompressedInt(addString(parser.getNodeAt(values[pos++]).getString()));
                final int alpha = values[pos++];

                // -1 marks an absent second string and is written as it is. Offsets are never
                // negative, so a reader can tell the two apart.
                if (alpha != -1)
                    out.writeCompressedInt(addString(parser.getNodeAt(alpha).getString()));
                else
                    out.writeCompressedInt(alpha);
                break;

            // Single strings
            case 5:
            case 6:
            case 9:
            case 10:
                out.writeCompressedInt(addString(parser.getNodeAt(values[pos++]).getString()));
                break;

            // Pairs of strings
            case 7:
            case 8:
                out.writeCompressedInt(addString(parser.getNodeAt(values[pos++]).getString()));
                out.writeCompressedInt(addString(parser.getNodeAt(values[pos++]).getString()));
                break;

            default:
                break;
        }

        return pos;
    }

    /**
     * Called at the end of a list of rules, with the selectors for those rules.
     */
    @Override
    public void endRule(int[][] selectors, int length)
    {
        // Write out saved values from the property() calls.
        writeRules();

        // Re-use for next rule set
        rules.clear();
    }

    /**
     * Each property() corresponds to one property-value pair. The values are
     * recorded with their strings replaced by string table offsets.
     */
    @Override
    public void property(int selectorBitmap,
                        int[] valueArray,
                        boolean ignoreRule)
    {
        final StyleRule rule = new StyleRule();
        rule.ruleType = selectorBitmap;

        // The last element is the count of ints making up the values; the array must hold at least
        // that element.
        int length = valueArray[valueArray.length - 1];

        // Output positions mirror input positions, so encodeValue writes slot s for input slot s.
        int[] encodedValues = new int[length];

        // Each pass copies an optional 46 or 48 operator and moves past it; the update expression
        // then encodes the value starting at s.
        for (int s = 0; s < length; s = encodeValue(valueArray, encodedValues, s))
        {
            final int op = valueArray[s];

            // Operators are copied as they are
            if (op == 46)
            {
                encodedValues[s++] = op;
            }
            else if (op == 48)
            {
                encodedValues[s++] = op;
            }
        }

        // 0x200 lies above the low four bits encodeValue switches on, so it does not change how
        // the first value is read. A rule with no values gets no flag.
        if (ignoreRule && length > 0)
        {
            encodedValues[0] |= 0x200;
        }

        rule.encodedValues = encodedValues;
        rules.add(rule);
    }

    /**
     * Write the recorded rules.
     */
    private void writeRules()
    {
        final int ruleCount = rules.size();

        // Same count scheme as startRule.
        if (ruleCount > MAX_INLINE_COUNT)
        {
            out.writeByte(TAG_RULE_LIST | LONG_MARK_BASE);
            out.writeCompressedInt(ruleCount);
        }
        else
            out.writeByte(TAG_RULE_LIST | (ruleCount << TYPE_BITS));

        for (int c = 0; c < ruleCount; c++)
        {
            final StyleRule rule = (StyleRule) rules.get(c);

            // Each rule is its type, its value count, then the ints. Example: a rule with three
            // ints is written as type, 3, v0, v1, v2.
            out.writeCompressedInt(rule.ruleType);

            // Write out value count
            int length = rule.encodedValues.length;

            out.writeCompressedInt(length);

            for (int i = 0; i < length; ++i)
            {
                out.writeCompressedInt(rule.encodedValues[i]);
            }
        }
    }

    /**
     * Copies one value starting at s from in to out, replacing strings with
     * string table offsets; returns the position after the value.
     */
    private int encodeValue(int[] in, int[] out, int s)
    {
        out[s] = in[s];

        // Only the low four bits choose the case; higher flag bits are kept unchanged in out[s].
        switch (in[s++] & 0xf)
        {
            case 1:
                out[s] = in[s++];
                break;

            case 2:
                out[s] = addString(parser.getNodeAt(in[s++]).getString());
                break;

            case 3:
                out[s] = addString(parser.getNodeName(in[s++]));
                break;

            case 4:
                out[s] = addString(parser.getNodeAt(in[s++]).getString());
                // Nested values stop at an op 43, which is copied and ends the value, or at the
                // same end bound property() uses.
                int count = in[in.length - 1];
                int op;

                while (s < count)
                {
                    op = in[s];

                    if (op == 46)
                    {
                        out[s] = in[s++];
                        continue;
                    }

                    if (op == 43)
                    {
                        // End of the arguments
                        out[s] = in[s++];
                        return s;
                    }

                    // Nested values may themselves hold further nested values.
                    s = encodeValue(in, out, s);
                }

                return s;

            case 5:
                out[s] = in[s++];
                break;

            case 6:
            case 7:
                out[s] = in[s++];
                break;

            // Types with no operand occupy a single slot.
            default:
                break;
        }

        return s;
    }

    @Override
    public void importStyle(String uri, String[] mediaTypes)
    {
        // Include this stylesheet. Follow the import only
        // if we match one of the stylesheet's media queries,
        // or if we have no media query at all.

        boolean allowImport = true;
        // An empty list means no media restriction, so the import is followed.
        if (mediaTypes.length > 0)
        {
            allowImport = false;

            for (int i = 0; i < mediaTypes.length; ++i)
            {
                if (matchesMedia(mediaTypes[i]))
                {
                    allowImport = true;
                    break;
                }
            }
        }

        if (allowImport)
        {
            // Without a fetcher the URI is kept as written.
            if (fetcher != null)
            {
                uri = fetcher.getResolvedUrl(uri);
            }

            // The URL list stays unique, but an import record is still written for every followed
            // import.
            if (!importedUrls.contains(uri))
                importedUrls.add(uri);

            // Import record: tag byte with zero count bits, then the URL's string table offset.
            out.writeByte(TAG_IMPORT);
            out.writeCompressedInt(addString(uri));
        }
    }

    @Override
    public boolean startMedia(String[] mediaTypes)
    {
        // Unlike importStyle, an empty list here yields false.
        for (int i = 0; i < mediaTypes.length; ++i)
        {
            if (matchesMedia(mediaTypes[i]))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void endMedia(String[] mediaTypes)
    {}

    /**
     * Interns a string and returns its offset. Example: adding "a", "bc", "a" returns 0, 2, 0, and
     * the table then holds "a\0bc\0".
     */
    private int addString(String key)
    {
        Integer newValue = (Integer) stringIndex.get(key);

        if (newValue == null)
        {
            newValue = new Integer(stringTableBytes);

            stringTable.append(key);
            stringTable.append('\0');
            stringTableBytes += (key + '\0').getBytes().length;

            stringIndex.put(key, newValue);
        }

        return newValue.intValue();
    }

    private byte[] buildStringTable()
    {
        DataBuffer stringOut = new DataBuffer();

        // The count is of distinct strings, not of bytes.
        stringOut.writeCompressedInt(stringIndex.size());
        stringOut.writeByteArray(stringTable.toString().getBytes());
        stringOut.trim();

        return stringOut.getArray();
    }

    /**
     * Checks a comma-separated query against the mediaTypes field, i.e. the accepted types. The
     * importStyle and startMedia parameters of the same name shadow that field. A null query
     * yields defaultMediaMatch.
     */
    private boolean matchesMedia(String mediaQuery)
    {
        boolean matches = false;

        if (mediaQuery != null)
        {
            String[] componentList = mediaQuery.split(",");

            for (int i = 0; i < componentList.length && !matches; ++i)
            {
                // Only the first word of each component counts: the first run of other characters
                // becomes a space and the text is cut there. Example: "  SCREEN and (color)" gives
                // "SCREEN", and "tv;x" gives "tv".
                String candidate = componentList[i].trim().replaceFirst("[^a-zA-Z0-9-]+", " ");
                int pos = candidate.indexOf(' ');
                if (pos != -1)
                    candidate = candidate.substring(0, pos);

                // "all" matches whatever types were accepted.
                if (candidate.equalsIgnoreCase("all"))
                {
                    matches = true;
                }
                else
                {
                    for (int m = 0; m < mediaTypes.length; ++m)
                    {
                        if (candidate.equalsIgnoreCase(mediaTypes[m]))
                        {
                            matches = true;
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            matches = defaultMediaMatch;
        }

        return matches;
    }
}
