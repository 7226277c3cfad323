/*
 * Colours Java source as it is painted. drawUnselectedText splits the requested range into tokens
 * and draws each with drawTabbedText in the colour for its kind. A range can begin inside a block
 * comment, so commentStateAt first rescans a bounded stretch of text before the range to find the
 * starting state. Both methods use the inherited _temp segment: commentStateAt uses it before the
 * drawing loop repoints it at each token. The keyword table is built once for the class and handed
 * to each view through _keytable.
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Utilities;

/**
 * Edit view for Java source: keywords, comments (javadoc apart), literals and numbers are drawn
 * in their colours.
 */
class IDEJavaView extends IDEView
{
    /**
     * Reserved words plus the literals true, false and null. An identifier token gets the keyword
     * colour only when it matches one of these exactly, case included.
     */
    private static final String[] KEYWORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
        "native", "new", "null", "package", "private", "protected", "public", "return", "short",
        "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "true", "try", "void", "volatile", "while" };

    /**
     * Shared by all views. Key and value are the same string because lookups only test for a
     * non-null result.
     */
    private static Hashtable _keywords = new Hashtable();

    static
    {
        for (int i = 0; i < KEYWORDS.length; i++)
            _keywords.put(KEYWORDS[i], KEYWORDS[i]);
    }

    // Comment state at the start of the text drawn: none, block comment, javadoc comment.
    private static final int PLAIN = 0;
    private static final int COMMENT = 1;
    private static final int JAVADOC = 2;

    IDEJavaView(Element anElement)
    {
        super(anElement);
        // drawUnselectedText looks identifier tokens up in _keytable, so this view colours Java
        // keywords.
        _keytable = _keywords;
    }

    /**
     * Whether pos is inside a block comment, found by scanning the text before it (as far back
     * as the IDE's syntax back scan size).
     */
    private int commentStateAt(Document document, int pos)
    {
        try
        {
            // Only the last getSyntaxBackScanSize characters are read, and scanning starts as if
            // they were outside any comment or string. A comment opened before that window is
            // therefore not seen. Near the top of the document the window is clamped to offset 0.
            int start = Math.max(0, pos - _ide.getSyntaxBackScanSize());
            document.getText(start, pos - start, _temp);
            char[] ca = _temp.array;
            int end = _temp.offset + _temp.count;
            int state = PLAIN;
            boolean inQuote = false;
            char quote = 0;
            for (int i = _temp.offset; i < end; i++)
            {
                char c = ca[i];
                char next = i + 1 < end ? ca[i + 1] : 0;
                if (state != PLAIN)
                {
                    if (c == '*' && next == '/')
                    {
                        state = PLAIN;
                        i++;
                    }
                }
                else if (inQuote)
                {
                    // A backslash skips the escaped character, so \" does not end the string. A
                    // newline ends an unterminated literal so that it cannot swallow later lines.
                    if (c == '\\')
                        i++;
                    else if (c == quote || c == '\n')
                        inQuote = false;
                }
                else if (c == '/' && next == '/')
                {
                    // Stops on the newline; the loop's own increment then steps past it.
                    while (i < end && ca[i] != '\n')
                        i++;
                }
                else if (c == '/' && next == '*')
                {
                    state = i + 2 < end && ca[i + 2] == '*' ? JAVADOC : COMMENT;
                    i++;
                }
                else if (c == '"' || c == '\'')
                {
                    inQuote = true;
                    quote = c;
                }
            }
            return state;
        }
        catch (BadLocationException e)
        {
            // A bad offset falls back to uncommented text.
            return PLAIN;
        }
    }

    protected int drawUnselectedText(Graphics g, int x, int y, int startOffset, int endOffset) throws BadLocationException
    {
        try
        {
            Document document = getDocument();
            // Computed before the loop because it uses _temp, which the loop below repoints at
            // each token.
            int state = commentStateAt(document, startOffset);
            document.getText(startOffset, endOffset - startOffset, _buffer);
            char[] ca = _buffer.array;
            int offset = _buffer.offset;
            int left = endOffset - startOffset;
            FontMetrics fm = g.getFontMetrics(g.getFont());
            int totalDrawn = 0;
            _sizeDrawn = 0;
            // Each pass takes one token at offset, picks its colour and draws it; offset, left and
            // _sizeDrawn all move by the same size.
            while (left > 0)
            {
                char c0 = ca[offset];
                char c1 = left >= 2 ? ca[offset + 1] : 0;
                int size = 1;
                Color color = _ide.getColorPlain();
                if (state != PLAIN)
                {
                    // size is what scanEndComment reports for the comment text.
                    size = scanEndComment(ca, offset, left);
                    color = state == JAVADOC ? _ide.getColorJavadoc() : _ide.getColorComment();
                    if (size < left || (size >= 2 && ca[offset + size - 2] == '*' && ca[offset + size - 1] == '/'))
                        state = PLAIN;
                }
                else if (c0 == '/' && c1 == '/')
                {
                    // A line comment runs up to the newline, without including it, or to the end
                    // of the range.
                    size = left;
                    for (int i = 0; i < left; i++)
                        if (ca[offset + i] == '\n')
                        {
                            size = i;
                            break;
                        }
                    color = _ide.getColorComment();
                }
                else if (c0 == '/' && c1 == '*')
                {
                    // Only the two opening characters are drawn here; the next pass continues in
                    // comment state.
                    state = left >= 3 && ca[offset + 2] == '*' ? JAVADOC : COMMENT;
                    size = 2;
                    color = state == JAVADOC ? _ide.getColorJavadoc() : _ide.getColorComment();
                }
                else if (c0 == '"' || c0 == '\'')
                {
                    size = scanQuote(ca, offset, left);
                    color = _ide.getColorLiteral();
                }
                else if (Character.isDigit(c0))
                {
                    // Letters and dots are taken in too, so 0x1F, 10L and 3.14f are each one
                    // number token.
                    while (size < left && (Character.isLetterOrDigit(ca[offset + size]) || ca[offset + size] == '.'))
                        size++;
                    color = _ide.getColorNumber();
                }
                else if (Character.isJavaIdentifierStart(c0))
                {
                    while (size < left && Character.isJavaIdentifierPart(ca[offset + size]))
                        size++;
                    // The whole identifier is looked up, so "int" is coloured and "integer" is
                    // not.
                    if (_keytable.get(new String(ca, offset, size)) != null)
                        color = _ide.getColorKeyword();
                }
                // Keeps at least one character per pass so the loop always ends, and never more
                // than what is left.
                if (size <= 0)
                    size = 1;
                if (size > left)
                    size = left;
                g.setColor(color);
                _temp.array = ca;
                _temp.offset = offset;
                _temp.count = size;
                // Document offset of the token, which the tab expansion needs to place tabs.
                int segStart = startOffset + (offset - _buffer.offset);
                Utilities.drawTabbedText(_temp, x, y, g, this, segStart);
                // The width is measured separately to move x to the next token and to build the
                // return value.
                int drawn = Utilities.getTabbedTextWidth(_temp, fm, x, this, segStart);
                x += drawn;
                totalDrawn += drawn;
                offset += size;
                left -= size;
                _sizeDrawn += size;
            }
            return totalDrawn;
        }
        catch (Throwable e)
        {
            // Any failure is logged and reported as nothing drawn.
            Util.logError(e);
            return 0;
        }
    }
}
