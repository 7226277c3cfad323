package net.rim.protocol.file.content.transcoder;

import java.util.List;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;

/**
 * Helper methods to assist in creating Transcoders.
 */
public class TranscoderFactory
{
    /**
     * Given the Accept header containing a prioritized list of MIME ranges,
     * creates the first matching Transcoder.
     *
     * @param category   category for content transcoders
     * @param transcoder transcoder name for the selected content transcoder
     * @param accept     the Accept header value
     *
     * @return the created Transcoder or null if no matching Transcoder is found
     */
    public static Transcoder createForAccept(String category,
                                             String transcoder,
                                             String accept)
    {
        // A null or empty name returns null before the Accept value is parsed, so no lookup is
        // attempted.
        if (transcoder == null || transcoder.length() == 0) {
            return null;
        }
        Transcoder result = null;

        // get prioritized list of media types
        MediaTypesOrderedList mediaTypes = new MediaTypesOrderedList();
        // The list orders the Accept entries by priority, so the loop below tries the most
        // preferred range first.
        mediaTypes.add(accept);

        // for each media type
        for (MediaType mediaType : (List<MediaType>) mediaTypes.getOrderedList()) {
            String mediaRange = mediaType.getMediaRange().toString();

            // derive key to use for getting transcoder definition
            String key = HttpContentTranscodersList.getContentTranscoder(
                category, transcoder, mediaRange);
            // No transcoder is registered for this range under the category, so the next
            // lower-priority range is tried.
            if (key == null) {
                continue;
            }

            // get transcoder definition
            HttpContentTranscoder ct = HttpContentTranscodersList.create(key);
            // Definitions that do not implement Transcoder are skipped rather than failing the
            // whole lookup.
            if (ct == null || !(ct instanceof Transcoder)) {
                continue;
            }

            // done!
            result = (Transcoder) ct;
            // The first match wins, even if later ranges would also match.
            break;
        }
        // Null when no media range produced a Transcoder, including when the Accept value yields
        // no ranges.
        return result;
    }

    /**
     * Creates the Transcoder registered under the given name.
     *
     * @param transcoder transcoder name for the selected content transcoder
     *
     * @return the created Transcoder or null if no matching Transcoder is found
     */
    public static Transcoder createByClassName(String transcoder)
    {
        Transcoder result = null;

        // get transcoder definition
        HttpContentTranscoder ct = HttpContentTranscodersList.create(transcoder);
        // Returns null for a missing definition or for one that is not a Transcoder.
        if (ct != null && ct instanceof Transcoder) {
            result = (Transcoder) ct;
        }
        return result;
    }
}
