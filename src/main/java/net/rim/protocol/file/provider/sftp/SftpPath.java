/*
 * A NetworkPath that keeps a native path string alongside the absolute path held by the base
 * class. Files and the domain match and strip prefixes on the native form.
 */
package net.rim.protocol.file.provider.sftp;

import net.rim.protocol.file.NetworkPath;

class SftpPath extends NetworkPath {	
	
	static final char SEPARATOR2 = '/';	

	private final String nativePath;

	static SftpPath create(final String absolute, final String nativePath) {
		return new SftpPath(absolute, nativePath);
	}

	/**
	 * The flag is ignored, and the same string is used as both absolute and native path.
	 */
	static SftpPath forPath(String path, boolean absolute) {
		return new SftpPath(path, path);
	}

	/**
	 * Returns the first segment after at most one leading slash. For example, "/host/dir" and
	 * "host/dir" both give "host", and "/host" gives "host". An empty path throws at charAt(0).
	 */
	String getHostname() {
		String path = getNativeAbsolutePath();
		int startIndex = 0;
		int endIndex;

		// The host's name is located between leading /'s.
		final char firstChar = path.charAt(0);

		if (firstChar == SEPARATOR2) {
			startIndex = 1;
		}

		endIndex = path.indexOf(SEPARATOR2, startIndex);

		if (endIndex != (-1)) {
			path = path.substring(startIndex, endIndex);
		} else if (startIndex > 0) {
			path = path.substring(startIndex, path.length());
		}

		return path;
	}

	public String getNativeAbsolutePath() {
		return nativePath;
	}

	public boolean isLocal() {
		return false;
	}

	protected NetworkPath createPath(String absolutePath) {
		return forPath(absolutePath, false);
	}

	private SftpPath(final String absolute, final String nativePath) {
		super(absolute);

		this.nativePath = nativePath;
	}
}
