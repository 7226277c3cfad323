/*
 * A single-pass scanner over one String. pos is the shared cursor at the rule level, while the
 * selector, declaration and value routines take explicit start and end indexes and return where
 * they stopped, or -1 on failure. Node indexes given to the handler point into a flat IntVector of
 * start, end and type triples. That vector is cleared at each parse, so the indexes hold only
 * until the next parse on this instance. Each parse calls startDocument first and endDocument
 * last, with rule sets and @media blocks nested between them.
 */
package net.rim.protocol.http.content.transcoder.css;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.http.content.transcoder.html.MarkupUtil;
import net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections.IntVector;

/**
 * Parses CSS 2.1 style sheets and hands rule sets, declarations, @import and @media to a
 * CssHandler. Every name and string the handler gets is a node: a slice of the source with its
 * token type. A rule whose selector cannot be read is left out, as is a declaration whose
 * property or value is not known; @page, @font-face and other at-rules are skipped.
 * <p>
 * A selector is an int array in prefix form:
 * <ul>
 * <li>element: 4, 1, tag id (0 for *) or 4, 2, node (a name not in the tag table);</li>
 * <li>element with a condition: 0, element, condition, where a condition is 5 node (#id), 9 node
 * (.class), 10 node (:pseudo), 6 node (:lang(x)), 4 name value (an attribute, value -1 when
 * absent, else its = value), 7 name value (~=), 8 name value (|=);</li>
 * <li>two selectors joined by a descendant (10), child (11) or adjacent (12) combinator: 10, left,
 * right.</li>
 * </ul>
 * A value is a list of items separated by 46 (comma) or 48 (slash); an item is a header whose low
 * four bits give the type: 1 keyword id, 2 string node, 3 url node, 4 function node then its
 * arguments up to 43, 5 colour (RGB), 6 integer, 7 real (times 1000); for 6 and 7 bits 4 to 8 give
 * the unit (16 %, 32 em, 48 ex, 64 px, 80 in, 96 cm, 112 mm, 128 pt, 144 pc, 160 deg, 176 grad,
 * 192 rad, 208 ms, 224 s, 240 Hz, 256 kHz). Both arrays end with the number of ints in use.
 */
final class CssParserImpl implements StyleSheetParser {

    /**
     * Order matters: a unit's index plus one, shifted left by four bits, is its unit code. So "%"
     * at index 0 gives 16 and "px" at index 3 gives 64, matching the class comment. Entries are
     * lower case because units are lower-cased before the lookup.
     */
    private static final String[] UNITS = { "%", "em", "ex", "px", "in", "cm", "mm", "pt", "pc", "deg", "grad", "rad",
        "ms", "s", "hz", "khz" };

    private final CssHandler handler;

    private final String sourceUrl;

    /**
     * Starts empty, so getSource and the scanners never see null before the first parse.
     */
    private String source = "";

    /**
     * Cursor used by parseRules and by the at-rule and rule-set readers; the index-based routines
     * below leave it alone.
     */
    private int pos;

    /** Start, end and token type of each node */
    private final IntVector nodes = new IntVector();

    /**
     * The handler and source URL are fixed. One instance can parse several sheets in turn, each
     * parse replacing source and the nodes.
     */
    CssParserImpl(CssHandler handler, String sourceUrl) {
        this.handler = handler;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public void parseStyleSheet(String content) {
        source = content;
        pos = 0;
        // Clearing the node list makes the node indexes start again at 0 for each sheet.
        nodes.removeAllElements();
        handler.startDocument(sourceUrl);
        // The top level is not nested, so a stray '}' is not taken as a block end. It ends up in
        // the next rule's selector, which then fails, and that rule is dropped.
        parseRules(false, true);
        handler.endDocument(sourceUrl);
    }

    @Override
    public void parseStyleSheetBytes(byte[] content) {
        // new String(byte[]) decodes with the platform default charset.
        parseStyleSheet(new String(content));
    }

    /** Hands the declarations of a style attribute to the handler as one rule set without selectors. */
    @Override
    public void parseStyleDeclaration(String declarations) {
        source = declarations;
        nodes.removeAllElements();
        handler.startDocument(sourceUrl);
        // The handler sees one rule with zero selectors wrapping all the declarations. The whole
        // string is the declaration block, so no braces are expected.
        handler.startRule(new int[0][], 0);
        parseDeclarations(0, source.length());
        handler.endRule(new int[0][], 0);
        handler.endDocument(sourceUrl);
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public int getNodeType(int index) {
        // Node i occupies elements 3i, 3i+1 and 3i+2, holding its start, its exclusive end and its
        // token type. Node 2, for example, is read from elements 6, 7 and 8.
        return nodes.elementAt(3 * index + 2);
    }

    @Override
    public int getNodeLength(int index) {
        return nodes.elementAt(3 * index + 1) - nodes.elementAt(3 * index);
    }

    @Override
    public StringSlice getNodeAt(int index) {
        // The slice points into the current source, so it is meaningful only while that source is
        // the sheet the node came from.
        return new StringSlice(source, nodes.elementAt(3 * index), nodes.elementAt(3 * index + 1));
    }

    @Override
    public String getNodeName(int index) {
        return getNodeAt(index).getString();
    }

    private int node(int start, int end, int type) {
        nodes.addElement(start);
        nodes.addElement(end);
        nodes.addElement(type);
        // The index is the number of triples minus one, so the first node is 0 and the next is 1.
        return nodes.size() / 3 - 1;
    }

    // ---- rules

    /** Reads rules up to the end, or up to the '}' closing a block when nested. */
    private void parseRules(boolean nested, boolean wanted) {
        // Each pass handles one rule set, one at-rule or one closing brace, and every branch moves
        // pos forward, so the loop ends.
        while (true) {
            skipSpace();
            if (pos >= source.length()) {
                return;
            }
            char c = source.charAt(pos);
            // In a nested call this consumes the '}' that closes the @media block and returns to
            // parseAtRule.
            if (c == '}' && nested) {
                pos++;
                return;
            } else if (c == '@') {
                parseAtRule(wanted);
            } else {
                parseRuleSet(wanted);
            }
        }
    }

    private void parseAtRule(boolean wanted) {
        pos++;
        // The at-keyword is lower-cased, so @IMPORT and @Media match as well.
        String name = source.substring(pos, identEnd(pos)).toLowerCase();
        pos = identEnd(pos);
        if (name.equals("import")) {
            // end is the ';' or '{' that ends the statement, or the end of the source. The URI and
            // the media list are both read before it.
            int end = statementEnd(pos);
            String uri = null;
            skipSpace();
            if (source.regionMatches(true, pos, "url(", 0, 4)) {
                int close = source.indexOf(')', pos);
                // A missing ')', or one past the statement end, takes the URI up to end. One pair
                // of quotes inside url( ) is removed.
                uri = unquote(source.substring(pos + 4, close < 0 || close > end ? end : close));
                pos = close < 0 || close > end ? end : close + 1;
            } else if (pos < end && (source.charAt(pos) == '"' || source.charAt(pos) == '\'')) {
                int close = stringEnd(pos);
                // The quotes are dropped, but backslash escapes stay in the text.
                uri = source.substring(pos + 1, close - 1);
                pos = close;
            }
            // Whatever follows the URI up to end becomes the media list. For example, @import
            // "a.css" screen, print; gives {"screen", "print"}, and no media gives an empty array.
            String[] media = mediaList(source.substring(Math.min(pos, end), end));
            // Skips the ';' as well; min keeps pos in range when the statement ran to the end of
            // the source.
            pos = Math.min(end + 1, source.length());
            // An @import without a readable URI, or inside an unwanted @media block, is dropped
            // without any handler call.
            if (uri != null && wanted) {
                handler.importStyle(uri, media);
            }
        } else if (name.equals("media")) {
            int open = blockStart(pos);
            // With no '{' after @media nothing more can be read, so the rest of the sheet is
            // skipped.
            if (open < 0) {
                pos = source.length();
                return;
            }
            String[] media = mediaList(source.substring(pos, open));
            pos = open + 1;
            // The handler decides for each block. When it declines, the block is still parsed to
            // find its end, but with wanted false, so nothing inside is reported. endMedia pairs
            // with startMedia whenever startMedia was called.
            boolean inside = wanted && handler.startMedia(media);
            parseRules(true, inside);
            if (wanted) {
                handler.endMedia(media);
            }
        } else {
            // @charset, @page, @font-face and the unknown ones
            int end = statementEnd(pos);
            // A statement ending in '{', such as @page or @font-face, skips its whole block
            // including nested braces. Otherwise parsing resumes after the ';'.
            pos = end < source.length() && source.charAt(end) == '{' ? blockEnd(end) : end + 1;
        }
    }

    private void parseRuleSet(boolean wanted) {
        int open = blockStart(pos);
        // A rule set with no '{' after it must be the last thing in the sheet, so the rest is
        // skipped.
        if (open < 0) {
            pos = source.length();
            return;
        }
        List<int[]> selectors = new ArrayList<int[]>();
        int start = pos;
        boolean valid = true;
        // Splits the selector text at commas while passing over quoted strings, so the comma in
        // [title="a,b"] does not split it. The i == open case handles the last selector. One
        // unreadable selector stops the scan and drops the whole rule, as CSS 2.1 requires.
        for (int i = pos; i <= open && valid; i++) {
            if (i == open || source.charAt(i) == ',') {
                int[] selector = parseSelector(start, i);
                valid = selector != null;
                selectors.add(selector);
                start = i + 1;
            } else if (source.charAt(i) == '"' || source.charAt(i) == '\'') {
                i = stringEnd(i) - 1;
            }
        }
        // The block is skipped even when the rule is invalid or unwanted, so parsing always
        // resumes after its '}'.
        int close = blockEnd(open) - 1;
        pos = close + 1;
        if (valid && wanted) {
            int[][] list = selectors.toArray(new int[selectors.size()][]);
            // startRule and endRule receive the same array and count.
            handler.startRule(list, list.length);
            parseDeclarations(open + 1, Math.min(close, source.length()));
            handler.endRule(list, list.length);
        }
    }

    // ---- selectors

    private int[] parseSelector(int start, int end) {
        // out holds the selector built so far, in prefix form. combinator is the one pending
        // before the next compound: 0 for none, 10 for descendant, 11 for child or 12 for
        // adjacent.
        IntVector out = null;
        int combinator = 0;
        int i = start;
        while (true) {
            boolean space = false;
            while (i < end && Character.isWhitespace(source.charAt(i))) {
                i++;
                space = true;
            }
            if (i >= end) {
                break;
            }
            char c = source.charAt(i);
            // '>' or '+' needs a compound before it and may not follow another '>' or '+', so "a >
            // + b" is rejected.
            if (c == '>' || c == '+') {
                if (out == null || combinator == 11 || combinator == 12) {
                    return null;
                }
                combinator = c == '>' ? 11 : 12;
                i++;
                continue;
            }
            // White space between two compounds with no '>' or '+' makes a descendant combinator,
            // as in "ul li".
            if (out != null && combinator == 0) {
                if (!space) {
                    return null;
                }
                combinator = 10;
            }
            IntVector compound = new IntVector();
            i = parseCompound(i, end, compound);
            if (i < 0) {
                return null;
            }
            if (out == null) {
                out = compound;
            } else {
                // Prefix form: the combinator goes in front of everything built so far and the new
                // compound is appended. So "a b c" becomes 10, 10, a, b, c, read as (a b) c.
                out.insertElementAt(combinator, 0);
                append(out, compound);
            }
            combinator = 0;
        }
        // Empty text, as between the commas of "a,,b", or a dangling '>' or '+' makes the selector
        // invalid.
        if (out == null || combinator != 0) {
            return null;
        }
        // The count of ints in use goes last. "li" alone is 4, 1, its tag id, followed by 3.
        out.addElement(out.size());
        return toArray(out);
    }

    /** Reads an element and its conditions into out and returns the index after them, or -1. */
    private int parseCompound(int i, int end, IntVector out) {
        // Starts as element 4, 1, 0. The 1 becomes 2 when the name is not in the tag table, and
        // the third int is then a node instead of a tag id.
        out.addElement(4);
        out.addElement(1);
        // '*' and a missing type, as in ".note", both give tag id 0.
        if (source.charAt(i) == '*') {
            out.addElement(0);
            i++;
        } else if (identEnd(i) > i) {
            int id = MarkupUtil.getTagId(source.substring(i, identEnd(i)).toCharArray());
            if (id == MarkupUtil.UNKNOWN) {
                out.setElementAt(2, 1);
                out.addElement(node(i, identEnd(i), CssTokenTypes.IDENTIFIER));
            } else {
                out.addElement(id);
            }
            i = identEnd(i);
        } else {
            out.addElement(0);
        }
        // Conditions are read until white space, '>', '+' or end. Each one wraps the compound: a 0
        // is inserted in front and the condition appended. So "p.a#b" becomes 0, 0, 4, 1, p, 9, a,
        // 5, b, where a and b are nodes.
        while (i < end && !Character.isWhitespace(source.charAt(i)) && source.charAt(i) != '>'
               && source.charAt(i) != '+') {
            IntVector condition = new IntVector();
            // c is the prefix character of the condition, and i now points just past it.
            char c = source.charAt(i++);
            int nameEnd = identEnd(i);
            if ((c == '#' || c == '.' || c == ':') && nameEnd > i) {
                // :lang( is tested before the plain pseudo-class so that its argument becomes the
                // node; :lang(fr) stores a node over "fr". The ')' must lie inside this selector's
                // text.
                if (c == ':' && source.regionMatches(true, i, "lang(", 0, 5)) {
                    int close = source.indexOf(')', i);
                    if (close < 0 || close >= end) {
                        return -1;
                    }
                    condition.addElement(6);
                    condition.addElement(node(i + 5, close, CssTokenTypes.IDENTIFIER));
                    nameEnd = close + 1;
                } else {
                    // '#' gives 5, '.' gives 9 and ':' gives 10. The node covers the name without
                    // its prefix.
                    condition.addElement(c == '#' ? 5 : c == '.' ? 9 : 10);
                    condition.addElement(node(i, nameEnd, CssTokenTypes.IDENTIFIER));
                }
                i = nameEnd;
            } else if (c == '[') {
                int close = source.indexOf(']', i);
                if (close < 0 || close >= end) {
                    return -1;
                }
                if (!parseAttribute(i, close, condition)) {
                    return -1;
                }
                i = close + 1;
            } else if (c == ':' && i < end && source.charAt(i) == ':' && identEnd(i + 1) > i + 1) {
                condition.addElement(10);
                condition.addElement(node(i - 1, identEnd(i + 1), CssTokenTypes.IDENTIFIER));
                i = identEnd(i + 1);
            } else {
                // Any other character, or a prefix with no name after it, invalidates the compound
                // and with it the whole selector.
                return -1;
            }
            out.insertElementAt(0, 0);
            append(out, condition);
        }
        return i;
    }

    /**
     * Reads the text between '[' and ']', with start inclusive and end exclusive. A quoted value
     * becomes a STRING node without its quotes.
     */
    private boolean parseAttribute(int start, int end, IntVector out) {
        int i = skipSpace(start, end);
        int nameEnd = identEnd(i);
        if (nameEnd == i) {
            return false;
        }
        int name = node(i, nameEnd, CssTokenTypes.IDENTIFIER);
        i = skipSpace(nameEnd, end);
        // A bare name such as [href] encodes as 4, name, -1.
        if (i == end) {
            out.addElement(4);
            out.addElement(name);
            out.addElement(-1);
            return true;
        }
        // The two-character operators are tested first. Any other character after the name,
        // including a lone '~' or '|', fails.
        int kind = source.startsWith("~=", i) ? 7 : source.startsWith("|=", i) ? 8 : source.charAt(i) == '=' ? 4 : 0;
        if (kind == 0) {
            return false;
        }
        // Skips the one or two operator characters, then any white space.
        i = skipSpace(i + (kind == 4 ? 1 : 2), end);
        int valueStart = i;
        int valueEnd;
        if (i < end && (source.charAt(i) == '"' || source.charAt(i) == '\'')) {
            valueEnd = stringEnd(i);
            valueStart++;
            i = valueEnd;
            valueEnd--;
        } else {
            valueEnd = identEnd(i);
            i = valueEnd;
        }
        // An empty value, or anything left after the value as in [a=b c], fails.
        if (valueEnd <= valueStart || skipSpace(i, end) != end) {
            return false;
        }
        out.addElement(kind);
        out.addElement(name);
        out.addElement(node(valueStart, valueEnd, CssTokenTypes.STRING));
        return true;
    }

    // ---- declarations and values

    private void parseDeclarations(int start, int end) {
        int i = start;
        // Each pass reads one declaration, up to the next ';' or end. A bad declaration is
        // dropped, and the next one is still read.
        while (i < end) {
            i = skipSpace(i, end);
            int stop = i;
            // The ';' is searched for outside quoted strings and comments, so content: ";" stays
            // whole.
            while (stop < end && source.charAt(stop) != ';') {
                stop = (source.charAt(stop) == '"' || source.charAt(stop) == '\'') ? Math.min(stringEnd(stop), end)
                    : source.startsWith("/*", stop) ? skipSpace(stop, end) : stop + 1;
            }
            int colon = source.indexOf(':', i);
            // The first ':' after i must come before stop, or the declaration is skipped. Names
            // are trimmed and lower-cased, so "Color " still gives 33.
            if (colon > i && colon < stop) {
                int property = CssNames.getPropertyId(source.substring(i, colon).trim().toLowerCase());
                int valueEnd = stop;
                boolean important = false;
                // !important is the last '!' before stop with only "important", in any case, after
                // it. color: red ! IMPORTANT sets important and ends the value at the '!'.
                int bang = source.lastIndexOf('!', stop - 1);
                if (bang > colon && source.substring(bang + 1, stop).trim().equalsIgnoreCase("important")) {
                    important = true;
                    valueEnd = bang;
                }
                IntVector values = new IntVector();
                // Reported only when the property is known, parseValues stopped exactly at
                // valueEnd, and at least one int was produced. color: red becomes 1, red's keyword
                // id, then the count 2.
                if (property >= 0 && parseValues(colon + 1, valueEnd, values, false) == valueEnd && values.size() > 0) {
                    values.addElement(values.size());
                    handler.property(property, toArray(values), important);
                }
            }
            i = stop + 1;
        }
    }

    /**
     * Encodes the values from start into out and returns where it stopped: end, the index after a
     * ')' closing function arguments, or -1 for a value that cannot be read.
     */
    private int parseValues(int start, int end, IntVector out, boolean arguments) {
        // With arguments true the loop must meet ')' to succeed. Reaching end first returns -1, so
        // an unclosed function fails the whole declaration.
        int i = start;
        while ((i = skipSpace(i, end)) < end) {
            char c = source.charAt(i);
            if (c == ',' || c == '/') {
                // Separators are single ints between items and have no header of their own.
                out.addElement(c == ',' ? CssTokenTypes.COMMA : CssTokenTypes.SLASH);
                i++;
            } else if (c == ')' && arguments) {
                out.addElement(CssTokenTypes.RIGHT_PARENTHESIS);
                return i + 1;
            } else if (c == '"' || c == '\'') {
                int close = stringEnd(i);
                // A string item is 2 followed by a STRING node over the text between the quotes.
                out.addElement(2);
                out.addElement(node(i + 1, close - 1, CssTokenTypes.STRING));
                i = close;
            } else if (c == '#') {
                int hexEnd = identEnd(i + 1);
                // The text from '#' to the end of the following name goes to
                // MarkupUtil.parseNumber with -1 as fallback. A negative result rejects the whole
                // value.
                int rgb = MarkupUtil.parseNumber(source.substring(i, hexEnd), -1);
                if (rgb < 0) {
                    return -1;
                }
                out.addElement(5);
                out.addElement(rgb);
                i = hexEnd;
            } else if (Character.isDigit(c) || c == '.' || ((c == '-' || c == '+') && i + 1 < end
                && (Character.isDigit(source.charAt(i + 1)) || source.charAt(i + 1) == '.'))) {
                i = parseNumber(i, end, out);
                if (i < 0) {
                    return -1;
                }
            } else if (source.regionMatches(true, i, "url(", 0, 4)) {
                int close = source.indexOf(')', i);
                if (close < 0 || close > end) {
                    return -1;
                }
                // The node covers the trimmed text inside the parentheses, without one pair of
                // quotes. url( "a.png" ) gives a node over a.png. from finds the trimmed text
                // again in source so that the node indexes point into it.
                String inner = source.substring(i + 4, close).trim();
                int from = source.indexOf(inner, i + 4);
                int quote = inner.length() > 1 && (inner.charAt(0) == '"' || inner.charAt(0) == '\'') ? 1 : 0;
                out.addElement(3);
                out.addElement(node(from + quote, from + inner.length() - quote, CssTokenTypes.URI));
                i = close + 1;
            } else if (identEnd(i) > i) {
                int nameEnd = identEnd(i);
                // A name directly followed by '(' is a function: 4, a FUNCTION node, then its
                // arguments read recursively up to and including RIGHT_PARENTHESIS. rgb(1,2,3)
                // gives 4, node, 6, 1, COMMA, 6, 2, COMMA, 6, 3, RIGHT_PARENTHESIS.
                if (nameEnd < end && source.charAt(nameEnd) == '(') {
                    out.addElement(4);
                    out.addElement(node(i, nameEnd, CssTokenTypes.FUNCTION));
                    i = parseValues(nameEnd + 1, end, out, true);
                    if (i < 0) {
                        return -1;
                    }
                } else {
                    // Keywords are looked up in lower case, so "BOLD" matches. Known keywords give
                    // 1 and the id; any other name gives 2 and an IDENTIFIER node.
                    int keyword = CssNames.getValueId(source.substring(i, nameEnd).toLowerCase());
                    out.addElement(keyword >= 0 ? 1 : 2);
                    out.addElement(keyword >= 0 ? keyword : node(i, nameEnd, CssTokenTypes.IDENTIFIER));
                    i = nameEnd;
                }
            } else {
                // Any other character rejects the whole value.
                return -1;
            }
        }
        // Reaching end counts as success only at the top level; inside a function it means ')' was
        // missing.
        return arguments ? -1 : i;
    }

    private int parseNumber(int i, int end, IntVector out) {
        // Reads an optional sign, digits and dots, then an optional unit: '%' or a name that must
        // be in UNITS, compared in lower case. Returns the index after the unit, or -1.
        int start = i;
        if (source.charAt(i) == '-' || source.charAt(i) == '+') {
            i++;
        }
        while (i < end && (Character.isDigit(source.charAt(i)) || source.charAt(i) == '.')) {
            i++;
        }
        int unitEnd = i < end && source.charAt(i) == '%' ? i + 1 : identEnd(i);
        String unit = source.substring(i, unitEnd).toLowerCase();
        int unitBits = 0;
        if (unit.length() > 0) {
            int index = java.util.Arrays.asList(UNITS).indexOf(unit);
            if (index < 0) {
                return -1;
            }
            // The unit code is (index + 1) << 4: "em" at index 1 gives 32, and no unit leaves 0.
            // It is OR-ed with the type in the header's low four bits.
            unitBits = (index + 1) << 4;
        }
        try {
            String number = source.substring(start, i);
            // Without a dot the value is an integer with type 6: "12px" gives 6 | 64 = 70, then
            // 12. With a dot it is a real in thousandths with type 7: "1.5em" gives 7 | 32 = 39,
            // then 1500.
            if (number.indexOf('.') < 0) {
                out.addElement(6 | unitBits);
                out.addElement(Integer.parseInt(number.startsWith("+") ? number.substring(1) : number));
            } else {
                out.addElement(7 | unitBits);
                out.addElement((int) Math.round(Double.parseDouble(number) * 1000));
            }
        } catch (NumberFormatException e) {
            // Malformed numbers such as "1.2.3", and integers beyond int range, end here and
            // reject the value.
            return -1;
        }
        return unitEnd;
    }

    // ---- scanning

    private void skipSpace() {
        // At the rule level the HTML comment markers <!-- and --> are skipped as well, together
        // with the white space and comments around them.
        while (true) {
            pos = skipSpace(pos, source.length());
            if (source.startsWith("<!--", pos)) {
                pos += 4;
            } else if (source.startsWith("-->", pos)) {
                pos += 3;
            } else {
                return;
            }
        }
    }

    /** The index of the first character from i that is neither white space nor in a comment. */
    private int skipSpace(int i, int end) {
        while (i < end) {
            if (Character.isWhitespace(source.charAt(i))) {
                i++;
            } else if (source.startsWith("/*", i)) {
                int close = source.indexOf("*/", i + 2);
                // An unclosed comment runs to end; min keeps the result at most end even when the
                // comment closes past it.
                i = close < 0 ? end : Math.min(close + 2, end);
            } else {
                break;
            }
        }
        return i;
    }

    private int identEnd(int i) {
        while (i < source.length()) {
            char c = source.charAt(i);
            // Letters, digits, '-', '_' and any character above 0x7f are name characters. The scan
            // is limited only by the source length, not by a caller's end, so callers compare the
            // result with their own end.
            if (!(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c > 0x7f)) {
                break;
            }
            i++;
        }
        return i;
    }

    /** The index after the string that starts with the quote at i. */
    private int stringEnd(int i) {
        char quote = source.charAt(i);
        for (i++; i < source.length(); i++) {
            // A backslash skips the next character, so an escaped quote does not end the string.
            // An unterminated string runs to the end of the source.
            if (source.charAt(i) == '\\') {
                i++;
            } else if (source.charAt(i) == quote) {
                return i + 1;
            }
        }
        return source.length();
    }

    /** The index of the '{' opening the block after i, or -1. */
    private int blockStart(int i) {
        for (; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '{') {
                return i;
            } else if (c == '"' || c == '\'') {
                // Braces inside quoted strings are ignored. Resuming at stringEnd - 1 lets the
                // loop's i++ land just after the string.
                i = stringEnd(i) - 1;
            }
        }
        return -1;
    }

    /** The index after the '}' closing the block opened at i. */
    private int blockEnd(int i) {
        // i should point at the opening '{'. Depth counting makes sure the '}' of an inner block
        // does not end the outer one.
        int depth = 0;
        for (; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            } else if (c == '/' && source.startsWith("/*", i)) {
                // Comments are skipped, so braces inside them do not count. The -1 undoes the
                // loop's increment.
                i = skipSpace(i, source.length()) - 1;
            } else if (c == '"' || c == '\'') {
                i = stringEnd(i) - 1;
            }
        }
        return source.length();
    }

    /** The index of the ';' or '{' ending the statement at i, or the end of the source. */
    private int statementEnd(int i) {
        for (; i < source.length(); i++) {
            char c = source.charAt(i);
            // '{' also ends a statement, so callers can tell an at-rule with a block from one
            // closed by ';'.
            if (c == ';' || c == '{') {
                return i;
            } else if (c == '"' || c == '\'') {
                i = stringEnd(i) - 1;
            }
        }
        return source.length();
    }

    private static String[] mediaList(String text) {
        List<String> media = new ArrayList<String>();
        // Names are trimmed and empty entries dropped, so " screen , ,print" gives {"screen",
        // "print"}. Case is kept.
        for (String medium : text.split(",")) {
            if (medium.trim().length() > 0) {
                media.add(medium.trim());
            }
        }
        return media.toArray(new String[media.size()]);
    }

    private static String unquote(String text) {
        text = text.trim();
        // Removes the first and last characters when the first one is a quote.
        if (text.length() > 1 && (text.charAt(0) == '"' || text.charAt(0) == '\'')) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    private static void append(IntVector to, IntVector from) {
        for (int i = 0; i < from.size(); i++) {
            to.addElement(from.elementAt(i));
        }
    }

    private static int[] toArray(IntVector v) {
        v.trim();
        return v.getArray();
    }
}
