/*
 * Contract for turning CSS text or bytes into output, with MIME type and imported URLs; imports
 * are capped at 100.
 */
package net.rim.protocol.http.content.transcoder.css;

public abstract interface CssTransformer {
   public abstract String transformText(String sourceCode, String sourceUrl);
   public abstract byte[] transformBytes(byte[] sourceBytes, String sourceUrl);
   public abstract String[] getImportedUrls();
   public abstract String getMimeType();
   public static final int MAX_IMPORTS = 100;
}
