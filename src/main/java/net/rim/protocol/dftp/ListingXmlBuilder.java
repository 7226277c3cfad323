/*
 * Builds the LIST response XML in one buffer. The declaration and the opening list tag are written
 * at construction, and entries and names are appended in call order. build then closes the
 * document.
 */
package net.rim.protocol.dftp;

import net.rim.ippp.web.encoding.WebEncoding;

/**
 * Builds the <i>list</i> document of a LIST response from its entries.
 */
final class ListingXmlBuilder {
    private final StringBuilder xml = new StringBuilder(DftpConstants.XML_DECLARATION).append("<list>");

    /**
     * Appends an entry written without XML declaration.
     */
    void appendEntry(final ResponseEntry entry) {
        xml.append(entry.toXmlString());
    }

    /**
     * Appends a directory known only by its name.
     */
    void addDirectory(final String name) {
        xml.append("<directory><").append(DftpConstants.PROP_NAME).append('>')
                .append(WebEncoding.escapeXml(name))
                .append("</").append(DftpConstants.PROP_NAME).append("></directory>");
    }

    /**
     * Returns the complete document.
     */
    String build() {
        // The closing tag is added to a copy, so the buffer stays open and more entries can still
        // be appended after build.
        return xml.toString() + "</list>";
    }
}
