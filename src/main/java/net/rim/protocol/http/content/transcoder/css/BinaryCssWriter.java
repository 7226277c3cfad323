/*
 * Turns CSS parser callbacks into a compact binary record stream kept in a DataBuffer.
 * startDocument writes a format-version byte. Each later callback appends a compressed-int tag and
 * then its payload, with strings encoded as UTF-8 via writeByteArray. Blob and auxiliary-blob
 * records are written only when their content differs from the one written before. importStyle
 * also collects resolved absolute URLs for getImportedUrls, and getBytes2 hands back the
 * accumulated buffer. startDocument must be called before any other callback so the version byte
 * comes first.
 */
package net.rim.protocol.http.content.transcoder.css;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.device.apps.internal.browser.mango.common.CharacterArrayWrapper;
import net.rim.device.apps.internal.browser.mango.domimpl.cssparser.CSSParser;
import net.rim.device.apps.internal.browser.mango.domimpl.cssparser.DocumentHandler;

public class BinaryCssWriter implements DocumentHandler
{
    /**
     * Written once, as the first byte of the stream, by startDocument.
     */
    private static final byte FORMAT_VERSION = 2;
    
    /**
     * Record tags, each written as a compressed int ahead of its record's payload; 1 and 6 are
     * never written by this class.
     */
    private static final int TAG_IMPORT = 2;
    private static final int TAG_NAMESPACE = 3;
    private static final int TAG_MEDIA_START = 4;
    private static final int TAG_MEDIA_END = 5;
    private static final int TAG_SELECTOR_START = 7;
    private static final int TAG_SELECTOR_END = 8;
    private static final int TAG_PROPERTIES = 9;
    private static final int TAG_UNKNOWN_AT_RULE = 10;
    private static final int TAG_UNKNOWN_PROPERTY = 11;
    private static final int TAG_CHARSET = 12;
    /**
     * Blob tags sit far above the structural tags and are written by dataBlobs only when the blob
     * content changes.
     */
    private static final int TAG_BLOB_DATA = 254;
    private static final int TAG_BLOB_AUX_DATA = 255;

    private DataBuffer output;
    private URL baseUrl;
    private Charset charset;
    /**
     * Absolute import URLs without duplicates, kept in the order they were first seen.
     */
    private Vector importedUrls;
    /**
     * Last blob written to the stream, compared by content so an unchanged blob is not written
     * again; lastBlobLength holds its array length at write time for the asserts in startSelector
     * and properties.
     */
    private CharacterArrayWrapper lastBlob;
    private int lastBlobLength;
    private CharacterArrayWrapper lastBlobAux;
    private int lastBlobAuxLength;
    
    public BinaryCssWriter(URL baseUrl)
    {
        this.output = new DataBuffer();
        this.baseUrl = baseUrl;
        this.charset = Charset.forName("UTF-8"); //$NON-NLS-1$
        this.importedUrls = new Vector();
        
        // One-element zero arrays act as the "nothing written yet" sentinels, so the first
        // dataBlobs call compares against a real array; a first blob whose array is exactly {0}
        // matches the sentinel and is not written.
        char[] blob = new char[1];
        blob[0] = 0;
        
        lastBlob = new CharacterArrayWrapper(blob);
        
        char[] auxBlob = new char[1];
        auxBlob[0] = 0;
        
        lastBlobAux = new CharacterArrayWrapper(auxBlob);
    }

    public void startDocument(String sourceCode)
    {
        // Must be the first write so the version byte leads the stream.
        output.writeByte(FORMAT_VERSION);
    }

    public void endDocument(String sourceCode)
    {
    }

    public void unknownAtRule(String atRuleName)
    {
        output.writeCompressedInt(TAG_UNKNOWN_AT_RULE);
        output.writeByteArray(atRuleName.getBytes(this.charset));
    }

    public void charset(String charsetName)
    {
        output.writeCompressedInt(TAG_CHARSET);
        output.writeByteArray(charsetName.getBytes(this.charset));
    }

    public void importStyle(String url, String[] media)
    {
        // Falls back to the raw url when there is no base or when resolution throws
        // MalformedURLException.
        String absoluteUrl = url;
        if(this.baseUrl != null)
        {
            try
            {
                absoluteUrl = new URL(this.baseUrl, url).toString();
            }
            catch(MalformedURLException murle)
            {
            }
        }

        // Repeated imports of the same absolute URL are listed once, but every call still writes
        // its own TAG_IMPORT record.
        if(!this.importedUrls.contains(absoluteUrl))
        {
            this.importedUrls.add(absoluteUrl);
        }
        
        // The record carries the url as given, not the resolved one; the media count comes before
        // the media names.
        output.writeCompressedInt(TAG_IMPORT);
        output.writeByteArray(url.getBytes(this.charset));
        output.writeCompressedInt(media.length);
        for(int i=0; i<media.length; i++)
        {
            output.writeByteArray(media[i].getBytes(this.charset));
        }
    }

    public void namespace(String prefix, String namespaceUri)
    {
        output.writeCompressedInt(TAG_NAMESPACE);
        output.writeByteArray(prefix.getBytes(this.charset));
        output.writeByteArray(namespaceUri.getBytes(this.charset));
    }

    public boolean startMedia(String[] target)
    {
        // Layout: tag, target count, then each target name as UTF-8 bytes.
        output.writeCompressedInt(TAG_MEDIA_START);
        output.writeCompressedInt(target.length);
        for(int i=0; i<target.length; i++)
        {
            output.writeByteArray(target[i].getBytes(this.charset));
        }
        
        // Always returns true, whatever the targets are.
        return true;
    }

    public void endMedia(String[] target)
    {
        // The end record is just the tag; the target list is not written again.
        output.writeCompressedInt(TAG_MEDIA_END);
    }

    public void dataBlobs(CharacterArrayWrapper blob, CharacterArrayWrapper auxiliaryBlob)
    {
        // Compares content, not identity: a new wrapper around the same chars as the last blob
        // writes nothing.
        if(!Arrays.equals(this.lastBlob.getChars(), blob.getChars())) 
        {
            this.lastBlob = blob;
            char[] chars = this.lastBlob.getChars();
            // Recorded so later asserts can detect the wrapped array changing length after it was
            // written.
            this.lastBlobLength = chars.length;
            
            output.writeCompressedInt(TAG_BLOB_DATA);
            // The tag comes first, then the writeChars encoding of the blob.
            writeChars(chars);
        }
        
        if(!Arrays.equals(this.lastBlobAux.getChars(), auxiliaryBlob.getChars())) 
        {
            this.lastBlobAux = auxiliaryBlob;
            char[] auxChars = this.lastBlobAux.getChars();
            this.lastBlobAuxLength = auxChars.length;
            
            output.writeCompressedInt(TAG_BLOB_AUX_DATA);
            writeChars(auxChars);
        }
    }

    public String resolvePrefix(String prefix)
    {
        assert(false);
        return null;
    }
    
    public void startSelector(int[] nodeIndices)
    {
        // Both blob arrays must still have the lengths they had when written.
        assert(this.lastBlob.getChars().length == this.lastBlobLength);
        assert(this.lastBlobAux.getChars().length == this.lastBlobAuxLength);
        
        output.writeCompressedInt(TAG_SELECTOR_START);

        // Layout: tag, index count, then each index as a compressed int.
        output.writeCompressedInt(nodeIndices.length);
        for(int i=0; i<nodeIndices.length; i++)
        {
            output.writeCompressedInt(nodeIndices[i]);
        }
    }

    public void endSelector()
    {
        // Closes the selector opened by startSelector; the record is just the tag.
        output.writeCompressedInt(TAG_SELECTOR_END);
    }

    public void properties(char[] normalizedNames, int[] nodeIndices, boolean[] booleans)
    {
        assert(this.lastBlob.getChars().length == this.lastBlobLength);
        assert(this.lastBlobAux.getChars().length == this.lastBlobAuxLength);
        
        output.writeCompressedInt(TAG_PROPERTIES);

        // Each property is a char, a compressed-int node index and a boolean, read in parallel up
        // to normalizedNames.length, so nodeIndices and booleans must be at least that long.
        output.writeCompressedInt(normalizedNames.length);
        for(int i=0; i<normalizedNames.length; i++)
        {
            output.writeChar(normalizedNames[i]);
            output.writeCompressedInt(nodeIndices[i]);
            output.writeBoolean(booleans[i]);
        }
    }

    public void unknownProperty(String propertyName, char[] localBlob, boolean optionalFlag)
    {
        output.writeCompressedInt(TAG_UNKNOWN_PROPERTY);
        output.writeByteArray(propertyName.getBytes(this.charset));
        // The local blob is turned into a String and written as UTF-8 bytes, unlike shared blobs,
        // which go through writeChars.
        output.writeByteArray(new String(localBlob).getBytes(this.charset));
        output.writeBoolean(optionalFlag);
    }

    public String[] getImportedUrls()
    {
        // Returns the absolute URLs in the order of their first import.
        return (String[])this.importedUrls.toArray(new String[this.importedUrls.size()]);
    }
    
    public byte[] getBytes2()
    {
        return output.getArray();
    }
    
    private void writeChars(char[] chars)
    {
        // Layout: count + 1, each char as a compressed int, then count again, where count is what
        // CSSParser.length reports for the array; for a count of 3 the writes are 4, c0, c1, c2,
        // 3.
        int charLength = CSSParser.length(chars);
        output.writeCompressedInt(charLength + 1);
        
        for(int i = 0; i  < charLength;i++){
            output.writeCompressedInt(chars[i]);
        }
        
        output.writeCompressedInt(charLength);
    }
}
