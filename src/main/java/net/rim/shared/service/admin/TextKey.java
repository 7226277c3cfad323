/*
 * Wraps a string as a map key that matches case-insensitively. equals and hashCode both use the
 * case-ignoring Text helpers, so keys differing only in case compare equal and hash alike.
 */
package net.rim.shared.service.admin;

import net.rim.utility.text.Text;

class TextKey {
    private String value;

    final BidirectionalMap owner;

    public TextKey(BidirectionalMap bidimap, String text) {
        owner = bidimap;
        value = (String) null;
        value = text;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TextKey) {
            TextKey tmkey = (TextKey) other;

            return Text.equalsIgnoreCase(value, tmkey.getString());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Text.hashCodeIgnoreCase(value);
    }

    public String getString() {
        return value;
    }
}
