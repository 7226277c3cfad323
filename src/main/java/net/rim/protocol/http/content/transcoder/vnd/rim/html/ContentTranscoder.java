/*
 * Converts an HTTP response body into a binary markup stream through MarkupBinaryWriter, using one
 * of two transcoding paths. All four public entry points pass their arguments to
 * dispatchTranscode. It reads a packed gateway version from the gateway attributes and a
 * configuration flag, then calls either transcodeHtml5 (RhtmlTranscoder) or transcodeLegacy
 * (HtmlTranscoder, StyleAwareHtmlTranscoder or direct plain-text handling). Both paths write a
 * preamble with reserved slots, give the writer to a content handler, patch the payload length and
 * the charset id into those slots, and shut down any fetchers they created. getCharsetId maps a
 * charset name to a numeric id through hashLowerCase; the other static helpers build query
 * strings, clamp ints, test a dotted number pattern and check origin or CSS content type.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.apps.internal.browser.mango.api.EncodingHelper;
import net.rim.device.apps.internal.browser.mango.api.OriginHelper;
import net.rim.protocol.http.content.transcoder.html.EncodingSniffException;
import net.rim.protocol.http.content.transcoder.html.HtmlDocumentParser;
import net.rim.protocol.http.content.transcoder.html.InputSourceFactory;
import net.rim.protocol.http.content.transcoder.html.MarkupContentHandler;
import net.rim.protocol.http.content.transcoder.html.ProfileFetcher;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.http.content.transcoder.utility.RawContentEncoding;
import net.rim.protocol.iplayer.connection.handler.device.bsm.BsmDevice;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * Static-only holder: the private constructor prevents instances, and every field is a static
 * final constant. Calls therefore share no state, apart from what the writer, fetchers and
 * handlers created inside one call hold.
 */
public final class ContentTranscoder
{

    /**
     * Private and empty, so no instance can be created and all use goes through the static
     * methods.
     */
    private ContentTranscoder()
    {

    }

    
    /**
     * Transcodes the content at input to a new format at output.
     * 
     * @param contentType The content type of the response input
     * @param input The content input that needs to be transcoded
     * @param gatewayAttributes A table of attributes made available by the gateway
     * @param responseHeaders A table of headers that need to be preserved with the response
     * @param url The URL of the content
     * @param output This stream will be populated with the transcoded content
     * @param completionListener The listener to call when the operation is complete
     * @return The buffered transcoded content, or null if there is none
     */
    public static byte[] transcode(String contentType, byte[] input, Hashtable gatewayAttributes, Hashtable responseHeaders, URL url,
        OutputStream output, CompletionListener completionListener)
    {
        // Streaming form with no caller charset. It passes null for the charset, so the chosen
        // path gets no charset from the caller; the output stream and the listener are forwarded
        // unchanged.
        return dispatchTranscode(contentType, null, input, gatewayAttributes, responseHeaders, url, output, completionListener);
    }

    /**
     * Transcodes the content at input to a new format.
     * 
     * @param contentType The content type of the response input
     * @param input The content input that needs to be transcoded
     * @param gatewayAttributes A table of attributes made available by the gateway
     * @param responseHeaders A table of headers that need to be preserved with the response
     * @param url The URL of the content
     * @return The buffered transcoded content, or null if there is none
     */
    public static byte[] transcode(String contentType, byte[] input, Hashtable gatewayAttributes, Hashtable responseHeaders,
        URL url)
    {
        // Buffered form: charset, output stream and completion listener are all passed as null, so
        // the result is only what the chosen path returns from its writer.
        return dispatchTranscode(contentType, null, input, gatewayAttributes, responseHeaders, url, null, null);
    }

    /**
     * Transcodes the content at input to a new format at output.
     * Used when the charset has already been determined
     * 
     * @param contentType The content type of the response input
     * @param charset The character encoding of the input
     * @param input The content input that needs to be transcoded
     * @param gatewayAttributes A table of attributes made available by the gateway
     * @param responseHeaders A table of headers that need to be preserved with the response
     * @param url The URL of the content
     * @param output This stream will be populated with the transcoded content
     * @param completionListener The listener to call when the operation is complete
     * @return The buffered transcoded content, or null if there is none
     */
    public static byte[] transcodeWithCharset(String contentType, String charset, byte[] input, Hashtable gatewayAttributes, Hashtable responseHeaders,
        URL url, OutputStream output, CompletionListener completionListener)
    {
        // Same as the streaming transcode, but it forwards the caller's charset. transcodeLegacy
        // drops an unsupported or illegal name to null and guesses instead, while transcodeHtml5
        // gives the name to EncodingHelper as received.
        return dispatchTranscode(contentType, charset, input, gatewayAttributes, responseHeaders, url, output, completionListener);
    }

    /**
     * Transcodes the content at input to a new format.
     * Used when the charset has already been determined
     * 
     * @param contentType The content type of the response input
     * @param charset The character encoding of the input
     * @param input The content input that needs to be transcoded
     * @param gatewayAttributes A table of attributes made available by the gateway
     * @param responseHeaders A table of headers that need to be preserved with the response
     * @param url The URL of the content
     * @return The buffered transcoded content, or null if there is none
     */
    public static byte[] transcodeWithCharset(String contentType, String charset, byte[] input, Hashtable gatewayAttributes, Hashtable responseHeaders,
        URL url)
    {
        // Buffered variant with a caller charset; output and listener are null, as in the
        // five-argument transcode.
        return dispatchTranscode(contentType, charset, input, gatewayAttributes, responseHeaders, url, null, null);
    }

    /**
     * Dispatches the transcode process to the HTML5 or the legacy transcoder, depending on
     * the gateway version and configuration.
     * 
     * @param contentType The content type of the response input
     * @param charset The character encoding of the input
     * @param input The content input that needs to be transcoded
     * @param gatewayAttributes A table of attributes made available by the gateway
     * @param responseHeaders A table of headers that need to be preserved with the response
     * @param url The URL of the content
     * @param output This stream will be populated with the transcoded content
     * @param completionListener The listener to call when the operation is complete
     * @return The buffered transcoded content, or null if there is none
     */
    private static byte[] dispatchTranscode(String contentType, String charset, byte[] input, Hashtable gatewayAttributes, Hashtable responseHeaders,
        URL url, OutputStream output, CompletionListener completionListener)
    {
        // determine which transcoder we will use
        int xRimGwPropertiesInt = 0;
        // The property defaults to true, so the HTML5 path is chosen unless configuration turns it
        // off or the gateway version check below forces it off.
        boolean useHTML5Parser = RimPublicProperties.getInstance().getBooleanProperty(
            "application.handler.html.html5parser", true);

        // With no gateway attributes the packed version stays 0, which is below the threshold, so
        // the legacy path is always selected.
        if (null != gatewayAttributes)
        {
            // The value is read as text of the form major.minor; if the key is absent the version
            // also stays 0.
            String xRimGwProperties = (String) gatewayAttributes.get("x-rim-gw-properties");
            // Only a present value is parsed; an empty string would reach indexOf and fail in the
            // substring call below.
            if (null != xRimGwProperties)
            {
                // Splits at the first dot. A value with no dot gives -1 here, and substring(0, -1)
                // then throws StringIndexOutOfBoundsException. Non-numeric parts make
                // Integer.parseInt throw NumberFormatException. Neither exception is caught, so
                // both reach the caller.
                int decimal = xRimGwProperties.indexOf('.');
                // Packs the version as major * 1000 + minor: "16.7" gives 16 * 1000 + 7 = 16007,
                // and "4.12" gives 4012. A second dot, as in "16.7.1", makes parseInt("7.1")
                // throw. A minor of 1000 or more overlaps the next major: "15.1007" also yields
                // 16007.
                xRimGwPropertiesInt = Integer.parseInt(xRimGwProperties.substring(0, decimal)) * 1000
                    + Integer.parseInt(xRimGwProperties.substring(decimal + 1));
            }
        }
        
        // 16007 is the lowest packed version allowed on the HTML5 path. transcodeLegacy uses the
        // same threshold to choose StyleAwareHtmlTranscoder and to write the preamble value 4
        // instead of 3.
        if (xRimGwPropertiesInt < 16007 )
        {
            // This overrides a true configuration value; nothing can switch the HTML5 path back on
            // for an older gateway.
            useHTML5Parser = false;
        }

        // text/plain never reaches transcodeHtml5, which accepts only three markup types and
        // throws for anything else. contentType must be non-null here whenever the flag is still
        // true, because equalsIgnoreCase is called on it.
        if (useHTML5Parser && !contentType.equalsIgnoreCase("text/plain"))
        {
            // responseHeaders is not passed on, because the transcodeHtml5 signature has no
            // parameter for it; the packed version is forwarded for RhtmlTranscoder.
            return transcodeHtml5(contentType, charset, input, gatewayAttributes, url, output, completionListener, xRimGwPropertiesInt);
        }
        // Reached for gateways below 16007 or with no version, when the property is false, and for
        // text/plain on any gateway. The packed version is passed so the legacy path can choose
        // its handler class and preamble value.
        return transcodeLegacy(contentType, charset, input, gatewayAttributes, responseHeaders, url, output, completionListener, xRimGwPropertiesInt);
    }

    /**
     * Implementation of the transcode method for HTML5 documents. Transcodes the content at input to a new format at output.
     * 
     * @param contentType The content type of the response input
     * @param charset The character encoding of the input
     * @param input The content input that needs to be transcoded
     * @param gatewayAttributes A table of attributes made available by the gateway
     * @param url The URL of the content
     * @param output This stream will be populated with the transcoded content
     * @param completionListener The listener to call when the operation is complete
     * @param xRimGwPropertiesInt The version number of the gateway properties
     * @return The buffered transcoded content, or null if there is none
     */
    private static byte[] transcodeHtml5(String contentType, String charset, byte[] input, Hashtable gatewayAttributes,
        URL url, OutputStream output, CompletionListener completionListener, int xRimGwPropertiesInt)
    {
        // Both fetchers stay null unless the profile attribute passes isDottedNumericHost.
        // RhtmlTranscoder may receive them as null, and the finally block shuts down only those
        // that exist.
        ProfileFetcher profileFetcher = null;
        HttpFetcher httpFetcher = null;
        // Set only when both device attributes are present and BsmDevice.lookup finds a device. A
        // non-null value adds one extra tagged entry to the preamble.
        String devicePin = null;
        // A fresh helper per call collects the charset candidates and the content type in numbered
        // positions; RhtmlTranscoder receives it as is.
        final EncodingHelper encodingHelper = new EncodingHelper();
        // The caller's charset goes into position 1 even when it is null; no null check comes
        // before this call or the two after it.
        encodingHelper.setCharset(1, charset);

        // Without gateway attributes there are no fetchers, no forced or default charset and no
        // device entry; only the caller's charset reaches the helper.
        if (gatewayAttributes != null)
        {
            // The profile value decides whether resource fetching is set up at all.
            // isDottedNumericHost tests only the text after its last '/'.
            final String profile = (String) gatewayAttributes.get("profile");
            // A missing profile leaves both fetchers null, which RhtmlTranscoder must handle.
            if (profile != null)
            {
                // For example, a profile ending in "/4.1.2" passes and one ending in "/3.5.0"
                // fails, as traced in isDottedNumericHost.
                if (isDottedNumericHost(profile))
                {
                    // Both fetchers are built from the same attributes and page URL. Once the try
                    // block below is entered, its finally clause shuts them down even if
                    // transcoding throws.
                    profileFetcher = new ProfileFetcher(gatewayAttributes, url);
                    httpFetcher = new HttpFetcher(gatewayAttributes, url);
                }
            }

            // check to see if the gateway tells us the character set to use
            final String charsetHint = (String) gatewayAttributes.get("x-rim-force-charset");
            // The forced charset goes into position 0 whether or not the gateway sent one.
            encodingHelper.setCharset(0, charsetHint);
            // The gateway's default charset fills position 7, again passed through even when it is
            // null.
            encodingHelper.setCharset(7, (String) gatewayAttributes.get("x-rim-default-charset"));

            // The device id and the bsm id must both be present for the lookup; if either is
            // missing, devicePin stays null.
            final String dvid = (String) gatewayAttributes.get("x-rim-deviceid");
            final String bsmid = (String) gatewayAttributes.get("x-rim-bsm-id");
            if (dvid != null && bsmid != null)
            {
                // lookup may return null; devicePin then stays null and no device entry is
                // written.
                final BsmDevice device = BsmDevice.lookup(dvid, bsmid);
                if (null != device)
                {
                    // Later code only checks whether the pin is null; the pin's value itself is
                    // never written to the stream in this method.
                    devicePin = device.getPin();
                }
            }
        }

        // The finally clause runs on every exit from here on, including the
        // UnsupportedOperationException for unknown types and any exception raised while parsing.
        try
        {
            // Every later step writes into or patches this writer, so its position at each point
            // fixes the slot indices used afterwards.
            final MarkupBinaryWriter mbw = new MarkupBinaryWriter(gatewayAttributes, output);

            // These are the fixed leading bytes of the preamble. Their order decides the offsets
            // at which the later slots are reserved, so adding or reordering a write shifts every
            // index passed to the handler.
            mbw.writeByte(16);
            // Most entries below have the same shape: a byte, then getCompressedIntSize of a value
            // as a compressed int, then a compressed int.
            mbw.writeByte(8);
            
            // The size written here is computed for 10, while the value after it is 11.
            mbw.writeCompressedInt( MarkupBinaryWriter
                                    .getCompressedIntSize(10));
            mbw.writeCompressedInt(11);

            // This uses the size-then-value layout for the value 4. transcodeLegacy writes the
            // same 4 for versions of 16007 or above and 3 for older ones.
            mbw.writeByte(2);
            mbw.writeCompressedInt(MarkupBinaryWriter.getCompressedIntSize(4));
            mbw.writeCompressedInt(4);
            // The content type bytes follow this byte.
            mbw.writeByte(9);

            // getBytes() uses the platform default charset; for the ASCII type names accepted
            // below, that gives one byte per character.
            mbw.writeByteArray(contentType.getBytes());
            // The compressed 5 after this byte comes directly before the reserved charset slot.
            mbw.writeByte(3);
            mbw.writeCompressedInt(5);

            // reserve a slot for the charset id, patched once the encoding is known
            final int charsetIndex = mbw.reserveSlot();
            
            // A return of -1 means no value; only then is the tag 5 entry left out. The preamble
            // length therefore varies, and slots reserved afterwards sit at different positions.
            final int hintedCharset = mbw.getOptionalValue();
            if (hintedCharset != -1)
            {
                // The entry uses the size-then-value layout with the value returned by
                // getOptionalValue.
                mbw.writeByte(5);
                mbw.writeCompressedInt(MarkupBinaryWriter.getCompressedIntSize(hintedCharset));
                mbw.writeCompressedInt(hintedCharset);
            }

            // Written only when a device was found. The value is always 1, so the entry acts as a
            // presence flag.
            if (devicePin != null)
            {
                mbw.writeByte(6);
                mbw.writeCompressedInt(MarkupBinaryWriter.getCompressedIntSize(1));
                mbw.writeCompressedInt(1);
            }

            // The value 10 after this byte is followed by the two slots reserved next.
            mbw.writeByte(7);
            mbw.writeCompressedInt(10);

            // headerIndex is passed to RhtmlTranscoder; this method never patches it.
            final int headerIndex = mbw.reserveSlot();
            // a second slot is reserved but not used here
            mbw.reserveSlot();

            // Starts at -1 until one of the branches below assigns it; both branches do, so it is
            // never -1 by the time the length is patched.
            int payloadIndex = -1;

            // A single zero byte is written before the payload length field.
            mbw.writeByte(0);

            // Records whether the length must be patched at the end. It stays false when the
            // writer has no slot, in which case a zero length is written instead.
            boolean potentialSizeInfo = false;
            // hasSlot decides both the length handling here and, at the end, whether the buffered
            // array or null is returned.
            if (mbw.hasSlot())
            {
                // Example: if this slot is reserved at index 40 and the handler leaves the
                // position at 1040, the length patched at the end is 1040 - 40 = 1000.
                payloadIndex = mbw.reserveSlot();

                // The payload length is patched into the slot at the end.
                potentialSizeInfo = true;
            }
            else
            {
                // The payload length marker, field is always there.
                mbw.writeCompressedInt(0);
                // Without a slot the written length stays 0. payloadIndex records where the
                // payload begins, but on this path it is not read again because potentialSizeInfo
                // stays false.
                payloadIndex = mbw.getPosition();
            }

            // Only these three types are transcoded here. text/xml, which transcodeLegacy accepts,
            // throws below like any other type.
            if (contentType.equalsIgnoreCase("text/html") || contentType.equalsIgnoreCase("application/xhtml+xml")
                || contentType.equalsIgnoreCase("application/vnd.wap.xhtml+xml"))
            {
                // The content type goes into position 0 of the helper, alongside the charset
                // candidates set earlier.
                encodingHelper.setContentType(0, contentType);
                // RhtmlTranscoder receives both reserved indices and the charset helper. Unlike
                // transcodeLegacy, this method never patches charsetIndex itself.
                final RhtmlTranscoder ch = new RhtmlTranscoder(mbw, url, profileFetcher, httpFetcher,
                    gatewayAttributes, encodingHelper, contentType, completionListener, xRimGwPropertiesInt, headerIndex, charsetIndex);
                // parseDocument consumes the whole input array. endDocument must follow before the
                // payload length is measured, so that everything the handler writes is counted.
                ch.parseDocument(input);
                ch.endDocument();
            }
            else
            {
                // The message text comes from the TranscoderLogger resource under UNKNOWN_TYPE.
                // The preamble already written stays in the writer, and the finally block still
                // shuts down the fetchers.
                throw new UnsupportedOperationException(TranscoderLogger.getResource("UNKNOWN_TYPE"));
            }

            // Patch the payload length into the reserved slot
            if (potentialSizeInfo)
            {
                // The length is measured after endDocument, so it covers everything written from
                // the slot onward.
                mbw.patchSlot(payloadIndex, mbw.getPosition() - payloadIndex);
            }

            // Both calls come after the length patch, so any bytes flushed or returned already
            // carry the final length.
            mbw.trim();
            mbw.flush();

            // Non-null only when the writer reports a slot. Otherwise callers get null even after
            // a successful transcode, as the transcode documentation allows.
            if (mbw.hasSlot())
            {
                return mbw.getArray();
            }
            else
            {
                return null;
            }
        }
        finally
        {
            // Each fetcher created for this call is shut down on every exit path; the null checks
            // cover a profile that did not pass the check.
            if (null != httpFetcher)
            {
                httpFetcher.shutdown();
            }
            
            if (null != profileFetcher)
            {
                profileFetcher.shutdown();
            }
        }
    }
    
    /**
     * Implementation of the transcode method for legacy documents. Transcodes the content at input to a new format at output.
     * 
     * @param contentType The content type of the response input
     * @param charset The character encoding of the input
     * @param input The content input that needs to be transcoded
     * @param gatewayAttributes A table of attributes made available by the gateway
     * @param responseHeaders A table of headers that need to be preserved with the response
     * @param url The URL of the content
     * @param output This stream will be populated with the transcoded content
     * @param completionListener The listener to call when the operation is complete
     * @param xRimGwPropertiesInt The version number of the gateway properties
     * @return The buffered transcoded content, or null if there is none
     */
    private static byte[] transcodeLegacy(String contentType, String charset, byte[] input, Hashtable gatewayAttributes, Hashtable responseHeaders,
        URL url, OutputStream output, CompletionListener completionListener, int xRimGwPropertiesInt)
    {
        // As in transcodeHtml5, the fetchers exist only when the profile passes
        // isDottedNumericHost, and the finally block shuts them down.
        ProfileFetcher profileFetcher = null;
        HttpFetcher httpFetcher = null;
        // Only its nullness affects the preamble below.
        String devicePin = null;

        // Drop a charset that is not supported or not valid
        if (charset != null)
        {
            // Charset.isSupported throws IllegalCharsetNameException for a syntactically illegal
            // name instead of returning false. Both outcomes end with charset null, which sends
            // markup through sniffing and plain text through guessEncoding.
            try
            {
                // A legal name that this JVM does not know returns false and is dropped too.
                if (!Charset.isSupported(charset))
                {
                    charset = null;
                }
            }
            catch (final IllegalCharsetNameException e)
            {
                charset = null;
            }
        }

        // Without gateway attributes there is no fetcher, forced charset or device entry, and the
        // validated caller charset is used as is.
        if (gatewayAttributes != null)
        {
            final String profile = (String) gatewayAttributes.get("profile");
            if (profile != null)
            {
                // The same last-segment test as transcodeHtml5; for example "/4.1.2" passes and
                // "/10.0.0" fails.
                if (isDottedNumericHost(profile))
                {
                    profileFetcher = new ProfileFetcher(gatewayAttributes, url);
                    httpFetcher = new HttpFetcher(gatewayAttributes, url);
                }
            }

            // check to see if the gateway tells us the character set to use
            final String temp = (String) gatewayAttributes.get("x-rim-force-charset");

            // A forced charset replaces the caller's even when that one was valid. It is applied
            // after the support check above, so it is used as given.
            if (temp != null)
            {
                charset = temp;
            }

            // The device lookup needs both ids, the same as in transcodeHtml5.
            final String dvid = (String) gatewayAttributes.get("x-rim-deviceid");
            final String bsmid = (String) gatewayAttributes.get("x-rim-bsm-id");
            if (dvid != null && bsmid != null)
            {
                final BsmDevice device = BsmDevice.lookup(dvid, bsmid);
                // A failed lookup returns null, which leaves devicePin null and leaves out the
                // device entry.
                if (null != device)
                {
                    devicePin = device.getPin();
                }
            }
        }

        // The finally clause runs on every exit from here, including UnsupportedOperationException
        // and exceptions from parsing or decoding.
        try
        {
            // One writer per call; the first handler and any retry handler both write into it.
            final MarkupBinaryWriter mbw = new MarkupBinaryWriter(gatewayAttributes, output);

            // The same leading bytes as transcodeHtml5, except that the compressed value after 8
            // is 10 here.
            mbw.writeByte(16);
            mbw.writeByte(8);
            mbw.writeCompressedInt(MarkupBinaryWriter.getCompressedIntSize(10));
            mbw.writeCompressedInt(10);

            mbw.writeByte(2);
            // Gateways at packed version 16007 or above get the value 4, matching transcodeHtml5;
            // older gateways get 3, written after the size computed for 1.
            if (xRimGwPropertiesInt >= 16007)
            {
                mbw.writeCompressedInt(MarkupBinaryWriter
                    .getCompressedIntSize(4));
                mbw.writeCompressedInt(4);
            }
            else
            {
                mbw.writeCompressedInt(MarkupBinaryWriter
                    .getCompressedIntSize(1));
                mbw.writeCompressedInt(3);
            }
            mbw.writeByte(9);

            // Platform default charset bytes of the type name, one byte per character for the
            // ASCII names accepted below.
            mbw.writeByteArray(contentType.getBytes());
            mbw.writeByte(3);
            mbw.writeCompressedInt(5);

            // reserve a slot for the charset id, patched once the encoding is known
            final int charsetIndex = mbw.reserveSlot();
            
            // -1 means no value, so the tag 5 entry is left out and the slots reserved after it
            // shift forward.
            final int hintedCharset = mbw.getOptionalValue();
            if (hintedCharset != -1)
            {
                mbw.writeByte(5);
                mbw.writeCompressedInt(MarkupBinaryWriter.getCompressedIntSize(hintedCharset));
                mbw.writeCompressedInt(hintedCharset);
            }

            // Written only when a device was found, with the constant value 1.
            if (devicePin != null)
            {
                mbw.writeByte(6);
                mbw.writeCompressedInt(MarkupBinaryWriter.getCompressedIntSize(1));
                mbw.writeCompressedInt(1);
            }

            mbw.writeByte(7);
            mbw.writeCompressedInt(10);

            // headerIndex goes to the handler constructors below. charsetIndex stays with this
            // method, which patches it before parsing and again on a retry.
            int headerIndex = mbw.reserveSlot();
            // a second slot is reserved but not used here
            mbw.reserveSlot();

            // Both branches below assign it; it is also the truncation point for a retry after
            // EncodingSniffException.
            int payloadIndex = -1;

            mbw.writeByte(0);

            // potentialSizeInfo, encoding and charsetLen carry state into the content-type
            // branches. encoding starts as the validated or forced charset and may be replaced by
            // a guess; charsetLen is the BOM length to skip.
            boolean potentialSizeInfo = false;
            // Can still be null here; each branch below fills it by guessing when it is.
            String encoding = charset;
            // Stays 0 unless an encoding is guessed, so a caller or gateway charset always decodes
            // from byte 0, BOM included.
            int charsetLen = 0;
            // As in transcodeHtml5, this choice also decides whether the buffered array or null is
            // returned.
            if (mbw.hasSlot())
            {
                payloadIndex = mbw.reserveSlot();

                // The payload length is patched into the slot at the end.
                potentialSizeInfo = true;
            }
            else
            {
                // The payload length marker, field is always there.
                mbw.writeCompressedInt(0);

                // A retry after EncodingSniffException truncates to this position, so the zero
                // length marker written just before survives the truncation.
                payloadIndex = mbw.getPosition();
            }

            // text/xml is accepted here but not in transcodeHtml5.
            if (contentType.equalsIgnoreCase("text/html") || contentType.equalsIgnoreCase("text/xml")
                || contentType.equalsIgnoreCase("application/xhtml+xml")
                || contentType.equalsIgnoreCase("application/vnd.wap.xhtml+xml"))
            {
                // Tells the handler whether the encoding was guessed. It is false when a charset
                // came from the caller or the gateway, and on the retry.
                boolean sniffer = false;
                // Only when neither the caller nor the gateway supplied a usable charset.
                if (null == encoding)
                {
                    // Since we do not know the encoding, sniff the document
                    String defaultEncoding = null;
                    if (gatewayAttributes != null)
                    {
                        // The gateway's default charset steers guessEncoding instead of being used
                        // directly.
                        defaultEncoding = (String) gatewayAttributes.get("x-rim-default-charset");
                    }
                    if (defaultEncoding != null)
                    {
                        encoding = RawContentEncoding.guessEncoding(input, defaultEncoding);
                    }
                    else
                    {
                        // Use a default algorithm
                        encoding = RawContentEncoding.guessEncoding(input);
                    }
                    // The offset after a byte order mark, or 0 when there is none; it is computed
                    // only here and in the plain-text branch.
                    charsetLen = RawContentEncoding.getOffsetAfterBOM(input);
                    // Set only on this guessing path.
                    sniffer = true;

                }

                // An EncodingSniffException from the first parse triggers exactly one retry with
                // the encoding that the exception carries.
                try
                {
                    AbstractHtmlContentHandler ch;
                    // The same 16007 threshold as dispatchTranscode. The final constructor
                    // argument is true here and false in the text/plain branch.
                    if (xRimGwPropertiesInt >= 16007)
                    {
                        ch = new StyleAwareHtmlTranscoder(mbw, url, profileFetcher, httpFetcher,
                            gatewayAttributes, responseHeaders, sniffer, encoding, contentType, input, completionListener, xRimGwPropertiesInt, headerIndex,
                            true);
                    }
                    else
                    {
                        ch = new HtmlTranscoder(mbw, url, profileFetcher,
                            httpFetcher, gatewayAttributes, responseHeaders, sniffer, encoding, contentType, input, completionListener, xRimGwPropertiesInt, headerIndex,
                            true);
                    }
                    // use our streaming parser
                    HtmlDocumentParser xrp = new HtmlDocumentParser(ch);

                    // The charset id is patched before parsing, from the encoding known at that
                    // point. A later EncodingSniffException repatches it with the sniffed one. getCharsetId
                    // gives 0 for a null name and for a name it does not know.
                    mbw.patchSlot(charsetIndex, getCharsetId(encoding));
                    // Example: a 100-byte input with a 3-byte BOM gives charsetLen 3, and a
                    // 97-byte copy starting at input[3] is parsed.
                    if (charsetLen > 0)
                    {
                        // we need to skip the BOM and parse the remaining bytes
                        final byte[] xincoming = new byte[input.length - charsetLen];
                        System.arraycopy(input, charsetLen, xincoming, 0, xincoming.length);
                        // InputSourceFactory pairs the bytes with the chosen name, which may be a
                        // guessed encoding.
                        xrp.parse(InputSourceFactory.createInputSource(
                            xincoming, encoding));
                    }
                    else
                    {
                        // Used when there is no BOM to skip or the charset was known: the whole
                        // input is parsed.
                        xrp.parse(InputSourceFactory.createInputSource(
                            input, encoding));
                    }
                }
                catch (EncodingSniffException e)
                {
                    // the document names another encoding: discard the output
                    // and parse the document again with that encoding
                    try
                    {
                        // The encoding carried by the exception replaces the first one for the
                        // retry.
                        final String sniffedEncoding = e.getEncoding();
                        // Truncates the writer to payloadIndex, dropping what the first handler
                        // wrote while keeping the preamble and the reserved slots.
                        mbw.setLength(payloadIndex);
                        // Rewrites the charset slot with the id of the sniffed name, overriding
                        // the value patched before the first parse.
                        mbw.patchSlot(charsetIndex, getCharsetId(sniffedEncoding));
                        // Both fetchers are reset before the second handler reuses them; a null
                        // fetcher is skipped.
                        if (null != httpFetcher)
                        {
                            httpFetcher.reset();
                        }
                        
                        if (null != profileFetcher)
                        {
                            profileFetcher.reset();
                        }

                        AbstractHtmlContentHandler hh;
                        // The handler class is chosen as on the first attempt, but sniffer is
                        // false and sniffedEncoding is used. The retry parses the full input, BOM
                        // included, because charsetLen is not applied again.
                        if (xRimGwPropertiesInt >= 16007)
                        {
                            hh = new StyleAwareHtmlTranscoder(mbw, url, profileFetcher, httpFetcher,
                                gatewayAttributes, responseHeaders, false, sniffedEncoding, contentType, input, completionListener, xRimGwPropertiesInt,
                                headerIndex, true);
                        }
                        else
                        {
                            hh = new HtmlTranscoder(mbw, url, profileFetcher,
                                httpFetcher, gatewayAttributes, responseHeaders, false, sniffedEncoding, contentType, input, completionListener, xRimGwPropertiesInt,
                                headerIndex, true);
                        }

                        // use our streaming parser
                        new HtmlDocumentParser(hh).parse(InputSourceFactory.createInputSource(input, sniffedEncoding));
                    }
                    catch (final EncodingSniffException e2)
                    {
                        // a second encoding change is ignored
                    }
                }

            }
            else if (contentType.equalsIgnoreCase("text/plain"))
            {
                // The content is plain text - the only handling we need to do here is
                // determine the encoding!
                if (null == charset)
                {
                    // The same guessing as the markup branch. It tests charset, which still equals
                    // encoding at this point, and the handlers below receive sniffer false in
                    // every case.
                    String defaultEncoding = null;
                    if (gatewayAttributes != null)
                    {
                        defaultEncoding = (String) gatewayAttributes.get("x-rim-default-charset");
                    }
                    // A default charset from the gateway guides the guess.
                    if (defaultEncoding != null)
                    {
                        encoding = RawContentEncoding.guessEncoding(input, defaultEncoding);
                    }
                    else
                    {
                        // Use a default algorithm
                        encoding = RawContentEncoding.guessEncoding(input);
                    }
                    // The BOM length is skipped only when the encoding was guessed.
                    charsetLen = RawContentEncoding.getOffsetAfterBOM(input);
                }

                // Typed as MarkupContentHandler because only startDocument, characters and
                // endDocument are driven here, with no parser involved.
                final MarkupContentHandler handler;
                // The same threshold picks the style-aware handler; the final argument false sets
                // this case apart from the markup branch.
                if (xRimGwPropertiesInt >= 16007)
                {
                    handler = new StyleAwareHtmlTranscoder(mbw, url, profileFetcher, httpFetcher,
                        gatewayAttributes, responseHeaders, false, encoding, contentType, input, completionListener, xRimGwPropertiesInt, headerIndex, false);
                }
                else
                {
                    handler = new HtmlTranscoder(mbw, url, profileFetcher, httpFetcher,
                        gatewayAttributes, responseHeaders, false, encoding, contentType, input, completionListener, xRimGwPropertiesInt, headerIndex, false);
                }
                // startDocument must come before any characters call, and endDocument after the
                // last one.
                handler.startDocument();

                // Since we do not have to look for markup,
                // we can translate directly from the bytes
                char[] xmitted;
                // new String(bytes, name) throws UnsupportedEncodingException for an unknown name.
                // charsetIndex is patched only after a successful decode; on failure the catch
                // decodes the whole input, BOM included, with the platform default and leaves the
                // charset slot unpatched.
                try
                {
                    if (charsetLen > 0)
                    {
                        // skip the BOM
                        final byte[] xincoming = new byte[input.length - charsetLen];
                        System.arraycopy(input, charsetLen, xincoming, 0, xincoming.length);
                        // Example: 100 input bytes with a 3-byte BOM decode from a 97-byte copy.
                        xmitted = new String(xincoming, encoding).toCharArray();
                    }
                    else
                    {
                        xmitted = new String(input, encoding).toCharArray();
                    }

                    // Patched after the decode succeeds, so the slot carries the id of the
                    // encoding that was actually used.
                    mbw.patchSlot(charsetIndex, getCharsetId(encoding));
                }
                catch (final UnsupportedEncodingException e)
                {
                    // Just use the default char set encoding for the platform
                    xmitted = new String(input).toCharArray();
                }

                // xlen carries each chunk length into the loop update, so xtot advances by exactly
                // the characters just sent.
                int xlen = 0;
                // Example: 20000 characters go out as 8192, 8192 and 3616. An empty text sends no
                // characters call but still gets startDocument and endDocument.
                for (int xtot = 0; xtot < xmitted.length; xtot += xlen)
                {
                    // Break into smaller chunks if too many characters
                    xlen = Math.min(8 * 1024, xmitted.length - xtot);

                    // No markup (start or end tags) is possible, just output all characters
                    handler.characters(xmitted, xtot, xlen);
                }
                // Must follow the last chunk and come before the payload length is measured.
                handler.endDocument();
            }
            else
            {
                // Any other type throws after the preamble is written; the finally block still
                // shuts down the fetchers.
                throw new UnsupportedOperationException(TranscoderLogger.getResource("UNKNOWN_TYPE"));
            }

            // Patch the payload length into the reserved slot
            if (potentialSizeInfo)
            {
                // Measured after endDocument or after the parse, so a retry counts only what the
                // second handler wrote.
                mbw.patchSlot(payloadIndex, mbw.getPosition() - payloadIndex);
            }

            mbw.trim();
            mbw.flush();

            // Returns the array only when the writer has a slot; otherwise the result is null.
            if (mbw.hasSlot())
            {
                return mbw.getArray();
            }
            else
            {
                return null;
            }
        }
        finally
        {
            // Shuts down each fetcher created for this call, on every exit path.
            if (null != httpFetcher)
            {
                httpFetcher.shutdown();
            }
            
            if (null != profileFetcher)
            {
                profileFetcher.shutdown();
            }
        }
    }

    /**
     * Add a query param. No memory is allocated except to grow the StringBuffer as needed
     * 
     * @param sb
     * @param key
     * @param value
     */
    public static void appendQueryParam(StringBuffer sb, String key, String value)
    {
        // no name? don't print anything
        if (key == null || key.length() <= 0) return;

        // Add it to the param list already
        int len = sb.length();
        // No separator is added to an empty buffer or to one ending in '?' or '&'. For example,
        // "page?" with (q, "a b") gives "page?q=a+b", while "page?x=1" gives "page?x=1&q=a+b".
        if (len > 0)
        {
            char last = sb.charAt(len - 1);
            // A buffer that already ends in a separator gets no second one, so repeated calls
            // never produce "&&".
            if (last != '?' && last != '&') sb.append('&');
        }

        // The key is encoded the same way as the value, so spaces in a key become '+'.
        appendEncoded(sb, key);
        // The '=' is always written, so a null or empty value yields "key=" with nothing after it.
        sb.append('=');

        // Append the encoded form of the value
        if (value != null && value.length() > 0) appendEncoded(sb, value);
    }

    /**
     * Appends key or value to the query string. Encodes as we go.
     * 
     * @param sb
     * @param str
     */
    private static void appendEncoded(StringBuffer sb, String str)
    {
        // Each UTF-16 char is handled on its own, so a surrogate pair becomes two separate
        // escapes.
        int len = str.length();
        for (int x = 0; x < len; x++)
        {
            char ch = str.charAt(x);

            // '\n' becomes %0D%0A, while a lone '\r' falls to the %XX branch as %0D, so "\r\n"
            // becomes %0D%0D%0A.
            if (ch == ' ')
                sb.append('+');
            else if (ch == '\n')
                sb.append("%0D%0A");
            else if (ch == '-' || ch == '_' || ch == '.' || ch == '*')
                sb.append((char) ch);
            else if (ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z')
                sb.append((char) ch);
            else
            {
                // Need to %XX encode this character
                sb.append('%');
                // Only the low eight bits of the char are encoded, because hexDigit masks each
                // nibble. '/' (0x2F) gives %2F, and a char above 0xFF gives the escape of its low
                // byte: 0x20AC gives %AC.
                sb.append((char) hexDigit(ch >> 4));
                sb.append((char) hexDigit(ch));
            }
        }
    }

    /**
     * Returns lo when val is below it, high when val is above it, and val otherwise; clamp(0, 15,
     * 10) = 10 and clamp(0, -3, 10) = 0. lo is tested first, so when lo > high any val below lo
     * gives lo and any other val gives high.
     */
    public static int clamp(int lo, int val, int high)
    {
        if (val < lo)
            return lo;
        else if (val > high)
            return high;
        else
            return val;
    }

    /**
     * Maps the low four bits of val to an uppercase hex digit and ignores the rest: hexDigit(11) =
     * 'B' and hexDigit(0x2F) = 'F'. Negative values also work, because & 0xf leaves 0 to 15.
     */
    public static char hexDigit(int val)
    {
        val &= 0xf;
        // '0' + 9 gives '9'; for 10 to 15, 'A' + (val - 10) gives 'A' to 'F'.
        if (val < 10)
            return (char) ('0' + val);
        else
            return (char) ('A' + (val - 10));
    }
    
    // private constants used by the internal state machine in isDottedNumericHost below
    private static final int DNH_INIT = 0;
    /**
     * State after the first '.', while the middle digits are read.
     */
    private static final int DNH_TWO  = 1;
    /**
     * State after the second '.'; the next character decides the result.
     */
    private static final int DNH_ONE  = 2;
    /**
     * Rejecting state; the loop condition stops scanning as soon as it is set.
     */
    private static final int DNH_ERR  = -1;
    
    /**
     * Checks whether the last path segment of the given string starts with a dotted number
     * of the form major.minor.digit, where each major digit is 3-9 and, when a major digit
     * is 3, each minor digit is 6-9.
     * 
     * @param urlStr
     * @return true if the segment matches
     */
    private static boolean isDottedNumericHost(String urlStr)
    {
        // A null string is rejected before any index is computed.
        if (urlStr == null) return false;
        
        int len = urlStr.length();
        int x   = 0;
        // Scanning starts in DNH_INIT, reading the leading digits.
        int s   = DNH_INIT;
        char c;
        
        // only look at the text after the last '/'
        x = urlStr.lastIndexOf( '/' ) + 1;
        
        boolean done  = false;
        // Set once any '3' appears among the leading digits, not only the first one; from then on
        // every middle digit must be 6 to 9. So "43.5.1" is rejected at the 5.
        boolean isDNS = false;
        // Stops on DNH_ERR or at the end of the string. Running out of characters before the
        // deciding one falls through to false.
        while ( !done && s != DNH_ERR && x < len )
        {
            // Trace for "x/4.1.2": scanning starts at '4' (valid in INIT), '.' moves to DNH_TWO,
            // '1' is a valid middle digit, '.' moves to DNH_ONE, and '2' is a digit, so true is
            // returned.
            c = urlStr.charAt( x );
            switch ( s )
            {
                // An empty leading part is accepted: ".5.1" goes straight to DNH_TWO and returns
                // true.
                case DNH_INIT:
                    // digits 3-9 until the first '.'
                    if ( c == '.' )
                    {
                        s = DNH_TWO;
                    }
                    else if ( c < '3' || c > '9' )
                    {
                        // "10.0.0" fails at the '1', and a letter fails here too.
                        s = DNH_ERR;  // bad 
                    }
                    else if ( c == '3' )
                    {
                        isDNS = true; // minor digits must then be 6-9
                    }
                    break;
                    
                case DNH_TWO:
                    // Middle digits may be empty, so "4..1" returns true.
                    if ( c == '.' )
                    {
                        s = DNH_ONE;
                    }
                    else if ( isDNS && ( c < '6' || c > '9' ) )
                    {
                        // Example: "3.5.0" fails here, while "3.6.0" and "3.99.1" pass.
                        s = DNH_ERR;  // bad 
                    }
                    else if ( !isDNS && (c < '0' || c > '9' ) )
                    {
                        // Without a leading '3', any decimal digit is allowed, so "4.0.0" passes.
                        s = DNH_ERR;  // bad 
                    }
                    break;
                    
                // Only one character after the second '.' is examined: "4.1.2x" returns true and
                // "4.1.x" returns false.
                case DNH_ONE:
                    // the first character after the second '.' decides
                    return c >= '0' && c <= '9';
                    
            // No other state reaches the switch, because DNH_ERR ends the loop first.
            default :
                break;
            }
            
            // Advances one character per pass, whatever the state.
            x++;
        }
        
        // Reached when the string ends in DNH_INIT or DNH_TWO, or after DNH_ERR; for example "4.1"
        // and "4.1." both give false.
        return false;
    }
  
    /**
     * Maps a charset name to a numeric id by switching on hashLowerCase of the name, so the lookup
     * ignores case and needs no string table. Because only the hash is compared, any string that
     * shares a listed hash gets that id; the 3398 and 3401 cases are the only ones that also
     * compare the name itself. Several hashes map to the same id, so distinct names can share an
     * id.
     */
    protected static int getCharsetId(String charset)
    {
        // 0 is the result whenever no case below matches.
        int charsetId=0;

        // The null check comes first because hashLowerCase calls toLowerCase on its argument.
        if(null!=charset)
        {
            // maps the lower case hash of a charset name to its id
            switch(hashLowerCase(charset))
            {
                // The cases are ordered by hash value, which carries no meaning. Adding a name
                // means computing hashLowerCase of it and adding a case; a duplicate hash would be
                // a compile error in this switch.
                case -2144209793:
                    charsetId = 36;
                    break;
                case -2144209791:
                    charsetId = 36;
                    break;
                case -2131763264:
                    charsetId = 29;
                    break;
                case -2122550638:
                    charsetId = 46;
                    break;
                case -2113382244:
                    charsetId = 2006;
                    break;
                case -2060893881:
                    charsetId = 53;
                    break;
                case -2045896910:
                    charsetId = 2013;
                    break;
                case -2034918256:
                    charsetId = 4;
                    break;
                case -2034918255:
                    charsetId = 5;
                    break;
                case -2034918254:
                    charsetId = 6;
                    break;
                case -2034918253:
                    charsetId = 7;
                    break;
                case -2034918252:
                    charsetId = 8;
                    break;
                case -2034918251:
                    charsetId = 9;
                    break;
                case -2034918250:
                    charsetId = 10;
                    break;
                case -2034918249:
                    charsetId = 11;
                    break;
                case -2034918248:
                    charsetId = 12;
                    break;
                case -1984953051:
                    charsetId = 21;
                    break;
                case -1974496310:
                    charsetId = 32;
                    break;
                case -1966334889:
                    charsetId = 2075;
                    break;
                case -1966334871:
                    charsetId = 2076;
                    break;
                case -1966188813:
                    charsetId = 2036;
                    break;
                case -1962458633:
                    charsetId = 16;
                    break;
                case -1959368614:
                    charsetId = 1003;
                    break;
                case -1937845049:
                    charsetId = 2011;
                    break;
                case -1922252870:
                    charsetId = 70;
                    break;
                case -1919418912:
                    charsetId = 33;
                    break;
                case -1918968457:
                    charsetId = 31;
                    break;
                case -1910200626:
                    charsetId = 14;
                    break;
                case -1910122726:
                    charsetId = 2091;
                    break;
                case -1905440398:
                    charsetId = 2066;
                    break;
                case -1905400752:
                    charsetId = 2067;
                    break;
                case -1905342947:
                    charsetId = 2069;
                    break;
                case -1884495006:
                    charsetId = 3;
                    break;
                case -1880668056:
                    charsetId = 71;
                    break;
                case -1851967095:
                    charsetId = 18;
                    break;
                case -1850211454:
                    charsetId = 2015;
                    break;
                case -1842235170:
                    charsetId = 2103;
                    break;
                case -1833170449:
                    charsetId = 2014;
                    break;
                case -1812730880:
                    charsetId = 117;
                    break;
                case -1790097039:
                    charsetId = 2023;
                    break;
                case -1743817573:
                    charsetId = 2102;
                    break;
                case -1743307123:
                    charsetId = 2104;
                    break;
                case -1741766315:
                    charsetId = 2016;
                    break;
                case -1741069081:
                    charsetId = 2089;
                    break;
                case -1741068217:
                    charsetId = 2090;
                    break;
                case -1741046056:
                    charsetId = 2091;
                    break;
                case -1741046055:
                    charsetId = 2092;
                    break;
                case -1741046054:
                    charsetId = 2093;
                    break;
                case -1741046053:
                    charsetId = 2094;
                    break;
                case -1741046052:
                    charsetId = 2095;
                    break;
                case -1741046051:
                    charsetId = 2096;
                    break;
                case -1741046050:
                    charsetId = 2097;
                    break;
                case -1741046049:
                    charsetId = 2098;
                    break;
                case -1741046048:
                    charsetId = 2099;
                    break;
                case -1741046047:
                    charsetId = 2100;
                    break;
                case -1726979925:
                    charsetId = 49;
                    break;
                case -1715582894:
                    charsetId = 25;
                    break;
                case -1712453471:
                    charsetId = 2092;
                    break;
                case -1711752910:
                    charsetId = 110;
                    break;
                case -1711752909:
                    charsetId = 111;
                    break;
                case -1711752908:
                    charsetId = 112;
                    break;
                case -1707781316:
                    charsetId = 91;
                    break;
                case -1697335470:
                    charsetId = 97;
                    break;
                case -1693356160:
                    charsetId = 69;
                    break;
                case -1676540492:
                    charsetId = 2098;
                    break;
                case -1660496941:
                    charsetId = 1020;
                    break;
                case -1654297158:
                    charsetId = 2094;
                    break;
                case -1640626337:
                    charsetId = 1016;
                    break;
                case -1622059794:
                    charsetId = 2105;
                    break;
                case -1621611264:
                    charsetId = 48;
                    break;
                case -1617296749:
                    charsetId = 79;
                    break;
                case -1612479797:
                    charsetId = 2008;
                    break;
                case -1604913499:
                    charsetId = 1010;
                    break;
                case -1548321449:
                    charsetId = 2015;
                    break;
                case -1530880019:
                    charsetId = 2025;
                    break;
                case -1524727969:
                    charsetId = 81;
                    break;
                case -1524727965:
                    charsetId = 82;
                    break;
                case -1524726047:
                    charsetId = 84;
                    break;
                case -1524726043:
                    charsetId = 85;
                    break;
                case -1517665991:
                    charsetId = 45;
                    break;
                case -1506442267:
                    charsetId = 76;
                    break;
                case -1501908674:
                    charsetId = 17;
                    break;
                case -1494112134:
                    charsetId = 71;
                    break;
                case -1471866864:
                    charsetId = 2028;
                    break;
                case -1471866863:
                    charsetId = 2029;
                    break;
                case -1471864822:
                    charsetId = 2030;
                    break;
                case -1471864821:
                    charsetId = 2031;
                    break;
                case -1471864820:
                    charsetId = 2032;
                    break;
                case -1471864818:
                    charsetId = 2033;
                    break;
                case -1471864817:
                    charsetId = 2034;
                    break;
                case -1471864794:
                    charsetId = 2035;
                    break;
                case -1471864793:
                    charsetId = 2036;
                    break;
                case -1471864790:
                    charsetId = 2037;
                    break;
                case -1471864789:
                    charsetId = 2038;
                    break;
                case -1471864763:
                    charsetId = 2039;
                    break;
                case -1471864756:
                    charsetId = 2040;
                    break;
                case -1471863058:
                    charsetId = 2041;
                    break;
                case -1471863055:
                    charsetId = 2042;
                    break;
                case -1471863054:
                    charsetId = 2043;
                    break;
                case -1471862159:
                    charsetId = 2044;
                    break;
                case -1471859120:
                    charsetId = 2045;
                    break;
                case -1471859116:
                    charsetId = 2046;
                    break;
                case -1471859114:
                    charsetId = 2047;
                    break;
                case -1471859090:
                    charsetId = 2048;
                    break;
                case -1471859089:
                    charsetId = 2049;
                    break;
                case -1471859087:
                    charsetId = 2050;
                    break;
                case -1471859086:
                    charsetId = 2051;
                    break;
                case -1471859085:
                    charsetId = 2052;
                    break;
                case -1471859084:
                    charsetId = 2086;
                    break;
                case -1471859082:
                    charsetId = 2053;
                    break;
                case -1471859081:
                    charsetId = 2054;
                    break;
                case -1471859059:
                    charsetId = 2055;
                    break;
                case -1471859058:
                    charsetId = 2056;
                    break;
                case -1471859028:
                    charsetId = 2057;
                    break;
                case -1471858996:
                    charsetId = 2058;
                    break;
                case -1471858312:
                    charsetId = 2059;
                    break;
                case -1471858310:
                    charsetId = 2061;
                    break;
                case -1471858276:
                    charsetId = 2062;
                    break;
                case -1470420798:
                    charsetId = 2080;
                    break;
                case -1456106409:
                    charsetId = 91;
                    break;
                case -1432458345:
                    charsetId = 74;
                    break;
                case -1425592199:
                    charsetId = 1003;
                    break;
                case -1424845936:
                    charsetId = 61;
                    break;
                case -1423991372:
                    charsetId = 2017;
                    break;
                case -1423174357:
                    charsetId = 2019;
                    break;
                case -1420783245:
                    charsetId = 78;
                    break;
                case -1411897749:
                    charsetId = 69;
                    break;
                case -1410364732:
                    charsetId = 2027;
                    break;
                case -1409670996:
                    charsetId = 9;
                    break;
                case -1393688026:
                    charsetId = 68;
                    break;
                case -1393054887:
                    charsetId = 80;
                    break;
                case -1392625648:
                    charsetId = 99;
                    break;
                case -1383736477:
                    charsetId = 1020;
                    break;
                case -1367243400:
                    charsetId = 2079;
                    break;
                case -1365124711:
                    charsetId = 23;
                    break;
                case -1363865873:
                    charsetId = 1016;
                    break;
                case -1355739504:
                    charsetId = 2063;
                    break;
                case -1351532406:
                    charsetId = 78;
                    break;
                case -1351532405:
                    charsetId = 79;
                    break;
                case -1351452763:
                    charsetId = 2026;
                    break;
                case -1351390763:
                    charsetId = 101;
                    break;
                case -1351120263:
                    charsetId = 2081;
                    break;
                case -1350892129:
                    charsetId = 1001;
                    break;
                case -1350877163:
                    charsetId = 100;
                    break;
                case -1350856572:
                    charsetId = 2083;
                    break;
                case -1346318035:
                    charsetId = 81;
                    break;
                case -1346318031:
                    charsetId = 82;
                    break;
                case -1346316113:
                    charsetId = 84;
                    break;
                case -1346316109:
                    charsetId = 85;
                    break;
                case -1342802612:
                    charsetId = 19;
                    break;
                case -1324309810:
                    charsetId = 99;
                    break;
                case -1318017697:
                    charsetId = 86;
                    break;
                case -1310352390:
                    charsetId = 2029;
                    break;
                case -1310095547:
                    charsetId = 2259;
                    break;
                case -1292375136:
                    charsetId = 18;
                    break;
                case -1292375103:
                    charsetId = 38;
                    break;
                case -1280894815:
                    charsetId = 74;
                    break;
                case -1274037754:
                    charsetId = 2097;
                    break;
                case -1270442168:
                    charsetId = 2010;
                    break;
                case -1263543650:
                    charsetId = 2001;
                    break;
                case -1263543649:
                    charsetId = 2002;
                    break;
                case -1263543646:
                    charsetId = 2003;
                    break;
                case -1254119555:
                    charsetId = 2025;
                    break;
                case -1239355591:
                    charsetId = 71;
                    break;
                case -1237774025:
                    charsetId = 64;
                    break;
                case -1237774024:
                    charsetId = 10;
                    break;
                case -1229941791:
                    charsetId = 2009;
                    break;
                case -1221227649:
                    charsetId = 11;
                    break;
                case -1208811817:
                    charsetId = 2090;
                    break;
                case -1205011428:
                    charsetId = 2057;
                    break;
                case -1195106400:
                    charsetId = 2028;
                    break;
                case -1195106399:
                    charsetId = 2029;
                    break;
                case -1195104358:
                    charsetId = 2030;
                    break;
                case -1195104357:
                    charsetId = 2031;
                    break;
                case -1195104356:
                    charsetId = 2032;
                    break;
                case -1195104354:
                    charsetId = 2033;
                    break;
                case -1195104353:
                    charsetId = 2034;
                    break;
                case -1195104330:
                    charsetId = 2035;
                    break;
                case -1195104329:
                    charsetId = 2036;
                    break;
                case -1195104326:
                    charsetId = 2037;
                    break;
                case -1195104325:
                    charsetId = 2038;
                    break;
                case -1195104299:
                    charsetId = 2039;
                    break;
                case -1195104292:
                    charsetId = 2040;
                    break;
                case -1195103424:
                    charsetId = 3;
                    break;
                case -1195102594:
                    charsetId = 2041;
                    break;
                case -1195102591:
                    charsetId = 2042;
                    break;
                case -1195102590:
                    charsetId = 2043;
                    break;
                case -1195102556:
                    charsetId = 2011;
                    break;
                case -1195101695:
                    charsetId = 2044;
                    break;
                case -1195099551:
                    charsetId = 2087;
                    break;
                case -1195098772:
                    charsetId = 4;
                    break;
                case -1195098657:
                    charsetId = 2009;
                    break;
                case -1195098656:
                    charsetId = 2045;
                    break;
                case -1195098655:
                    charsetId = 2010;
                    break;
                case -1195098652:
                    charsetId = 2046;
                    break;
                case -1195098650:
                    charsetId = 2047;
                    break;
                case -1195098626:
                    charsetId = 2048;
                    break;
                case -1195098625:
                    charsetId = 2049;
                    break;
                case -1195098624:
                    charsetId = 2013;
                    break;
                case -1195098623:
                    charsetId = 2050;
                    break;
                case -1195098622:
                    charsetId = 2051;
                    break;
                case -1195098621:
                    charsetId = 2052;
                    break;
                case -1195098620:
                    charsetId = 2086;
                    break;
                case -1195098618:
                    charsetId = 2053;
                    break;
                case -1195098617:
                    charsetId = 2054;
                    break;
                case -1195098595:
                    charsetId = 2055;
                    break;
                case -1195098594:
                    charsetId = 2056;
                    break;
                case -1195098564:
                    charsetId = 2057;
                    break;
                case -1195098532:
                    charsetId = 2058;
                    break;
                case -1195097848:
                    charsetId = 2059;
                    break;
                case -1195097847:
                    charsetId = 2060;
                    break;
                case -1195097846:
                    charsetId = 2061;
                    break;
                case -1195097812:
                    charsetId = 2062;
                    break;
                case -1184079110:
                    charsetId = 52;
                    break;
                case -1180723343:
                    charsetId = 1003;
                    break;
                case -1176868442:
                    charsetId = 92;
                    break;
                case -1169842005:
                    charsetId = 2075;
                    break;
                case -1169841987:
                    charsetId = 2076;
                    break;
                case -1154811817:
                    charsetId = 2021;
                    break;
                case -1152984335:
                    charsetId = 72;
                    break;
                case -1149254350:
                    charsetId = 2080;
                    break;
                case -1139769498:
                    charsetId = 2068;
                    break;
                case -1139182926:
                    charsetId = 46;
                    break;
                case -1131200986:
                    charsetId = 70;
                    break;
                case -1131111616:
                    charsetId = 72;
                    break;
                case -1127048709:
                    charsetId = 35;
                    break;
                case -1127048708:
                    charsetId = 21;
                    break;
                case -1127048706:
                    charsetId = 41;
                    break;
                case -1127048705:
                    charsetId = 42;
                    break;
                case -1127048704:
                    charsetId = 22;
                    break;
                case -1127048703:
                    charsetId = 43;
                    break;
                case -1127048702:
                    charsetId = 23;
                    break;
                case -1127048701:
                    charsetId = 44;
                    break;
                case -1127048700:
                    charsetId = 45;
                    break;
                case -1127048677:
                    charsetId = 24;
                    break;
                case -1127048673:
                    charsetId = 46;
                    break;
                case -1127048671:
                    charsetId = 47;
                    break;
                case -1127048640:
                    charsetId = 48;
                    break;
                case -1127048614:
                    charsetId = 49;
                    break;
                case -1127048609:
                    charsetId = 50;
                    break;
                case -1127048607:
                    charsetId = 51;
                    break;
                case -1127048585:
                    charsetId = 52;
                    break;
                case -1127048584:
                    charsetId = 53;
                    break;
                case -1127048581:
                    charsetId = 54;
                    break;
                case -1127048580:
                    charsetId = 55;
                    break;
                case -1127048578:
                    charsetId = 56;
                    break;
                case -1127048577:
                    charsetId = 57;
                    break;
                case -1127048554:
                    charsetId = 25;
                    break;
                case -1127048553:
                    charsetId = 58;
                    break;
                case -1127048545:
                    charsetId = 26;
                    break;
                case -1127048523:
                    charsetId = 59;
                    break;
                case -1127048488:
                    charsetId = 60;
                    break;
                case -1127048487:
                    charsetId = 61;
                    break;
                case -1127048486:
                    charsetId = 62;
                    break;
                case -1127048485:
                    charsetId = 63;
                    break;
                case -1127048484:
                    charsetId = 64;
                    break;
                case -1127048483:
                    charsetId = 65;
                    break;
                case -1127048461:
                    charsetId = 66;
                    break;
                case -1127048460:
                    charsetId = 67;
                    break;
                case -1127048459:
                    charsetId = 68;
                    break;
                case -1127048458:
                    charsetId = 69;
                    break;
                case -1127048457:
                    charsetId = 70;
                    break;
                case -1127048456:
                    charsetId = 71;
                    break;
                case -1127048455:
                    charsetId = 72;
                    break;
                case -1127048453:
                    charsetId = 73;
                    break;
                case -1127048452:
                    charsetId = 74;
                    break;
                case -1125953941:
                    charsetId = 77;
                    break;
                case -1125953928:
                    charsetId = 2084;
                    break;
                case -1125953925:
                    charsetId = 2088;
                    break;
                case -1125640956:
                    charsetId = 36;
                    break;
                case -1109877331:
                    charsetId = 4;
                    break;
                case -1109877330:
                    charsetId = 5;
                    break;
                case -1109877329:
                    charsetId = 6;
                    break;
                case -1109877328:
                    charsetId = 7;
                    break;
                case -1109877327:
                    charsetId = 12;
                    break;
                case -1109877326:
                    charsetId = 13;
                    break;
                case -1109877324:
                    charsetId = 110;
                    break;
                case -1092993773:
                    charsetId = 2082;
                    break;
                case -1076021958:
                    charsetId = 95;
                    break;
                case -1068854006:
                    charsetId = 2001;
                    break;
                case -1061776751:
                    charsetId = 54;
                    break;
                case -1052735182:
                    charsetId = 74;
                    break;
                case -1049493772:
                    charsetId = 2096;
                    break;
                case -1048500250:
                    charsetId = 41;
                    break;
                case -1045498811:
                    charsetId = 68;
                    break;
                case -1012870592:
                    charsetId = 2004;
                    break;
                case -986428721:
                    charsetId = 87;
                    break;
                case -966647089:
                    charsetId = 2007;
                    break;
                case -925389349:
                    charsetId = 2004;
                    break;
                case -920118824:
                    charsetId = 78;
                    break;
                case -920118811:
                    charsetId = 56;
                    break;
                case -920118804:
                    charsetId = 92;
                    break;
                case -920118789:
                    charsetId = 24;
                    break;
                case -920118783:
                    charsetId = 99;
                    break;
                case -920118744:
                    charsetId = 23;
                    break;
                case -920118723:
                    charsetId = 35;
                    break;
                case -920118714:
                    charsetId = 26;
                    break;
                case -920118699:
                    charsetId = 20;
                    break;
                case -920118649:
                    charsetId = 62;
                    break;
                case -920118619:
                    charsetId = 22;
                    break;
                case -920118592:
                    charsetId = 42;
                    break;
                case -920118559:
                    charsetId = 102;
                    break;
                case -920118469:
                    charsetId = 25;
                    break;
                case -920118402:
                    charsetId = 43;
                    break;
                case -920118324:
                    charsetId = 35;
                    break;
                case -920118248:
                    charsetId = 3;
                    break;
                case -920118122:
                    charsetId = 87;
                    break;
                case -887399494:
                    charsetId = 2104;
                    break;
                case -876725314:
                    charsetId = 49;
                    break;
                case -876725288:
                    charsetId = 63;
                    break;
                case -876091060:
                    charsetId = 64;
                    break;
                case -835144693:
                    charsetId = 1015;
                    break;
                case -835144635:
                    charsetId = 1017;
                    break;
                case -830503514:
                    charsetId = 2064;
                    break;
                case -829222426:
                    charsetId = 2066;
                    break;
                case -828775698:
                    charsetId = 2044;
                    break;
                case -828775671:
                    charsetId = 2028;
                    break;
                case -828775664:
                    charsetId = 2044;
                    break;
                case -828775630:
                    charsetId = 2033;
                    break;
                case -828775591:
                    charsetId = 2037;
                    break;
                case -828775570:
                    charsetId = 2034;
                    break;
                case -828775561:
                    charsetId = 2040;
                    break;
                case -828775546:
                    charsetId = 2038;
                    break;
                case -828775530:
                    charsetId = 2042;
                    break;
                case -828775512:
                    charsetId = 2043;
                    break;
                case -828775467:
                    charsetId = 2056;
                    break;
                case -828775466:
                    charsetId = 2035;
                    break;
                case -828775319:
                    charsetId = 2028;
                    break;
                case -828775316:
                    charsetId = 2033;
                    break;
                case -828775171:
                    charsetId = 2034;
                    break;
                case -828775127:
                    charsetId = 2061;
                    break;
                case -828775095:
                    charsetId = 2028;
                    break;
                case -828775032:
                    charsetId = 2028;
                    break;
                case -828774969:
                    charsetId = 2055;
                    break;
                case -828000750:
                    charsetId = 2067;
                    break;
                case -826213145:
                    charsetId = 2069;
                    break;
                case -816233309:
                    charsetId = 2082;
                    break;
                case -816216256:
                    charsetId = 11;
                    break;
                case -798125996:
                    charsetId = 2104;
                    break;
                case -793318345:
                    charsetId = 2099;
                    break;
                case -791561174:
                    charsetId = 93;
                    break;
                case -789386119:
                    charsetId = 33;
                    break;
                case -788935664:
                    charsetId = 31;
                    break;
                case -786010543:
                    charsetId = 10;
                    break;
                case -771636424:
                    charsetId = 73;
                    break;
                case -765537968:
                    charsetId = 29;
                    break;
                case -760609204:
                    charsetId = 110;
                    break;
                case -750127861:
                    charsetId = 65;
                    break;
                case -740286674:
                    charsetId = 27;
                    break;
                case -726423833:
                    charsetId = 22;
                    break;
                case -722983353:
                    charsetId = 2089;
                    break;
                case -714594849:
                    charsetId = 69;
                    break;
                case -693638710:
                    charsetId = 26;
                    break;
                case -657272019:
                    charsetId = 2089;
                    break;
                case -657271155:
                    charsetId = 2090;
                    break;
                case -657248994:
                    charsetId = 2091;
                    break;
                case -657248993:
                    charsetId = 2092;
                    break;
                case -657248992:
                    charsetId = 2093;
                    break;
                case -657248991:
                    charsetId = 2094;
                    break;
                case -657248990:
                    charsetId = 2095;
                    break;
                case -657248989:
                    charsetId = 2096;
                    break;
                case -657248988:
                    charsetId = 2097;
                    break;
                case -657248987:
                    charsetId = 2098;
                    break;
                case -657248986:
                    charsetId = 2099;
                    break;
                case -657248985:
                    charsetId = 2100;
                    break;
                case -650230261:
                    charsetId = 78;
                    break;
                case -650230260:
                    charsetId = 79;
                    break;
                case -644972222:
                    charsetId = 63;
                    break;
                case -640001201:
                    charsetId = 65;
                    break;
                case -639633530:
                    charsetId = 41;
                    break;
                case -622177782:
                    charsetId = 2020;
                    break;
                case -619971540:
                    charsetId = 60;
                    break;
                case -609407166:
                    charsetId = 4;
                    break;
                case -609407165:
                    charsetId = 5;
                    break;
                case -609407164:
                    charsetId = 6;
                    break;
                case -609407163:
                    charsetId = 7;
                    break;
                case -609407162:
                    charsetId = 8;
                    break;
                case -609407161:
                    charsetId = 9;
                    break;
                case -609407160:
                    charsetId = 10;
                    break;
                case -609407159:
                    charsetId = 11;
                    break;
                case -609407158:
                    charsetId = 12;
                    break;
                case -608584603:
                    charsetId = 70;
                    break;
                case -590494170:
                    charsetId = 36;
                    break;
                case -578771563:
                    charsetId = 4;
                    break;
                case -578771562:
                    charsetId = 5;
                    break;
                case -578771561:
                    charsetId = 75;
                    break;
                case -578771560:
                    charsetId = 76;
                    break;
                case -578771554:
                    charsetId = 6;
                    break;
                case -578771532:
                    charsetId = 7;
                    break;
                case -578771531:
                    charsetId = 77;
                    break;
                case -578771500:
                    charsetId = 78;
                    break;
                case -578771499:
                    charsetId = 79;
                    break;
                case -578771498:
                    charsetId = 80;
                    break;
                case -578771495:
                    charsetId = 10;
                    break;
                case -578771494:
                    charsetId = 9;
                    break;
                case -578771493:
                    charsetId = 83;
                    break;
                case -578771462:
                    charsetId = 11;
                    break;
                case -578771461:
                    charsetId = 86;
                    break;
                case -578771438:
                    charsetId = 87;
                    break;
                case -578771437:
                    charsetId = 14;
                    break;
                case -578771436:
                    charsetId = 88;
                    break;
                case -578771435:
                    charsetId = 8;
                    break;
                case -578771433:
                    charsetId = 89;
                    break;
                case -578771432:
                    charsetId = 90;
                    break;
                case -578771431:
                    charsetId = 12;
                    break;
                case -578771430:
                    charsetId = 36;
                    break;
                case -578771408:
                    charsetId = 91;
                    break;
                case -578771407:
                    charsetId = 92;
                    break;
                case -578771406:
                    charsetId = 93;
                    break;
                case -578771405:
                    charsetId = 94;
                    break;
                case -578771404:
                    charsetId = 95;
                    break;
                case -578771403:
                    charsetId = 96;
                    break;
                case -578771401:
                    charsetId = 13;
                    break;
                case -578771400:
                    charsetId = 97;
                    break;
                case -578771399:
                    charsetId = 98;
                    break;
                case -578771275:
                    charsetId = 110;
                    break;
                case -578770534:
                    charsetId = 112;
                    break;
                case -578764928:
                    charsetId = 31;
                    break;
                case -578764927:
                    charsetId = 32;
                    break;
                case -578763967:
                    charsetId = 33;
                    break;
                case -578763966:
                    charsetId = 34;
                    break;
                case -549961318:
                    charsetId = 86;
                    break;
                case -537897850:
                    charsetId = 9;
                    break;
                case -536411058:
                    charsetId = 65;
                    break;
                case -480622067:
                    charsetId = 13;
                    break;
                case -476094937:
                    charsetId = 35;
                    break;
                case -463093615:
                    charsetId = 44;
                    break;
                case -450277998:
                    charsetId = 40;
                    break;
                case -443936375:
                    charsetId = 59;
                    break;
                case -435940545:
                    charsetId = 102;
                    break;
                case -432875459:
                    charsetId = 24;
                    break;
                case -425580337:
                    charsetId = 102;
                    break;
                case -399822492:
                    charsetId = 32;
                    break;
                case -380674143:
                    charsetId = 88;
                    break;
                case -377220710:
                    charsetId = 24;
                    break;
                case -373304032:
                    charsetId = 83;
                    break;
                case -366105457:
                    charsetId = 110;
                    break;
                case -360082379:
                    charsetId = 115;
                    break;
                case -354573861:
                    charsetId = 47;
                    break;
                case -351644275:
                    charsetId = 1005;
                    break;
                case -351644272:
                    charsetId = 1008;
                    break;
                case -351644271:
                    charsetId = 1009;
                    break;
                case -351644268:
                    charsetId = 1006;
                    break;
                case -351644239:
                    charsetId = 1007;
                    break;
                case -349938940:
                    charsetId = 1002;
                    break;
                case -317629783:
                    charsetId = 90;
                    break;
                case -308826299:
                    charsetId = 112;
                    break;
                case -276656019:
                    charsetId = 1000;
                    break;
                case -266231418:
                    charsetId = 2250;
                    break;
                case -266231417:
                    charsetId = 2251;
                    break;
                case -266231416:
                    charsetId = 2252;
                    break;
                case -266231415:
                    charsetId = 2253;
                    break;
                case -266231414:
                    charsetId = 2254;
                    break;
                case -266231413:
                    charsetId = 2255;
                    break;
                case -266231412:
                    charsetId = 2256;
                    break;
                case -266231411:
                    charsetId = 2257;
                    break;
                case -266231410:
                    charsetId = 2258;
                    break;
                case -263007361:
                    charsetId = 2103;
                    break;
                case -261094314:
                    charsetId = 8;
                    break;
                case -260997553:
                    charsetId = 94;
                    break;
                case -252647153:
                    charsetId = 2103;
                    break;
                case -246456565:
                    charsetId = 96;
                    break;
                case -223775989:
                    charsetId = 114;
                    break;
                case -204184638:
                    charsetId = 17;
                    break;
                case -177655481:
                    charsetId = 8;
                    break;
                case -171498471:
                    charsetId = 63;
                    break;
                case -162623419:
                    charsetId = 53;
                    break;
                case -145991092:
                    charsetId = 62;
                    break;
                case -106350251:
                    charsetId = 59;
                    break;
                case -94245242:
                    charsetId = 55;
                    break;
                case -75652368:
                    charsetId = 94;
                    break;
                case -57749027:
                    charsetId = 2093;
                    break;
                case -46458960:
                    charsetId = 111;
                    break;
                case -46458845:
                    charsetId = 112;
                    break;
                case -44139436:
                    charsetId = 2027;
                    break;
                case -37736842:
                    charsetId = 2074;
                    break;
                case -37736812:
                    charsetId = 2071;
                    break;
                case -37736717:
                    charsetId = 2072;
                    break;
                case -37736500:
                    charsetId = 2073;
                    break;
                case -37736354:
                    charsetId = 2077;
                    break;
                case -37736346:
                    charsetId = 2078;
                    break;
                case -20039887:
                    charsetId = 95;
                    break;
                case -10138348:
                    charsetId = 36;
                    break;
                case -8579175:
                    charsetId = 52;
                    break;
                case 3166:
                    charsetId = 78;
                    break;
                case 3179:
                    charsetId = 56;
                    break;
                case 3201:
                    charsetId = 24;
                    break;
                case 3207:
                    charsetId = 99;
                    break;
                case 3246:
                    charsetId = 23;
                    break;
                case 3267:
                    charsetId = 35;
                    break;
                case 3276:
                    charsetId = 26;
                    break;
                case 3291:
                    charsetId = 20;
                    break;
                case 3341:
                    charsetId = 62;
                    break;
                case 3371:
                    charsetId = 22;
                    break;
                case 3397:
                    charsetId = 4;
                    break;
                // hashLowerCase("jp") = 106 * 31 + 112 = 3398, so this case compares the name to
                // tell "jp" from any other name with the same hash.
                case 3398:
                    // hash shared by "jp" and other names
                    if ("jp".equalsIgnoreCase(charset))
                        charsetId = 42;
                    else
                        charsetId = 5;
                    break;
                case 3399:
                    charsetId = 6;
                    break;
                case 3400:
                    charsetId = 7;
                    break;
                // hashLowerCase("js") = 106 * 31 + 115 = 3401, so the name comparison separates it
                // from other names with the same hash.
                case 3401:
                    // hash shared by "js" and other names
                    if ("js".equalsIgnoreCase(charset))
                        charsetId = 87;
                    else
                        charsetId = 12;
                    break;
                case 3402:
                    charsetId = 13;
                    break;
                case 3404:
                    charsetId = 110;
                    break;
                case 3521:
                    charsetId = 25;
                    break;
                case 3588:
                    charsetId = 43;
                    break;
                case 3590:
                    charsetId = 2004;
                    break;
                case 3666:
                    charsetId = 35;
                    break;
                case 3734:
                    charsetId = 20;
                    break;
                case 3742:
                    charsetId = 3;
                    break;
                case 3868:
                    charsetId = 87;
                    break;
                case 51608:
                    charsetId = 2011;
                    break;
                case 55507:
                    charsetId = 2009;
                    break;
                case 55508:
                    charsetId = 2045;
                    break;
                case 55509:
                    charsetId = 2010;
                    break;
                case 55512:
                    charsetId = 2046;
                    break;
                case 55514:
                    charsetId = 2047;
                    break;
                case 55538:
                    charsetId = 2048;
                    break;
                case 55539:
                    charsetId = 2049;
                    break;
                case 55540:
                    charsetId = 2013;
                    break;
                case 55541:
                    charsetId = 2050;
                    break;
                case 55543:
                    charsetId = 2052;
                    break;
                case 55544:
                    charsetId = 2086;
                    break;
                case 55547:
                    charsetId = 2054;
                    break;
                case 56317:
                    charsetId = 2060;
                    break;
                case 99330:
                    charsetId = 2008;
                    break;
                case 100676:
                    charsetId = 61;
                    break;
                case 102128:
                    charsetId = 113;
                    break;
                case 104557:
                    charsetId = 30;
                    break;
                case 105355:
                    charsetId = 112;
                    break;
                case 106907:
                    charsetId = 97;
                    break;
                case 107855:
                    charsetId = 2027;
                    break;
                case 109201:
                    charsetId = 58;
                    break;
                case 111278:
                    charsetId = 60;
                    break;
                case 112787:
                    charsetId = 28;
                    break;
                case 113696:
                    charsetId = 21;
                    break;
                case 3023669:
                    charsetId = 2026;
                    break;
                case 3057659:
                    charsetId = 73;
                    break;
                case 3064881:
                    charsetId = 92;
                    break;
                case 3237135:
                    charsetId = 51;
                    break;
                case 3356169:
                    charsetId = 2081;
                    break;
                case 3501685:
                    charsetId = 76;
                    break;
                case 3524786:
                    charsetId = 1011;
                    break;
                case 3619860:
                    charsetId = 2083;
                    break;
                case 16260221:
                    charsetId = 54;
                    break;
                case 33330235:
                    charsetId = 2039;
                    break;
                case 41605275:
                    charsetId = 2095;
                    break;
                case 44889371:
                    charsetId = 55;
                    break;
                case 74435272:
                    charsetId = 88;
                    break;
                case 77756629:
                    charsetId = 2041;
                    break;
                case 77756630:
                    charsetId = 2062;
                    break;
                case 79978066:
                    charsetId = 104;
                    break;
                case 79978285:
                    charsetId = 39;
                    break;
                case 79978318:
                    charsetId = 37;
                    break;
                case 93106001:
                    charsetId = 3;
                    break;
                case 94811537:
                    charsetId = 2053;
                    break;
                case 94811723:
                    charsetId = 2054;
                    break;
                case 94811786:
                    charsetId = 2049;
                    break;
                case 94812935:
                    charsetId = 2028;
                    break;
                case 94812936:
                    charsetId = 2029;
                    break;
                case 94813955:
                    charsetId = 2103;
                    break;
                case 94814977:
                    charsetId = 2030;
                    break;
                case 94814978:
                    charsetId = 2031;
                    break;
                case 94814979:
                    charsetId = 2032;
                    break;
                case 94814982:
                    charsetId = 2034;
                    break;
                case 94815005:
                    charsetId = 2035;
                    break;
                case 94815006:
                    charsetId = 2036;
                    break;
                case 94815009:
                    charsetId = 2037;
                    break;
                case 94815010:
                    charsetId = 2038;
                    break;
                case 94815036:
                    charsetId = 2039;
                    break;
                case 94815043:
                    charsetId = 2040;
                    break;
                case 94815911:
                    charsetId = 3;
                    break;
                case 94816741:
                    charsetId = 2041;
                    break;
                case 94816744:
                    charsetId = 2042;
                    break;
                case 94816745:
                    charsetId = 2043;
                    break;
                case 94816779:
                    charsetId = 2011;
                    break;
                case 94817640:
                    charsetId = 2044;
                    break;
                case 94819784:
                    charsetId = 2087;
                    break;
                case 94820563:
                    charsetId = 4;
                    break;
                case 94820678:
                    charsetId = 2009;
                    break;
                case 94820679:
                    charsetId = 2045;
                    break;
                case 94820680:
                    charsetId = 2010;
                    break;
                case 94820683:
                    charsetId = 2046;
                    break;
                case 94820685:
                    charsetId = 2047;
                    break;
                case 94820709:
                    charsetId = 2048;
                    break;
                case 94820710:
                    charsetId = 2049;
                    break;
                case 94820711:
                    charsetId = 2013;
                    break;
                case 94820712:
                    charsetId = 2050;
                    break;
                case 94820713:
                    charsetId = 2051;
                    break;
                case 94820714:
                    charsetId = 2052;
                    break;
                case 94820715:
                    charsetId = 2086;
                    break;
                case 94820717:
                    charsetId = 2053;
                    break;
                case 94820718:
                    charsetId = 2054;
                    break;
                case 94820740:
                    charsetId = 2055;
                    break;
                case 94820741:
                    charsetId = 2056;
                    break;
                case 94820771:
                    charsetId = 2057;
                    break;
                case 94820803:
                    charsetId = 2058;
                    break;
                case 94821487:
                    charsetId = 2059;
                    break;
                case 94821488:
                    charsetId = 2060;
                    break;
                case 94821489:
                    charsetId = 2061;
                    break;
                case 94821523:
                    charsetId = 2062;
                    break;
                case 94821583:
                    charsetId = 113;
                    break;
                case 95586724:
                    charsetId = 101;
                    break;
                case 98619136:
                    charsetId = 10;
                    break;
                case 104146166:
                    charsetId = 113;
                    break;
                case 106938892:
                    charsetId = 2103;
                    break;
                case 111524374:
                    charsetId = 100;
                    break;
                case 111607185:
                    charsetId = 1012;
                    break;
                case 111607186:
                    charsetId = 106;
                    break;
                case 112302075:
                    charsetId = 15;
                    break;
                case 112302082:
                    charsetId = 63;
                    break;
                case 112302107:
                    charsetId = 98;
                    break;
                case 126478559:
                    charsetId = 89;
                    break;
                case 155041789:
                    charsetId = 50;
                    break;
                case 162737998:
                    charsetId = 20;
                    break;
                case 207353165:
                    charsetId = 34;
                    break;
                case 214054410:
                    charsetId = 67;
                    break;
                case 214054411:
                    charsetId = 68;
                    break;
                case 235483650:
                    charsetId = 77;
                    break;
                case 270565471:
                    charsetId = 4;
                    break;
                case 284185164:
                    charsetId = 10;
                    break;
                case 299194622:
                    charsetId = 5;
                    break;
                case 301348527:
                    charsetId = 2079;
                    break;
                case 304004316:
                    charsetId = 97;
                    break;
                case 323959978:
                    charsetId = 1002;
                    break;
                case 325571308:
                    charsetId = 2012;
                    break;
                case 327781657:
                    charsetId = 39;
                    break;
                case 327781690:
                    charsetId = 37;
                    break;
                case 327823774:
                    charsetId = 6;
                    break;
                case 328738384:
                    charsetId = 2064;
                    break;
                case 330702185:
                    charsetId = 20;
                    break;
                case 343190684:
                    charsetId = 2014;
                    break;
                case 346231889:
                    charsetId = 19;
                    break;
                case 356452925:
                    charsetId = 7;
                    break;
                case 377490281:
                    charsetId = 87;
                    break;
                case 385082076:
                    charsetId = 8;
                    break;
                case 395047785:
                    charsetId = 51;
                    break;
                case 413711226:
                    charsetId = 9;
                    break;
                case 421539661:
                    charsetId = 1010;
                    break;
                case 429851670:
                    charsetId = 2012;
                    break;
                case 442340377:
                    charsetId = 10;
                    break;
                case 443625459:
                    charsetId = 2087;
                    break;
                case 460727321:
                    charsetId = 2085;
                    break;
                case 470969529:
                    charsetId = 11;
                    break;
                case 483624025:
                    charsetId = 56;
                    break;
                case 499598681:
                    charsetId = 12;
                    break;
                case 507039208:
                    charsetId = 81;
                    break;
                case 507039212:
                    charsetId = 82;
                    break;
                case 507039270:
                    charsetId = 84;
                    break;
                case 507039274:
                    charsetId = 85;
                    break;
                case 517832918:
                    charsetId = 30;
                    break;
                case 517832920:
                    charsetId = 20;
                    break;
                case 517832922:
                    charsetId = 3;
                    break;
                case 544230332:
                    charsetId = 98;
                    break;
                case 548113125:
                    charsetId = 41;
                    break;
                case 558942598:
                    charsetId = 2022;
                    break;
                case 562400414:
                    charsetId = 48;
                    break;
                case 562515764:
                    charsetId = 65;
                    break;
                case 566145996:
                    charsetId = 62;
                    break;
                case 578118907:
                    charsetId = 2070;
                    break;
                case 581357076:
                    charsetId = 44;
                    break;
                case 584837518:
                    charsetId = 1013;
                    break;
                case 584837828:
                    charsetId = 1014;
                    break;
                case 584893256:
                    charsetId = 1018;
                    break;
                case 584893566:
                    charsetId = 1019;
                    break;
                case 586126560:
                    charsetId = 91;
                    break;
                case 602189885:
                    charsetId = 103;
                    break;
                case 690595506:
                    charsetId = 2023;
                    break;
                case 696810706:
                    charsetId = 90;
                    break;
                case 738600457:
                    charsetId = 2000;
                    break;
                case 743864573:
                    charsetId = 2006;
                    break;
                case 746330349:
                    charsetId = 57;
                    break;
                case 750041594:
                    charsetId = 2065;
                    break;
                case 779393488:
                    charsetId = 2007;
                    break;
                case 782433044:
                    charsetId = 58;
                    break;
                case 792138546:
                    charsetId = 26;
                    break;
                case 810284153:
                    charsetId = 9;
                    break;
                case 810284157:
                    charsetId = 10;
                    break;
                case 812595520:
                    charsetId = 2018;
                    break;
                case 815511657:
                    charsetId = 103;
                    break;
                case 816019026:
                    charsetId = 25;
                    break;
                case 822025987:
                    charsetId = 2020;
                    break;
                case 827485321:
                    charsetId = 92;
                    break;
                case 833058981:
                    charsetId = 35;
                    break;
                case 833058982:
                    charsetId = 21;
                    break;
                case 866511912:
                    charsetId = 90;
                    break;
                case 872342566:
                    charsetId = 105;
                    break;
                case 875589971:
                    charsetId = 2004;
                    break;
                case 893658583:
                    charsetId = 17;
                    break;
                case 895141155:
                    charsetId = 2002;
                    break;
                case 899679327:
                    charsetId = 28;
                    break;
                case 906557560:
                    charsetId = 50;
                    break;
                case 920830606:
                    charsetId = 2089;
                    break;
                case 920831470:
                    charsetId = 2090;
                    break;
                case 920853631:
                    charsetId = 2091;
                    break;
                case 920853632:
                    charsetId = 2092;
                    break;
                case 920853633:
                    charsetId = 2093;
                    break;
                case 920853634:
                    charsetId = 2094;
                    break;
                case 920853635:
                    charsetId = 2095;
                    break;
                case 920853636:
                    charsetId = 2096;
                    break;
                case 920853637:
                    charsetId = 2097;
                    break;
                case 920853638:
                    charsetId = 2098;
                    break;
                case 920853639:
                    charsetId = 2099;
                    break;
                case 920853640:
                    charsetId = 2100;
                    break;
                case 944067319:
                    charsetId = 45;
                    break;
                case 955014110:
                    charsetId = 2018;
                    break;
                case 1010595547:
                    charsetId = 47;
                    break;
                case 1024171315:
                    charsetId = 2104;
                    break;
                case 1042010115:
                    charsetId = 1005;
                    break;
                case 1042010118:
                    charsetId = 1008;
                    break;
                case 1042010119:
                    charsetId = 1009;
                    break;
                case 1042010122:
                    charsetId = 1006;
                    break;
                case 1042010151:
                    charsetId = 1007;
                    break;
                case 1045684903:
                    charsetId = 75;
                    break;
                case 1054009569:
                    charsetId = 3;
                    break;
                case 1057763306:
                    charsetId = 38;
                    break;
                case 1059606565:
                    charsetId = 2065;
                    break;
                case 1061407724:
                    charsetId = 66;
                    break;
                case 1062118929:
                    charsetId = 2068;
                    break;
                case 1063129871:
                    charsetId = 2084;
                    break;
                case 1063910884:
                    charsetId = 2070;
                    break;
                case 1079772846:
                    charsetId = 1000;
                    break;
                case 1079772848:
                    charsetId = 1001;
                    break;
                case 1080266799:
                    charsetId = 27;
                    break;
                case 1085070117:
                    charsetId = 93;
                    break;
                case 1104503372:
                    charsetId = 41;
                    break;
                case 1119534254:
                    charsetId = 28;
                    break;
                case 1123001487:
                    charsetId = 2005;
                    break;
                case 1130778689:
                    charsetId = 2017;
                    break;
                case 1130862713:
                    charsetId = 96;
                    break;
                case 1131595704:
                    charsetId = 2019;
                    break;
                case 1192709407:
                    charsetId = 57;
                    break;
                case 1231454106:
                    charsetId = 14;
                    break;
                case 1231580027:
                    charsetId = 9;
                    break;
                case 1246171668:
                    charsetId = 2100;
                    break;
                case 1266725081:
                    charsetId = 2024;
                    break;
                case 1305323898:
                    charsetId = 3;
                    break;
                case 1305323958:
                    charsetId = 3;
                    break;
                case 1306491158:
                    charsetId = 89;
                    break;
                case 1317700177:
                    charsetId = 80;
                    break;
                case 1326424581:
                    charsetId = 2005;
                    break;
                case 1342043552:
                    charsetId = 13;
                    break;
                case 1342043555:
                    charsetId = 109;
                    break;
                case 1342043556:
                    charsetId = 110;
                    break;
                case 1342043557:
                    charsetId = 111;
                    break;
                case 1342043558:
                    charsetId = 112;
                    break;
                case 1416342400:
                    charsetId = 30;
                    break;
                case 1416342429:
                    charsetId = 3;
                    break;
                case 1420023374:
                    charsetId = 11;
                    break;
                case 1426242701:
                    charsetId = 41;
                    break;
                case 1426242948:
                    charsetId = 42;
                    break;
                case 1440054447:
                    charsetId = 43;
                    break;
                case 1454167462:
                    charsetId = 98;
                    break;
                case 1480257998:
                    charsetId = 75;
                    break;
                case 1480287789:
                    charsetId = 76;
                    break;
                case 1504130639:
                    charsetId = 15;
                    break;
                case 1517949399:
                    charsetId = 2093;
                    break;
                case 1540476242:
                    charsetId = 2008;
                    break;
                case 1541087578:
                    charsetId = 79;
                    break;
                case 1541090058:
                    charsetId = 61;
                    break;
                case 1541090987:
                    charsetId = 46;
                    break;
                case 1541098583:
                    charsetId = 58;
                    break;
                case 1541100660:
                    charsetId = 60;
                    break;
                case 1541103078:
                    charsetId = 21;
                    break;
                case 1541192971:
                    charsetId = 2094;
                    break;
                case 1543388415:
                    charsetId = 30;
                    break;
                case 1552890788:
                    charsetId = 2021;
                    break;
                case 1554967512:
                    charsetId = 18;
                    break;
                case 1555991291:
                    charsetId = 25;
                    break;
                case 1555991292:
                    charsetId = 58;
                    break;
                case 1571296825:
                    charsetId = 40;
                    break;
                case 1581539514:
                    charsetId = 56;
                    break;
                case 1606434071:
                    charsetId = 2063;
                    break;
                case 1606434134:
                    charsetId = 2102;
                    break;
                case 1608431593:
                    charsetId = 2060;
                    break;
                case 1616794279:
                    charsetId = 2063;
                    break;
                case 1618845600:
                    charsetId = 2016;
                    break;
                case 1624391339:
                    charsetId = 94;
                    break;
                case 1713907624:
                    charsetId = 2101;
                    break;
                case 1721480443:
                    charsetId = 116;
                    break;
                case 1725340063:
                    charsetId = 2055;
                    break;
                case 1758845656:
                    charsetId = 2031;
                    break;
                case 1758845669:
                    charsetId = 2032;
                    break;
                case 1758845763:
                    charsetId = 2074;
                    break;
                case 1758845793:
                    charsetId = 2071;
                    break;
                case 1758845888:
                    charsetId = 2072;
                    break;
                case 1758846105:
                    charsetId = 2073;
                    break;
                case 1758846251:
                    charsetId = 2077;
                    break;
                case 1758846259:
                    charsetId = 2078;
                    break;
                case 1774058014:
                    charsetId = 16;
                    break;
                case 1778374445:
                    charsetId = 2003;
                    break;
                case 1785867969:
                    charsetId = 34;
                    break;
                case 1810626320:
                    charsetId = 15;
                    break;
                case 1837468638:
                    charsetId = 67;
                    break;
                case 1858382654:
                    charsetId = 42;
                    break;
                case 1889031591:
                    charsetId = 2022;
                    break;
                case 1931076482:
                    charsetId = 2024;
                    break;
                case 1931082258:
                    charsetId = 113;
                    break;
                case 1935210651:
                    charsetId = 95;
                    break;
                case 1937679215:
                    charsetId = 99;
                    break;
                case 1939261799:
                    charsetId = 74;
                    break;
                case 1951438509:
                    charsetId = 57;
                    break;
                case 1983557396:
                    charsetId = 89;
                    break;
                case 2035544066:
                    charsetId = 4;
                    break;
                case 2035544067:
                    charsetId = 5;
                    break;
                case 2035544068:
                    charsetId = 6;
                    break;
                case 2035544069:
                    charsetId = 7;
                    break;
                case 2035544070:
                    charsetId = 12;
                    break;
                case 2035544071:
                    charsetId = 13;
                    break;
                case 2050902187:
                    charsetId = 83;
                    break;
                case 2064349227:
                    charsetId = 67;
                    break;
                case 2064349228:
                    charsetId = 68;
                    break;
                case 2066641877:
                    charsetId = 77;
                    break;
                case 2105366707:
                    charsetId = 73;
                    break;
                case 2143919965:
                    charsetId = 2000;
                    break;
                // Unlisted hashes leave charsetId at 0; for example "ab" hashes to 97 * 31 + 98 =
                // 3105, which has no case.
                default:
                    break;
            }

        }
        // The caller writes this value into the reserved charset slot, and 0 is written as well.
        return charsetId;
    }

    /**
     * @param value
     * @return hash of the bytes of the lower case value, computed like String.hashCode
     */
    private static int hashLowerCase(String value)
    {
        // Lower-casing first makes every casing give the same hash. getBytes() uses the platform
        // default charset, so for non-ASCII names the bytes, and therefore the hash, depend on
        // that charset; bytes above 0x7F are added as negative values.
        byte[] chars = value.toLowerCase().getBytes();
        int hashCode = 0;
        // The same recurrence as String.hashCode, h = 31 * h + b, but applied to bytes instead of
        // chars, so the two agree for ASCII names. int overflow wraps silently, so longer names
        // give large or negative hashes.
        for (int i = 0, len = chars.length; i < len; i++)
        {
            // Example for "ab": h goes 0, then 0 * 31 + 97 = 97, then 97 * 31 + 98 = 3105.
            int x1 = 31 * hashCode;
            int x2 = x1 + chars[i];
            hashCode = x2;
        }
        return hashCode;
    }

    /**
     * Returns whether the two URLs are of the same origin or, if they are not, whether the
     * response has the text/css content type.
     * @param url request URL
     * @param ssgUrl URL whose origin is compared with the request URL
     * @param headers headers of the response
     * @return true if either the origin is the same or the content type is CSS, false otherwise 
     */
    public static boolean isSameOriginOrCss(String url, String ssgUrl, HeaderGroup headers)
    {
        // OriginHelper.areSameOrigin receives ssgUrl first and the request URL second. A
        // same-origin pair returns true without reading the headers, so headers may be null only
        // in that case.
        if (!OriginHelper.areSameOrigin(ssgUrl, url))
        {
            // Only the first Content-Type header counts; any later one is ignored.
            Header contentTypeHeader = headers.getFirstHeader("Content-Type");
            // A response with no Content-Type is treated as not CSS.
            if (contentTypeHeader == null)
            {
                return false;
            }
 
            String contentType = contentTypeHeader.getValue();
            // A header whose value is null is also treated as not CSS.
            if (contentType == null)
            {
                return false;
            }

            // Parameters after ';' are dropped, so "Text/CSS; charset=utf-8" becomes "Text/CSS".
            int idx = contentType.indexOf(';');
            if (idx != -1)
            {
                contentType = contentType.substring(0, idx);
            }
            // trim removes the whitespace around the bare type and equalsIgnoreCase ignores case,
            // so " TEXT/css " also passes.
            if (!contentType.trim().equalsIgnoreCase("text/css"))
            {
                return false;
            }
        }
        // Reached for same-origin pairs and for cross-origin responses whose type is text/css.
        return true;
    }
    
}
