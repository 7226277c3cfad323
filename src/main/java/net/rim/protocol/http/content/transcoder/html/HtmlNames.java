/*
 * Resolves an entity name by wrapping it as &name; and passing it to the commons-lang HTML
 * unescaper.
 */
package net.rim.protocol.http.content.transcoder.html;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The named character entities of HTML 4 (and &amp;apos;), from the entity table of
 * commons-lang.
 */
final class HtmlNames {

    private HtmlNames() {
    }

    /**
     * Returns the character a named entity stands for, e.g. "nbsp" gives U+00A0, or U+FFFF when the
     * name is not an entity. Names are case-sensitive ("Eacute" and "eacute" differ).
     */
    static char lookup(String name) {
        String entity = '&' + name + ';';
        String value = StringEscapeUtils.unescapeHtml(entity);
        // An unknown name comes back unchanged and several chars long, so only a single-char
        // result counts as a hit.
        return value.length() == 1 ? value.charAt(0) : '\uffff';
    }
}
