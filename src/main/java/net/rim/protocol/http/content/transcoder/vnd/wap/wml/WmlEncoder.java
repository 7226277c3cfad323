/*
 * Turns a stream of parsed WML tags and text into WBXML bytes. Callers pass each XmlTag in
 * document order to encodeTag. Text nodes wait in pendingNodes and are written when the next
 * non-text tag arrives. Known tags become one-byte tokens, attribute start tokens are chosen by
 * longest value prefix, and values go through encodeAttributeValue, a character state machine that
 * separates literal text, entity references and $ variable references. All body bytes collect in
 * buffer, and flush then writes header bytes (a WML version taken from the DOCTYPE and a charset
 * byte taken from latin1Strings) to the DataOutput, followed by the body; tagStack lets end tags
 * be checked against their start tags.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

//
// Class WmlEncoder
//
// -Description.
//		This class encodes WML tags and text into WBXML.
//
public class WmlEncoder
{
    /**
     * Single-byte tokens written into the body: TOKEN_END closes an element's attribute list or
     * its content, and TOKEN_STR_I opens an inline string that flushText ends with a zero byte.
     */
    private static final int TOKEN_END = (int) 1;
    private static final int TOKEN_STR_I = (int) 3;
    /**
     * Bit flags ORed onto a tag code in encodeTag: 64 marks an element with content and 128 one
     * with attributes. Every code in TAG_CODES is at most 0x3F, so the flags never overlap a code.
     */
    private static final int FLAG_HAS_CONTENT = (int) 64;
    private static final int TOKEN_EXT_I_0 = (int) 65;
    private static final int TOKEN_OPAQUE_STR = (int) 66;
    private static final int FLAG_HAS_ATTRS = (int) 128;
    private static final int TOKEN_STR_TABLE = (int) 129;
    private static final int TOKEN_EXT_T_1 = (int) 130;
    /**
     * The first byte flush writes, before the version byte.
     */
    private static final int TOKEN_SWITCH_PAGE = (int) 2;

    /**
     * Candidates for the second header byte; encodeTag picks one from the DOCTYPE and flush writes
     * it.
     */
    private static final int WML_VERSION_1_1 = (int) 4;
    private static final int WML_VERSION_1_3 = (int) 9;
    private static final int WML_VERSION_1_2 = (int) 10;

    /**
     * Charset name passed to String.getBytes when latin1Strings is set; otherwise strings are
     * encoded as UTF-8.
     */
    private static final String LATIN1_CHARSET = "ISO-8859-1";

    /**
     * Destination of the finished document; only flush writes to it, so nothing reaches it until
     * the whole body is built.
     */
    private DataOutput out;
    /**
     * Text and CDATA nodes waiting for the next non-text tag, so that adjacent ordinary text
     * pieces can be joined into one string before encoding.
     */
    private Vector pendingNodes = new Vector();
    /**
     * Collects the document body; every token and string is appended here first, and flush copies
     * it out after the header.
     */
    private WbxmlBuffer buffer = new WbxmlBuffer();
    /**
     * Version byte for the header, replaced only when a DOCTYPE with one of the recognised WML
     * versions is seen.
     */
    private int wmlVersion = WML_VERSION_1_3;
    /**
     * Maps lowercased element names to tag codes; names not present produce no tag bytes.
     */
    private static HashMap TAG_CODES = new HashMap();
    /**
     * Maps lowercased attribute names to an inner map from value prefix to attribute-start token.
     */
    private static HashMap ATTR_VALUE_CODES = new HashMap();
    private static HashMap STRING_TABLE_CODES = new HashMap();
    /**
     * Lowercased names of the non-empty start tags still open, innermost on top; each end tag pops
     * one entry.
     */
    private Stack tagStack;
    /**
     * Compared case-insensitively against the encoding attribute of the XML declaration when
     * checkEncoding is set.
     */
    private String declaredEncoding;
    /**
     * Chooses Latin-1 over UTF-8 both for inline string bytes and for the charset byte flush
     * writes, so the two agree.
     */
    private boolean latin1Strings = false;
    /**
     * When false, the XML declaration's encoding is ignored and no CharsetMismatchException is
     * thrown.
     */
    private boolean checkEncoding;

    /**
     *  Static initializer to bootstrap static structures
     */
    static
    {
        // The tables are filled once when the class loads and are shared by all instances, which
        // only read them afterward.
        initTagTable();
        initAttributeTable();
        initStringTable();
    }

    /**
     * Per-document state (buffer, tag stack, queued text, version) lives in fields that nothing
     * here resets, so an instance carries one document from the first encodeTag call through
     * flush.
     */
    public WmlEncoder(DataOutput out, String declaredEncoding,
                      boolean latin1Strings, boolean checkEncoding)
    {
        this.out = out;
        this.declaredEncoding = declaredEncoding;
        tagStack = new Stack();
        this.latin1Strings = latin1Strings;
        this.checkEncoding = checkEncoding;
    }

    /**
     * Handles one parsed node in document order. Text nodes are only queued; any other tag first
     * drains the queue and is then handled as an end tag, a processing instruction or comment, a
     * DOCTYPE, or a start tag. A mismatched end tag, an unparsable value or an attribute value
     * with no token raises IOException.
     */
    public void encodeTag(XmlTag tag)
            throws IOException, CharsetMismatchException
    {
        // Text is held back so that consecutive non-CDATA pieces are joined into one string before
        // the next tag is written.
        if (tag.isText())
        {
            pendingNodes.addElement(tag);
            return;
        }

        // Non-CDATA text accumulates here. A CDATA node, or the end of the queue, writes it
        // through encodeAttributeValue, so $ variables and entity references in ordinary text are
        // parsed, while CDATA goes out raw via flushText. Example: the queue ["a ", "$x", CDATA
        // "<b>"] writes the string "a ", then variable x with byte 0x42, then the inline string
        // "<b> ".
        StringBuilder pendingText = new StringBuilder();
        for (int i = 0; i < pendingNodes.size(); i++)
        {
            XmlTag t = (XmlTag) pendingNodes.elementAt(i);
            if (!t.isCData())
            {
                pendingText.append(t.getText());
            }
            else
            {
                if (pendingText.length() != 0)
                {
                    // Offset 0 and href false: an unqualified variable in ordinary text gets the
                    // no-escape byte.
                    encodeAttributeValue(pendingText.toString(), 0, false);
                    pendingText.setLength(0);
                }
                // A space follows each CDATA run unless the next queued node is also CDATA;
                // consecutive CDATA nodes are still written as separate inline strings.
                StringBuilder t2 = new StringBuilder(t.getText());

                if (i + 1 < pendingNodes.size()
                    && ((XmlTag) pendingNodes.elementAt(i + 1)).isCData())
                {
                    ;// don't add a space if next tag is also cdata
                }
                else
                {
                    t2.append(" ");
                }
                flushText(t2, false);
            }
        }
        // Leftover ordinary text after the last CDATA node, or all of the text when there was no
        // CDATA.
        if (pendingText.length() != 0)
        {
            encodeAttributeValue(pendingText.toString(), 0, false);
        }
        // Clearing here means each queued node is written once, ahead of the tag that follows it.
        pendingNodes.clear();

        // Names are lowercased before every table lookup and before being pushed on tagStack, so
        // <Card> and </card> match.
        String s = tag.getTagName();
        if (s != null)
        {
            s = s.toLowerCase();
        }
        // Null for unknown elements, and also for a null name, because HashMap accepts a null key.
        Integer tagToken = (Integer) TAG_CODES.get(s);
        if (tag.isEndTag())
        {
            // The pop happens before the token check because every non-empty start tag is pushed,
            // known or not. Unknown elements therefore pop their own entry and the stack stays in
            // step. Their content is still encoded; only their own start and end bytes are left
            // out. An end tag with nothing open gets null here.
            String startTagStr = tagStack.isEmpty() ? null : (String) tagStack.pop();
            if (tagToken == null)
            {
                // unknown tag, nothing to write
                return;
            }
            // The popped name must equal this end tag's name; an end tag with nothing open, or one
            // that closes a different element, is rejected.
            if (startTagStr == null || !startTagStr.equals(s))
            {
                throw new IOException(
                        "</" + s + "> "
                        + TranscoderLogger.getResource("INVALID_WML_TAG"));
            }
            // One END byte closes the content that the matching start tag opened.
            buffer.writeByte(TOKEN_END);
            return;
        }

        // XML declarations, other processing instructions and comments write nothing; of these,
        // only the XML declaration is inspected.
        if (s == null || s.charAt(0) == '?' || s.equals("!--"))
        { // do nothing
            if ("?xml".equals(s))
            {
                String charsetName = tag.getAttribute("encoding");
                // A missing encoding attribute always passes; a present one must equal
                // declaredEncoding ignoring case, so "utf-8" passes against "UTF-8".
                if (checkEncoding)
                {
                    if (charsetName != null)
                    {
                        if (!declaredEncoding.equalsIgnoreCase(charsetName))
                        {
                            throw new CharsetMismatchException(charsetName);
                        }
                    }
                }
            }
            return;
        }

        // The DOCTYPE writes no bytes and only chooses the header version byte. Its public
        // identifier arrives as one of the tag's attribute names, and the first name containing
        // "DTD WML " is used.
        if (s.equals("!doctype"))
        { // check DTD
            Iterator allAttr = tag.getAttributeNames();
            String dtd = null;
            int dtdDef = -1;
            while (allAttr.hasNext())
            {
                String tmp = (String) allAttr.next();
                if (dtd == null)
                {
                    dtdDef = tmp.indexOf("DTD WML ");
                    if (dtdDef != -1)
                    {
                        dtd = tmp;
                    }
                }
            }
            if (dtd != null)
            {
                // the version sits between "DTD WML " and the following "//"
                int versionEnd = dtd.indexOf("//", dtdDef);
                if (versionEnd != -1)
                {
                    // The 8 skipped characters are the length of "DTD WML ". Example:
                    // "-//WAPFORUM//DTD WML 1.1//EN" yields "1.1" and selects WML_VERSION_1_1;
                    // text other than the four listed versions leaves wmlVersion unchanged.
                    dtd = dtd.substring(dtdDef + 8, versionEnd);
                    if (dtd.equals("1.0"))
                    {
                        wmlVersion = 2;
                    }
                    if (dtd.equals("1.1"))
                    {
                        wmlVersion = WML_VERSION_1_1;
                    }
                    if (dtd.equals("1.2"))
                    {
                        wmlVersion = WML_VERSION_1_3;
                    }
                    if (dtd.equals("1.3"))
                    {
                        wmlVersion = WML_VERSION_1_2;
                    }
                }
            }
            return;
        }

        // The tag byte is the tag code ORed with the flags. Example: a non-empty card with
        // attributes gives 0x27 | 0x40 | 0x80 = 0xE7, and an empty br without attributes gives
        // 0x26.
        int token = 0;
        // Only elements with content are pushed, matching the TOKEN_END their end tag will write.
        if (tag.isEmptyElement() == false)
        {
            token |= FLAG_HAS_CONTENT;
            tagStack.push(s);
        }

        // The attribute flag is set only for known tags; an unknown tag's attributes are dropped
        // along with its tag byte. A known tag whose attributes are all unsupported still gets the
        // flag, followed at once by TOKEN_END.
        if (tag.hasAttributes() && tagToken != null)
        {
            token |= FLAG_HAS_ATTRS;

            // The tag byte and its attributes are written only for tags in TAG_CODES.
            buffer.writeByte((byte) (token | tagToken.intValue()));

            Iterator allAttr = tag.getAttributeNames();
            while (allAttr.hasNext())
            {
                String tag_key = (String) allAttr.next();
                // Attribute names are matched lowercased, but values are compared case-sensitively
                // below.
                HashMap valueTokens = (HashMap) ATTR_VALUE_CODES.get(tag_key
                        .toLowerCase());
                if (valueTokens == null)
                {
                    // ignore if attribute not supported
                    continue;
                }

                Iterator candidateValues = valueTokens.keySet().iterator();
                int prefixLen = -1;
                Byte bestToken = null;
                String attrValue = tag.getAttribute(tag_key);
                while (candidateValues.hasNext())
                {
                    String candidateValue = (String) candidateValues.next();
                    if (candidateValue.length() > prefixLen)
                    {
                        if (attrValue.startsWith(candidateValue))
                        {
                            prefixLen = candidateValue.length();
                            bestToken = (Byte) valueTokens.get(candidateValue);
                        }
                    }
                }
                // Only attributes whose table has no empty key can get here, for example
                // method="GET", since the keys "get" and "post" are lowercase and there is no
                // fallback.
                if (bestToken == null)
                {
                    throw new IOException(
                            TranscoderLogger
                            .getResource("NULL_TOKENVALUE")
                            + " " + tag_key);
                }

                buffer.writeByte(bestToken.byteValue());

                // These are the start tokens for onpick, onenterbackward, onenterforward and
                // ontimer, and every src and href start. For them, a bare or unqualified variable
                // in the value is written with byte 0x40 instead of 0x42.
                boolean isUrl = false;
                switch (bestToken.byteValue())
                {
                case 0x24:
                case 0x25:
                case 0x26:
                case 0x27:
                case 0x32:
                case 0x4A:
                case 0x4B:
                case 0x4C:
                case 0x58:
                case 0x59:
                    isUrl = true;
                    break;
                }

                // prefixLen skips the part of the value the token already stands for, so only the
                // remaining characters are encoded as strings and variables.
                encodeAttributeValue(attrValue, prefixLen, isUrl);
            }

            // Closes the attribute list; any content follows and is closed later by the end tag.
            buffer.writeByte(TOKEN_END);
        }
        else
        {
            // Without attributes only the tag byte is written, carrying just the content flag when
            // the element is non-empty; an unknown tag writes nothing.
            if (tagToken != null)
            {
                buffer.writeByte((byte) (token | tagToken.intValue()));
            }
        }
    }

    /**
     * Writes the header and then the body to out. It has to come after the last encodeTag call:
     * the version byte depends on the DOCTYPE seen while encoding, and queued text reaches buffer
     * only when a later non-text tag is passed in.
     */
    public void flush()
            throws IOException
    {
        out.writeByte(TOKEN_SWITCH_PAGE);
        out.writeByte(wmlVersion);
        // character encoding 0x04 (Latin 1) or 0x6A (UTF-8)
        if (latin1Strings)
        {
            out.writeByte(0x04);
        }
        else
        {
            out.writeByte(0x6A);
        }
        out.writeByte(0x00); // zero string table size
        out.write(buffer.toByteArray());
    }

    /**
     *  Utility method to output text contents.
     *  Writes the content of a StringBuilder as a null terminated string,
     *  preceded by TOKEN_STR_I unless opaque is set, then clears it.
     * @param text
     * @param opaque
     * @throws IOException
     */
    private void flushText(StringBuilder text, boolean opaque)
            throws IOException
    {
        // Empty text writes nothing, not even the STR_I byte, so callers can flush before every
        // variable or entity without producing empty strings.
        if (text.length() == 0)
        {
            return;
        }
        // opaque is true for variable names, which follow their own one-byte marker instead of
        // STR_I.
        if (!opaque)
        {
            buffer.writeByte(TOKEN_STR_I);
        }

        // The charset follows the same latin1Strings flag that chooses the header byte in flush.
        // getBytes replaces characters that Latin-1 cannot hold rather than failing.
        try
        {
            if (latin1Strings)
            {
                buffer.write(text.toString().getBytes(LATIN1_CHARSET));
            }
            else
            {
                buffer.write(text.toString().getBytes("UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Wrapped so that callers only need to handle IOException.
            throw new IOException(e.toString());
        }

        buffer.writeByte(0); // null termination
        // Clearing lets callers reuse the same builder for the next run of text or the next
        // variable name.
        text.setLength(0);
    }

    /**
     * Initialize the static attribute table
     */
    private static void initAttributeTable()
    {
        // Each attribute gets its own inner map from value prefix to token. The empty key is the
        // token used when no longer prefix matches, and then the whole value is written after it.
        HashMap caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x05)); // accept-charset
        ATTR_VALUE_CODES.put("accept-charset", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x5E)); // accesskey
        ATTR_VALUE_CODES.put("accesskey", caseTable);

        caseTable = new HashMap();
        // Prefix matching means align="centered" matches "center" and writes 0x07 followed by the
        // string "ed".
        caseTable.put("", new Byte((byte) 0x52)); // align
        caseTable.put("bottom", new Byte((byte) 0x06)); // align=bottom
        caseTable.put("center", new Byte((byte) 0x07)); // align=center
        caseTable.put("left", new Byte((byte) 0x08)); // align=left
        caseTable.put("middle", new Byte((byte) 0x09)); // align=middle
        caseTable.put("right", new Byte((byte) 0x0A)); // align=right
        caseTable.put("top", new Byte((byte) 0x0B)); // align=top
        ATTR_VALUE_CODES.put("align", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x0C)); // alt
        ATTR_VALUE_CODES.put("alt", caseTable);

        caseTable = new HashMap();
        // Attributes with no empty key, like this one, accept only values that begin with a listed
        // key; any other value makes encodeTag throw.
        caseTable.put("no-cache", new Byte((byte) 0x64)); // cache-control
        ATTR_VALUE_CODES.put("cache-control", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x54)); // class
        ATTR_VALUE_CODES.put("class", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x53)); // columns
        ATTR_VALUE_CODES.put("columns", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x0D)); // content
        // A value such as "application/vnd.wap.wmlc;charset=utf-8" matches this longer key, so
        // only "utf-8" is written after 0x5C.
        caseTable.put("application/vnd.wap.wmlc;charset=", new Byte(
                (byte) 0x5C)); // content=application/vnd.wap.wmlc;charset=
        ATTR_VALUE_CODES.put("content", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x0F)); // domain
        ATTR_VALUE_CODES.put("domain", caseTable);

        caseTable = new HashMap();
        caseTable.put("false", new Byte((byte) 0x10)); // emptyok=false
        caseTable.put("true", new Byte((byte) 0x11)); // emptyok=true
        ATTR_VALUE_CODES.put("emptyok", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x5F)); // enctype
        caseTable.put("application/x-www-form-urlencoded", new Byte((byte) 0x60)); // enctype=application/x-www-form-urlencoded
        caseTable.put("multipart/form-data", new Byte((byte) 0x61)); // enctype=multipart/form-data
        ATTR_VALUE_CODES.put("enctype", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x12)); // format
        ATTR_VALUE_CODES.put("format", caseTable);

        caseTable = new HashMap();
        caseTable.put("false", new Byte((byte) 0x56)); // forua=false
        caseTable.put("true", new Byte((byte) 0x57)); // forua=true
        ATTR_VALUE_CODES.put("forua", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x13)); // height
        ATTR_VALUE_CODES.put("height", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x4A)); // href
        caseTable.put("http://", new Byte((byte) 0x4B)); // href=http://
        caseTable.put("https://", new Byte((byte) 0x4C)); // href=https://
        ATTR_VALUE_CODES.put("href", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x14)); // hspace
        ATTR_VALUE_CODES.put("hspace", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x5A)); // http-equiv
        // These keys are mixed case and matching is case-sensitive, so http-equiv="content-type"
        // falls back to 0x5A and its full text is written.
        caseTable.put("Content-Type", new Byte((byte) 0x5B)); // http-equiv=Content-Type
        caseTable.put("Expires", new Byte((byte) 0x5D)); // http-equiv=Expires
        ATTR_VALUE_CODES.put("http-equiv", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x55)); // id
        ATTR_VALUE_CODES.put("id", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x15)); // ivalue
        ATTR_VALUE_CODES.put("ivalue", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x16)); // iname
        ATTR_VALUE_CODES.put("iname", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x18)); // label
        ATTR_VALUE_CODES.put("label", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x19)); // localsrc
        ATTR_VALUE_CODES.put("localsrc", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x1A)); // maxlength
        ATTR_VALUE_CODES.put("maxlength", caseTable);

        caseTable = new HashMap();
        caseTable.put("get", new Byte((byte) 0x1B)); // method=get
        caseTable.put("post", new Byte((byte) 0x1C)); // method=post
        ATTR_VALUE_CODES.put("method", caseTable);

        caseTable = new HashMap();
        caseTable.put("nowrap", new Byte((byte) 0x1D)); // mode:nowrap
        caseTable.put("wrap", new Byte((byte) 0x1E)); // mode:wrap
        ATTR_VALUE_CODES.put("mode", caseTable);

        caseTable = new HashMap();
        caseTable.put("false", new Byte((byte) 0x1F)); // multiple=false
        caseTable.put("true", new Byte((byte) 0x20)); // multiple=true
        ATTR_VALUE_CODES.put("multiple", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x21)); // name
        ATTR_VALUE_CODES.put("name", caseTable);

        caseTable = new HashMap();
        caseTable.put("false", new Byte((byte) 0x22)); // newcontext=false
        caseTable.put("true", new Byte((byte) 0x23)); // newcontext=true
        ATTR_VALUE_CODES.put("newcontext", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x25)); // onenterbackward
        ATTR_VALUE_CODES.put("onenterbackward", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x26)); // onenterforward
        ATTR_VALUE_CODES.put("onenterforward", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x24)); // onpick
        ATTR_VALUE_CODES.put("onpick", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x27)); // ontimer
        ATTR_VALUE_CODES.put("ontimer", caseTable);

        caseTable = new HashMap();
        caseTable.put("false", new Byte((byte) 0x28)); // optional=false
        caseTable.put("true", new Byte((byte) 0x29)); // optional=true
        ATTR_VALUE_CODES.put("optional", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x2A)); // path
        ATTR_VALUE_CODES.put("path", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x2E)); // scheme
        ATTR_VALUE_CODES.put("scheme", caseTable);

        caseTable = new HashMap();
        caseTable.put("false", new Byte((byte) 0x2F)); // sendreferer=false
        caseTable.put("true", new Byte((byte) 0x30)); // sendreferer=true
        ATTR_VALUE_CODES.put("sendreferer", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x31)); // size
        ATTR_VALUE_CODES.put("size", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x32)); // src
        caseTable.put("http://", new Byte((byte) 0x58)); // src=http://
        caseTable.put("https://", new Byte((byte) 0x59)); // src=https://
        ATTR_VALUE_CODES.put("src", caseTable);

        caseTable = new HashMap();
        caseTable.put("true", new Byte((byte) 0x33)); // ordered=true
        caseTable.put("false", new Byte((byte) 0x34)); // ordered=false
        ATTR_VALUE_CODES.put("ordered", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x35)); // tabindex
        ATTR_VALUE_CODES.put("tabindex", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x36)); // title
        ATTR_VALUE_CODES.put("title", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x37)); // type
        caseTable.put("accept", new Byte((byte) 0x38)); // type=accept
        caseTable.put("delete", new Byte((byte) 0x39)); // type=delete
        caseTable.put("help", new Byte((byte) 0x3A)); // type=help
        caseTable.put("password", new Byte((byte) 0x3B)); // type=password
        caseTable.put("onpick", new Byte((byte) 0x3C)); // type=onpick
        caseTable.put("onenterbackward", new Byte((byte) 0x3D)); // type=onenterbackward
        caseTable.put("onenterforward", new Byte((byte) 0x3E)); // type=onenterforward
        caseTable.put("ontimer", new Byte((byte) 0x3F)); // type=ontimer
        caseTable.put("options", new Byte((byte) 0x45)); // type=options
        caseTable.put("prev", new Byte((byte) 0x46)); // type=prev
        caseTable.put("reset", new Byte((byte) 0x47)); // type=reset
        caseTable.put("text", new Byte((byte) 0x48)); // type=text
        // A prefix rather than a full value: type="vnd.x" writes 0x49 followed by the string "x".
        caseTable.put("vnd.", new Byte((byte) 0x49)); // type=vnd.
        ATTR_VALUE_CODES.put("type", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x4D)); // value
        ATTR_VALUE_CODES.put("value", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x4E)); // vspace
        ATTR_VALUE_CODES.put("vspace", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x4F)); // width
        ATTR_VALUE_CODES.put("width", caseTable);

        caseTable = new HashMap();
        caseTable.put("", new Byte((byte) 0x50)); // xml:lang
        ATTR_VALUE_CODES.put("xml:lang", caseTable);

        caseTable = new HashMap();
        caseTable.put("preserve", new Byte((byte) 0x62)); // xml:space=preserve
        caseTable.put("default", new Byte((byte) 0x63)); // xml:space=default
        ATTR_VALUE_CODES.put("xml:space", caseTable);

    }

    /**
     * Initialize the static string table
     */
    private static void initStringTable()
    {
        // Maps fixed strings to single-byte codes; lookups on this HashMap are exact and
        // case-sensitive.
        STRING_TABLE_CODES.put(".com/", new Byte((byte) 0x85));
        STRING_TABLE_CODES.put(".edu/", new Byte((byte) 0x86));
        STRING_TABLE_CODES.put(".net/", new Byte((byte) 0x87));
        STRING_TABLE_CODES.put(".org/", new Byte((byte) 0x88));
        STRING_TABLE_CODES.put("accept", new Byte((byte) 0x89));
        STRING_TABLE_CODES.put("bottom", new Byte((byte) 0x8A));
        STRING_TABLE_CODES.put("clear", new Byte((byte) 0x8B));
        STRING_TABLE_CODES.put("delete", new Byte((byte) 0x8C));
        STRING_TABLE_CODES.put("help", new Byte((byte) 0x8D));
        STRING_TABLE_CODES.put("http://", new Byte((byte) 0x8E));
        STRING_TABLE_CODES.put("http://www.", new Byte((byte) 0x8F));
        STRING_TABLE_CODES.put("https://", new Byte((byte) 0x90));
        STRING_TABLE_CODES.put("https://www.", new Byte((byte) 0x91));
        // SKIP 0x92
        STRING_TABLE_CODES.put("middle", new Byte((byte) 0x93));
        STRING_TABLE_CODES.put("nowrap", new Byte((byte) 0x94));
        STRING_TABLE_CODES.put("onenterbackward", new Byte((byte) 0x96));
        STRING_TABLE_CODES.put("onenterforward", new Byte((byte) 0x97));
        STRING_TABLE_CODES.put("onpick", new Byte((byte) 0x95));
        STRING_TABLE_CODES.put("ontimer", new Byte((byte) 0x98));
        STRING_TABLE_CODES.put("options", new Byte((byte) 0x99));
        STRING_TABLE_CODES.put("password", new Byte((byte) 0x9A));
        STRING_TABLE_CODES.put("reset", new Byte((byte) 0x9B));
        // SKIP 0x9C
        STRING_TABLE_CODES.put("text", new Byte((byte) 0x9D));
        STRING_TABLE_CODES.put("top", new Byte((byte) 0x9E));
        STRING_TABLE_CODES.put("unknown", new Byte((byte) 0x9F));
        STRING_TABLE_CODES.put("wrap", new Byte((byte) 0xA0));
        STRING_TABLE_CODES.put("Www.", new Byte((byte) 0xA1));
    }

    /**
     * Initialize the static element tag table
     */
    private static void initTagTable()
    {
        // Keys are lowercase because encodeTag lowercases names before the lookup; the codes fill
        // only the low six bits of the tag byte.
        TAG_CODES.put("a", new Integer((int) 0x1C));
        TAG_CODES.put("anchor", new Integer((int) 0x22));
        TAG_CODES.put("access", new Integer((int) 0x23));
        TAG_CODES.put("b", new Integer((int) 0x24));
        TAG_CODES.put("big", new Integer((int) 0x25));
        TAG_CODES.put("br", new Integer((int) 0x26));
        TAG_CODES.put("card", new Integer((int) 0x27));
        TAG_CODES.put("do", new Integer((int) 0x28));
        TAG_CODES.put("em", new Integer((int) 0x29));
        TAG_CODES.put("fieldset", new Integer((int) 0x2A));
        TAG_CODES.put("go", new Integer((int) 0x2B));
        TAG_CODES.put("head", new Integer((int) 0x2C));
        TAG_CODES.put("i", new Integer((int) 0x2D));
        TAG_CODES.put("img", new Integer((int) 0x2E));
        TAG_CODES.put("input", new Integer((int) 0x2F));
        TAG_CODES.put("meta", new Integer((int) 0x30));
        TAG_CODES.put("noop", new Integer((int) 0x31));
        TAG_CODES.put("p", new Integer((int) 0x20));
        TAG_CODES.put("postfield", new Integer((int) 0x21));
        TAG_CODES.put("pre", new Integer((int) 0x1B));
        TAG_CODES.put("prev", new Integer((int) 0x32));
        TAG_CODES.put("onevent", new Integer((int) 0x33));
        TAG_CODES.put("optgroup", new Integer((int) 0x34));
        TAG_CODES.put("option", new Integer((int) 0x35));
        TAG_CODES.put("refresh", new Integer((int) 0x36));
        TAG_CODES.put("select", new Integer((int) 0x37));
        TAG_CODES.put("setvar", new Integer((int) 0x3E));
        TAG_CODES.put("small", new Integer((int) 0x38));
        TAG_CODES.put("strong", new Integer((int) 0x39));
        TAG_CODES.put("table", new Integer((int) 0x1F));
        TAG_CODES.put("td", new Integer((int) 0x1D));
        TAG_CODES.put("template", new Integer((int) 0x3B));
        TAG_CODES.put("timer", new Integer((int) 0x3C));
        TAG_CODES.put("tr", new Integer((int) 0x1E));
        TAG_CODES.put("u", new Integer((int) 0x3D));
        TAG_CODES.put("wml", new Integer((int) 0x3F));
    }

    /**
     *  This method adds the attribute value to the buffer. this includes
     *  handling variable substitution contained in the value.
     * @param attrValue
     * @param offset
     * @param href
     * @throws IOException
     */
    protected void encodeAttributeValue(String attrValue, int offset,
                                         boolean href)
            throws IOException
    {
        // State 1 is plain text, 2 follows a '$', 3 is a bare $name, and 4 and 5 read a $(name.
        // States 6 to 22 read an escape, unesc or noesc qualifier one letter at a time, and any
        // prefix of these followed by ')' is accepted. State 23 collects an &entity; reference.
        int state = 1;
        StringBuilder literalText = new StringBuilder();
        StringBuilder varName = new StringBuilder();

        // skip the leading spaces if any
        int i = offset;
        int max = attrValue.length();
        // Leading spaces from offset on are dropped, and a value that is empty or all spaces
        // writes nothing at all. Example: "  hi" writes only "hi".
        while (i < max)
        {
            if (attrValue.charAt(i) == ' ')
            {
                ++i;
            }
            else
            {
                break;
            }
        }
        if (i == max)
        {
            return;
        }

        for (; i < max; ++i)
        {
            char c = attrValue.charAt(i);
            switch (state)
            {
            case 1: // normal ascii chars
                // Pending literal text is written before the variable or entity, which keeps the
                // output in input order.
                if (c == '$')
                {
                    flushText(literalText, false);
                    state = 2;
                }
                else if (c == '&')
                {
                    flushText(literalText, false);
                    literalText.append(c);
                    state = 23;
                }
                else
                {
                    literalText.append(c);
                }
                break;

            case 2: // $ matched
                // "$$" stands for one literal '$', which joins the surrounding text instead of
                // starting a variable.
                if (c == '$')
                {
                    literalText.append('$');
                    state = 1;
                }
                else if (c == '(')
                {
                    state = 4;
                }
                else if (c == '_' || (c >= 'A' && c <= 'Z')
                         || (c >= 'a' && c <= 'z'))
                {
                    varName.append(c);
                    state = 3;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 3: // inside bare variable
                // A '$' ends this name and starts the next reference, so "$a$b" writes two
                // variables and "$a$$" writes a followed by a literal '$'.
                if (c == '$')
                {
                    // Without an explicit qualifier, URL-type attributes get the escape byte and
                    // everything else gets the no-escape byte; the name follows as an opaque
                    // null-terminated string.
                    if (href)
                    {
                        buffer.writeByte(0x40); // QOL_ESCAPE
                    }
                    else
                    {
                        buffer.writeByte(0x42); // QOL_NONE
                    }
                    flushText(varName, true);
                    state = 2;
                }
                else if (c == '_' || (c >= 'A' && c <= 'Z')
                         || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
                {
                    varName.append(c);
                }
                else
                {
                    // Any other character ends the name and begins literal text, or an entity if
                    // it is '&'. Example: in ordinary text, "$a/b" writes 0x42, "a", 0, and then
                    // the inline string "/b".
                    if (href)
                    {
                        buffer.writeByte(0x40); // QOL_ESCAPE
                    }
                    else
                    {
                        buffer.writeByte(0x42); // QOL_NONE
                    }
                    flushText(varName, true);
                    literalText.append(c);
                    if (c == '&')
                    {
                        state = 23;
                    }
                    else
                    {
                        state = 1;
                    }
                }
                break;

            case 4: // ($ matched
                // A parenthesised name must start with a letter or '_'; "$(1)" fails here.
                if (c == '_' || (c >= 'A' && c <= 'Z')
                    || (c >= 'a' && c <= 'z'))
                {
                    varName.append(c);
                    state = 5;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 5: // inside fancy variable
                if (c == '_' || (c >= 'A' && c <= 'Z')
                    || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
                {
                    varName.append(c);
                }
                else if (c == ':')
                {
                    state = 6;
                }
                else if (c == ')')
                {
                    if (href)
                    {
                        buffer.writeByte(0x40); // QOL_ESCAPE
                    }
                    else
                    {
                        buffer.writeByte(0x42); // QOL_NONE
                    }
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 6: // checking out the quotation option
                // The first letter picks the family, ignoring case: e for escape (0x40), u for
                // unesc (0x41), n for noesc (0x42). An explicit qualifier overrides the URL
                // default, and "$(x:)" fails here.
                if (c == 'e' || c == 'E')
                {
                    state = 7;
                }
                else if (c == 'u' || c == 'U')
                {
                    state = 13;
                }
                else if (c == 'n' || c == 'N')
                {
                    state = 18;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 7: // :e
                // From here each state either accepts the next letter of "escape" or a ')' that
                // closes early, so "$(x:e)" and "$(x:escape)" both write 0x40 followed by "x".
                if (c == 's' || c == 'S')
                {
                    state = 8;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x40); // QOL_ESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 8: // :es
                if (c == 'c' || c == 'C')
                {
                    state = 9;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x40); // QOL_ESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 9: // :esc
                if (c == 'a' || c == 'A')
                {
                    state = 10;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x40); // QOL_ESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 10: // :esca
                if (c == 'p' || c == 'P')
                {
                    state = 11;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x40); // QOL_ESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 11: // :escap
                if (c == 'e' || c == 'E')
                {
                    state = 12;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x40); // QOL_ESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 12: // escape
                // After the full word only ')' is allowed, so "$(x:escapes)" throws.
                if (c == ')')
                {
                    buffer.writeByte(0x40); // QOL_ESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 13: // :u
                // Same pattern for "unesc": "$(x:u)" through "$(x:unesc)" all write 0x41.
                if (c == 'n' || c == 'N')
                {
                    state = 14;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x41); // QOL_UNESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 14: // :un
                if (c == 'e' || c == 'E')
                {
                    state = 15;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x41); // QOL_UNESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 15: // :une
                if (c == 's' || c == 'S')
                {
                    state = 16;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x41); // QOL_UNESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 16: // :unes
                if (c == 'c' || c == 'C')
                {
                    state = 17;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x41); // QOL_UNESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 17: // :unesc
                if (c == ')')
                {
                    buffer.writeByte(0x41); // QOL_UNESCAPE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 18: // :n
                // Same pattern for "noesc": every accepted prefix writes 0x42.
                if (c == 'o' || c == 'O')
                {
                    state = 19;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x42); // QOL_NONE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 19: // :no
                if (c == 'e' || c == 'E')
                {
                    state = 20;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x42); // QOL_NONE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 20: // :noe
                if (c == 's' || c == 'S')
                {
                    state = 21;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x42); // QOL_NONE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 21: // :noes
                if (c == 'c' || c == 'C')
                {
                    state = 22;
                }
                else if (c == ')')
                {
                    buffer.writeByte(0x42); // QOL_NONE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 22: // :noesc
                if (c == ')')
                {
                    buffer.writeByte(0x42); // QOL_NONE
                    flushText(varName, true);
                    state = 1;
                }
                else
                {
                    throw new IOException(TranscoderLogger
                            .getResource("PARSE_ERROR") + " " + state);
                }
                break;

            case 23: // checking out entity reference
                // literalText is already flushed in the previous state
                literalText.append(c);
                if (c == ';')
                {
                    String entityValue = WmlTokenReader.decodeEntity(literalText
                            .toString());
                    // A null result from decodeEntity rejects the whole value.
                    if (entityValue != null)
                    {
                        literalText = new StringBuilder(entityValue);
                        flushText(literalText, false);
                        state = 1;
                    }
                    else
                    {
                        throw new IOException(TranscoderLogger
                                .getResource("PARSE_ERROR_IN_ELEMENT") + state
                                + ": " + literalText.toString());
                    }
                }
                else if ((c < 'A' || c > 'Z') && !(c >= 'a' && c <= 'z'))
                {
                    state = 1;
                }
                break;

            default:
                break;
            }
        }

        // After the last character, states 1 and 23 write what is left as literal text, so an
        // entity with no ';' (as in "a&amp") goes out as the plain text "&amp". State 3 closes a
        // bare variable that runs to the end, as in "x=$foo". Any other state means a '$' or "$("
        // was left open, as in a trailing "$" or "$(foo", and the value is rejected.
        switch (state)
        {
        case 1:
        case 23:
            flushText(literalText, false);
            break;

        case 3:
            if (href)
            {
                buffer.writeByte(0x40); // QOL_ESCAPE
            }
            else
            {
                buffer.writeByte(0x42); // QOL_NONE
            }
            flushText(varName, true);
            break;

        default:
            throw new IOException(TranscoderLogger
                    .getResource("PARSE_ERROR_UNEXPECTED_EOS") + " " + state);
        }
    }
}
