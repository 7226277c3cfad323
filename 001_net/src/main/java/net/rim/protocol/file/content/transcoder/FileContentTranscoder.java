package net.rim.protocol.file.content.transcoder;

import java.io.IOException;

import net.rim.protocol.file.RemoteFile;

import org.apache.commons.httpclient.HeaderGroup;

/**
 * Interface defining the methods which must be implemented in order to provide
 * custom transcoding of file downloads.
 */

public interface FileContentTranscoder
{
    /**
     * Transcode the headers.
     *
     * @param headers
     *            the headers to be transcoded
     * @param file
     *            the file representing the data
     * @exception IOException
     *                on I/O error
     */

    public void transcodeHeaders(HeaderGroup headers, RemoteFile file)
        throws IOException;

    /**
     * Translate the file name contained in a URL to the actual file name on the
     * remote server.
     *
     * @param name
     *            the file name contained in the URL.
     * @return the file name on the remote server.
     */

    public String translateName(final String name);

}
