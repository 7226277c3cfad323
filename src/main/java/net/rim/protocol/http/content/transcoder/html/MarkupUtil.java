/*
 * Maps tag names, attribute names, discrete attribute values and colour names to numbers through
 * one lowercased map, built once from four tables, and maps a tag id back to its name. Each id
 * comes from the entry's position in its table, so inserting or reordering entries shifts every
 * later id. The class also pulls a charset out of meta tag attributes, picks the output encoding,
 * and parses colour values into RGB numbers, with a caller fallback.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.util.HashMap;
import java.util.Map;

/**
 * The tag and attribute ids of the device markup format and the markup helpers around them.
 * <ul>
 * <li>Tags: the HTML 4.01 elements (with plaintext) in alphabetical order from 5 (a = 5, body = 17,
 * img = 50, script = 75, ul = 95).</li>
 * <li>Attributes: a name and value pair of the discrete-valued attributes has its own id from 5 to
 * 63 (align=top = 5, ..., hidden=false = 63); any other attribute has the id of its name, the HTML
 * 4.01 attributes in alphabetical order from 80 (abbr = 80, href = 125, src = 181, width =
 * 198).</li>
 * <li>4 is the id of a tag or attribute that is not in the tables.</li>
 * </ul>
 * Colour values (the sixteen HTML colour names and #rrggbb) are read as RGB numbers.
 */
public final class MarkupUtil {

    /** The id of a name that is not in the tables. */
    public static final int UNKNOWN = 4;

    private static final String[] TAGS = { "a", "abbr", "acronym", "address", "applet", "area", "b", "base",
        "basefont", "bdo", "big", "blockquote", "body", "br", "button", "caption", "center", "cite", "code", "col",
        "colgroup", "dd", "del", "dfn", "dir", "div", "dl", "dt", "em", "fieldset", "font", "form", "frame",
        "frameset", "h1", "h2", "h3", "h4", "h5", "h6", "head", "hr", "html", "i", "iframe", "img", "input", "ins",
        "isindex", "kbd", "label", "legend", "li", "link", "map", "menu", "meta", "noframes", "noscript", "object",
        "ol", "optgroup", "option", "p", "param", "plaintext", "pre", "q", "s", "samp", "script", "select", "small",
        "span", "strike", "strong", "style", "sub", "sup", "table", "tbody", "td", "textarea", "tfoot", "th",
        "thead", "title", "tr", "tt", "u", "ul", "var" };

    private static final String[] ATTRIBUTES = { "abbr", "accept-charset", "accept", "accesskey", "action", "align",
        "alink", "alt", "archive", "axis", "background", "bgcolor", "border", "cellpadding", "cellspacing", "char",
        "charoff", "charset", "checked", "cite", "class", "classid", "clear", "code", "codebase", "codetype",
        "color", "cols", "colspan", "compact", "content", "coords", "data", "datetime", "declare", "defer", "dir",
        "disabled", "enctype", "face", "for", "frame", "frameborder", "headers", "height", "href", "hreflang",
        "hspace", "http-equiv", "id", "ismap", "label", "lang", "language", "link", "longdesc", "marginheight",
        "marginwidth", "maxlength", "media", "method", "multiple", "name", "nohref", "noresize", "noshade",
        "nowrap", "object", "onblur", "onchange", "onclick", "ondblclick", "onfocus", "onkeydown", "onkeypress",
        "onkeyup", "onload", "onmousedown", "onmousemove", "onmouseout", "onmouseover", "onmouseup", "onreset",
        "onselect", "onsubmit", "onunload", "profile", "prompt", "readonly", "rel", "rev", "rows", "rowspan",
        "rules", "scheme", "scope", "scrolling", "selected", "shape", "size", "span", "src", "standby", "start",
        "style", "summary", "tabindex", "target", "text", "title", "type", "usemap", "valign", "value",
        "valuetype", "version", "vlink", "vspace", "width" };

    /** The discrete attribute values, each as name and value, with the ids 5 to 63 in this order. */
    private static final String[][] VALUES = { { "align", "top", "middle", "bottom", "left", "center", "right",
        "justify", "char" }, { "clear", "left", "all", "right", "none" }, { "dir", "ltr", "rtl" },
        { "frameborder", "0", "1" }, { "method", "get", "post" }, { "scrolling", "yes", "no", "auto" },
        { "type", "password", "checkbox", "radio", "submit", "reset", "file", "hidden", "image", "button", "text" },
        { "valign", "top", "middle", "bottom", "baseline" }, { "rules", "none", "groups", "rows", "cols", "all" },
        { "frame", "void", "above", "below", "hsides", "lhs", "rhs", "vsides", "box", "border" },
        { "behavior", "scroll", "slide", "alternate" }, { "direction", "right", "left", "up", "down" },
        { "bgproperties", "fixed" }, { "hidden", "true", "false" } };

    /** The HTML 4.01 colour names and their RGB values. */
    private static final Object[] COLORS = { "black", 0x000000, "silver", 0xc0c0c0, "gray", 0x808080, "white",
        0xffffff, "maroon", 0x800000, "red", 0xff0000, "purple", 0x800080, "fuchsia", 0xff00ff, "green", 0x008000,
        "lime", 0x00ff00, "olive", 0x808000, "yellow", 0xffff00, "navy", 0x000080, "blue", 0x0000ff, "teal",
        0x008080, "aqua", 0x00ffff };

    /**
     * One map holds all four tables, and the key shapes keep them apart. Tags are stored as
     * "<name", attributes as the bare name, values as "name=value", and colours as "#name" mapped
     * straight to the RGB Integer.
     */
    private static final Map IDS = new HashMap();

    static {
        for (int i = 0; i < TAGS.length; i++) {
            // Index i gives id 5 + i, so "<body" at index 12 gets 17.
            IDS.put("<" + TAGS[i], Integer.valueOf(5 + i));
        }
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            IDS.put(ATTRIBUTES[i], Integer.valueOf(80 + i));
        }
        // One counter runs across all groups, so ids carry on from one attribute's values into the
        // next. Align's eight values take 5 to 12, then clear=left is 13.
        int id = 5;
        for (int i = 0; i < VALUES.length; i++) {
            // j starts at 1 because entry 0 of each group is the attribute name, not a value.
            for (int j = 1; j < VALUES[i].length; j++) {
                IDS.put(VALUES[i][0] + '=' + VALUES[i][j], Integer.valueOf(id++));
            }
        }
        for (int i = 0; i < COLORS.length; i += 2) {
            // COLORS alternates name and Integer, hence the step of 2.
            IDS.put("#" + COLORS[i], COLORS[i + 1]);
        }
    }

    private MarkupUtil() {
    }

    private static int lookup(String key) {
        // Lowercasing the whole key lets names and values match in any case, e.g. "ALIGN=Center"
        // finds align=center.
        Integer id = (Integer) IDS.get(key.toLowerCase());
        return id == null ? UNKNOWN : id.intValue();
    }

    /**
     * Returns the id of a tag name, in any case, or 4 if it is not an HTML 4.01 element.
     */
    public static int getTagId(char[] name) {
        // The "<" prefix keeps a tag from matching an attribute of the same name, such as style or
        // title.
        return lookup("<" + new String(name));
    }

    /**
     * Returns the id of an attribute: the id of its name and value when the attribute has discrete
     * values and the value is one of them (e.g. align="center" gives 9), else the id of its name
     * (e.g. align="5" gives 85), or 4 for a name that is not an HTML 4.01 attribute.
     */
    public static int getAttributeId(String name, String value) {
        if (name == null) {
            return UNKNOWN;
        }
        if (value != null) {
            // Only the value is trimmed, so " center " still matches.
            int id = lookup(name + '=' + value.trim());
            if (id != UNKNOWN) {
                return id;
            }
        }
        // This is reached for a null value or one outside the discrete list. Behavior, direction
        // and bgproperties have value ids but no name id, so behavior="x" gives 4.
        return lookup(name);
    }

    /**
     * Returns the charset a meta tag names: the charset parameter of its content attribute (e.g.
     * "text/html; charset=utf-8" gives "utf-8"), else its charset attribute, or null.
     */
    public static String getCharset(String content, String charset) {
        if (content != null) {
            // The search runs on a lowercased copy so "Charset=" is found too. The index is then
            // applied to the original string.
            int start = content.toLowerCase().indexOf("charset=");
            if (start >= 0) {
                // 8 is the length of "charset=", so value starts just after the equals sign.
                String value = content.substring(start + 8).trim();
                int end = 0;
                // The name ends at the first space, semicolon, comma or quote, or at the end of
                // the string.
                while (end < value.length() && " ;,\"'".indexOf(value.charAt(end)) < 0) {
                    end++;
                }
                // A leading quote stops the scan at once, so the quote is dropped and the rest
                // parsed again. For example, charset="utf-8" recurses on charset=utf-8", where the
                // closing quote ends the scan and utf-8 is returned.
                if (end == 0 && value.length() > 1 && (value.charAt(0) == '"' || value.charAt(0) == '\'')) {
                    return getCharset("charset=" + value.substring(1), null);
                }
                // An empty name, as in "charset=;", falls through to the charset attribute.
                if (end > 0) {
                    return value.substring(0, end);
                }
            }
        }
        if (charset != null && charset.trim().length() > 0) {
            return charset.trim();
        }
        return null;
    }

    /**
     * Returns the name of a tag id, e.g. 81 gives "style", or null for an id that is not in the
     * table.
     */
    public static String getTagName(int id) {
        // Id 5 + i maps back to TAGS[i]; 4 and anything above 96 give null.
        return id >= 5 && id < 5 + TAGS.length ? TAGS[id - 5] : null;
    }

    /**
     * Returns the charset in which strings are written to the device: UTF-8 for text holding
     * characters beyond ISO-8859-1 (wide), else ISO-8859-1 (the Java name ISO8859_1).
     */
    public static String getEncoding(boolean wide) {
        return wide ? "UTF-8" : "ISO8859_1";
    }

    /**
     * Reads a colour value as its RGB number: "#rrggbb", "#rgb", the same digits without the '#'
     * (as in bgcolor="003366") or one of the sixteen HTML colour names, in any case; any other
     * value gives the fallback.
     */
    public static int parseNumber(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        String color = value.trim().toLowerCase();
        Integer named = (Integer) IDS.get(color.startsWith("#") ? color : "#" + color);
        // A colour name counts only without a '#': "red" gives 0xff0000. "#red" goes on as digits,
        // expands to "rreedd" and fails to parse.
        if (named != null && !color.startsWith("#")) {
            return named.intValue();
        }
        String digits = color.startsWith("#") ? color.substring(1) : color;
        if (digits.length() == 3) {
            // Each digit is doubled, e.g. "#abc" becomes "aabbcc", 0xaabbcc.
            digits = new String(new char[] { digits.charAt(0), digits.charAt(0), digits.charAt(1), digits.charAt(1),
                digits.charAt(2), digits.charAt(2) });
        }
        // Any other length, including an empty value, gets the fallback.
        if (digits.length() != 6) {
            return fallback;
        }
        try {
            // Six chars that are not all hex, such as "zzzzzz", end in the catch and give the
            // fallback.
            return Integer.parseInt(digits, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
