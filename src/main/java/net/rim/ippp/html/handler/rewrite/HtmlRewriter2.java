/*
 * Turns parsed HTML events into the writer's binary output. characters() feeds text through the
 * tokenizer into a MarkupEncoder that tracks style values, onDirective() handles each start token,
 * and onEndElement() handles each end tag. Buffered text goes to the writer as a string block plus
 * a reference whenever a flush is needed, and line breaks and list-type commands are written
 * directly between blocks. Four int stacks shared by these methods hold font-style bits, open
 * lists, item counters and indentation levels; they stay balanced when each start token meets its
 * end tag, and reset() clears them for reuse. Script bodies may be compiled into a signed block
 * referenced by a src attribute, or written as text. A start token that keeps attributes records a
 * writer offset, which its end tag later patches and follows with a 0 byte.
 */
package net.rim.ippp.html.handler.rewrite;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.protocol.http.content.transcoder.html.EncodingNameException;
import net.rim.protocol.http.content.transcoder.html.HtmlStateMachine;
import net.rim.protocol.http.content.transcoder.html.ImageFetchSession;
import net.rim.protocol.http.content.transcoder.html.MarkupUtil;
import net.rim.protocol.http.content.transcoder.html.TextBuffer;
import net.rim.ippp.transcode.html.chars.IntStack;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * Content rewriter for HTML content.
 */
public final class HtmlRewriter2 extends HtmlRewriter
{
    /**
     * List kinds kept on listStack: STATE_THREE marks a bulleted list and STATE_TWO a numbered
     * one, and an item under any other value writes no marker.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private static final int STATE_THREE = 3;
    private static final int STATE_FOUR = 4;

    /**
     * Font name interned by lookupString under the ISO8859_1 encoding; the monospace tokens set
     * the result as style 11, and their end tags remove it.
     */
    private static final String MONOSPACE_FONT = "monospace";

    /**
     * Bits saved on formatStack for each font-style token, one per attribute actually applied
     * (style 4, style 9, style 11), so the end tag removes only those; for example, size and face
     * set gives 0x05.
     */
    private static final int FLAG_ONE = 0x01;
    private static final int FLAG_TWO = 0x02;
    private static final int FLAG_FOUR = 0x04;

    /* use separate stacks instead of a large map so that popping is more efficient */
    private final IntStack formatStack = new IntStack();
    /**
     * One entry per open list, pushed by the list start tokens and popped by their end tags; its
     * size is the nesting depth used to pick a bullet.
     */
    private final IntStack listStack = new IntStack();
    /**
     * One counter per open numbered list, holding the last number written, or start minus one
     * before the first item.
     */
    private final IntStack counterStack = new IntStack();
    /**
     * Indentation level (a list type from 5 to 12) for each open indenting block; the top is
     * reapplied after flushes and line breaks, and 8 is used when the stack is empty.
     */
    private final IntStack indentStack = new IntStack();

    /**
     * Bullet per nesting depth: depth 1 uses the first, depth 2 the second, and depth 3 and deeper
     * the last.
     */
    private static final char[] BULLETS = { '\u2022', // Bullet.
            '\u2666', // Diamond.
            '\u2662' // Outlined Diamond.
    };

    /**
     * The encoder collecting the text and its styles.
     */
    private final MarkupEncoder output = new MarkupEncoder(protocolVersion);

    /* state used to remove unnecessary whitespace */
    private boolean pendingSpace;

    /**
     * Construct a new HtmlRewriter2 instance with the provided params.
     */
    public HtmlRewriter2(
            final HttpDataBuffer writer,
            final ImageFetchSession reader,
            final HttpFetcher baseFetcher,
            final Hashtable parameters,
            final boolean compressed,
            final String contentKey,
            final Finishable finishable,
            final int protocolVersion,
            final int jscriptVersion) {
        // The output field initializer runs only after this call returns, so the encoder gets the
        // inherited protocolVersion field as the superclass left it, not this parameter.
        super(writer,
              reader,
              baseFetcher,
              parameters,
              compressed,
              contentKey,
              finishable,
              protocolVersion,
              jscriptVersion);
    }

    /**
     * Handle some plain text characters. A run that reduces to a single space is
     * held back and only written once more text follows.
     *
     * @param ch The characters from the document
     * @param offset The offset of characters to read
     * @param len The number of characters to read
     */
    public void characters( final char[] ch, final int offset, final int len)
    {
        /* feed the characters into the tokenizer */
        try {
            // The tokenizer decodes the given range into its output buffer; a decoding IOException
            // is dropped, and whatever the buffer then holds is still used below.
            tokenizer.decode( ch, offset, offset + len);
        } catch( final IOException ignore) {}

        /* if the last character was a space but was not added to the output */
        if( pendingSpace)
        {
            /* add the space to the output */
            output.writeChar( ' ');
            // A space held back by the previous call is emitted ahead of this text, even when this
            // text is itself a lone space, which is then held in turn; for "a", " ", "b" the
            // output is "a b", and a held space stays unwritten until more text arrives.
            pendingSpace = false;
        }

        // Decoded text for this call; the single-space test below decides whether it is written
        // now or held back.
        final TextBuffer buf = tokenizer.getOutput();

        /* determine if buffer will generate a single space after processing */
        if (buf.getLength() == 1 && buf.charAt(0) == ' ')
        {
            /* keep track of space */
            pendingSpace = true;
        }
        else
        {
            /* write data into output */
            output.writeBuffer( buf);
        }
    }

    /**
     * Handle the current token and write its representation to the output.
     *
     * @param tokenizer The HTML tokenizer to use while constructing the parsed document
     * @param input The input stream providing access to the HTML content
     */
    public void onDirective( final HtmlStateMachine tokenizer, final Reader input, final boolean previousIsGt)
        throws EncodingNameException, IOException
    {
        /* determine the index of the token */
        final int index = attrState.getType();

        /* advance to the next token */
        attrState.setOpen();

        /* text to write to the output */
        String information = null;

        // Structural tokens and token 18 drop any held space, so a space just before a block
        // boundary is never emitted.
        if( isStructuralTag( index) || index == 18)
        {
            /* reset the space flag */
            pendingSpace = false;
        }

        /* switch on the current token */
        switch( index)
        {
            // Style-only tokens; each adds a style value that the matching end tag removes in
            // onEndElement.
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
                /* handle the simple token types */
                handleSimpleToken( index);
                break;

            // These tokens only discard their attributes and write nothing.
            case 10:
            case 12:
            case 59:
                /* remove attributes from the state */
                attrState.reset();
                break;

            // Line-breaking tokens end the line in the encoder before the buffered text is flushed
            // and the break command is written.
            case 16:
            case 18:
            case 26:
            case 32:
                output.writeLine( false);
                applyFlushAndBreak();
                break;

            // Block tokens flush pending text so it is not grouped with what follows, then drop
            // their attributes.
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
                /* flush the buffered text */
                flushText();

                /* consume the attributes */
                attrState.reset();
                break;

            // Indenting block tokens; handleListToken pushes their indentation and styles.
            case 21:
            case 30:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 68:
                /* handle the list token */
                handleListToken( index);
                break;

            // Monospace tokens set style 11 to the interned font name; token 71 also starts a new
            // line first, and its end tag does the same.
            case 23:
            case 54:
            case 71:
            case 74:
            case 93:
            {
                if (index == 71) {
                    output.writeLine( true);
                }

                final int fontValue = lookupString( MONOSPACE_FONT, "ISO8859_1");
                output.addValue( 11, fontValue);
                break;
            }

            // An item token first flushes and breaks the line, then falls through so
            // handleOrderedList writes its number or bullet; the list start tokens only push list
            // state.
            case 57:
                applyFlushAndBreak();
                // fall through
            case 29:
            case 60:
            case 65:
            case 95:
                handleOrderedList( index);
                break;

            case 61:
                attrState.reset();

                // With compressed content, a meta declaration whose attribute 128 reads
                // content-type (trimmed, any case) has its charset taken from attributes 110 and
                // 97; a charset other than contentKey aborts with EncodingNameException carrying
                // that charset.
                if (compressed) {
                    TranscodeOptions protocol = attrState.getAttr( 128);
                    if( protocol != null)
                    {
                        final String value = protocol.contentType;
                        if( value != null && value.trim().equalsIgnoreCase( "content-type"))
                        {
                            TranscodeOptions endocdingAttrVal = attrState.getAttr( 110);
                            TranscodeOptions typeAttrVal = attrState.getAttr( 97);
                            String charset = MarkupUtil.getCharset(endocdingAttrVal != null ? endocdingAttrVal.contentType : null, typeAttrVal != null ? typeAttrVal.contentType : null);
                            if( charset != null && !contentKey.equals( charset))
                                throw new EncodingNameException( charset);
                        }
                    }
                }
                break;

            // The block's content is skipped only when script handling is active (protocolVersion
            // at least 16004 and hasJavascript); otherwise it is processed like normal markup.
            case 63:
                if (protocolVersion >= 16004 && hasJavascript) {
                    /* read to the end of the noscript block */
                    tokenizer.readUntil( input, "</noscript>", false);
                }
                break;

            case 75:
            {
                flushText();
                // The script body is always consumed from the input here, so it never reaches
                // characters(); the branches below decide what replaces it.
                final char[] data = tokenizer.readUntilScriptEnd( input);
                // With script handling inactive, nothing is written for the script body.
                if( protocolVersion >= 16004 && hasJavascript) {
                    String javascript = new String(data);

                    // Load an external script given by src.
                    String name = null;
                    TranscodeOptions nv = attrState.getAttr( 181);
                    if (nv != null) {
                        name = nv.contentType;
                        if (baseFetcher != null && name != null) {
                            // The fetched text is used only when the result has four elements,
                            // element 0 is status 200 and element 2 is a string; the trimmed text
                            // then replaces the inline body, and src is removed.
                            Object[] od = baseFetcher.loadTextualUrl(name, true, null);
                            String val = null;
                            if (od != null && od.length == 4 && ((Integer) od[0]).intValue() == 200)
                                val = (String) od[2];
                            if (val != null) {
                                javascript = val.trim();
                                attrState.removeAttr( 181);
                            }
                        }
                    }

                    // Determine the version.
                    int majorVersion = 0;
                    nv = attrState.getAttr( 133);
                    if (nv != null) {
                        String v = nv.contentType;
                        if (v != null && v.length() > 0) {
                            v = v.toLowerCase().trim();
                            // The language value is lowercased and trimmed, and the text after the
                            // 10-character "javascript" prefix is parsed, so "JavaScript1.2" gives
                            // 1.2 and majorVersion 120; a missing, unparsable or unlisted number
                            // leaves 0. Any other language leaves the switch at once, keeping the
                            // attributes and writing no body.
                            if (v.startsWith("javascript")) {
                                // Parse the version.
                                v = v.substring(10);
                                try {
                                    float versionF = Float.parseFloat(v);
                                    if (versionF == 1.0f) majorVersion = 100;
                                    else if (versionF == 1.1f) majorVersion = 110;
                                    else if (versionF == 1.2f) majorVersion = 120;
                                    else if (versionF == 1.3f) majorVersion = 130;
                                    else if (versionF == 1.4f) majorVersion = 140;
                                    else if (versionF == 1.5f) majorVersion = 150;
                                } catch (NumberFormatException nfe) {}
                            } else {
                                // Unknown scripting language; leave the script unchanged.
                                break;
                            }
                        }
                    }

                    // Attributes are dropped from here on; the compiled branch adds a single src
                    // attribute back.
                    attrState.reset();

                    // A null body writes nothing.
                    if (data != null) {
                        // Check if the compiler will support the JavaScript version.
                        boolean compileSupported = false;
                        // jscriptVersion packs major*1000+minor, so 2005 is major 2 and minor 5,
                        // and -1 disables compiling. It matches when the majors agree and are
                        // nonzero, or when both majors are 0 and the minors agree.
                        if (jscriptVersion != -1) {
                            final int jscriptMajor = jscriptVersion / 1000;
                            final int jscriptMinor = jscriptVersion % 1000;

                            if( ( jscriptMajor == Compiler.getMajorVersion() && jscriptMajor != 0)
                                || ( jscriptMajor == 0 && jscriptMinor == Compiler.getMinorVersion()
                                    && Compiler.getMajorVersion() == 0))
                                compileSupported = true;
                        }

                        final RimPublicProperties props = RimPublicProperties.getInstance();
                        // Compiling also needs the UseCompiler property, which defaults to true.
                        if( compileSupported &&
                            props.getBooleanProperty( "application.handler.html.javascript.UseCompiler", true)) {
                            Compiler compiler = null;
                            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            final BufferedOutputStream bos = new BufferedOutputStream( baos);
                            try
                            {
                                compiler = new Compiler( javascript,
                                                         majorVersion,
                                                         System.err,
                                                         jscriptSubversion);
                                // The compiled result is serialized into the buffered stream;
                                // closing that stream flushes the bytes into baos before they are
                                // read.
                                compiler.compile().serialize( bos);
                                bos.close();

                                // Inline scripts get a name generated from ignoredCount, which is
                                // advanced so each generated name differs.
                                if (name == null) {
                                    name = "InternedData" + ignoredCount;
                                    ignoredCount++;
                                }
                                HeaderGroup headers = new HeaderGroup();
                                Header header = new Header( "content-type",
                                                            "application/vnd.rim.jscriptc");
                                headers.addHeader( header);
                                // The compiled bytes become a signed block at the current writer
                                // position, tagged with the compiled-script content type and
                                // status 200.
                                writer.insertSignedBlock(writer.getPosition(), name, "application/vnd.rim.jscriptc", baos.toByteArray(), headers, null, 200);

                                // Point the script at the compiled block.
                                attrState.setName( "src");
                                // The script now points at the block by name; the attribute write
                                // after the switch records it, and information stays null, so no
                                // source text is written.
                                attrState.addAttribute( name, false);
                                break;
                            }
                            catch ( final CompileError ex) // Syntax error in the code.
                            {
                                // On a syntax error the script produces no output at all, and the
                                // fallback below is not tried, because this break leaves the
                                // switch.
                                break;
                            }
                        }
                        // Without compiling, the UsePrettyPrinter property (default true) makes
                        // whatever a compiler run writes to ps the script body.
                        if( props.getBooleanProperty( "application.handler.html.javascript.UsePrettyPrinter", true)) {
                            Compiler compiler = null;
                            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            final BufferedOutputStream bos = new BufferedOutputStream( baos);
                            final PrintStream ps = new PrintStream(bos);
                            try
                            {
                                compiler = new Compiler( javascript,
                                                         majorVersion,
                                                         ps,
                                                         1);
                                // The compile result itself is discarded; only the stream output
                                // matters, and it is kept even when a syntax error stops the run.
                                compiler.compile();
                            }
                            catch ( final CompileError ex) // Syntax error in the code.
                            {
                                // Keep whatever was printed.
                            }

                            ps.close();
                            bos.close();
                            // Closing ps and bos flushes everything into baos; the bytes are
                            // decoded with the platform default charset.
                            information = new String(baos.toByteArray());
                            break;
                        }

                        // Write the unchanged javascript to the output.
                        information = javascript;
                    }
                }
                break;
            }

            // Style sheet content is read past and written nowhere.
            case 81:
                tokenizer.readUntil( input, "</style>", false);
                break;

            case 87:
            {
                flushText();
                attrState.reset();
                // Text up to the closing tag is read raw and passed through characters(), so it
                // gets the same space handling as ordinary text.
                final char[] textData = tokenizer.readUntil( input, "</textarea>", false);

                if ( textData != null) {
                    // Skip one leading line break (CR, LF or CRLF).
                    int lenInc = 0;

                    // One leading line break is dropped: "\r\nabc" skips 2 characters, "\nabc" or
                    // "\rabc" skips 1, and "\n\r" skips only the first.
                    if( textData.length > 0 && ( textData[0] == '\r' || textData[0] == '\n')) {
                        lenInc++;
                        if( textData.length > 1 && textData[0] == '\r' && textData[1] == '\n')
                            lenInc++;
                    }
                    characters(textData, lenInc, textData.length - lenInc);
                }
                break;
            }

            // Flushes and writes a break with no encoder line end.
            case 92:
                applyFlushAndBreak();
                break;

            default:
                break;
        }

        /* remember the output offset of a token that carries attributes */
        if( attrState.hasAttrs() && index != 4)
        {
            // Attributes still held are written now, and the returned reference is pushed with
            // this token's index; onEndElement pops it as a writer offset for the matching end
            // tag. Token 4 never records one.
            final int ref = attrState.writeAttrs( false);

            lookupTable.push( index, null, ref);
        }

        // Script text chosen above is written as plain text and flushed at once, so it forms its
        // own block.
        if( information != null )
        {
            /* write information to the output */
            output.writeText( information, false);

            /* flush the text to the buffer */
            flushText();
        }
    }

    /**
     * Handles tokens that only change the current text styles.
     */
    private void handleSimpleToken( final int initialToken)
    {
        switch( initialToken)
        {
            case 5:
            {
                // Flag 0 marks a link style still applied; it is removed first so the new one
                // replaces it rather than stacking on it, and onEndElement clears it the same way.
                if( hasFlag( 0))
                {
                    output.removeValue( 3);
                    output.removeValue( 2);
                    clearFlag( 0);
                    attrState.setIndex( -1);
                }
                TranscodeOptions href = attrState.getAttr( 125);
                if( href != null && href.contentType != null)
                {
                    // The href text is interned with the encoding its attribute reports; the value
                    // becomes style 3 and the attrState index, with style 2 set alongside.
                    final int value = lookupString( href.contentType, MarkupUtil.getEncoding( href.streaming));
                    output.addValue( 3, value);
                    output.addValue( 2, 0);
                    setFlag( 0);
                    attrState.setIndex( value);
                }
                attrState.reset();
                break;
            }

            case 11:
            case 80:
                output.addValue( 0, 0);
                break;

            case 13:
            {
                // Attribute 179 changes the encoder's default level; nothing is pushed, and
                // onEndElement has no case for this token.
                TranscodeOptions size = attrState.getAttr( 179);
                if( size != null && size.contentType != null)
                    output.setDefaultLevel( size.contentType);
                break;
            }

            case 15:
                output.addValue( 4, 5);
                break;

            case 22:
            case 28:
            case 33:
            case 48:
            case 96:
                output.addValue( 1, 0);
                break;

            case 35:
            {
                /* remember which values were set so the end tag can remove them */
                int flags = 0;
                TranscodeOptions size = attrState.getAttr( 179);
                if( size != null && size.contentType != null)
                {
                    flags |= FLAG_ONE;
                    output.addParsedValue( 4, size.contentType);
                }
                TranscodeOptions color = attrState.getAttr( 106);
                if( color != null && color.contentType != null)
                {
                    flags |= FLAG_TWO;
                    output.addParsedValue( 9, color.contentType);
                }
                TranscodeOptions face = attrState.getAttr( 119);
                if( face != null && face.contentType != null)
                {
                    flags |= FLAG_FOUR;
                    final int value = lookupString( face.contentType, MarkupUtil.getEncoding( face.streaming));
                    output.addValue( 11, value);
                }
                // Pushed even when no bit is set, keeping one entry per start token so each end
                // tag pops its own.
                formatStack.push( flags);
                break;
            }

            case 73:
            case 79:
                output.addValue( 5, 0);
                break;

            case 77:
                output.addValue( 4, 2);
                break;

            case 82:
                output.addValue( 7, 0);
                break;

            case 83:
                output.addValue( 8, 0);
                break;

            case 94:
                output.addValue( 2, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Handles the start of block tokens that change the indentation level.
     */
    private void handleListToken( int listTag)
    {
        // Flag 4 is set by token 68 after it pushes an indent; the next indenting token replaces
        // that entry instead of nesting on it.
        if( hasFlag( 4))
        {
            if( !indentStack.isEmpty())
                indentStack.pop();
            clearFlag( 4);
        }

        // For example, with no level attribute and an empty stack the level is 8, and inside a
        // level-9 block it stays 9.
        final int indentLevel = currentListType();
        indentStack.push( indentLevel);

        // Flush the existing text when the indent level changes.
        if( indentLevel != output.getVersion()) {
            flushText();
        }

        // Token 68 keeps the current list type; all other tokens emit their level at once and
        // record it as the encoder's version.
        if( listTag != 68)
        {
            writeListType( indentLevel);
            output.setVersion( indentLevel);
        }

        switch( listTag)
        {
            case 21:
            case 30:
                output.writeLine( true);
                break;

            // These tokens each start a line and add style 0, most also with a style 4 value;
            // closeListToken removes both.
            case 39:
                output.writeLine( true);
                output.addValue( 4, 6);
                output.addValue( 0, 0);
                break;

            case 40:
                output.writeLine( true);
                output.addValue( 4, 5);
                output.addValue( 0, 0);
                break;

            case 41:
                output.writeLine( true);
                output.addValue( 4, 4);
                output.addValue( 0, 0);
                break;

            case 42:
                output.writeLine( true);
                output.addValue( 0, 0);
                break;

            case 43:
                output.writeLine( true);
                output.addValue( 4, 2);
                output.addValue( 0, 0);
                break;

            case 44:
                output.writeLine( true);
                output.addValue( 4, 1);
                output.addValue( 0, 0);
                break;

            case 68:
                // A line end is written only outside any list; then the break is written and flag
                // 4 is set.
                if( listStack.size() == 0)
                    output.writeLine( false);

                applyFlushAndBreak();
                setFlag( 4);
                break;

            default:
                break;
        }
    }

    /**
     * Returns the list type to apply at this point, taken from the current token's
     * attributes or else from the enclosing indentation.
     */
    private int currentListType()
    {
        // Token 21 always uses level 9.
        if( attrState.getType() == 21) {
            return 9;
        }

        ElementVector elements = attrState.getAttrs();
        final int len = elements.size();
        // The first attribute whose type lies in 5..12 wins, so an attribute of type 10 gives
        // level 10.
        for (int i = 0; i < len; i++) {
            TranscodeOptions nv = (TranscodeOptions)elements.elementAt(i);
            if (nv != null)
            {
                int attrIndex = nv.type;
                if (attrIndex >= 5 && attrIndex <= 12)
                    return attrIndex;
            }
        }

        // Otherwise the enclosing level is inherited, and 8 is the outermost default.
        if( !indentStack.isEmpty())
            return indentStack.peek();

        return 8;
    }

    /**
     * Handles list starts and list items, writing numbers or bullets for items.
     */
    private void handleOrderedList( int token)
    {
        switch( token)
        {
            // Bullet-list starts push STATE_THREE and no counter.
            case 29:
            case 60:
            case 95:
            {
                // Add a new unordered list onto the stack.
                listStack.push( STATE_THREE);
                break;
            }

            case 57:
            {
                // Pending text is flushed so the marker begins its own run; an item outside any
                // list writes nothing.
                flushText();

                // If the list stack is empty return.
                if( listStack.size() == 0)
                    return;

                int curState = listStack.peek();

                // Ordered List.
                if( curState == STATE_TWO) {
                    int i = 1;
                    // num is the counter count before this item; the top counter is incremented,
                    // or starts at 1 if there is none.
                    int num = counterStack.size();
                    if( num != 0)
                        i = counterStack.pop() + 1;

                    // Check for an explicit value.
                    TranscodeOptions nv = attrState.getAttr( 193);
                    // A parsable value attribute replaces the number, and later items count on
                    // from it; an unparsable one is ignored.
                    if (nv != null && nv.contentType != null)
                    {
                        try
                        {
                            i = Integer.parseInt( (nv).contentType.trim());
                        }
                        catch (NumberFormatException nfe) {}
                    }

                    counterStack.push( i);

                    /* display the number of the list item */
                    for( int x =0 ; x < num ; x++)
                    {
                        // All num counters are written in index order, each followed by a period,
                        // so counters 2 and 1 give the marker "2.1. ".
                        int va = counterStack.get( x);
                        output.writeText( Integer.toString(va), false);
                        output.writeChar( '.');
                    }

                    output.writeChar( ' ');
                    break;
                }

                if( curState == STATE_THREE)
                {
                    // Deeper nesting uses later bullets; the last one is reused beyond that.
                    final int len = BULLETS.length;
                    // size counts every open list, numbered ones included.
                    final int size = listStack.size();

                    char bulletC = BULLETS[len-1];
                    if ( size <= len) {
                        // Depth 2 gives the second bullet, and depth 5 gives the last.
                        bulletC = BULLETS[size-1];
                    }

                    /* display an explicit bullet in its place */
                    output.writeChar( bulletC);
                    output.writeChar( ' ');
                }
                break;
            }

            case 65:
            {
                // Add a new ordered list onto the stack.
                listStack.push( STATE_TWO);

                // The counter holds one less than the start value, or 0 if none was given.
                int start = 0;
                // A start of "5" stores 4, so the first item prints 5; a missing or unparsable
                // start stores 0, and the first item prints 1.
                TranscodeOptions nv = attrState.getAttr( 183);
                if (nv != null && nv.contentType != null)
                {
                    try
                    {
                        start = Integer.parseInt( (nv).contentType.trim()) - 1;
                    }
                    catch (NumberFormatException nfe) {}
                }

                counterStack.push( start);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Called for each end tag to undo the styles set by the matching start tag.
     *
     * @param tag The last encountered tag
     */
    public void onEndElement( final char[] tag)
    {
        /* get the internal representation of the tag */
        final int tagIndex = MarkupUtil.getTagId( tag) & 0xff;

        // Tag ids are masked to one byte, and ids below 5 need no undo.
        if( tagIndex < 5)
            return;

        /* flag used to indicate that the pushed tag offset should be updated */
        boolean addOffset = false;

        switch( tagIndex)
        {
            case 5:
                if( hasFlag( 0))
                {
                    output.removeValue( 3);
                    output.removeValue( 2);
                    clearFlag( 0);
                    attrState.setIndex( -1);
                }
                addOffset = true;
                break;

            // Block end tags flush their text and look up the offset recorded by their start
            // token.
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
                flushText();
                addOffset = true;
                break;

            case 11:
            case 80:
                output.removeValue( 0);
                break;

            // Only the recorded offset is updated.
            case 12:
            case 61:
                addOffset = true;
                break;

            case 15:
                output.removeValue( 4);
                break;

            // A numbered-list end drops its counter, then, like the other list ends, drops the
            // list entry; all of these and tag 16 end the line. Empty stacks are left untouched.
            case 65:
                if( counterStack.size() > 0)
                    counterStack.pop();
                // fall through
            case 29:
            case 60:
            case 95:
                if( listStack.size() > 0)
                    listStack.pop();
                // fall through
            case 16:
                output.writeLine( false);
                break;

            // Indenting block ends undo their styles and indentation in closeListToken.
            case 21:
            case 30:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                closeListToken( tagIndex);
                break;

            case 22:
            case 28:
            case 33:
            case 48:
            case 96:
                output.removeValue( 1);
                break;

            case 23:
            case 54:
            case 71:
            case 74:
            case 93:
                if( tagIndex == 71)
                    output.writeLine( true);
                output.removeValue( 11);
                break;

            case 35:
                if( formatStack.size() > 0)
                {
                    // Only the styles named by the popped bits are removed, so enclosing font
                    // values stay in place.
                    final int flags = formatStack.pop();
                    if( (flags & FLAG_ONE) != 0)
                        output.removeValue( 4);
                    if( (flags & FLAG_TWO) != 0)
                        output.removeValue( 9);
                    if( (flags & FLAG_FOUR) != 0)
                        output.removeValue( 11);
                }
                break;

            case 57:
                output.writeLine( false);
                break;

            // Two line ends and a break come before the indentation is restored.
            case 68:
                output.writeLine( false);
                output.writeLine( false);
                applyFlushAndBreak();
                closeListToken( tagIndex);
                break;

            case 73:
            case 79:
                output.removeValue( 5);
                break;

            case 75:
                flushText();
                // The script's recorded offset is updated only when script handling is active.
                if( protocolVersion >= 16004 && hasJavascript)
                    addOffset = true;
                break;

            case 77:
                output.removeValue( 4);
                break;

            case 82:
                output.removeValue( 7);
                break;

            case 83:
                output.removeValue( 8);
                break;

            case 84:
            case 92:
                applyFlushAndBreak();
                break;

            case 94:
                output.removeValue( 2);
                break;

            default:
                break;
        }

        if( addOffset)
        {
            // A result of -1 means no start offset was recorded for this tag, so nothing is
            // written.
            final int offset = lookupTable.pop( tagIndex, null);
            if( offset != -1)
            {
                // Mark the start element as closed and write the end marker.
                boolean marked = false;
                // The current end of output is saved so the byte at the start offset can be
                // patched in place and writing can resume where it was; for example, a byte 0x01
                // becomes 0x03.
                final int position = writer.getPosition();
                try
                {
                    writer.setPosition( offset);
                    byte readByte = writer.readByte();
                    writer.setPosition( offset);
                    writer.writeByte( readByte | 2);
                    marked = true;
                }
                catch( IOException e) {}
                // The position is restored even if the patch failed; the 0 byte follows only after
                // a successful patch.
                writer.setPosition( position);
                if( marked)
                    writer.writeByte( 0);
            }
        }
    }

    /**
     * Handles the end of block tokens that changed the indentation level.
     */
    private void closeListToken( final int listTag)
    {
        switch( listTag)
        {
            // Each case mirrors handleListToken, writing the same line ends and removing the style
            // values it added.
            case 21:
            case 30:
                output.writeLine( true);
                break;

            case 39:
                output.removeValue( 4);
                output.removeValue( 0);
                output.writeLine( true);
                break;

            case 40:
                output.removeValue( 4);
                output.removeValue( 0);
                output.writeLine( true);
                break;

            case 41:
                output.removeValue( 4);
                output.removeValue( 0);
                output.writeLine( true);
                break;

            case 42:
                output.writeLine( true);
                output.removeValue( 0);
                break;

            case 43:
                output.removeValue( 4);
                output.removeValue( 0);
                output.writeLine( true);
                break;

            case 44:
                output.removeValue( 4);
                output.removeValue( 0);
                output.writeLine( true);
                break;

            case 68:
                // Token 68 clears flag 4 so handleListToken will not pop its entry a second time.
                if( listStack.size() == 0)
                    output.writeLine( false);
                clearFlag( 4);
                break;

            default:
                break;
        }

        // The closed block's level is popped, and the enclosing level (or 8 if none) is written
        // again, after a flush if it differs from the encoder's version, so earlier text keeps its
        // level.
        if( !indentStack.isEmpty())
            indentStack.pop();

        int indentLevel = 8;
        if( !indentStack.isEmpty())
            indentLevel = indentStack.peek();

        if( indentLevel != output.getVersion())
            flushText();

        writeListType( indentLevel);
        output.setVersion( indentLevel);
    }

    private void flushText()
    {
        writeContent();
    }

    /**
     * Flushes the text, writes a line break and restores the current indentation.
     */
    private void applyFlushAndBreak()
    {
        writeContent();
        // A 255 byte followed by 4 and a compressed 0 forms the break; writeListType uses the same
        // 255 lead byte.
        writer.writeByte( 255);
        writer.writeByte( 4);
        writer.writeCompressedInt( 0);
        // Level 8 is not rewritten after the break; any other top level is reapplied.
        if( !indentStack.isEmpty())
        {
            final int indentLevel = indentStack.peek();
            if( indentLevel != 8)
            {
                writeListType( indentLevel);
                output.setVersion( indentLevel);
            }
        }
    }

    @Override
    public void writeContent()
    {
        // The width picks one charset for the whole run.
        final boolean wide = output.isWide();
        final Object[] content = output.getResult();
        final char[] text = (char[]) content[0];
        final byte[] styles = (byte[]) content[1];
        // An empty run writes nothing, but the encoder is still reset.
        if( text.length > 0)
        {
            final String charset = MarkupUtil.getEncoding( wide);
            // stringCount numbers each added block, and the returned reference follows byte 2 in the
            // stream.
            final int ref = writer.writeChars( text, charset, styles, true, stringCount);
            stringCount++;
            writer.writeByte( 2);
            writer.writeCompressedInt( ref);
        }
        // After the reset, the top indentation is set again as the version so the next run keeps
        // the current level.
        output.reset( false);
        if( !indentStack.isEmpty())
            output.setVersion( indentStack.peek());
    }

    /**
     * Writes a list type command; values outside 5..12 fall back to the current indentation.
     */
    private void writeListType( int listType)
    {
        writer.writeByte( 255);
        // For example, 3 becomes the top indentation, or 8 when the stack is empty.
        if( listType < 5 || listType > 12)
            listType = indentStack.isEmpty() ? 8 : indentStack.peek();
        // The command is byte 1, a compressed 1, then the type as one byte.
        writer.writeByte( 1);
        writer.writeCompressedInt( 1);
        writer.writeByte( listType);
    }

    @Override
    public void reset()
    {
        // Superclass state is reset first, then the encoder and all four stacks, so a reused
        // instance starts with no styles, lists or indentation.
        super.reset();
        output.reset( true);
        formatStack.clear();
        listStack.clear();
        counterStack.clear();
        indentStack.clear();
    }
}
