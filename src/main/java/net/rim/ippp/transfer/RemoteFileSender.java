/*
 * Contract to send a RemoteFile with HTTP headers and map content types to paths.
 */
package net.rim.ippp.transfer;

import java.io.IOException;

import net.rim.protocol.file.RemoteFile;

import org.apache.commons.httpclient.HeaderGroup;

public interface RemoteFileSender {

	void sendFile(HeaderGroup headers, RemoteFile file) throws IOException;

	String mapPath(String contentType);
}
