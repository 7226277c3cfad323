/*
 * Holds SAX attributes in one flat String array with six slots per attribute, in the order URI,
 * local name, qualified name, type, value and a specified flag, so attribute i starts at slot i*6.
 * addAttribute appends an entry and grows the array. The index getters read one slot and return
 * null or false when the slot lies outside the array. The name-based lookups scan for a match and
 * then delegate to the index getters. Optional byte[][] payloads are kept apart in a KindIndex
 * keyed by attribute index; addAttributeWithData adds them and the getExtraData methods read them.
 */
package net.rim.ippp.xml.codebook;

import net.rim.ippp.proxy.core.util.KindIndex;

import org.xml.sax.Attributes;

public class CodebookAttributes
    implements Attributes, AttributeSource
{
    /**
     * Wraps a byte[][] so it can be stored as a single value in the extra-data index and cast back
     * in getExtraDataAt; the caller's reference is kept, not copied.
     */
    private static class ByteArrayArray
    {
        public byte[][] getBytes()
        {
            return bytes;
        }

        public ByteArrayArray(byte bytes[][])
        {
            this.bytes = bytes;
        }

        public byte bytes[][];
    }


    /**
     * The slot array stays null until the first addAttribute call.
     */
    public CodebookAttributes()
    {
        length = 0;
        slotCount = 0;
        extraData = null;
    }

    public void addAttribute(String uri, String localName, String qName, String type, String value, boolean specified)
    {
        // The new entry starts at the old slotCount, which is always length*6.
        int base = slotCount;
        length++;
        slotCount += 6;
        // Capacity starts at 24 slots (four attributes) and grows by half. The fifth add makes
        // slotCount 30 > 24 and resizes to 36; the seventh makes 42 > 36 and resizes to 54. Each
        // growth adds at least 12 slots, so one resize always fits the six new ones.
        if(values == null)
            values = new String[24];
        else
        if(slotCount > values.length)
        {
            int oldSize = values.length;
            values = (String[])ArrayUtils.resize(values, oldSize + oldSize / 2);
        }
        values[base + 0] = uri;
        values[base + 1] = localName;
        values[base + 2] = qName;
        values[base + 3] = type;
        values[base + 4] = value;
        // A non-null marker means specified; isSpecified only tests for null, so the string's
        // content does not matter.
        values[base + 5] = specified ? "" : null;
    }

    public void addAttributeWithData(String uri, String localName, String qName, String type, String value, boolean specified, byte data[][])
    {
        addAttribute(uri, localName, qName, type, value, specified);
        if(data != null)
        {
            // addAttribute has already incremented length, so length - 1 is the index of the
            // attribute just added.
            int index = length - 1;
            // Created lazily, so attributes without payloads need no index.
            if(extraData == null)
                extraData = new KindIndex();
            extraData.put(index, new ByteArrayArray(data));
        }
    }

    public int getLength()
    {
        return length;
    }

    public String getURI(int index)
    {
        String result;
        try
        {
            // Indexes beyond the array, including negative ones, land in the catch and yield null.
            // Indexes within capacity but past getLength() hit unused slots, which hold null.
            result = values[index * 6 + 0];
        }
        catch(IndexOutOfBoundsException ignored)
        {
            result = null;
        }
        return result;
    }

    public void setURI(int index, String value)
    {
        // Unlike the getters there is no catch, so an index outside the array throws.
        values[index * 6 + 0] = value;
    }

    public String getLocalName(int index)
    {
        String result;
        try
        {
            result = values[index * 6 + 1];
        }
        catch(IndexOutOfBoundsException ignored)
        {
            result = null;
        }
        return result;
    }

    public boolean isSpecified(int index)
    {
        boolean result;
        try
        {
            result = values[index * 6 + 5] != null;
        }
        catch(IndexOutOfBoundsException ignored)
        {
            result = false;
        }
        return result;
    }

    public String getQName(int index)
    {
        String result;
        try
        {
            result = values[index * 6 + 2];
        }
        catch(IndexOutOfBoundsException ignored)
        {
            result = null;
        }
        return result;
    }

    public String getType(int index)
    {
        String result;
        try
        {
            result = values[index * 6 + 3];
        }
        catch(IndexOutOfBoundsException ignored)
        {
            result = null;
        }
        return result;
    }

    public String getValue(int index)
    {
        String result;
        try
        {
            result = values[index * 6 + 4];
        }
        catch(IndexOutOfBoundsException ignored)
        {
            result = null;
        }
        return result;
    }

    public int getIndex(String uri, String localName)
    {
        // Only the used slots up to slotCount are scanned, one attribute at a time, and the first
        // match wins. i / 6 turns the slot offset back into an attribute index; e.g. slot 12 is
        // attribute 2.
        for(int i = 0; i < slotCount; i += 6)
        {
            if(values[i + 0].equals(uri) && values[i + 1].equals(localName))
                return i / 6;
        }

        return -1;
    }

    public int getIndex(String qName)
    {
        for(int i = 0; i < slotCount; i += 6)
        {
            if(values[i + 2].equals(qName))
                return i / 6;
        }

        return -1;
    }

    public String getType(String uri, String localName)
    {
        int index = getIndex(uri, localName);
        // A result of -1 from getIndex means no attribute matched, which is reported as null.
        return index != -1 ? getType(index) : null;
    }

    public String getType(String qName)
    {
        int index = getIndex(qName);
        return index != -1 ? getType(index) : null;
    }

    public String getValue(String uri, String localName)
    {
        int index = getIndex(uri, localName);
        return index != -1 ? getValue(index) : null;
    }

    public String getValue(String qName)
    {
        int index = getIndex(qName);
        return index != -1 ? getValue(index) : null;
    }

    public byte[][] getExtraData(String uri, String localName)
    {
        int index = getIndex(uri, localName);
        return index != -1 ? getExtraDataAt(index) : ((byte [][]) (null));
    }

    public byte[][] getExtraData(String qName)
    {
        int index = getIndex(qName);
        return index != -1 ? getExtraDataAt(index) : ((byte [][]) (null));
    }

    /**
     * Returns null both when no attribute has a payload yet and when this index has none.
     */
    public byte[][] getExtraDataAt(int index)
    {
        if(extraData != null)
        {
            ByteArrayArray arrays = (ByteArrayArray)extraData.get(index);
            if(arrays != null)
                return arrays.getBytes();
        }
        return null;
    }

    /**
     * These constants name the slot offsets and entry width that the accessors write as literal
     * numbers.
     */
    private static final int URI_INDEX = 0;
    private static final int LOCAL_NAME_INDEX = 1;
    private static final int QNAME_INDEX = 2;
    private static final int TYPE_INDEX = 3;
    private static final int VALUE_INDEX = 4;
    private static final int FLAG_INDEX = 5;
    private static final int ENTRY_SIZE = 6;
    private static final int VALUE_SLOT = 4;
    private String values[];
    /**
     * Count of attributes; slotCount is kept at six times this value.
     */
    private int length;
    private int slotCount;
    private KindIndex extraData;
}
