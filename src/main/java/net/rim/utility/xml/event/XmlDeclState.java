/*
 * States of XmlDeclParser, in the order it moves through them.
 */
package net.rim.utility.xml.event;

enum XmlDeclState {

    PENDING_DOCUMENT_START, PENDING_ATTR_NAME, PENDING_ATTR_VALUE_START, PENDING_ATTR_VALUE_END, DONE;

    /**
     * Throws IllegalArgumentException for an unknown name.
     */
    public static XmlDeclState fromName(String name) {
        return XmlDeclState.valueOf(XmlDeclState.class, name);
    }
}
