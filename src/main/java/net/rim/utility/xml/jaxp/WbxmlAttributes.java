/*
 * Stores SAX attributes in one flat String array, six slots per attribute, and answers the
 * Attributes lookups from it. Extension byte data for each attribute lives in a separate map keyed
 * by attribute index. addAttribute appends to the array and grows it. The by-name lookups scan for
 * an index and then defer to the by-index getters. There is no removal or reset, so an index stays
 * fixed once assigned.
 */
package net.rim.utility.xml.jaxp;

import net.rim.ippp.xml.codebook.ArrayUtils;
import net.rim.utility.IntObjectHashMap;

import org.xml.sax.Attributes;

import torbeto.mirrim.mirrimhtml.ByteMatrix;

/**
 * Implementation of the Attributes interface that can also carry extension data for each attribute.
 */
public class WbxmlAttributes implements CodeFilter, Attributes {
    /**
     * These are slot offsets within one attribute's block. Attribute i starts at i * STRIDE, so
     * attribute 2's value sits at 2 * 6 + 4 = 16.
     */
    private static final int URI = 0;
    private static final int LOCAL_NAME = 1;
    private static final int QNAME = 2;
    private static final int TYPE = 3;
    private static final int VALUE = 4;
    private static final int HAS_EXTENSION_SLOT = 5;
    private static final int STRIDE = 6;
    private static final int VALUE_SLOT = VALUE;

    private String[] attributeData;
    private int attributeCount;
    /**
     * Always equals attributeCount * STRIDE, the end of the last used block.
     */
    private int dataEnd;

    private IntObjectHashMap extensions; // Keys are integers denoting the index and values wrap the byte[][] data

    /**
     * Adds an attribute (and its data) to the list.
     */
    public void addAttribute(String namespaceURI, String localName, String qualifiedName, String type, String value, boolean hasExtension) {
        int start = dataEnd;
        ++attributeCount;
        dataEnd += STRIDE;

        // The first call makes room for four attributes (24 slots), and later growth adds half the
        // length. The fifth attribute needs 30 > 24, so the array becomes 36; the seventh needs 42
        // > 36, so it becomes 54. Each step adds at least 12 slots, more than one stride, so one
        // resize always makes room.
        if (attributeData == null) {
            attributeData = new String[4 * STRIDE];
        } else if (dataEnd > attributeData.length) {
            int length = attributeData.length;
            attributeData = ArrayUtils.resize(attributeData, length + length / 2);
        }

        attributeData[start + URI] = namespaceURI; // namespaceURI can be empty
        attributeData[start + LOCAL_NAME] = localName;
        attributeData[start + QNAME] = qualifiedName;
        attributeData[start + TYPE] = type;
        attributeData[start + VALUE] = value;
        // The flag is stored as a non-null marker for true and null for false, and accepts tests
        // only for null.
        attributeData[start + HAS_EXTENSION_SLOT] = hasExtension ? "" : null;
    }

    public void addAttributeWithExtensions(String namespaceURI, String localName, String qualifiedName, String type,
            String value, boolean hasExtension, byte[][] extensionData) {
        addAttribute(namespaceURI, localName, qualifiedName, type, value, hasExtension);

        if (extensionData != null) {
            // addAttribute has just raised attributeCount, so this is the new attribute's index.
            int index = attributeCount - 1;

            if (extensions == null) {
                extensions = new IntObjectHashMap();
            }

            extensions.put(index, new ByteMatrix(extensionData));
        }
    }

    // Implementation of org.xml.sax.Attributes methods

    /**
     * Return the number of attributes included in this list.
     */
    public int getLength() {
        return attributeCount;
    }

    /**
     * An index whose slot falls outside the array yields null rather than an exception.
     */
    public String getURI(int index) {
        try {
            return attributeData[index * STRIDE + URI];
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * Package-private and unchecked, so an out-of-range index throws.
     */
    void setURI(int index, String uri) {
        attributeData[index * STRIDE + URI] = uri;
    }

    public String getLocalName(int index) {
        try {
            return attributeData[index * STRIDE + LOCAL_NAME];
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * True only for an attribute added with hasExtension set; an out-of-range index gives false.
     */
    @Override
    public boolean accepts(int which) {
        try {
            return attributeData[which * STRIDE + HAS_EXTENSION_SLOT] != null;
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
    }

    public String getQName(int index) {
        try {
            return attributeData[index * STRIDE + QNAME];
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    public String getType(int index) {
        try {
            return attributeData[index * STRIDE + TYPE];
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    public String getValue(int index) {
        try {
            return attributeData[index * STRIDE + VALUE];
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    /**
     * Scans in insertion order and the first match wins; the stored URI and local name must be
     * non-null, since equals is called on them.
     */
    public int getIndex(String namespaceURI, String localName) {
        int index = 0;

        for (int i = 0; i < dataEnd; i += STRIDE, ++index) {
            if (attributeData[i + URI].equals(namespaceURI) && attributeData[i + LOCAL_NAME].equals(localName)) {
                return index;
            }
        }

        return -1;
    }

    public int getIndex(String qualifiedName) {
        int index = 0;

        for (int i = 0; i < dataEnd; i += STRIDE, ++index) {
            if (attributeData[i + QNAME].equals(qualifiedName)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns null when no attribute matches, otherwise the by-index result.
     */
    public String getType(String namespaceURI, String localName) {
        int index = getIndex(namespaceURI, localName);

        if (index == -1) {
            return null;
        }

        return getType(index);
    }

    public String getType(String qualifiedName) {
        int index = getIndex(qualifiedName);

        if (index == -1) {
            return null;
        }

        return getType(index);
    }

    public String getValue(String namespaceURI, String localName) {
        int index = getIndex(namespaceURI, localName);

        if (index == -1) {
            return null;
        }

        return getValue(index);
    }

    public String getValue(String qualifiedName) {
        int index = getIndex(qualifiedName);

        if (index == -1) {
            return null;
        }

        return getValue(index);
    }

    public byte[][] getExtensions(String namespaceURI, String localName) {
        int i = getIndex(namespaceURI, localName);

        if (i == -1) {
            return null;
        }

        return getExtensions(i);
    }

    public byte[][] getExtensions(String qualifiedName) {
        int i = getIndex(qualifiedName);

        if (i == -1) {
            return null;
        }

        return getExtensions(i);
    }

    /**
     * Returns null when no extension data was given for that index, and for every index when none
     * was ever added.
     */
    public byte[][] getExtensions(int index) {
        if (extensions != null) {
            ByteMatrix container = (ByteMatrix) extensions.get(index);

            if (container != null) {
                return container.getData();
            }
        }

        return null;
    }
}
