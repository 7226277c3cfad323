package net.rim.protocol.file.provider.sftp;

import net.rim.protocol.file.NetworkDomain;
import net.rim.protocol.file.NetworkPath;

public class SftpDomain implements NetworkDomain {
	private final String host;

	private final String rootPath;

	SftpDomain(final String host, final String startingPath) {
		// The host is stored with a leading separator, so "srv1" becomes "/srv1" and matches path
		// prefixes.
		this.host = SftpPath.SEPARATOR2 + host;

		this.rootPath = startingPath;
	}

	public boolean contains(NetworkPath path) {
		String absolute = path.getNativeAbsolutePath();

		// A path belongs to the domain if it lies under "/host" or under the starting directory.
		return isPathUnder(host, absolute) || isPathUnder(rootPath, absolute);
	}

	SftpPath toRelative(final SftpPath absolutePath) {
		String absolute = absolutePath.getNativeAbsolutePath();
		String relative = null;

		// Strip the host prefix from paths under the host.
		if (isPathUnder(host, absolute)) {
			if (absolute.length() == host.length()) {
				// Strip the host portion entirely since the relative path is now
				// the root of the domain.
				relative = "";
			} else {
				// The +1 also drops the separator after the host. "/srv1/home/a" gives "home/a".
				relative = absolute.substring(host.length() + 1);
			}
		} else {
			// Paths outside the host prefix are kept as they are.
			relative = absolute;
		}

		// Remove trailing /'s.
		if ((relative.length() > 0) && (relative.charAt(relative.length() - 1)
				== SftpPath.SEPARATOR2)) {
			relative = relative.substring(0, relative.length() - 1);
		}

		// If our relative path equals the absolute path, keep the original
		// SftpPath instance.
		return absolutePath.getNativeAbsolutePath().equals(relative) ? absolutePath :
				SftpPath.create(absolutePath.getAbsolutePath(), relative);
	}

	boolean isRoot(final SftpPath path) {
		return host.equals(path.getNativeAbsolutePath());
	}

	/**
	 * The parameter shadows the field; it is whichever prefix is being tested, the host or the
	 * root path.
	 */
	private boolean isPathUnder(String host, String path) {
		if (path.length() == host.length()) {
			// If the lengths are the same, then they'd better be the same,
			// otherwise they clearly don't have a common prefix.
			return (host.equals(path));
		} else {
			// If the absolute path is longer than the host, then it is possible
			// that the host is the prefix if and only if the next character after
			// the host location is a separator character.
			return path.startsWith(host) && (path.charAt(host.length()) == SftpPath.SEPARATOR2);
		}
	}
}
