/*
 * Tracks whether a remote file is closed, stat-ed, or open for reading or writing.
 */
package net.rim.protocol.file.provider.sftp;

enum OpenMode {
	CLOSED,
	ATTR,
	READ,
	WRITE,
	LIST;

	public static OpenMode fromName(String name) {
		return Enum.valueOf(OpenMode.class, name);
	}
}
