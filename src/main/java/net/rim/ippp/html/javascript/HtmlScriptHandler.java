/*
 * Converts parsed HTML tokens into a styled text stream for a client. Start tags arrive through
 * handleToken, end tags through handleTagName, and character data through writeText. Text collects
 * in the HtmlOutput buffer along with the styles pushed on it, and flush moves it into the
 * inherited out stream as a text record that a byte 2 and an index refer to. Four IntStacks track
 * font attributes, list kinds, list counters and block alignment, and the end-tag handling pops
 * what the matching start-tag handling pushed. Script bodies are dropped, compiled into a binary
 * resource, pretty-printed or passed through as text, depending on the client version and two
 * properties.
 */
package net.rim.ippp.html.javascript;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.ippp.content.transcoder.markup.engine.parse.core.text.CharBuffer;
import net.rim.ippp.content.transcoder.markup.engine.parse.core.text.CharsetUtil;
import net.rim.ippp.content.transcoder.markup.engine.parse.core.text.ContentSink;
import net.rim.ippp.content.transcoder.markup.engine.parse.core.text.HtmlParseException;
import net.rim.ippp.content.transcoder.markup.engine.parse.core.text.HtmlTokenizer;
import net.rim.ippp.content.transcoder.markup.engine.parse.core.html.convert.javascript.util.IntStack;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

public final class HtmlScriptHandler extends BaseHtmlHandler
{
    private static final int LIST_NONE = 0;
    private static final int LIST_DECIMAL = 1;
    private static final int LIST_ROMAN = 2;
    private static final int LIST_ALPHA = 3;
    private static final int LIST_BULLET = 4;
    private static final String DEFAULT_FONT_FAMILY = "monospace";
    private static final int FLAG_HAS_NAME = 1;
    private static final int FLAG_HAS_VALUE = 2;
    private static final int FLAG_HAS_SOURCE = 4;
    /**
     * One entry per start tag handled in case 35 of emitSimpleTag; bits 1, 2 and 4 say whether
     * styles 4, 9 and 11 were pushed for it.
     */
    private final IntStack attributeFlags = new IntStack();
    /**
     * Kinds of the open lists, 3 for the bulleted kinds and 2 for the numbered kind; the size is
     * the nesting depth that picks a bullet character.
     */
    private final IntStack listTypes = new IntStack();
    /**
     * One counter per open numbered list, holding the last number written; a new list starts at
     * its start value minus one so the first item's increment lands on it.
     */
    private final IntStack listCounters = new IntStack();
    /**
     * Alignment values (5 to 12, default 8) of open blocks; the top is restored after a flush or
     * line break and inherited by blocks that declare no alignment.
     */
    private final IntStack blockStack = new IntStack();
    /**
     * Picked by list depth: depth 1 takes the first character, depth 2 the second, depth 3 and
     * deeper the last.
     */
    private static final char[] BULLET_CHARS = new char[] {'•', '♦', '♢'};
    /**
     * Buffers text and its style runs until flush writes them out; built with the client version.
     */
    private final HtmlOutput output = new HtmlOutput(version);
    /**
     * Set when a collapsed text run reduced to a single space; that space is written only if more
     * text arrives before a block-level tag clears it.
     */
    private boolean pendingSpace;

    public HtmlScriptHandler(ParserContext context, ContentSink sink, HttpFetcher fetcher, Hashtable table,
            boolean enabled, String name, UrlLoader urlLoader, int start, int end, boolean active)
    {
        super(context, sink, fetcher, table, enabled, name, urlLoader, start, end, active);
    }

    /**
     * With whitespace collapsing on, runs the characters through whitespaceFilter and appends the
     * result to the buffer; otherwise copies them unchanged and flushes at once, so such text goes
     * out as its own text record.
     */
    public void writeText(char[] chars, int offset, int length)
    {
        if (collapseWhitespace)
        {
            try
            {
                // Any IOException from the filter is dropped and the method goes on with whatever
                // text the filter holds.
                whitespaceFilter.write(chars, offset, length);
            }
            catch (IOException ignored)
            {
                ;
            }

            // A space held back by an earlier call is written in front of this run, because text
            // has now followed it.
            if (pendingSpace)
            {
                output.append(' ');
                pendingSpace = false;
            }

            CharBuffer text = whitespaceFilter.getText();

            // a lone space is held back until more text follows
            if (text.length() == 1 && text.charAt(0) == ' ')
            {
                pendingSpace = true;
            }
            else
            {
                output.append(text);
            }
        }
        else
        {
            // Copies chars[offset] through chars[offset + length - 1] as they are; no whitespace
            // filtering applies on this path.
            CharBuffer buffer = new CharBuffer();
            int end = offset + length;

            for (int index = offset; index < end; ++index)
            {
                buffer.append(chars[index]);
            }

            output.append(buffer);
            flush();
        }
    }

    /**
     * Handles one start tag, already held in currentTag: the switch applies its style, block or
     * list effects or reads its body from reader, then the tag is written and its position queued
     * for the end tag, and last any script replacement text is appended. readContent says whether
     * the body may be read from reader here.
     */
    public void handleToken(HtmlTokenizer tokenizer, Reader reader, boolean readContent)
            throws HtmlParseException, IOException
    {
        int tagId = currentTag.getId();
        currentTag.start();
        String replacement = null;

        // A space held back before a block-level tag or tag 18 is dropped rather than carried past
        // the break.
        if (isBlockTag(tagId) || tagId == 18)
        {
            pendingSpace = false;
        }

        switch (tagId)
        {
            case 5:
            case 11:
            case 13:
            case 15:
            case 22:
            case 28:
            case 33:
            case 35:
            case 48:
            case 73:
            case 77:
            case 79:
            case 80:
            case 82:
            case 83:
            case 94:
            case 96:
                // Tags that only push styles on output, or in one case set the base font;
                // handleTagName pops the same style kinds.
                emitSimpleTag(tagId);
                break;

            case 10:
            case 12:
            case 59:
                currentTag.emit();
                break;

            case 16:
            case 18:
            case 26:
            case 32:
                // Ends the current line in the buffer, then flushes it and writes a line-break
                // record.
                output.addLineBreak(false);
                insertLineBreak();
                break;

            case 17:
            case 20:
            case 36:
            case 37:
            case 38:
            case 45:
            case 46:
            case 50:
            case 51:
            case 67:
            case 76:
            case 91:
                // Buffered text is flushed first so it lands in the stream before this tag.
                flushPending();
                currentTag.emit();
                break;

            case 21:
            case 30:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 68:
                // Pushes the block's alignment onto blockStack along with any line break and
                // styles for the tag; applyBlockStyle undoes this at the end tag.
                startBlock(tagId);
                break;

            case 23:
            case 54:
            case 71:
            case 74:
            case 93:
                // Only tag 71 adds a line break before its monospace run; its end tag adds one
                // after.
                if (tagId == 71)
                {
                    output.addLineBreak(true);
                }

                // The font name is stored through addString and style 11 refers to it by the
                // returned index.
                int fontIndex = addString("monospace", "ISO8859_1");
                output.pushStyle(11, fontIndex);
                break;

            case 75:
                // Text before the script is flushed so a compiled resource stored at the current
                // position comes after it.
                flushPending();
                char[] script;

                // The body is read even when it will not be used, so it never reaches the text
                // output.
                if (readContent)
                {
                    script = tokenizer.readScript(reader);
                }
                else
                {
                    script = null;
                }

                // Clients below version 16004, or scripting turned off: the body read above is
                // dropped and the tag gets no src and no replacement text.
                if (version < 16004 || !scriptingEnabled)
                {
                    break;
                }

                String source = script != null ? new String(script) : null;
                String src = null;
                // An external source is fetched only when a loader exists; the request charset
                // comes from attribute 97, or else from the document charset.
                HtmlToken srcAttribute = currentTag.getAttribute(181);

                if (srcAttribute != null)
                {
                    src = srcAttribute.value;

                    if (loader != null && src != null)
                    {
                        String requestCharset = null;
                        HtmlToken charsetAttribute = currentTag.getAttribute(97);

                        if (charsetAttribute != null)
                        {
                            requestCharset = charsetAttribute.value;
                        }

                        if (requestCharset == null)
                        {
                            requestCharset = charset;
                        }

                        Object[] response = loader.loadTextualUrl(src, true, requestCharset);
                        String loaded = null;

                        // The result counts only as a four-element array whose first element is
                        // status 200; its third element is the body.
                        if (response != null && response.length == 4 && ((Integer)response[0]).intValue() == 200)
                        {
                            loaded = (String)response[2];
                        }

                        // A loaded body replaces any inline text and attribute 181 is removed; if
                        // the script then compiles, a src pointing at the stored resource is added
                        // below. On a failed load the inline text stays.
                        if (loaded != null)
                        {
                            source = loaded.trim();
                            currentTag.removeAttribute(181);
                        }
                    }
                }

                // 0 means no JavaScript version was declared; the versions listed below map to the
                // version number times 100.
                int languageVersion = 0;
                HtmlToken languageAttribute = currentTag.getAttribute(133);

                if (languageAttribute != null)
                {
                    String language = languageAttribute.value;

                    if (language != null && language.length() > 0)
                    {
                        String normalized = language.toLowerCase().trim();

                        // A language other than JavaScript leaves the switch here, before the tag
                        // is emitted or anything is compiled.
                        if (!normalized.startsWith("javascript"))
                        {
                            break;
                        }

                        // Drops the ten-letter prefix: "JavaScript1.2" becomes "javascript1.2",
                        // leaves "1.2" and maps to 120; text without a number, or an unlisted
                        // version such as 1.6, keeps 0.
                        String versionText = normalized.substring(10);

                        try
                        {
                            float parsedVersion = Float.parseFloat(versionText);

                            if (parsedVersion == 1.0F)
                            {
                                languageVersion = 100;
                            }
                            else if (parsedVersion == 1.1F)
                            {
                                languageVersion = 110;
                            }
                            else if (parsedVersion == 1.2F)
                            {
                                languageVersion = 120;
                            }
                            else if (parsedVersion == 1.3F)
                            {
                                languageVersion = 130;
                            }
                            else if (parsedVersion == 1.4F)
                            {
                                languageVersion = 140;
                            }
                            else if (parsedVersion == 1.5F)
                            {
                                languageVersion = 150;
                            }
                        }
                        catch (NumberFormatException ignored)
                        {
                            ;
                        }
                    }
                }

                currentTag.emit();

                // With no body read (readContent false), only the tag is emitted.
                if (script == null)
                {
                    break;
                }

                boolean compilerMatches = false;

                // the client accepts compiled scripts only from a matching compiler version
                if (compilerVersion != -1)
                {
                    // compilerVersion packs major * 1000 + minor: 2005 gives major 2, minor 5 and
                    // matches a local compiler of major 2; major 0 instead needs the minors to
                    // match and the local major to be 0. A value of -1 never matches.
                    int major = compilerVersion / 1000;
                    int minor = compilerVersion % 1000;
                    compilerMatches = major == net.rim.ecmascript.compiler.Compiler.getMajorVersion() && major != 0
                            || major == 0 && minor == net.rim.ecmascript.compiler.Compiler.getMinorVersion()
                            && net.rim.ecmascript.compiler.Compiler.getMajorVersion() == 0;
                }

                RimPublicProperties properties = RimPublicProperties.getInstance();

                // Compiling is on unless the property turns it off.
                if (compilerMatches && properties.getBooleanProperty(
                        "application.handler.html.javascript.UseCompiler", true))
                {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    BufferedOutputStream buffered = new BufferedOutputStream(bytes);

                    try
                    {
                        // Diagnostics go to System.err; the compiled form is serialized into the
                        // byte buffer.
                        new net.rim.ecmascript.compiler.Compiler(source, languageVersion, System.err, compilerOptions)
                                .compile().serialize(buffered);
                        // Closing flushes BufferedOutputStream so toByteArray below sees all the
                        // bytes.
                        buffered.close();

                        // An inline script is named from the counter, for example InternedData0,
                        // and the counter then advances so later names differ.
                        if (src == null)
                        {
                            src = "InternedData" + internedCount;
                            ++internedCount;
                        }

                        HeaderGroup headers = new HeaderGroup();
                        headers.addHeader(new Header("content-type", "application/vnd.rim.jscriptc"));
                        // Stores the compiled bytes as a resource at the current stream position
                        // under src, then points the tag's src attribute at that name.
                        out.addResource(out.getPosition(), src, "application/vnd.rim.jscriptc", bytes.toByteArray(),
                                headers, null, 200);
                        currentTag.addAttribute("src");
                        currentTag.setAttributeValue(src, false);
                    }
                    catch (CompileError ignored)
                    {
                        ;
                    }

                    break;
                }

                // Pretty-printing, on unless the property turns it off, is used when compiling is
                // off or the versions do not match.
                if (properties.getBooleanProperty(
                        "application.handler.html.javascript.UsePrettyPrinter", true))
                {
                    ByteArrayOutputStream prettyBytes = new ByteArrayOutputStream();
                    BufferedOutputStream prettyBuffered = new BufferedOutputStream(prettyBytes);
                    PrintStream prettyStream = new PrintStream(prettyBuffered);

                    try
                    {
                        // Whatever the compiler writes to prettyStream, up to any compile error,
                        // becomes the replacement text.
                        new net.rim.ecmascript.compiler.Compiler(source, languageVersion, prettyStream, 1).compile();
                    }
                    catch (CompileError ignored)
                    {
                        ;
                    }

                    // Closing the PrintStream flushes through the buffered stream before the bytes
                    // are read; new String decodes them in the platform default charset.
                    prettyStream.close();
                    prettyBuffered.close();
                    replacement = new String(prettyBytes.toByteArray());
                    break;
                }

                // With neither option on, the source (possibly loaded from src) goes out as plain
                // text.
                replacement = source;

                break;

            case 81:
                // The body up to the closing style tag is read and dropped.
                if (readContent)
                {
                    tokenizer.readUntil(reader, "</style>", false);
                }

                break;

            case 87:
                flushPending();
                currentTag.emit();

                if (readContent)
                {
                    char[] content = tokenizer.readUntil(reader, "</textarea>", false);

                    if (content != null)
                    {
                        int offset = 0;

                        // a line break right after the start tag is not part of the text
                        if (content.length > 0 && (content[offset] == '\r' || content[offset] == '\n'))
                        {
                            // Example: "\r\nabc" skips CR then LF, giving offset 2; "\nabc" gives
                            // 1; "\n\nabc" skips only the first LF.
                            ++offset;

                            if (content.length > 1 && content[offset - 1] == '\r' && content[offset] == '\n')
                            {
                                ++offset;
                            }
                        }

                        // Goes through writeText, so whitespace collapsing applies when it is on.
                        writeText(content, offset, content.length - offset);
                    }
                }

                break;

            case 63:
                // With scripting available, the fallback content is read and dropped; otherwise it
                // is left in reader for normal parsing.
                if (version < 16004 || !scriptingEnabled || !readContent)
                {
                    break;
                }

                tokenizer.readUntil(reader, "</noscript>", false);

                break;

            case 57:
                // Falls through: a line-break record is written, then handleListTag writes the
                // item marker.
                insertLineBreak();

            case 29:
            case 60:
            case 65:
            case 95:
                handleListTag(tagId);
                break;

            case 61:
                currentTag.emit();

                // A content-type declaration naming a charset other than the current one ends
                // handling with an HtmlParseException that carries the declared name.
                if (checkMetaCharset)
                {
                    HtmlToken httpEquiv = currentTag.getAttribute(128);

                    if (httpEquiv != null)
                    {
                        String equivName = httpEquiv.value;

                        if (equivName != null && equivName.trim().equalsIgnoreCase("content-type"))
                        {
                            HtmlToken contentAttribute = currentTag.getAttribute(110);
                            HtmlToken metaCharsetAttribute = currentTag.getAttribute(97);
                            String contentType = contentAttribute != null ? contentAttribute.value : null;
                            String metaCharset = metaCharsetAttribute != null ? metaCharsetAttribute.value : null;
                            String declaredCharset = CharsetUtil.fromContentType(contentType, metaCharset);

                            if (declaredCharset != null && !charset.equals(declaredCharset))
                            {
                                throw new HtmlParseException(declaredCharset);
                            }
                        }
                    }
                }

                break;

            case 92:
                insertLineBreak();
                break;
        }

        // Skipped tags and tag 4 are not written; others are, and with readContent their byte
        // position is queued so handleTagName can mark the matching end.
        if (!currentTag.isSkipped() && tagId != 4)
        {
            int position = currentTag.write(false);

            if (readContent)
            {
                pendingPositions.addPosition(tagId, null, position);
            }
        }

        // Script replacement text is appended and flushed at once, so it forms its own text
        // record.
        if (replacement != null)
        {
            output.append(replacement, false);
            flushPending();
        }
    }

    /**
     * Maps each simple start tag to style pushes on output. Tag 13 only sets the base font, and
     * tag 5 also records a link index on the tag.
     */
    private void emitSimpleTag(int tagId)
    {
        switch (tagId)
        {
            case 5:
                // An open link (flag 0) is closed first by popping its two styles, so links never
                // nest.
                if (hasFlag(0))
                {
                    output.popStyle(3);
                    output.popStyle(2);
                    clearFlag(0);
                    currentTag.setLinkIndex(-1);
                }

                HtmlToken hrefAttribute = currentTag.getAttribute(125);

                if (hrefAttribute != null && hrefAttribute.value != null)
                {
                    // The href value is stored through addString in the attribute's own encoding;
                    // style 3 carries that index and style 2 is pushed with 0 beside it.
                    int linkIndex = addString(hrefAttribute.value, CharsetUtil.encodingName(hrefAttribute.unicode));
                    output.pushStyle(3, linkIndex);
                    output.pushStyle(2, 0);
                    setFlag(0);
                    currentTag.setLinkIndex(linkIndex);
                    output.setLink(true);
                }

                currentTag.emit();

                break;

            case 11:
            case 80:
                output.pushStyle(0, 0);
                break;

            case 13:
                HtmlToken baseSizeAttribute = currentTag.getAttribute(179);

                if (baseSizeAttribute != null && baseSizeAttribute.value != null)
                {
                    output.setBaseFont(baseSizeAttribute.value);
                }

                break;

            case 15:
                output.pushStyle(4, 5);
                break;

            case 22:
            case 28:
            case 33:
            case 48:
            case 96:
                output.pushStyle(1, 0);
                break;

            case 35:
                // Example: size and face present but no color gives flags 1 | 4 = 5, so the end
                // tag pops styles 4 and 11 but not 9.
                int flags = 0;
                HtmlToken sizeAttribute = currentTag.getAttribute(179);

                if (sizeAttribute != null && sizeAttribute.value != null)
                {
                    flags |= 1;
                    output.pushStyle(4, sizeAttribute.value);
                }

                HtmlToken colorAttribute = currentTag.getAttribute(106);

                if (colorAttribute != null && colorAttribute.value != null)
                {
                    flags |= 2;
                    output.pushStyle(9, colorAttribute.value);
                }

                HtmlToken faceAttribute = currentTag.getAttribute(119);

                if (faceAttribute != null && faceAttribute.value != null)
                {
                    flags |= 4;
                    int faceIndex = addString(faceAttribute.value, CharsetUtil.encodingName(faceAttribute.unicode));
                    output.pushStyle(11, faceIndex);
                }

                // remembers which styles were pushed so the end tag pops the same ones
                attributeFlags.push(flags);

                break;

            case 73:
            case 79:
                output.pushStyle(5, 0);
                break;

            case 77:
                output.pushStyle(4, 2);
                break;

            case 82:
                output.pushStyle(7, 0);
                break;

            case 83:
                output.pushStyle(8, 0);
                break;

            case 94:
                output.pushStyle(2, 0);
        }
    }

    /**
     * Opens a block: works out its alignment, pushes it on blockStack, writes an alignment record
     * unless the tag is 68, and adds the tag's line break and styles.
     */
    private void startBlock(int tagId)
    {
        // Flag 4 marks a block still open from tag 68; its stack entry is dropped so it does not
        // stay under the new block.
        if (hasFlag(4))
        {
            if (!blockStack.isEmpty())
            {
                blockStack.pop();
            }

            clearFlag(4);
        }

        int blockType = currentBlockType();
        blockStack.push(blockType);

        // Buffered text is flushed before the alignment changes so that text keeps the old
        // alignment.
        if (blockType != output.getAlignment())
        {
            flushPending();
        }

        // Tag 68 writes no alignment record here; its insertLineBreak below rewrites the alignment
        // after the break when it is not 8.
        if (tagId != 68)
        {
            writeBlockStyle(blockType);
            output.setAlignment(blockType);
        }

        switch (tagId)
        {
            case 21:
            case 30:
                output.addLineBreak(true);
                break;

            // Each of these pushes style 4 with its own value plus style 0; applyBlockStyle pops
            // both for the same tag.
            case 39:
                output.addLineBreak(true);
                output.pushStyle(4, 6);
                output.pushStyle(0, 0);
                break;

            case 40:
                output.addLineBreak(true);
                output.pushStyle(4, 5);
                output.pushStyle(0, 0);
                break;

            case 41:
                output.addLineBreak(true);
                output.pushStyle(4, 4);
                output.pushStyle(0, 0);
                break;

            case 42:
                output.addLineBreak(true);
                output.pushStyle(0, 0);
                break;

            case 43:
                output.addLineBreak(true);
                output.pushStyle(4, 2);
                output.pushStyle(0, 0);
                break;

            case 44:
                output.addLineBreak(true);
                output.pushStyle(4, 1);
                output.pushStyle(0, 0);
                break;

            case 68:
                // Outside any list the buffer gets an extra line end before the break record.
                if (listTypes.size() == 0)
                {
                    output.addLineBreak(false);
                }

                insertLineBreak();
                setFlag(4);
        }
    }

    /**
     * Tag 21 always gets 9; otherwise the first attribute whose type lies in 5..12 gives the
     * alignment, else the enclosing block's, else 8. Example: no alignment attribute inside a
     * block of 10 gives 10.
     */
    private int currentBlockType()
    {
        if (currentTag.getId() == 21)
        {
            return 9;
        }
        else
        {
            TokenList attributes = currentTag.getAttributes();
            int count = attributes.size();

            for (int index = 0; index < count; ++index)
            {
                HtmlToken attribute = (HtmlToken)attributes.elementAt(index);

                if (attribute != null)
                {
                    int type = attribute.type;

                    if (type >= 5 && type <= 12)
                    {
                        return type;
                    }
                }
            }

            if (!blockStack.isEmpty())
            {
                return blockStack.peek();
            }
            else
            {
                return 8;
            }
        }
    }

    private void handleListTag(int tagId)
    {
        switch (tagId)
        {
            case 29:
            case 60:
            case 95:
                // These list kinds are bulleted (3) and keep no counter.
                listTypes.push(3);
                break;

            case 57:
                flushPending();

                // An item outside any list gets no marker.
                if (listTypes.size() != 0)
                {
                    int listType = listTypes.peek();

                    if (listType == 2)
                    {
                        int number = 1;
                        // depth is the counter count before this item; it is also how many levels
                        // get printed below.
                        int depth = listCounters.size();

                        if (depth != 0)
                        {
                            // Continues from the last number; with no counter yet the item starts
                            // at 1.
                            number = listCounters.pop() + 1;
                        }

                        HtmlToken valueAttribute = currentTag.getAttribute(193);

                        // A value attribute sets this item's number and later items continue from
                        // it; text that does not parse keeps the computed number.
                        if (valueAttribute != null && valueAttribute.value != null)
                        {
                            try
                            {
                                number = Integer.parseInt(valueAttribute.value.trim());
                            }
                            catch (NumberFormatException ignored)
                            {
                                ;
                            }
                        }

                        listCounters.push(number);

                        // Prints each counter level followed by a dot, e.g. counters 2 and 3 give
                        // "2.3." and then a space; when depth was 0 only the space is printed.
                        for (int level = 0; level < depth; ++level)
                        {
                            output.append(Integer.toString(listCounters.get(level)), false);
                            output.append('.');
                        }

                        output.append(' ');
                    }
                    else if (listType == 3)
                    {
                        int bulletCount = BULLET_CHARS.length;
                        // Nesting counts every open list, numbered ones included: an item two
                        // lists deep gets the second character, four deep the last.
                        int nesting = listTypes.size();
                        char bullet = BULLET_CHARS[bulletCount - 1];

                        if (nesting <= bulletCount)
                        {
                            bullet = BULLET_CHARS[nesting - 1];
                        }

                        output.append(bullet);
                        output.append(' ');
                    }
                }

                break;

            case 65:
                listTypes.push(2);
                int start = 0;
                HtmlToken startAttribute = currentTag.getAttribute(183);

                if (startAttribute != null && startAttribute.value != null)
                {
                    try
                    {
                        // Stored one below start so the first item's increment lands on it: start
                        // 5 pushes 4 and the first item prints 5; with no start the first item
                        // prints 1.
                        start = Integer.parseInt(startAttribute.value.trim()) - 1;
                    }
                    catch (NumberFormatException ignored)
                    {
                        ;
                    }
                }

                listCounters.push(start);
        }
    }

    /**
     * Handles an end tag given by its name: the id is looked up and cut to its low byte, ids below
     * 5 are ignored, the switch pops what the start tag pushed, and some tags are then marked
     * closed in the stream.
     */
    public void handleTagName(char[] name)
    {
        // Masking with 255 keeps the low byte of the lookup result, so ids lie in 0..255.
        int tagId = CharsetUtil.lookupTagId(name) & 255;

        if (tagId < 5)
        {
            ;
        }
        else
        {
            boolean markClosed = false;

            switch (tagId)
            {
                case 5:
                    // Closes the open link by popping its two styles and clearing the tag's link
                    // index.
                    if (hasFlag(0))
                    {
                        output.popStyle(3);
                        output.popStyle(2);
                        clearFlag(0);
                        currentTag.setLinkIndex(-1);
                    }

                    markClosed = true;
                    break;

                case 10:
                case 20:
                case 36:
                case 37:
                case 38:
                case 45:
                case 46:
                case 50:
                case 51:
                case 59:
                case 67:
                case 76:
                case 86:
                case 87:
                case 89:
                case 91:
                    flushPending();
                    markClosed = true;
                    break;

                case 11:
                case 80:
                    output.popStyle(0);
                    break;

                case 12:
                case 61:
                    markClosed = true;
                    break;

                case 15:
                    output.popStyle(4);
                    break;

                case 65:
                    // Falls through: a numbered list also pops its counter, then every list pops
                    // its kind and ends the line as tag 16 does.
                    if (listCounters.size() > 0)
                    {
                        listCounters.pop();
                    }

                case 29:
                case 60:
                case 95:
                    if (listTypes.size() > 0)
                    {
                        listTypes.pop();
                    }

                case 16:
                    output.addLineBreak(false);
                    break;

                case 21:
                case 30:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                    // Pops the styles startBlock pushed and restores the enclosing block's
                    // alignment.
                    applyBlockStyle(tagId);
                    break;

                case 22:
                case 28:
                case 33:
                case 48:
                case 96:
                    output.popStyle(1);
                    break;

                case 23:
                case 54:
                case 71:
                case 74:
                case 93:
                    if (tagId == 71)
                    {
                        output.addLineBreak(true);
                    }

                    output.popStyle(11);
                    break;

                case 35:
                    // An end tag with no recorded start pops nothing.
                    if (attributeFlags.size() > 0)
                    {
                        int flags = attributeFlags.pop();

                        if ((flags & 1) != 0)
                        {
                            output.popStyle(4);
                        }

                        if ((flags & 2) != 0)
                        {
                            output.popStyle(9);
                        }

                        if ((flags & 4) != 0)
                        {
                            output.popStyle(11);
                        }
                    }

                    break;

                case 57:
                    output.addLineBreak(false);
                    break;

                case 68:
                    output.addLineBreak(false);
                    output.addLineBreak(false);
                    insertLineBreak();
                    applyBlockStyle(tagId);
                    break;

                case 73:
                case 79:
                    output.popStyle(5);
                    break;

                case 75:
                    flushPending();

                    // The end is marked closed only when the start tag was handled as a script
                    // (client version at least 16004 and scripting on).
                    if (version >= 16004 && scriptingEnabled)
                    {
                        markClosed = true;
                    }

                    break;

                case 77:
                    output.popStyle(4);
                    break;

                case 82:
                    output.popStyle(7);
                    break;

                case 83:
                    output.popStyle(8);
                    break;

                case 84:
                case 92:
                    insertLineBreak();
                    break;

                case 94:
                    output.popStyle(2);
            }

            // sets bit 2 on the byte written for the matching start tag and closes it here
            if (markClosed)
            {
                // Takes the newest queued position for this tag id; -1 when none was queued, for
                // example when the start came with readContent false.
                int position = pendingPositions.takePosition(tagId, null);

                if (position != -1)
                {
                    boolean patched = false;
                    // The write position is saved because the patch seeks back into output already
                    // written.
                    int savedPosition = out.getPosition();

                    try
                    {
                        out.setPosition(position);
                        byte value = out.readByte();
                        out.setPosition(position);
                        // ORs 2 into the stored byte: a stored 1 becomes 3.
                        out.writeByte(value | 2);
                        patched = true;
                    }
                    catch (IOException ignored)
                    {
                        ;
                    }

                    // Restored even after a failed read or write, so later output continues at the
                    // end.
                    out.setPosition(savedPosition);

                    // A zero byte closes the tag only when the start byte was patched; on
                    // IOException neither change is made.
                    if (patched)
                    {
                        out.writeByte(0);
                    }
                }
            }
        }
    }

    /**
     * Closes a block: pops the styles startBlock pushed for the same tag (or clears flag 4 for tag
     * 68), pops blockStack, then writes the enclosing alignment, which is 8 at the top level.
     */
    private void applyBlockStyle(int tagId)
    {
        switch (tagId)
        {
            case 21:
            case 30:
                output.addLineBreak(true);
                break;

            case 39:
                output.popStyle(4);
                output.popStyle(0);
                output.addLineBreak(true);
                break;

            case 40:
                output.popStyle(4);
                output.popStyle(0);
                output.addLineBreak(true);
                break;

            case 41:
                output.popStyle(4);
                output.popStyle(0);
                output.addLineBreak(true);
                break;

            case 42:
                output.addLineBreak(true);
                output.popStyle(0);
                break;

            case 43:
                output.popStyle(4);
                output.popStyle(0);
                output.addLineBreak(true);
                break;

            case 44:
                output.popStyle(4);
                output.popStyle(0);
                output.addLineBreak(true);
                break;

            case 68:
                if (listTypes.size() == 0)
                {
                    output.addLineBreak(false);
                }

                clearFlag(4);
        }

        if (!blockStack.isEmpty())
        {
            blockStack.pop();
        }

        int blockType = 8;

        if (!blockStack.isEmpty())
        {
            blockType = blockStack.peek();
        }

        // Buffered text is flushed before the alignment changes so that text keeps the closing
        // block's alignment.
        if (blockType != output.getAlignment())
        {
            flushPending();
        }

        writeBlockStyle(blockType);
        output.setAlignment(blockType);
    }

    private void flushPending()
    {
        flush();
    }

    /**
     * Flushes text, then writes a line-break record of byte 255, byte 4 and a compressed 0. A
     * top-of-stack alignment other than 8 is written again after it, so the next line keeps its
     * block's alignment.
     */
    private void insertLineBreak()
    {
        flush();
        out.writeByte(255);
        out.writeByte(4);
        out.writeCompressedInt(0);

        if (!blockStack.isEmpty())
        {
            int blockType = blockStack.peek();

            if (blockType != 8)
            {
                writeBlockStyle(blockType);
                output.setAlignment(blockType);
            }
        }
    }

    /**
     * Moves buffered text into out: the characters and styles are stored with addText under the
     * next textIndex, and a byte 2 followed by the returned index refers to them. An empty buffer
     * writes nothing, but the buffer is still cleared and its alignment reset to the top block.
     */
    @Override
    public void flush()
    {
        boolean unicode = output.isUnicode();
        Object[] content = output.getContent();
        char[] chars = (char[])content[0];
        byte[] styles = (byte[])content[1];

        if (chars.length > 0)
        {
            String encoding = CharsetUtil.encodingName(unicode);
            int index = out.addText(chars, encoding, styles, true, textIndex);
            // textIndex advances once per stored text run.
            ++textIndex;
            out.writeByte(2);
            out.writeCompressedInt(index);
        }

        output.clear(false);

        if (!blockStack.isEmpty())
        {
            output.setAlignment(blockStack.peek());
        }
    }

    /**
     * Writes an alignment record: byte 255, byte 1, a compressed 1 and the alignment byte. Values
     * outside 5..12 are replaced by the top of blockStack, or 8 when the stack is empty; e.g. 3
     * under a top of 10 writes 10.
     */
    private void writeBlockStyle(int blockType)
    {
        out.writeByte(255);

        if (blockType < 5 || blockType > 12)
        {
            blockType = blockStack.isEmpty() ? 8 : blockStack.peek();
        }

        out.writeByte(1);
        out.writeCompressedInt(1);
        out.writeByte(blockType);
    }

    /**
     * Clears the buffer and all four stacks on top of the inherited reset, so a new document
     * starts with no open styles, lists or blocks.
     */
    @Override
    public void reset()
    {
        super.reset();
        output.clear(true);
        attributeFlags.clear();
        listTypes.clear();
        listCounters.clear();
        blockStack.clear();
    }
}
