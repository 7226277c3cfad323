/*
 * Shortens HTTP status lines before they pass through a StreamCompressor and restores them after
 * reading. writeCompressed drops a reason phrase equal to ReasonPhrases.standardPhrase for the
 * status code. readCompressed appends that phrase when a line it reads has only a version and a
 * code, so the two methods must be used as a pair. writeLine and readLine pass text through
 * unchanged.
 */
package net.rim.utility.httpcompression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import net.rim.utility.httpcompression.codec.StreamCompressor;

/**
 * A HeaderCodec writes and reads HTTP status lines through a StreamCompressor.
 * When writing, it omits the reason phrase if it is the standard phrase for
 * the status code; when reading, it adds the standard phrase back if the line
 * has none.
 */
public class HeaderCodec
{
    private final StreamCompressor codec;

    protected HeaderCodec(StreamCompressor codec)
    {
        this.codec = codec;
    }

    /**
     * Writes the line unchanged through the StreamCompressor we're working with. */
    public void writeLine(String s, OutputStream out) throws IOException
    {
        codec.write(s, out);
    }

    /**
     * Reads a line unchanged through the StreamCompressor we're working with. */
    public void readLine(InputStream in, StringBuilder sb) throws IOException
    {
        codec.read(in, sb);
    }

    /**
     * @param out Bytes will be written to this stream.
     */
    public void writeCompressed(String s, OutputStream out) throws IOException
    {
        // First, tokenize the status line. 
        StringTokenizer toker = new StringTokenizer(s, " "); 
        
        // For most responses, this only consists of three parts:
        // version   (e.g., HTTP/1.0)
        // code      (e.g., 200) 
        // reason (e.g. OK)
        
        String[] sArray = new String[3]; 
        // A line with fewer than two space-separated tokens makes nextToken throw
        // NoSuchElementException, and a non-numeric second token makes parseInt below throw
        // NumberFormatException.
        sArray[0] = toker.nextToken();
        sArray[1] = toker.nextToken();
    
        // Then check to see if the reason phrase is just the
        // standard one (which we would reconstruct as we
        // re-inflate it)
        String stdReason = null;
        // Offset just past "version code ": for "HTTP/1.1 200 OK" it is 8 + 3 + 2 = 13, and
        // substring(13) is "OK". A line such as "HTTP/1.1 200" is no longer than that and gets an
        // empty reason.
        int fixedLength = sArray[0].length() + sArray[1].length() + 2;
        if (fixedLength < s.length())
        {
            sArray[2] = s.substring(fixedLength).trim();
        }
        else
        {
            sArray[2] = "";
        }
        stdReason = ReasonPhrases.standardPhrase(Integer.parseInt(sArray[1]));
        String statusLineToCompress;
        // Only an exact, case-sensitive match is dropped: "HTTP/1.1 200 OK" is sent as "HTTP/1.1
        // 200", while "HTTP/1.1 200 Fine" is sent whole.
        if (stdReason != null && stdReason.equals(sArray[2]))
        {
            // If the reason phrase of the string is the same as
            // the standard reason, then we can compress it out
            // and it will be re-added when it is inflated. 
            statusLineToCompress = sArray[0] + ' ' + sArray[1];
        }
        else
        {
            statusLineToCompress = s.trim();
        }
        codec.write(statusLineToCompress, out);
    }
    
    /**
     * @param in Bytes will be read from this stream. 
     */
    public void readCompressed(InputStream in, StringBuilder sb) throws IOException
    {
        codec.read(in, sb);

        // Re-inflate the status line: a line with only a version and a
        // code gets the standard reason phrase appended.

        String statusLine = sb.toString();

        StringTokenizer toker = new StringTokenizer(statusLine, " ");
        String[] sArray = new String[3]; /* version, statusCode, status */

        sArray[0] = toker.nextToken();
        sArray[1] = toker.nextToken();

        // When a reason is present, the text in sb is left as it was read; only the two-token case
        // is changed.
        if (toker.hasMoreTokens())
        {
            sArray[2] = toker.nextToken();
        }
        else
        {
            // A non-standard reason phrase that was left out cannot be
            // restored here; the standard one is used instead.
            String reason = ReasonPhrases.standardPhrase(Integer.parseInt(sArray[1]));
            sb.append(' ');
            sb.append(reason);
        }
    }
}
