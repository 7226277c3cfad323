/*
 * Converts parsed HTML into a binary markup stream on output. The scanner calls handleToken for
 * each start tag, characters for text and handleTagName for each end tag. Text gathers in an
 * HtmlEmitter together with style values that start tags push and end tags pop. finishStream moves
 * the gathered text into the output's string table and writes a reference to it. Four stacks
 * shared by these calls track attribute flags, list kinds, list counters and block alignment, so
 * pops line up with pushes only when start and end tags nest. Script tags may have external
 * sources inlined and be compiled or printed through the ECMAScript compiler.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.protocol.http.content.transcoder.html.EncodingSniffException;
import net.rim.protocol.http.content.transcoder.html.HtmlScanner;
import net.rim.protocol.http.content.transcoder.html.HtmlUtils;
import net.rim.protocol.http.content.transcoder.html.ProfileFetcher;
import net.rim.protocol.http.content.transcoder.html.TextAccumulator;
import net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections.IntStack;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

public final class HtmlTranscoder
extends AbstractHtmlContentHandler {
    private static final int MODE_NONE = 0;
    private static final int MODE_OPEN = 1;
    private static final int MODE_CLOSE = 2;
    private static final int MODE_TEXT = 3;
    private static final int MODE_BREAK = 4;
    private static final String MONOSPACE_FONT = "monospace";
    private static final int BIT_ONE = 1;
    private static final int BIT_TWO = 2;
    private static final int BIT_FOUR = 4;
    /**
     * One entry per open tag 35. Bits 1, 2 and 4 record which of its three attributes pushed an
     * emitter value, so the end tag pops exactly those.
     */
    private final IntStack attrStack = new IntStack();
    /**
     * Kind of each open list, innermost on top: 3 for tags 29, 60 and 95, and 2 for tag 65. Its
     * depth also picks the bullet character.
     */
    private final IntStack listTypeStack = new IntStack();
    /**
     * Running item number for each open list of kind 2, outermost at index 0. The numbers are
     * printed as a dotted chain before each item.
     */
    private final IntStack listCounterStack = new IntStack();
    /**
     * Alignment value of each open block, innermost on top. When it is empty, 8 is used as the
     * default.
     */
    private final IntStack alignmentStack = new IntStack();
    private static final char[] BULLET_CHARS = new char[]{'\u2022', '\u2666', '\u2662'};
    /**
     * Field initializers run after the superclass constructor, so this reads the device version
     * that the constructor has already stored.
     */
    private final HtmlEmitter writer = new HtmlEmitter(this._deviceVersion);
    /**
     * Set when the latest text was a single space. The space is written only if more text follows
     * before a block tag or tag 18.
     */
    private boolean pendingSpace;

    public HtmlTranscoder(MarkupBinaryWriter binary, URL url, ProfileFetcher profiles, HttpFetcher images, Hashtable params, Hashtable headers, boolean allowInline, String encoding, String deviceUa, byte[] deviceId, CompletionListener listener, int deviceVersion, int tokenOffset, boolean jsEnabled) {
        super(binary, url, profiles, images, params, headers, allowInline, encoding, deviceUa, deviceId, listener, deviceVersion, tokenOffset, jsEnabled);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        TextAccumulator text;
        // Inline path: text goes through textReader, and text that is exactly one space is held
        // back instead of written. Chunks 'a', ' ', 'b' therefore come out as 'a b', while a lone
        // space just before a block tag is dropped.
        if (this.inlineEnabled) {
            try {
                this.textReader.append(ch, start, length);
            }
            catch (IOException e) {
                // continue with the text collected so far
            }
            if (this.pendingSpace) {
                this.writer.writeChar(' ');
                this.pendingSpace = false;
            }
            text = this.textReader.getText();
            if (text.getLength() == 1 && text.charAt(0) == ' ') {
                this.pendingSpace = true;
            } else {
                this.writer.writeFragment(text);
            }
        } else {
            // Non-inline path: each call copies its characters into a fresh accumulator and
            // finishes the stream at once, so every chunk becomes its own string entry.
            text = new TextAccumulator();
            int j = start + length;
            for (int i = start; i < j; ++i) {
                text.append(ch[i]);
            }
            this.writer.writeFragment(text);
            this.finishStream();
        }
    }

    /**
     * Handles one start tag: reads its attributes and acts by tag id. If no branch emitted the
     * tag, it is written generically and its position is recorded so the end tag can patch it. Any
     * exception, checked ones included, is rethrown unchanged through sneakyThrow.
     */
    public void handleToken(HtmlScanner helper, Reader reader, boolean readText) {
        try {
            int tagId = this.tokenizer.id();
            this.tokenizer.readAttributes();
            String scriptText = null;
            // Block tags and tag 18 discard a pending space, so whitespace just before a block
            // boundary is not written.
            if (isBlockElement(tagId) || tagId == 18) {
                this.pendingSpace = false;
            }
            switch (tagId) {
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
                case 96: {
                    // These tags only push or set emitter style values; handleTagName pops them on
                    // the end tag.
                    this.applyTagAttributes(tagId);
                    break;
                }
                case 10: 
                case 12: 
                case 59: {
                    // These tags are emitted without flushing pending text first.
                    this.tokenizer.emitTag();
                    break;
                }
                case 16: 
                case 18: 
                case 26: 
                case 32: {
                    // Writes a newline with the false flag, then closes the block through
                    // endBlock.
                    this.writer.writeNewline(false);
                    this.endBlock();
                    break;
                }
                case 17: 
                case 20: 
                case 36: 
                case 37: 
                case 38: 
                case 45: 
                case 46: 
                case 51: 
                case 67: 
                case 76: 
                case 91: {
                    // Pending text is flushed first so it lands in the output ahead of the tag.
                    this.flushText();
                    this.tokenizer.emitTag();
                    break;
                }
                case 21: 
                case 30: 
                case 39: 
                case 40: 
                case 41: 
                case 42: 
                case 43: 
                case 44: 
                case 68: {
                    this.handleBlockTag(tagId);
                    break;
                }
                case 23: 
                case 54: 
                case 71: 
                case 74: 
                case 93: {
                    // Tag 71 also starts a new line before the font changes.
                    if (tagId == 71) {
                        this.writer.writeNewline(true);
                    }
                    // All five tags push the monospace font into slot 11 as a token encoded in
                    // ISO8859_1, and handleTagName pops it on the end tag.
                    int fontToken = this.tokenId("monospace", "ISO8859_1");
                    this.writer.recordValue(11, fontToken);
                    break;
                }
                // Tag 57 ends the current block, then falls through to list handling, which
                // flushes text and writes the item's number or bullet.
                case 57: {
                    this.endBlock();
                }
                // fall through
                case 29: 
                case 60: 
                case 65: 
                case 95: {
                    this.handleListTag(tagId);
                    break;
                }
                case 50: {
                    // The refresh is handled only for device versions of at least 16007, but the
                    // tag is emitted either way.
                    if (this._deviceVersion >= 16007) {
                        this.handleRefresh(this.tokenizer);
                    }
                    this.flushText();
                    this.tokenizer.emitTag();
                    break;
                }
                case 61: {
                    this.tokenizer.emitTag();
                    // The meta content-type is checked only when inline output is allowed. The
                    // resulting EncodingSniffException passes through the outer catch and reaches
                    // the caller unchanged.
                    if (this.allowInline) {
                        AttributeEntry httpEquiv = this.tokenizer.getAttribute(128);
                        if (httpEquiv != null) {
                            String httpEquivValue = httpEquiv._value;
                            if (httpEquivValue != null && httpEquivValue.trim().equalsIgnoreCase("content-type")) {
                                AttributeEntry content = this.tokenizer.getAttribute(110);
                                AttributeEntry charset = this.tokenizer.getAttribute(97);
                                // Both the content and the charset attribute values may be null
                                // when passed here.
                                String contentType = HtmlUtils.charsetFromContentType(content != null ? content._value : null, charset != null ? charset._value : null);
                                // the page declares another charset than the one in use
                                if (contentType != null && !this.encoding.equals(contentType)) {
                                    throw new EncodingSniffException(contentType);
                                }
                            }
                        }
                    }
                    break;
                }
                case 63: {
                    // With script support on, the noscript body is read past and discarded;
                    // otherwise it is parsed like normal markup.
                    if (this._deviceVersion >= 16004 && this.jsEnabled && readText) {
                        helper.readUntil(reader, "</noscript>", false);
                    }
                    break;
                }
                case 75: {
                    // Text before the script is flushed so the script's tag and output follow it.
                    this.flushText();
                    char[] rawData;
                    // The raw body is read only when the scanner asks for text. With rawData null,
                    // the compile and print steps below are skipped.
                    if (readText) {
                        rawData = helper.readRawContent(reader);
                    } else {
                        rawData = null;
                    }
                    // Below version 16004, or with scripts disabled, the tag falls to the generic
                    // writer after the switch and the body read above is not written.
                    if (this._deviceVersion >= 16004 && this.jsEnabled) {
                        String jscript = rawData != null ? new String(rawData) : null;
                        String jscriptSrc = null;
                        AttributeEntry srcAttr = this.tokenizer.getAttribute(181);
                        if (srcAttr != null) {
                            jscriptSrc = srcAttr._value;
                            if (this.httpFetcher != null && jscriptSrc != null) {
                                // The script's own charset attribute is preferred; otherwise the
                                // page encoding is used.
                                String encoding = null;
                                AttributeEntry charsetAttr = this.tokenizer.getAttribute(97);
                                if (charsetAttr != null) {
                                    encoding = charsetAttr._value;
                                }
                                if (encoding == null) {
                                    encoding = this.encoding;
                                }
                                // inline the external script when it can be loaded
                                Object[] vals = this.httpFetcher.loadTextualUrl(jscriptSrc, true, encoding);
                                String result = null;
                                // loadTextualUrl must return four values with status 200 in the
                                // first, and the text is taken from the third. Any other result
                                // keeps the inline body and the src attribute.
                                if (vals != null && vals.length == 4 && ((Integer)vals[0]).intValue() == 200) {
                                    result = (String)vals[2];
                                }
                                if (result != null) {
                                    jscript = result.trim();
                                    // src is removed because its content is now carried in
                                    // jscript.
                                    this.tokenizer.removeAttribute(181);
                                }
                            }
                        }
                        AttributeEntry languageAttr = this.tokenizer.getAttribute(133);
                        // Stays 0 when no version follows the language name or the version is not
                        // one of those listed.
                        int javascriptVersion = 0;
                        if (languageAttr != null) {
                            String language = languageAttr._value;
                            if (language != null && language.length() > 0) {
                                String lowerCaseVersion = language.toLowerCase().trim();
                                // A language other than JavaScript leaves the switch here, before
                                // emitTag. The generic writeTag after the switch then writes the
                                // tag, and no script text is produced.
                                if (!lowerCaseVersion.startsWith("javascript")) {
                                    break;
                                }
                                // Strips the ten characters of 'javascript': 'javascript1.3' gives
                                // '1.3' and then 130. Plain 'javascript' gives an empty string,
                                // whose parse fails and leaves 0.
                                String versionStr = lowerCaseVersion.substring(10);
                                try {
                                    float javascriptVersionFloat = Float.parseFloat(versionStr);
                                    if (javascriptVersionFloat == 1.0f) {
                                        javascriptVersion = 100;
                                    } else if (javascriptVersionFloat == 1.1f) {
                                        javascriptVersion = 110;
                                    } else if (javascriptVersionFloat == 1.2f) {
                                        javascriptVersion = 120;
                                    } else if (javascriptVersionFloat == 1.3f) {
                                        javascriptVersion = 130;
                                    } else if (javascriptVersionFloat == 1.4f) {
                                        javascriptVersion = 140;
                                    } else if (javascriptVersionFloat == 1.5f) {
                                        javascriptVersion = 150;
                                    }
                                }
                                catch (NumberFormatException e) {
                                    // no version given
                                }
                            }
                        }
                        this.tokenizer.emitTag();
                        if (rawData != null) {
                            boolean compilerMatches = false;
                            // A value of -1 skips the check and leaves compilerMatches false.
                            // Otherwise it splits as major*1000+minor: 2005 gives major 2 and
                            // matches any compiler of major 2. 5 gives major 0, which needs a
                            // compiler of major 0 and minor 5.
                            if (this.jsCompiledVersion != -1) {
                                int compilerMajor = this.jsCompiledVersion / 1000;
                                int compilerMinor = this.jsCompiledVersion % 1000;
                                compilerMatches = compilerMajor == Compiler.getMajorVersion() && compilerMajor != 0 || compilerMajor == 0 && compilerMinor == Compiler.getMinorVersion() && Compiler.getMajorVersion() == 0;
                            }
                            RimPublicProperties props = RimPublicProperties.getInstance();
                            // The script is compiled only when the versions match and the
                            // UseCompiler property, true by default, allows it.
                            if (compilerMatches && props.getBooleanProperty("application.handler.html.javascript.UseCompiler", true)) {
                                // send the script precompiled as a separate resource
                                Compiler compiler = null;
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                BufferedOutputStream out = new BufferedOutputStream(baos);
                                try {
                                    compiler = new Compiler(jscript, javascriptVersion, System.err, this.jscriptFlags);
                                    // Closing the buffered stream flushes it into baos before the
                                    // bytes are taken.
                                    compiler.compile().serialize(out);
                                    out.close();
                                    if (jscriptSrc == null) {
                                        // Inline scripts get a resource name from a running
                                        // counter, such as InternedData0, then InternedData1.
                                        jscriptSrc = "InternedData" + this.internedCounter;
                                        ++this.internedCounter;
                                    }
                                    HeaderGroup headers = new HeaderGroup();
                                    headers.addHeader(new Header("content-type", "application/vnd.rim.jscriptc"));
                                    // The compiled bytes are attached as a resource at the current
                                    // output position, and src naming it is written for the
                                    // emitted tag. scriptText stays null, so no script text
                                    // follows the tag.
                                    this.output.addResource(this.output.getPosition(), jscriptSrc, "application/vnd.rim.jscriptc", baos.toByteArray(), headers, null, 200, true);
                                    this.tokenizer.writeAttributeName("src");
                                    this.tokenizer.writeAttributeValue(jscriptSrc, false);
                                    break;
                                }
                                catch (CompileError e) {
                                    break;
                                }
                            }
                            // Otherwise, if UsePrettyPrinter allows it (true by default), the
                            // compiler runs with mode 1 and its printed output is captured in
                            // baos. That text becomes scriptText.
                            if (props.getBooleanProperty("application.handler.html.javascript.UsePrettyPrinter", true)) {
                                Compiler compiler = null;
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                BufferedOutputStream out = new BufferedOutputStream(baos);
                                PrintStream ps = new PrintStream(out);
                                try {
                                    compiler = new Compiler(jscript, javascriptVersion, ps, 1);
                                    compiler.compile();
                                }
                                catch (CompileError e) {
                                    // the output written so far is used
                                }
                                // Closing the print stream and its buffer flushes their bytes into
                                // baos before they are read.
                                ps.close();
                                out.close();
                                scriptText = new String(baos.toByteArray());
                                break;
                            }
                            // When printing is disabled, the source text is sent unchanged.
                            scriptText = jscript;
                        }
                    }
                    break;
                }
                case 81: {
                    if (readText) {
                        // Style content is read past and not written.
                        helper.readUntil(reader, "</style>", false);
                    }
                    break;
                }
                case 87: {
                    this.flushText();
                    this.tokenizer.emitTag();
                    if (readText) {
                        // The textarea body goes through characters, so it follows the same text
                        // path as page text.
                        char[] rawData = helper.readUntil(reader, "</textarea>", false);
                        if (rawData != null) {
                            // skip a line break right after the start tag
                            int offset = 0;
                            // '\r\nab' gives offset 2; '\nab' or '\rab' gives 1; text with no
                            // leading break gives 0.
                            if (rawData.length > 0 && (rawData[0] == '\r' || rawData[0] == '\n')) {
                                ++offset;
                                if (rawData.length > 1 && rawData[0] == '\r' && rawData[1] == '\n') {
                                    ++offset;
                                }
                            }
                            this.characters(rawData, offset, rawData.length - offset);
                        }
                    }
                    break;
                }
                case 92: {
                    // Tag 92 only closes the current block.
                    this.endBlock();
                    break;
                }
                default: {
                    break;
                }
            }
            // Tag 4 is never written here. Any other tag that no branch emitted is written, and
            // its position is pushed on parseState so handleTagName can find it when the end tag
            // arrives.
            if (!this.tokenizer.isTagEmitted() && tagId != 4) {
                int where = this.tokenizer.writeTag(false);
                if (readText) {
                    this.parseState.pushTag(tagId, null, where);
                }
            }
            // Printed or raw script text is written after the tag and flushed into its own string
            // entry.
            if (scriptText != null) {
                this.writer.writeText(scriptText, false);
                this.flushText();
            }
        }
        catch (Throwable t) {
            // sneakyThrow lets checked exceptions such as IOException or EncodingSniffException
            // leave this method without being declared.
            throw sneakyThrow(t);
        }
    }

    /**
     * Pushes emitter values for a start tag. The first argument of recordValue is the slot that
     * handleTagName later pops for the same tag.
     */
    private void applyTagAttributes(int type) {
        AttributeEntry attr;
        switch (type) {
            case 11: 
            case 80: {
                this.writer.recordValue(0, 0);
                break;
            }
            case 13: {
                attr = this.tokenizer.getAttribute(179);
                // Tag 13 sets the size directly instead of pushing it, so its end tag has nothing
                // to pop.
                if (attr == null || attr._value == null) break;
                this.writer.setSize(attr._value);
                break;
            }
            case 15: {
                this.writer.recordValue(4, 5);
                break;
            }
            case 22: 
            case 28: 
            case 33: 
            case 48: 
            case 96: {
                this.writer.recordValue(1, 0);
                break;
            }
            case 35: {
                // remember which values were pushed so the end tag pops the same ones
                int flags = 0;
                attr = this.tokenizer.getAttribute(179);
                if (attr != null && attr._value != null) {
                    flags |= 1;
                    writer.setAttribute(4, attr._value);
                }
                if ((attr = this.tokenizer.getAttribute(106)) != null && attr._value != null) {
                    flags |= 2;
                    writer.setAttribute(9, attr._value);
                }
                if ((attr = this.tokenizer.getAttribute(119)) != null && attr._value != null) {
                    flags |= 4;
                    int fontNameTok = this.tokenId(attr._value, HtmlUtils.charsetName(attr.useUtf8));
                    writer.recordValue(11, fontNameTok);
                }
                // Example: with attributes 179 and 119 present, flags is 1|4 = 5, and the end tag
                // pops slots 4 and 11 but not 9.
                this.attrStack.push(flags);
                break;
            }
            case 5: {
                // Flag 0 means an earlier tag 5 still has slots 3 and 2 pushed. They are popped
                // first, so a second tag 5 replaces them instead of stacking on them.
                if (this.isFlagSet(0)) {
                    this.writer.popValue(3);
                    this.writer.popValue(2);
                    this.clearFlag(0);
                    this.tokenizer.setActiveToken(-1);
                }
                if ((attr = this.tokenizer.getAttribute(125)) != null && attr._value != null) {
                    int fontCodeTok = this.tokenId(attr._value, HtmlUtils.charsetName(attr.useUtf8));
                    writer.recordValue(3, fontCodeTok);
                    writer.recordValue(2, 0);
                    this.setFlag(0);
                    // The font token stays the tokenizer's active token until the end tag, or the
                    // next tag 5, resets it to -1.
                    this.tokenizer.setActiveToken(fontCodeTok);
                    this.writer.writeSpace(true);
                }
                // Tag 5 is emitted here, so the generic writeTag after the switch skips it.
                this.tokenizer.emitTag();
                break;
            }
            case 94: {
                this.writer.recordValue(2, 0);
                break;
            }
            case 77: {
                this.writer.recordValue(4, 2);
                break;
            }
            case 79: 
            case 73: {
                this.writer.recordValue(5, 0);
                break;
            }
            case 82: {
                this.writer.recordValue(7, 0);
                break;
            }
            case 83: {
                this.writer.recordValue(8, 0);
            }
        }
    }

    /**
     * Starts a block: picks its alignment, pushes it and writes an alignment record. It then adds
     * per-tag newlines and style values, which handleBlockEnd pops for the same tag.
     */
    private void handleBlockTag(int type) {
        int align;
        // Flag 4, set by an earlier tag 68, means that block's alignment entry is still on the
        // stack. It is dropped so the new block does not nest inside it.
        if (this.isFlagSet(4)) {
            if (!this.alignmentStack.isEmpty()) {
                this.alignmentStack.pop();
            }
            this.clearFlag(4);
        }
        align = this.resolveAlignment();
        this.alignmentStack.push(align);
        // Text gathered under the old alignment is flushed before the alignment changes.
        if (align != this.writer.getAlignment()) {
            this.flushText();
        }
        // Tag 68 pushes its alignment but writes no alignment record here.
        if (type != 68) {
            this.writeAlignment(align);
            this.writer.setAlignment(align);
        }
        switch (type) {
            case 21: 
            case 30: {
                this.writer.writeNewline(true);
                break;
            }
            case 39: {
                this.writer.writeNewline(true);
                this.writer.recordValue(4, 6);
                this.writer.recordValue(0, 0);
                break;
            }
            case 40: {
                this.writer.writeNewline(true);
                this.writer.recordValue(4, 5);
                this.writer.recordValue(0, 0);
                break;
            }
            case 41: {
                this.writer.writeNewline(true);
                this.writer.recordValue(4, 4);
                this.writer.recordValue(0, 0);
                break;
            }
            case 42: {
                this.writer.writeNewline(true);
                this.writer.recordValue(0, 0);
                break;
            }
            case 43: {
                this.writer.writeNewline(true);
                this.writer.recordValue(4, 2);
                this.writer.recordValue(0, 0);
                break;
            }
            case 44: {
                this.writer.writeNewline(true);
                this.writer.recordValue(4, 1);
                this.writer.recordValue(0, 0);
                break;
            }
            case 68: {
                // A newline is written only when no list is open.
                if (this.listTypeStack.size() == 0) {
                    this.writer.writeNewline(false);
                }
                this.endBlock();
                this.setFlag(4);
            }
        }
    }

    /**
     * Tag 21 always gets 9. Otherwise the first attribute whose id lies in 5 to 12 gives the
     * alignment, the id itself being the value. Failing that, the enclosing block's value is
     * inherited, or 8 when no block is open.
     */
    private int resolveAlignment() {
        ObjectVector attrs;
        int type = this.tokenizer.id();
        if (type == 21) {
            return 9;
        }
        attrs = this.tokenizer.getAttributes();
        int n = attrs.size();
        int i = 0;
        while (i < n) {
            AttributeEntry attr = (AttributeEntry)attrs.elementAt(i);
            int align;
            if (attr != null && (align = attr.attributeId) >= 5 && align <= 12) {
                return attr.attributeId;
            }
            ++i;
        }
        if (!this.alignmentStack.isEmpty()) {
            return this.alignmentStack.peek();
        }
        return 8;
    }

    private void handleListTag(int type) {
        int acount;
        AttributeEntry attr;
        switch (type) {
            case 57: {
                this.flushText();
                // An item outside any list is ignored after the flush.
                if (this.listTypeStack.size() == 0) {
                    return;
                }
                int listType = this.listTypeStack.peek();
                if (listType == 2) {
                    acount = 1;
                    int size = this.listCounterStack.size();
                    if (size != 0) {
                        // The top counter is replaced by its successor. size was taken before the
                        // pop and equals the count after the push, so the loop prints every level.
                        // Example: counters [1, 0] become [1, 1], and the prefix is '1.1. '.
                        acount = this.listCounterStack.pop() + 1;
                    }
                    // Attribute 193 overrides the number when it parses, and later items count on
                    // from it.
                    if ((attr = this.tokenizer.getAttribute(193)) != null && attr._value != null) {
                        try {
                            acount = Integer.parseInt(attr._value.trim());
                        }
                        catch (NumberFormatException e) {
                            // keep the running number
                        }
                    }
                    this.listCounterStack.push(acount);
                    for (int i = 0; i < size; ++i) {
                        String listNumStr = Integer.toString(this.listCounterStack.elementAt(i));
                        this.writer.writeText(listNumStr, false);
                        this.writer.writeChar('.');
                    }
                    this.writer.writeChar(' ');
                    break;
                }
                if (listType != 3) break;
                // The bullet depends on depth counting lists of both kinds: depths 1 to 3 pick the
                // matching entry, and deeper lists reuse the last.
                int numBullets = BULLET_CHARS.length;
                int size = this.listTypeStack.size();
                char bullet = BULLET_CHARS[numBullets - 1];
                if (size <= numBullets) {
                    bullet = BULLET_CHARS[size - 1];
                }
                this.writer.writeChar(bullet);
                this.writer.writeChar(' ');
                break;
            }
            case 29: 
            case 60: 
            case 95: {
                this.listTypeStack.push(3);
                break;
            }
            case 65: {
                this.listTypeStack.push(2);
                // The counter starts one below the start attribute so that the first item's
                // increment lands on it: start 5 pushes 4, and the first item shows 5. A missing
                // or bad value pushes 0, so numbering starts at 1.
                acount = 0;
                attr = this.tokenizer.getAttribute(183);
                if (attr != null && attr._value != null) {
                    try {
                        acount = Integer.parseInt(attr._value.trim()) - 1;
                    }
                    catch (NumberFormatException numberFormatException) {
                        acount = 0;
                    }
                }
                this.listCounterStack.push(acount);
            }
        }
    }

    /**
     * Handles one end tag by undoing what its start tag pushed. For the tags that set flag, it
     * also patches the start record found on parseState and writes a closing 0 byte.
     */
    public void handleTagName(char[] ch) {
        // Only the low byte of the lookup is the tag id, and ids below 5 are ignored.
        int tagId = HtmlUtils.lookupTag(ch) & 255;
        if (tagId >= 5) {
            boolean flag = false;
            switch (tagId) {
                case 21: 
                case 30: 
                case 39: 
                case 40: 
                case 41: 
                case 42: 
                case 43: 
                case 44: {
                    this.handleBlockEnd(tagId);
                    break;
                }
                case 22: 
                case 28: 
                case 33: 
                case 48: 
                case 96: {
                    this.writer.popValue(1);
                    break;
                }
                case 5: {
                    if (this.isFlagSet(0)) {
                        this.writer.popValue(3);
                        this.writer.popValue(2);
                        this.clearFlag(0);
                        this.tokenizer.setActiveToken(-1);
                    }
                    flag = true;
                    break;
                }
                case 94: {
                    this.writer.popValue(2);
                    break;
                }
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
                case 91: {
                    this.flushText();
                    flag = true;
                    break;
                }
                case 12: 
                case 61: {
                    flag = true;
                    break;
                }
                case 57: {
                    this.writer.writeNewline(false);
                    break;
                }
                case 65: {
                    // Tag 65 pops its counter, then falls through to pop the list kind and write a
                    // newline, like the other list tags.
                    if (this.listCounterStack.size() > 0) {
                        this.listCounterStack.pop();
                    }
                }
                // fall through
                case 29: 
                case 60: 
                case 95: {
                    if (this.listTypeStack.size() > 0) {
                        this.listTypeStack.pop();
                    }
                }
                // fall through
                case 16: {
                    this.writer.writeNewline(false);
                    break;
                }
                case 11: 
                case 80: {
                    this.writer.popValue(0);
                    break;
                }
                case 15: {
                    this.writer.popValue(4);
                    break;
                }
                case 35: {
                    if (this.attrStack.size() <= 0) break;
                    int flags = this.attrStack.pop();
                    if ((flags & 1) != 0) {
                        this.writer.popValue(4);
                    }
                    if ((flags & 2) != 0) {
                        this.writer.popValue(9);
                    }
                    if ((flags & 4) != 0) {
                        this.writer.popValue(11);
                    }
                    break;
                }
                // Tag 68 writes two newlines and closes the block before alignment is restored.
                case 68: {
                    this.writer.writeNewline(false);
                    this.writer.writeNewline(false);
                    this.endBlock();
                    this.handleBlockEnd(tagId);
                    break;
                }
                case 77: {
                    this.writer.popValue(4);
                    break;
                }
                case 79: 
                case 73: {
                    this.writer.popValue(5);
                    break;
                }
                case 75: {
                    this.flushText();
                    // Script end tags get the closing patch only on version 16004 or later with
                    // scripts enabled.
                    if (this._deviceVersion >= 16004 && this.jsEnabled) {
                        flag = true;
                    }
                    break;
                }
                case 82: {
                    this.writer.popValue(7);
                    break;
                }
                case 83: {
                    this.writer.popValue(8);
                    break;
                }
                case 84: 
                case 92: {
                    this.endBlock();
                    break;
                }
                case 23: 
                case 54: 
                case 71: 
                case 74: 
                case 93: {
                    if (tagId == 71) {
                        this.writer.writeNewline(true);
                    }
                    this.writer.popValue(11);
                    break;
                }
            }
            if (flag) {
                // mark the matching start tag as closed and write the end marker
                int mark = this.parseState.popTag(tagId, null);
                if (mark != -1) {
                    boolean success = false;
                    int position = this.output.getPosition();
                    try {
                        // The current position is saved, the start record's first byte gets bit 2
                        // set in place (0x01 becomes 0x03), and writing resumes where it was.
                        this.output.setPosition(mark);
                        byte b = this.output.readByte();
                        this.output.setPosition(mark);
                        this.output.writeByte(b | 2);
                        success = true;
                    }
                    catch (IOException e) {
                        success = false;
                    }
                    this.output.setPosition(position);
                    // The 0 byte is written only if the patch succeeded.
                    if (success) {
                        this.output.writeByte(0);
                    }
                }
            }
        }
    }

    /**
     * Pops what handleBlockTag pushed for the same tag. It then drops this block's alignment and
     * writes a record restoring the enclosing one, or 8.
     */
    private void handleBlockEnd(int type) {
        switch (type) {
            case 39: {
                this.writer.popValue(4);
                this.writer.popValue(0);
                this.writer.writeNewline(true);
                break;
            }
            case 40: {
                this.writer.popValue(4);
                this.writer.popValue(0);
                this.writer.writeNewline(true);
                break;
            }
            case 41: {
                this.writer.popValue(4);
                this.writer.popValue(0);
                this.writer.writeNewline(true);
                break;
            }
            case 42: {
                this.writer.writeNewline(true);
                this.writer.popValue(0);
                break;
            }
            case 43: {
                this.writer.popValue(4);
                this.writer.popValue(0);
                this.writer.writeNewline(true);
                break;
            }
            case 44: {
                this.writer.popValue(4);
                this.writer.popValue(0);
                this.writer.writeNewline(true);
                break;
            }
            case 68: {
                if (this.listTypeStack.size() == 0) {
                    this.writer.writeNewline(false);
                }
                // Clearing flag 4 stops the next block tag from popping this alignment a second
                // time, since it is popped below.
                this.clearFlag(4);
                break;
            }
            case 21: 
            case 30: {
                this.writer.writeNewline(true);
                break;
            }
        }
        if (!this.alignmentStack.isEmpty()) {
            this.alignmentStack.pop();
        }
        int align;
        // Text written under this block's alignment is flushed before the enclosing alignment
        // takes over.
        if ((align = !this.alignmentStack.isEmpty() ? this.alignmentStack.peek() : 8) != this.writer.getAlignment()) {
            this.flushText();
        }
        this.writeAlignment(align);
        this.writer.setAlignment(align);
    }

    /**
     * Only delegates to finishStream.
     */
    private void flushText() {
        this.finishStream();
    }

    /**
     * Flushes text and writes a 255, 4, 0 record. It then re-applies the current block's alignment
     * unless it is 8, so the next segment keeps it.
     */
    private void endBlock() {
        this.finishStream();
        this.output.writeByte(255);
        this.output.writeByte(4);
        this.output.writeCompressedInt(0);
        if (!this.alignmentStack.isEmpty()) {
            int alignTag = this.alignmentStack.peek();
            if (alignTag != 8) {
                this.writeAlignment(alignTag);
                this.writer.setAlignment(alignTag);
            }
        }
    }

    /**
     * Moves the emitter's gathered characters and style tags into the output string table, then
     * writes byte 2 and the entry index to reference them. With no characters nothing is written,
     * but the emitter is still reset and given the current block's alignment.
     */
    @Override
    protected void finishStream() {
        boolean hasText = this.writer.hasContent();
        Object[] data = this.writer.buildResult();
        char[] chars = (char[])data[0];
        byte[] tags = (byte[])data[1];
        if (chars.length > 0) {
            // hasContent, read before buildResult, chooses the charset name for the stored string.
            String charset = HtmlUtils.charsetName(hasText);
            int index = this.output.addString(chars, charset, tags, true, this.cacheEntryCount);
            // Each stored string takes the next cache index.
            ++this.cacheEntryCount;
            this.output.writeByte(2);
            this.output.writeCompressedInt(index);
        }
        this.writer.reset(false);
        if (!this.alignmentStack.isEmpty()) {
            this.writer.setAlignment(this.alignmentStack.peek());
        }
    }

    /**
     * Writes a 255, 1, 1 header and then the alignment byte. Values outside 5 to 12 are replaced
     * by the current block's alignment, or 8 when none is open.
     */
    private void writeAlignment(int align) {
        this.output.writeByte(255);
        if (align < 5 || align > 12) {
            align = this.alignmentStack.isEmpty() ? 8 : this.alignmentStack.peek();
        }
        this.output.writeByte(1);
        this.output.writeCompressedInt(1);
        this.output.writeByte(align);
    }

    /**
     * Clears the emitter fully and all four stacks after the superclass reset, so no tag state
     * remains.
     */
    @Override
    protected void resetState() {
        super.resetState();
        this.writer.reset(true);
        this.attrStack.removeAllElements();
        this.listTypeStack.removeAllElements();
        this.listCounterStack.removeAllElements();
        this.alignmentStack.removeAllElements();
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as it is
     * with no throws clause at the call site. The RuntimeException return type lets callers write
     * throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
