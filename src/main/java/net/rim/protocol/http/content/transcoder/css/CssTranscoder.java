/*
 * Turns CSS into a binary form labelled application/vnd.rim.css. transformText encodes its text as
 * UTF-8, runs it through transformBytes, and maps the result back to a String. transformBytes
 * takes a parsed style sheet from the cache or parses the bytes anew, plays it into a
 * BinaryCssWriter bound to the source URL, and keeps the writer's imported URLs in the resources
 * field. getImportedUrls reads that field, so it shows only the latest transformBytes call and
 * stays null before the first one.
 */
package net.rim.protocol.http.content.transcoder.css;

import java.net.URL;
import java.nio.charset.Charset;

import net.rim.device.apps.internal.browser.mango.api.EncodingHelper;
import net.rim.device.apps.internal.browser.mango.common.ProcessedObjectCache;
import net.rim.device.apps.internal.browser.mango.common.Strings;
import net.rim.device.apps.internal.browser.mango.domimpl.cssparser.CSSParser;
import net.rim.device.apps.internal.browser.mango.domimpl.style.ParsedCSSStyleSheet;

public class CssTranscoder implements CssTransformer {

    public CssTranscoder( URL url ) {
        sourceUrl = url;
        quirksMode = false;
    }
    
    public CssTranscoder( URL url, boolean aQuirksMode ) {
        sourceUrl = url;
        quirksMode = aQuirksMode;
    }

    @Override
    public String transformText( String text, String encoding ) {
        // The text is handed to the parser as UTF-8, and the binary output maps byte for byte
        // onto chars.
        return new String( transformBytes( text.getBytes( Charset.forName( "UTF-8" ) ), "UTF-8" ),
                Charset.forName( "ISO-8859-1" ) );
    }

    /**
     * The encoding argument reaches only the parser, never the EncodingHelper, which is always
     * built with the UTF-8 and CSS constants.
     */
    @Override
    public byte[] transformBytes( byte[] bytes, String encoding ) {

        EncodingHelper eh = new EncodingHelper( Strings.CHARSET_UTF8, Strings.M_CSS );
        eh.setCharset( 5, null );
        eh.setContentType( 2, "text/css" );

        BinaryCssWriter writer = new BinaryCssWriter( sourceUrl );

        // Reuse an already parsed style sheet for these bytes if one is cached
        Object processedObject = ProcessedObjectCache.getProcessedObject( bytes );
        ParsedCSSStyleSheet parsedCSS;
        // On a cache hit no parsing takes place, so this call's encoding and quirksMode have no
        // effect on the result.
        if ( processedObject instanceof ParsedCSSStyleSheet ) {
            parsedCSS = (ParsedCSSStyleSheet)processedObject;
        }
        else {
            parsedCSS = new ParsedCSSStyleSheet();
            CSSParser parser = CSSParser.makeCSSParser( parsedCSS, encoding, true, quirksMode, Strings.M_CSS );
            parser.parseStyleSheet( bytes, eh );
        }
        parsedCSS.playback( writer );

        // Each call replaces the previous list rather than adding to it.
        resources = writer.getImportedUrls();

        return writer.getBytes2();
    }

    @Override
    public String[] getImportedUrls() {
        return resources;
    }

    @Override
    public String getMimeType() {
        return "application/vnd.rim.css";
    }
    
    /** @see #getImportedUrls() */
    private String[] resources;
    
    private URL      sourceUrl;
    /**
     * The single-argument constructor leaves this false.
     */
    private boolean  quirksMode;
}
