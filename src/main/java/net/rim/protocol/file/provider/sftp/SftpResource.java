/*
 * Presents a j2ssh SftpFile as a NetworkResource.
 */
package net.rim.protocol.file.provider.sftp;

import com.sshtools.j2ssh.sftp.SftpFile;

import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.NetworkResource;

final class SftpResource implements NetworkResource {
	private final SftpFile sftpFile;

	private SftpPath cachedPath;

	SftpResource(final SftpFile file) {
		this.sftpFile = file;
	}

	public NetworkPath getPath() {
		
		// The path is built once from the file's absolute path, then reused.
		if (cachedPath == null) {
			final String candidate = sftpFile.getAbsolutePath();

			cachedPath = SftpPath.forPath(candidate, true);
		}

		return cachedPath;
	}

	public NetworkResource.UsageType getUsageType() {
		NetworkResource.UsageType type = NetworkResource.UsageType.OTHER;

		// Entries that report as neither a file nor a directory stay OTHER.
		if (sftpFile.isFile()) {
			type = NetworkResource.UsageType.FILE;
		} else if (sftpFile.isDirectory()) {
			type = NetworkResource.UsageType.DIRECTORY;
		}

		return type;
	}
}
