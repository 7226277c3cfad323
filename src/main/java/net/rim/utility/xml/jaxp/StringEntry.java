/*
 * Holds a byte array with an offset, tied to one WBXMLBuilder.
 */
package net.rim.utility.xml.jaxp;

class StringEntry {
    final WBXMLBuilder builder;

    public int offset;
    public byte[] data;

    StringEntry(WBXMLBuilder builder) {
        this.builder = builder;
    }

}
