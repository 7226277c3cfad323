package net.rim.protocol.file.content.transcoder;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.protocol.file.RemoteFile;

/**
 * Abstract interface for file content transcoders
 */
public interface FileContentTranscoder
{

	/**
	 * Transcodes the content of the given file.
	 * @param  requestParameters
	 * @param  file
	 * @throws IOException
	 */
	public void transcodeContent(Hashtable requestParameters, RemoteFile file) throws IOException;

	/**
	 * Gets the mime type of the transcoded file.
	 * 
	 * @param inputMimeType mime type before transcoding.
	 * @return the output mime type.
	 */
	public String getOutputMimeType(String inputMimeType);
}
