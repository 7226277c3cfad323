/*
 * Turns a sequence of parsed WML elements into a WBXML byte stream. A caller passes each element
 * to encodeElement in document order. Text elements wait in a list until the next non-text element
 * arrives, then go out as inline strings in which $var references become variable tokens. Tags and
 * attributes become one-byte tokens from static tables, and a stack of open tag names checks each
 * known end tag. Element bytes gather in a token buffer, where a doctype can change the WML
 * version and turn on strict tag checking; finish must come last and writes the header, then that
 * buffered body.
 */
package net.rim.ippp.wml.transcode;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * Per-document state lives in instance fields: the open-tag stack, the buffered text, the body
 * bytes, the version code and the strict flag. None of these is ever reset, so one instance serves
 * one document.
 */
public class WbxmlEncoder {
    private static final int END_TOKEN = 1;
    private static final int STR_I_TOKEN = 3;
    private static final int VAR_ESCAPE_TOKEN = 64;
    private static final int VAR_UNESCAPE_TOKEN = 65;
    private static final int VAR_NOESCAPE_TOKEN = 66;
    private static final int ATTRS_FLAG = 128;
    private static final int CONTENT_FLAG = 129;
    private static final int CONTENT_ATTRS_FLAG = 130;
    private static final int WML_1_0_CODE = 2;
    private static final int WML_1_1_CODE = 4;
    private static final int WML_1_2_CODE = 9;
    private static final int WML_1_3_CODE = 10;
    private static final String WML_1_0_PUBLIC_ID = "-//ALNOLIO//DTD WML 1.0//EN";
    private static final String WML_1_1_PUBLIC_ID = "-//ALNOLIO//DTD WML 1.1//EN";
    private static final String WML_1_2_PUBLIC_ID = "-//ALNOLIO//DTD WML 1.2//EN";
    private static final String WML_1_3_PUBLIC_ID = "-//ALNOLIO//DTD WML 1.3//EN";
    private static final String LATIN1_CHARSET = "ISO-8859-1";
    /**
     * Receives bytes only in finish; encodeElement writes nothing here, so nothing reaches the
     * output until finish runs.
     */
    private DataOutput output;
    /**
     * Text elements seen since the last non-text element. They are written only when the next tag,
     * end tag, doctype, comment or processing instruction arrives, so text still held here when
     * finish runs is never written.
     */
    private Vector pendingNodes;
    /**
     * Body bytes (tags, attributes, strings and variables) kept apart from the header. The
     * header's version byte depends on a doctype that is handled during encodeElement, so it can
     * only be written once all elements are in.
     */
    private TokenBuffer tokenBuffer;
    /**
     * Written as the header's public-identifier byte. It starts at 9 and is changed only by a
     * doctype whose version text is 1.0, 1.1, 1.2 or 1.3, giving 2, 4, 9 or 10.
     */
    private int wmlVersionCode;
    /**
     * Set only when a doctype's public id exactly equals one of the four known WML ids, and never
     * cleared. Once set, unknown start or end tags throw an IOException instead of being skipped;
     * elements before the doctype are not rechecked.
     */
    private boolean strictPublicId;
    /**
     * Tag name to Integer token. Lookups are exact and case-sensitive, so "Card" is an unknown
     * tag.
     */
    private static HashMap tagTokens = new HashMap();
    /**
     * Attribute name to a map from value prefix to Byte token; the empty-string key matches any
     * value.
     */
    private static HashMap attrTokens = new HashMap();
    private static HashMap entityTokens = new HashMap();
    /**
     * Names of open non-empty start tags, including unknown ones, so end tags can be matched
     * against the most recent one.
     */
    private Stack tagStack;
    /**
     * Compared, ignoring case, with the encoding in an <?xml?> declaration. It must be non-null
     * when checkEncoding is set and such a declaration carries an encoding, or equalsIgnoreCase is
     * called on null.
     */
    private String declaredEncoding;
    /**
     * Chooses both the byte encoding of every inline string and the charset byte in the header, so
     * the two always agree.
     */
    private boolean useLatin1;
    /**
     * When false, the <?xml?> encoding attribute is ignored entirely.
     */
    private boolean checkEncoding;

    static {
        // Runs once at class load. The tables are shared by every instance and are only read after
        // this point.
        initTagTokens();
        initAttrTokens();
        initEntityTokens();
    }

    /**
     * Only sets up empty buffers and the default version code; no bytes are written until elements
     * are encoded and finish is called.
     */
    public WbxmlEncoder(final DataOutput output, final String declaredEncoding, final boolean useLatin1, final boolean checkEncoding) {
        this.pendingNodes = new Vector();
        this.tokenBuffer = new TokenBuffer();
        this.wmlVersionCode = 9;
        this.useLatin1 = false;
        this.output = output;
        this.declaredEncoding = declaredEncoding;
        this.tagStack = new Stack();
        this.useLatin1 = useLatin1;
        this.checkEncoding = checkEncoding;
    }

    /**
     * Handles one element and returns. Before any non-text element is handled, the text queued
     * before it is written first, which keeps the order of text and tags in the output.
     */
    public void encodeElement(final WmlElement wmlElement) throws IOException {
        // Text is only queued here. Adjacent text pieces are merged later, so a $var split across
        // two text nodes is still parsed as one reference.
        if (wmlElement.isText()) {
            this.pendingNodes.addElement(wmlElement);
        }
        else {
            // Collects a run of consecutive non-CDATA text, so that variable parsing sees the
            // whole run as one string.
            final StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < this.pendingNodes.size(); ++i) {
                final WmlElement wmlElement2 = (WmlElement)this.pendingNodes.elementAt(i);
                if (!wmlElement2.isCdata()) {
                    stringBuffer.append(wmlElement2.getText());
                }
                else {
                    // Writes the text gathered so far before the CDATA piece, so the output keeps
                    // document order.
                    if (stringBuffer.length() != 0) {
                        this.encodeVariables(stringBuffer.toString(), 0, false);
                        stringBuffer.setLength(0);
                    }
                    final StringBuffer sb = new StringBuffer(wmlElement2.getText());
                    // A space goes after the last CDATA piece of a consecutive run only. For
                    // queued [cdata "a", cdata "b", text "c"] the output is STR_I "a", STR_I "b ",
                    // then the parsed "c".
                    if (i + 1 >= this.pendingNodes.size() || !((WmlElement)this.pendingNodes.elementAt(i + 1)).isCdata()) {
                        sb.append(" ");
                    }
                    // CDATA text is written as a literal inline string; a "$" in it is not treated
                    // as a variable.
                    this.flushText(sb, false);
                }
            }
            // The final run of non-CDATA text. encodeVariables drops its leading spaces and writes
            // nothing if the run is all spaces.
            if (stringBuffer.length() != 0) {
                this.encodeVariables(stringBuffer.toString(), 0, false);
            }
            // Emptied after every non-text element, even when the element itself writes nothing.
            this.pendingNodes.clear();
            final String tagName = wmlElement.getTagName();
            final Object value = WbxmlEncoder.tagTokens.get(tagName);
            if (wmlElement.isEndTag()) {
                // The stack is popped for every end tag, known or not, and an empty stack yields
                // null rather than an exception.
                final String openTag = this.tagStack.isEmpty() ? null : (String)this.tagStack.pop();
                if (value != null) {
                    // A known end tag must close the most recently opened tag. For <p><b></p> the
                    // pop returns "b" and "</p>" throws.
                    if (openTag == null || !openTag.equals(tagName)) {
                        throw new IOException("</" + tagName + "> " + TranscoderLogger.getResource("INVALID_WML_TAG"));
                    }
                    // END byte that closes the element's content. Elements without content were
                    // never pushed and get no END here.
                    this.tokenBuffer.writeByte(1);
                }
                else if (this.strictPublicId) {
                    throw new IOException("</" + tagName + "> " + TranscoderLogger.getResource("INVALID_WML_TAG"));
                }
            }
            else if (tagName != null && tagName.charAt(0) != '?' && !tagName.equals("!--")) {
                if (wmlElement.getTagName().equals("!doctype")) {
                    String attribute = null;
                    int markerIndex = -1;
                    // The doctype's public id arrives as one of the element's attribute names. The
                    // first name containing "DTD WML " is the one used.
                    final Iterator attributeNames = wmlElement.attributeNames();
                    while (attributeNames.hasNext()) {
                        final String name = (String)attributeNames.next();
                        if (attribute != null) {
                            continue;
                        }
                        // The version is the text between "DTD WML " (8 characters) and the next
                        // "//". For "-//ALNOLIO//DTD WML 1.3//EN" the marker is at 13, so
                        // substring(21, 24) gives "1.3".
                        final int index = name.indexOf("DTD WML ");
                        if (index == -1) {
                            continue;
                        }
                        markerIndex = index;
                        attribute = name;
                        break;
                    }
                    // Without such a name, or without a "//" after the marker, the version code
                    // and strict flag stay as they were.
                    if (attribute != null) {
                        final int index2 = attribute.indexOf("//", markerIndex);
                        if (index2 != -1) {
                            final String substring = attribute.substring(markerIndex + 8, index2);
                            // Any version text other than the four listed leaves the version code
                            // unchanged. A public id that only partly matches, such as one with a
                            // different owner field, sets the version but not strict mode.
                            if (substring.equals("1.0")) {
                                this.wmlVersionCode = 2;
                                if ("-//ALNOLIO//DTD WML 1.0//EN".equals(attribute)) {
                                    this.strictPublicId = true;
                                }
                            }
                            else if (substring.equals("1.1")) {
                                this.wmlVersionCode = 4;
                                if ("-//ALNOLIO//DTD WML 1.1//EN".equals(attribute)) {
                                    this.strictPublicId = true;
                                }
                            }
                            else if (substring.equals("1.2")) {
                                this.wmlVersionCode = 9;
                                if ("-//ALNOLIO//DTD WML 1.2//EN".equals(attribute)) {
                                    this.strictPublicId = true;
                                }
                            }
                            else if (substring.equals("1.3")) {
                                this.wmlVersionCode = 10;
                                if ("-//ALNOLIO//DTD WML 1.3//EN".equals(attribute)) {
                                    this.strictPublicId = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // WBXML tag flags: 0x40 means the element has content and 0x80 means it has
                    // attributes. All tag tokens are at most 63, so the flags never overlap the
                    // token bits.
                    int flags = 0;
                    // Only elements with content are pushed, so a self-closing tag needs no end
                    // tag and gets no END byte.
                    if (!wmlElement.isEmpty()) {
                        flags |= 0x40;
                        this.tagStack.push(tagName);
                    }
                    if (wmlElement.hasAttributes()) {
                        flags |= 0x80;
                        if (value != null) {
                            // For <card id="x">...</card> the byte is 0x40 | 0x80 | 39 = 0xE7.
                            this.tokenBuffer.writeByte((byte)(flags | (int)value));
                        }
                        else if (this.strictPublicId) {
                            throw new IOException("<" + wmlElement.getTagName() + "> " + TranscoderLogger.getResource("INVALID_WML_TAG"));
                        }
                        else {
                            // Unknown tags with attributes are dropped together with their
                            // attributes when not strict. The name was already pushed if the
                            // element has content, so its end tag still pops it.
                            return;
                        }
                        final Iterator attributeNames2 = wmlElement.attributeNames();
                        while (attributeNames2.hasNext()) {
                            final String attrName = (String)attributeNames2.next();
                            // Any attribute name without a table throws, even when the tag is
                            // known and strict mode is off.
                            final HashMap hashMap = (HashMap)WbxmlEncoder.attrTokens.get(attrName);
                            if (hashMap == null) {
                                throw new IOException(TranscoderLogger.getResource("NULL_TOKENVALUE") + " " + attrName);
                            }
                            final Iterator<String> iterator = (Iterator<String>)hashMap.keySet().iterator();
                            int prefixLen = -1;
                            Byte bestToken = null;
                            final String attribute2 = wmlElement.getAttribute(attrName);
                            // pick the attribute start token with the longest matching value prefix
                            while (iterator.hasNext()) {
                                final String candidateValue = iterator.next();
                                if (candidateValue.length() > prefixLen && attribute2.startsWith(candidateValue)) {
                                    prefixLen = candidateValue.length();
                                    bestToken = (Byte)hashMap.get(candidateValue);
                                }
                            }
                            // Reached only for tables without an "" key, such as emptyok="maybe"
                            // or method="put".
                            if (bestToken == null) {
                                throw new IOException(TranscoderLogger.getResource("NULL_TOKENVALUE") + " " + attrName);
                            }
                            this.tokenBuffer.writeByte(bestToken);
                            boolean isUrl = false;
                            // These tokens belong to href, src, onpick, onenterbackward,
                            // onenterforward and ontimer, whose values are URLs. For them a
                            // variable without an explicit conversion gets the escape token.
                            switch (bestToken) {
                                case 36:
                                case 37:
                                case 38:
                                case 39:
                                case 50:
                                case 74:
                                case 75:
                                case 76:
                                case 88:
                                case 89: {
                                    isUrl = true;
                                    break;
                                }
                            }
                            // Only the part of the value after the matched prefix is encoded. With
                            // "" matched the whole value is encoded, and leading spaces of the
                            // remainder are dropped.
                            this.encodeVariables(attribute2, prefixLen, isUrl);
                        }
                        // END byte that closes the attribute list. A tag with content gets a
                        // second END later, when its end tag arrives.
                        this.tokenBuffer.writeByte(1);
                    }
                    else if (value != null) {
                        // Known tag without attributes: a single byte, 0x40 | token when it has
                        // content, or the bare token when it is empty.
                        this.tokenBuffer.writeByte((byte)(flags | (int)value));
                    }
                    else if (this.strictPublicId) {
                        throw new IOException("<" + wmlElement.getTagName() + "> " + TranscoderLogger.getResource("INVALID_WML_TAG"));
                    }
                }
            }
            else {
                // Only the XML declaration is examined; it never writes tokens.
                if ("?xml".equals(tagName)) {
                    final String attribute3 = wmlElement.getAttribute("encoding");
                    // For <?xml encoding="UTF-8"?> with declaredEncoding "utf-8" the check passes;
                    // with "ISO-8859-1" it throws, carrying the declared value.
                    if (this.checkEncoding && attribute3 != null && !this.declaredEncoding.equalsIgnoreCase(attribute3)) {
                        throw new EncodingMismatchException(attribute3);
                    }
                }
            }
        }
    }

    /**
     * Must be called after the last element. It writes the header, then the whole body, in one
     * pass to the output.
     */
    public void finish() throws IOException {
        // header: WBXML version, public id, charset MIBenum, empty string table
        this.output.writeByte(2);
        this.output.writeByte(this.wmlVersionCode);
        // 4 is the MIBenum of ISO-8859-1 and 106 that of UTF-8. They match the byte encoding
        // flushText used for every inline string.
        if (this.useLatin1) {
            this.output.writeByte(4);
        }
        else {
            this.output.writeByte(106);
        }
        // String-table length 0: every string in the body is inline, so nothing ever refers to a
        // table.
        this.output.writeByte(0);
        // The body follows the header directly; the tokenBuffer itself is left as it is.
        this.output.write(this.tokenBuffer.toByteArray());
    }

    /**
     * Writes sb as a null-terminated inline string in the charset that finish() declares, then
     * empties sb. With opaque set the STR_I byte is left out, because the caller has already written a
     * variable token that takes the string. An empty sb writes nothing at all.
     */
    private void flushText(final StringBuffer sb, final boolean opaque) throws IOException {
        if (sb.length() == 0) {
            return;
        }
        if (!opaque) {
            this.tokenBuffer.writeByte(3);
        }
        try {
            if (this.useLatin1) {
                this.tokenBuffer.writeBytes(sb.toString().getBytes("ISO-8859-1"));
            }
            else {
                this.tokenBuffer.writeBytes(sb.toString().getBytes("UTF-8"));
            }
        }
        catch (UnsupportedEncodingException ex) {
            throw new IOException(ex.toString());
        }
        this.tokenBuffer.writeByte(0);
        // Callers reuse the same buffer right after this call; encodeVariables relies on it to
        // start each variable name empty.
        sb.setLength(0);
    }

    /**
     * Each attribute gets a table of value prefixes. A value is encoded as the token of its
     * longest matching prefix, and whatever follows that prefix becomes inline text.
     */
    private static void initAttrTokens() {
        final HashMap<String, Byte> hashMap = new HashMap<String, Byte>();
        // The "" key matches every value, so any accept-charset value is accepted and the whole
        // value is written as a string.
        hashMap.put("", new Byte((byte)5));
        WbxmlEncoder.attrTokens.put("accept-charset", hashMap);
        final HashMap value = new HashMap<String, Byte>();
        value.put("", new Byte((byte)94));
        WbxmlEncoder.attrTokens.put("accesskey", value);
        final HashMap<String, Byte> hashMap2 = new HashMap<String, Byte>();
        // align="center" gives 7 with nothing left over. A value outside the listed words, such as
        // "justify", falls back to 82 and is written in full.
        hashMap2.put("", new Byte((byte)82));
        hashMap2.put("bottom", new Byte((byte)6));
        hashMap2.put("center", new Byte((byte)7));
        hashMap2.put("left", new Byte((byte)8));
        hashMap2.put("middle", new Byte((byte)9));
        hashMap2.put("right", new Byte((byte)10));
        hashMap2.put("top", new Byte((byte)11));
        WbxmlEncoder.attrTokens.put("align", hashMap2);
        final HashMap<String, Byte> hashMap3 = new HashMap<String, Byte>();
        hashMap3.put("", new Byte((byte)12));
        WbxmlEncoder.attrTokens.put("alt", hashMap3);
        final HashMap value2 = new HashMap<String, Byte>();
        // Without an "" key, only values starting with "no-cache" are accepted; any other
        // cache-control value makes encodeElement throw.
        value2.put("no-cache", new Byte((byte)100));
        WbxmlEncoder.attrTokens.put("cache-control", value2);
        final HashMap value3 = new HashMap<String, Byte>();
        value3.put("", new Byte((byte)84));
        WbxmlEncoder.attrTokens.put("class", value3);
        final HashMap value4 = new HashMap<String, Byte>();
        value4.put("", new Byte((byte)83));
        WbxmlEncoder.attrTokens.put("columns", value4);
        final HashMap<String, Byte> hashMap4 = new HashMap<String, Byte>();
        hashMap4.put("", new Byte((byte)13));
        // content="application/vnd.wap.wmlc;charset=utf-8" gives 92 followed by the string
        // "utf-8".
        hashMap4.put("application/vnd.wap.wmlc;charset=", new Byte((byte)92));
        WbxmlEncoder.attrTokens.put("content", hashMap4);
        final HashMap value5 = new HashMap<String, Byte>();
        value5.put("", new Byte((byte)15));
        WbxmlEncoder.attrTokens.put("domain", value5);
        final HashMap<String, Byte> hashMap5 = new HashMap<String, Byte>();
        // Tables like this have no "" key, so the value must start with one of the listed words.
        // emptyok="true" gives 17; emptyok="yes" throws.
        hashMap5.put("false", new Byte((byte)16));
        hashMap5.put("true", new Byte((byte)17));
        WbxmlEncoder.attrTokens.put("emptyok", hashMap5);
        final HashMap<String, Byte> hashMap6 = new HashMap<String, Byte>();
        hashMap6.put("", new Byte((byte)95));
        hashMap6.put("application/x-www-form-urlencoded", new Byte((byte)96));
        hashMap6.put("multipart/form-data", new Byte((byte)97));
        WbxmlEncoder.attrTokens.put("enctype", hashMap6);
        final HashMap<String, Byte> hashMap7 = new HashMap<String, Byte>();
        hashMap7.put("", new Byte((byte)18));
        WbxmlEncoder.attrTokens.put("format", hashMap7);
        final HashMap<String, Byte> hashMap8 = new HashMap<String, Byte>();
        hashMap8.put("false", new Byte((byte)86));
        hashMap8.put("true", new Byte((byte)87));
        WbxmlEncoder.attrTokens.put("forua", hashMap8);
        final HashMap value6 = new HashMap<String, Byte>();
        value6.put("", new Byte((byte)19));
        WbxmlEncoder.attrTokens.put("height", value6);
        final HashMap<String, Byte> hashMap9 = new HashMap<String, Byte>();
        hashMap9.put("", new Byte((byte)74));
        hashMap9.put("http://", new Byte((byte)75));
        hashMap9.put("https://", new Byte((byte)76));
        WbxmlEncoder.attrTokens.put("href", hashMap9);
        final HashMap value7 = new HashMap<String, Byte>();
        value7.put("", new Byte((byte)20));
        WbxmlEncoder.attrTokens.put("hspace", value7);
        final HashMap<String, Byte> hashMap10 = new HashMap<String, Byte>();
        hashMap10.put("", new Byte((byte)90));
        // http-equiv="Expires" gives 93; any other name takes 90 and is written in full.
        hashMap10.put("Content-Type", new Byte((byte)91));
        hashMap10.put("Expires", new Byte((byte)93));
        WbxmlEncoder.attrTokens.put("http-equiv", hashMap10);
        final HashMap value8 = new HashMap<String, Byte>();
        value8.put("", new Byte((byte)85));
        WbxmlEncoder.attrTokens.put("id", value8);
        final HashMap value9 = new HashMap<String, Byte>();
        value9.put("", new Byte((byte)21));
        WbxmlEncoder.attrTokens.put("ivalue", value9);
        final HashMap value10 = new HashMap<String, Byte>();
        value10.put("", new Byte((byte)22));
        WbxmlEncoder.attrTokens.put("iname", value10);
        final HashMap value11 = new HashMap<String, Byte>();
        value11.put("", new Byte((byte)24));
        WbxmlEncoder.attrTokens.put("label", value11);
        final HashMap value12 = new HashMap<String, Byte>();
        value12.put("", new Byte((byte)25));
        WbxmlEncoder.attrTokens.put("localsrc", value12);
        final HashMap value13 = new HashMap<String, Byte>();
        value13.put("", new Byte((byte)26));
        WbxmlEncoder.attrTokens.put("maxlength", value13);
        final HashMap<String, Byte> hashMap11 = new HashMap<String, Byte>();
        // Only values starting with "get" or "post" are accepted; the match is case-sensitive, so
        // "GET" throws.
        hashMap11.put("get", new Byte((byte)27));
        hashMap11.put("post", new Byte((byte)28));
        WbxmlEncoder.attrTokens.put("method", hashMap11);
        final HashMap<String, Byte> hashMap12 = new HashMap<String, Byte>();
        hashMap12.put("nowrap", new Byte((byte)29));
        hashMap12.put("wrap", new Byte((byte)30));
        WbxmlEncoder.attrTokens.put("mode", hashMap12);
        final HashMap<String, Byte> hashMap13 = new HashMap<String, Byte>();
        hashMap13.put("false", new Byte((byte)31));
        hashMap13.put("true", new Byte((byte)32));
        WbxmlEncoder.attrTokens.put("multiple", hashMap13);
        final HashMap value14 = new HashMap<String, Byte>();
        value14.put("", new Byte((byte)33));
        WbxmlEncoder.attrTokens.put("name", value14);
        final HashMap<String, Byte> hashMap14 = new HashMap<String, Byte>();
        hashMap14.put("false", new Byte((byte)34));
        hashMap14.put("true", new Byte((byte)35));
        WbxmlEncoder.attrTokens.put("newcontext", hashMap14);
        final HashMap value15 = new HashMap<String, Byte>();
        value15.put("", new Byte((byte)37));
        WbxmlEncoder.attrTokens.put("onenterbackward", value15);
        final HashMap value16 = new HashMap<String, Byte>();
        value16.put("", new Byte((byte)38));
        WbxmlEncoder.attrTokens.put("onenterforward", value16);
        final HashMap value17 = new HashMap<String, Byte>();
        value17.put("", new Byte((byte)36));
        WbxmlEncoder.attrTokens.put("onpick", value17);
        final HashMap value18 = new HashMap<String, Byte>();
        value18.put("", new Byte((byte)39));
        WbxmlEncoder.attrTokens.put("ontimer", value18);
        final HashMap<String, Byte> hashMap15 = new HashMap<String, Byte>();
        hashMap15.put("false", new Byte((byte)40));
        hashMap15.put("true", new Byte((byte)41));
        WbxmlEncoder.attrTokens.put("optional", hashMap15);
        final HashMap value19 = new HashMap<String, Byte>();
        value19.put("", new Byte((byte)42));
        WbxmlEncoder.attrTokens.put("path", value19);
        final HashMap value20 = new HashMap<String, Byte>();
        value20.put("", new Byte((byte)46));
        WbxmlEncoder.attrTokens.put("scheme", value20);
        final HashMap<String, Byte> hashMap16 = new HashMap<String, Byte>();
        hashMap16.put("false", new Byte((byte)47));
        hashMap16.put("true", new Byte((byte)48));
        WbxmlEncoder.attrTokens.put("sendreferer", hashMap16);
        final HashMap value21 = new HashMap<String, Byte>();
        value21.put("", new Byte((byte)49));
        WbxmlEncoder.attrTokens.put("size", value21);
        final HashMap<String, Byte> hashMap17 = new HashMap<String, Byte>();
        hashMap17.put("", new Byte((byte)50));
        hashMap17.put("http://", new Byte((byte)88));
        hashMap17.put("https://", new Byte((byte)89));
        WbxmlEncoder.attrTokens.put("src", hashMap17);
        final HashMap<String, Byte> hashMap18 = new HashMap<String, Byte>();
        hashMap18.put("true", new Byte((byte)51));
        hashMap18.put("false", new Byte((byte)52));
        WbxmlEncoder.attrTokens.put("ordered", hashMap18);
        final HashMap value22 = new HashMap<String, Byte>();
        value22.put("", new Byte((byte)53));
        WbxmlEncoder.attrTokens.put("tabindex", value22);
        final HashMap value23 = new HashMap<String, Byte>();
        value23.put("", new Byte((byte)54));
        WbxmlEncoder.attrTokens.put("title", value23);
        final HashMap<String, Byte> hashMap19 = new HashMap<String, Byte>();
        hashMap19.put("", new Byte((byte)55));
        // type="vnd.foo" gives 73 followed by "foo". "options" gives 69, because it is longer than
        // the other matching key "".
        hashMap19.put("accept", new Byte((byte)56));
        hashMap19.put("delete", new Byte((byte)57));
        hashMap19.put("help", new Byte((byte)58));
        hashMap19.put("password", new Byte((byte)59));
        hashMap19.put("onpick", new Byte((byte)60));
        hashMap19.put("onenterbackward", new Byte((byte)61));
        hashMap19.put("onenterforward", new Byte((byte)62));
        hashMap19.put("ontimer", new Byte((byte)63));
        hashMap19.put("options", new Byte((byte)69));
        hashMap19.put("prev", new Byte((byte)70));
        hashMap19.put("reset", new Byte((byte)71));
        hashMap19.put("text", new Byte((byte)72));
        hashMap19.put("vnd.", new Byte((byte)73));
        WbxmlEncoder.attrTokens.put("type", hashMap19);
        final HashMap value24 = new HashMap<String, Byte>();
        value24.put("", new Byte((byte)77));
        WbxmlEncoder.attrTokens.put("value", value24);
        final HashMap value25 = new HashMap<String, Byte>();
        value25.put("", new Byte((byte)78));
        WbxmlEncoder.attrTokens.put("vspace", value25);
        final HashMap value26 = new HashMap<String, Byte>();
        value26.put("", new Byte((byte)79));
        WbxmlEncoder.attrTokens.put("width", value26);
        final HashMap value27 = new HashMap<String, Byte>();
        value27.put("", new Byte((byte)80));
        WbxmlEncoder.attrTokens.put("xml:lang", value27);
        final HashMap<String, Byte> hashMap20 = new HashMap<String, Byte>();
        // Only "preserve" and "default" prefixes are accepted for xml:space.
        hashMap20.put("preserve", new Byte((byte)98));
        hashMap20.put("default", new Byte((byte)99));
        WbxmlEncoder.attrTokens.put("xml:space", hashMap20);
    }

    private static void initEntityTokens() {
        WbxmlEncoder.entityTokens.put(".com/", new Byte((byte)(-123)));
        WbxmlEncoder.entityTokens.put(".edu/", new Byte((byte)(-122)));
        WbxmlEncoder.entityTokens.put(".net/", new Byte((byte)(-121)));
        WbxmlEncoder.entityTokens.put(".org/", new Byte((byte)(-120)));
        WbxmlEncoder.entityTokens.put("accept", new Byte((byte)(-119)));
        WbxmlEncoder.entityTokens.put("bottom", new Byte((byte)(-118)));
        WbxmlEncoder.entityTokens.put("clear", new Byte((byte)(-117)));
        WbxmlEncoder.entityTokens.put("delete", new Byte((byte)(-116)));
        WbxmlEncoder.entityTokens.put("help", new Byte((byte)(-115)));
        WbxmlEncoder.entityTokens.put("http://", new Byte((byte)(-114)));
        WbxmlEncoder.entityTokens.put("http://www.", new Byte((byte)(-113)));
        WbxmlEncoder.entityTokens.put("https://", new Byte((byte)(-112)));
        WbxmlEncoder.entityTokens.put("https://www.", new Byte((byte)(-111)));
        WbxmlEncoder.entityTokens.put("middle", new Byte((byte)(-109)));
        WbxmlEncoder.entityTokens.put("nowrap", new Byte((byte)(-108)));
        WbxmlEncoder.entityTokens.put("onenterbackward", new Byte((byte)(-106)));
        WbxmlEncoder.entityTokens.put("onenterforward", new Byte((byte)(-105)));
        WbxmlEncoder.entityTokens.put("onpick", new Byte((byte)(-107)));
        WbxmlEncoder.entityTokens.put("ontimer", new Byte((byte)(-104)));
        WbxmlEncoder.entityTokens.put("options", new Byte((byte)(-103)));
        WbxmlEncoder.entityTokens.put("password", new Byte((byte)(-102)));
        WbxmlEncoder.entityTokens.put("reset", new Byte((byte)(-101)));
        WbxmlEncoder.entityTokens.put("text", new Byte((byte)(-99)));
        WbxmlEncoder.entityTokens.put("top", new Byte((byte)(-98)));
        WbxmlEncoder.entityTokens.put("unknown", new Byte((byte)(-97)));
        WbxmlEncoder.entityTokens.put("wrap", new Byte((byte)(-96)));
        WbxmlEncoder.entityTokens.put("Www.", new Byte((byte)(-95)));
    }

    /**
     * Tokens run from 27 to 63, all below 0x40, so OR-ing in the content and attribute flags in
     * encodeElement leaves the token intact.
     */
    private static void initTagTokens() {
        WbxmlEncoder.tagTokens.put("a", new Integer(28));
        WbxmlEncoder.tagTokens.put("anchor", new Integer(34));
        WbxmlEncoder.tagTokens.put("access", new Integer(35));
        WbxmlEncoder.tagTokens.put("b", new Integer(36));
        WbxmlEncoder.tagTokens.put("big", new Integer(37));
        WbxmlEncoder.tagTokens.put("br", new Integer(38));
        WbxmlEncoder.tagTokens.put("card", new Integer(39));
        WbxmlEncoder.tagTokens.put("do", new Integer(40));
        WbxmlEncoder.tagTokens.put("em", new Integer(41));
        WbxmlEncoder.tagTokens.put("fieldset", new Integer(42));
        WbxmlEncoder.tagTokens.put("go", new Integer(43));
        WbxmlEncoder.tagTokens.put("head", new Integer(44));
        WbxmlEncoder.tagTokens.put("i", new Integer(45));
        WbxmlEncoder.tagTokens.put("img", new Integer(46));
        WbxmlEncoder.tagTokens.put("input", new Integer(47));
        WbxmlEncoder.tagTokens.put("meta", new Integer(48));
        WbxmlEncoder.tagTokens.put("noop", new Integer(49));
        WbxmlEncoder.tagTokens.put("p", new Integer(32));
        WbxmlEncoder.tagTokens.put("postfield", new Integer(33));
        WbxmlEncoder.tagTokens.put("pre", new Integer(27));
        WbxmlEncoder.tagTokens.put("prev", new Integer(50));
        WbxmlEncoder.tagTokens.put("onevent", new Integer(51));
        WbxmlEncoder.tagTokens.put("optgroup", new Integer(52));
        WbxmlEncoder.tagTokens.put("option", new Integer(53));
        WbxmlEncoder.tagTokens.put("refresh", new Integer(54));
        WbxmlEncoder.tagTokens.put("select", new Integer(55));
        WbxmlEncoder.tagTokens.put("setvar", new Integer(62));
        WbxmlEncoder.tagTokens.put("small", new Integer(56));
        WbxmlEncoder.tagTokens.put("strong", new Integer(57));
        WbxmlEncoder.tagTokens.put("table", new Integer(31));
        WbxmlEncoder.tagTokens.put("td", new Integer(29));
        WbxmlEncoder.tagTokens.put("template", new Integer(59));
        WbxmlEncoder.tagTokens.put("timer", new Integer(60));
        WbxmlEncoder.tagTokens.put("tr", new Integer(30));
        WbxmlEncoder.tagTokens.put("u", new Integer(61));
        WbxmlEncoder.tagTokens.put("wml", new Integer(63));
    }

    // splits text into inline strings, $var / $(var:conv) references and character entities
    public void encodeVariables(final String text, final int offset, final boolean isUrl) throws IOException {
        int pos = offset;
        final int length = text.length();
        // Leading spaces are skipped once, at the start only; spaces later in the text are kept.
        while (pos < length) {
            final char char1 = text.charAt(pos);
            if (char1 != ' ') {
                break;
            }
            ++pos;
        }
        // Text that is empty or all spaces from offset onward writes nothing at all.
        if (pos == length) {
            return;
        }
        // sb collects literal text and sb2 the variable name. Each name is written as a variable
        // token followed by the name as a null-terminated string, with no STR_I byte between them.
        // For example, "a$b c" with isUrl false gives STR_I "a", 66 "b", STR_I " c".
        StringBuffer sb = new StringBuffer();
        final StringBuffer sb2 = new StringBuffer();
        // States: 1 is literal text; 2 follows '$'; 3 is inside a bare name; 4 and 5 are inside
        // "$(" and its name; 6 follows ':'; 7-12, 13-17 and 18-22 spell out escape, unesc and
        // noesc; 23 is inside an "&...;" entity.
        int state = 1;
        while (pos < length) {
            final char char2 = text.charAt(pos);
            switch (state) {
                case 1: {
                    if (char2 == '$') {
                        // Pending literal text is written before the variable, so output order
                        // matches input order.
                        this.flushText(sb, false);
                        state = 2;
                        break;
                    }
                    if (char2 == '&') {
                        // The '&' starts a fresh buffer, so the entity can be decoded alone,
                        // without earlier text mixed in.
                        this.flushText(sb, false);
                        sb.append(char2);
                        state = 23;
                        break;
                    }
                    sb.append(char2);
                    break;
                }
                case 2: {
                    // "$$" is an escaped dollar sign and becomes a literal '$' in the text.
                    if (char2 == '$') {
                        sb.append('$');
                        state = 1;
                        break;
                    }
                    if (char2 == '(') {
                        state = 4;
                        break;
                    }
                    // A name must start with a letter or '_'; "$1" or "$ " throws.
                    if (char2 == '_' || (char2 >= 'A' && char2 <= 'Z') || (char2 >= 'a' && char2 <= 'z')) {
                        sb2.append(char2);
                        state = 3;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 3: {
                    // A '$' right after a name ends it and starts the next reference. "$a$b" gives
                    // two variables with no text between them, and "$a$$" gives variable a
                    // followed by a literal '$'.
                    if (char2 == '$') {
                        if (isUrl) {
                            this.tokenBuffer.writeByte(64);
                        }
                        else {
                            this.tokenBuffer.writeByte(66);
                        }
                        this.flushText(sb2, true);
                        state = 2;
                        break;
                    }
                    // After the first character, digits are allowed in a name too.
                    if (char2 == '_' || (char2 >= 'A' && char2 <= 'Z') || (char2 >= 'a' && char2 <= 'z') || (char2 >= '0' && char2 <= '9')) {
                        sb2.append(char2);
                        break;
                    }
                    // A bare $name has no conversion, so flag isUrl picks the token: 64 when isUrl is set,
                    // 66 when it is not.
                    if (isUrl) {
                        this.tokenBuffer.writeByte(64);
                    }
                    else {
                        this.tokenBuffer.writeByte(66);
                    }
                    this.flushText(sb2, true);
                    // The character that ended the name is the start of the next literal text, or
                    // of an entity when it is '&'.
                    sb.append(char2);
                    if (char2 == '&') {
                        state = 23;
                        break;
                    }
                    state = 1;
                    break;
                }
                case 4: {
                    // "$(" must be followed by a letter or '_'; "$()" throws.
                    if (char2 == '_' || (char2 >= 'A' && char2 <= 'Z') || (char2 >= 'a' && char2 <= 'z')) {
                        sb2.append(char2);
                        state = 5;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 5: {
                    if (char2 == '_' || (char2 >= 'A' && char2 <= 'Z') || (char2 >= 'a' && char2 <= 'z') || (char2 >= '0' && char2 <= '9')) {
                        sb2.append(char2);
                        break;
                    }
                    // A ':' starts the conversion name; any other character besides ')' throws.
                    if (char2 == ':') {
                        state = 6;
                        break;
                    }
                    // "$(name)" with no conversion uses the same default as a bare name. It gives
                    // 64 when isUrl is set and 66 otherwise.
                    if (char2 == ')') {
                        if (isUrl) {
                            this.tokenBuffer.writeByte(64);
                        }
                        else {
                            this.tokenBuffer.writeByte(66);
                        }
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 6: {
                    // Only the first letter chooses the conversion, case-insensitively: e for
                    // escape (64), u for unescape (65), n for noescape (66).
                    if (char2 == 'e' || char2 == 'E') {
                        state = 7;
                        break;
                    }
                    if (char2 == 'u' || char2 == 'U') {
                        state = 13;
                        break;
                    }
                    if (char2 == 'n' || char2 == 'N') {
                        state = 18;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 7: {
                    if (char2 == 's' || char2 == 'S') {
                        state = 8;
                        break;
                    }
                    if (char2 == ')') {
                        // Any leading part of "escape" ends by ')': "$(x:e)", "$(x:esc)" and
                        // "$(x:escape)" all give 64 "x".
                        this.tokenBuffer.writeByte(64);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    // A letter that breaks the spelling throws; "$(x:ex)" fails with state 7 in
                    // the message.
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 8: {
                    if (char2 == 'c' || char2 == 'C') {
                        state = 9;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(64);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 9: {
                    if (char2 == 'a' || char2 == 'A') {
                        state = 10;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(64);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 10: {
                    if (char2 == 'p' || char2 == 'P') {
                        state = 11;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(64);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 11: {
                    if (char2 == 'e' || char2 == 'E') {
                        state = 12;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(64);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 12: {
                    // Only ')' may follow the full word "escape".
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(64);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 13: {
                    if (char2 == 'n' || char2 == 'N') {
                        state = 14;
                        break;
                    }
                    if (char2 == ')') {
                        // Leading parts of "unesc" select 65; "$(x:un)" gives 65 "x".
                        this.tokenBuffer.writeByte(65);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 14: {
                    if (char2 == 'e' || char2 == 'E') {
                        state = 15;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(65);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 15: {
                    if (char2 == 's' || char2 == 'S') {
                        state = 16;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(65);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 16: {
                    if (char2 == 'c' || char2 == 'C') {
                        state = 17;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(65);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 17: {
                    // The spelling stops at "unesc", so "$(x:unescape)" throws at its sixth
                    // letter.
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(65);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 18: {
                    if (char2 == 'o' || char2 == 'O') {
                        state = 19;
                        break;
                    }
                    if (char2 == ')') {
                        // Leading parts of "noesc" select 66, whatever isUrl says.
                        this.tokenBuffer.writeByte(66);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 19: {
                    if (char2 == 'e' || char2 == 'E') {
                        state = 20;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(66);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 20: {
                    if (char2 == 's' || char2 == 'S') {
                        state = 21;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(66);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 21: {
                    if (char2 == 'c' || char2 == 'C') {
                        state = 22;
                        break;
                    }
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(66);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 22: {
                    if (char2 == ')') {
                        this.tokenBuffer.writeByte(66);
                        this.flushText(sb2, true);
                        state = 1;
                        break;
                    }
                    throw new IOException(TranscoderLogger.getResource("PARSE_ERROR") + " " + state);
                }
                case 23: {
                    // The '&' and the letters after it build up in sb until ';' ends the entity.
                    sb.append(char2);
                    if (char2 == ';') {
                        // The whole reference, '&' and ';' included, is passed to the decoder. Its
                        // result is written as its own inline string and is not scanned for '$'.
                        // "x&amp;y" gives STR_I "x", STR_I with the decoded text, then STR_I "y".
                        final String ent = EntityDecoder.decode(sb.toString());
                        if (ent == null) {
                            throw new IOException(TranscoderLogger.getResource("PARSE_ERROR_IN_ELEMENT") + state + ": " + sb.toString());
                        }
                        // A new buffer holds the decoded text; flushText then empties it, so
                        // literal text after the entity starts fresh.
                        sb = new StringBuffer(ent);
                        this.flushText(sb, false);
                        state = 1;
                    }
                    else if ((char2 < 'A' || char2 > 'Z') && (char2 < 'a' || char2 > 'z')) {
                        state = 1;
                    }
                    break;
                }
            }
            ++pos;
        }
        // Handling at the end of text: literal text, including an unfinished "&name", is written
        // as a string, and a bare name still in progress becomes its variable.
        switch (state) {
            case 1:
            case 23: {
                this.flushText(sb, false);
                break;
            }
            // "a$b" ending the text still writes the variable b, using the same isUrl default as
            // inside the text.
            case 3: {
                if (isUrl) {
                    this.tokenBuffer.writeByte(64);
                }
                else {
                    this.tokenBuffer.writeByte(66);
                }
                this.flushText(sb2, true);
                break;
            }
            // A trailing '$' (state 2) or an unclosed "$(" (states 4 to 22) throws, with the state
            // number in the message.
            default: {
                throw new IOException(TranscoderLogger.getResource("PARSE_ERROR_UNEXPECTED_EOS") + " " + state);
            }
        }
    }
}
