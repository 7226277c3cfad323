/*
 * Wraps one authenticated SSH session, its SFTP client and the domain it serves, and hands out
 * SftpNetworkFile objects for SftpPath values. Files call back into it for the SFTP client or the
 * lower-level subsystem channel. That channel is opened on the first getSftpChannel call and then
 * reused until destroy closes it.
 */
package net.rim.protocol.file.provider.sftp;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.sftp.SftpSubsystemClient;

import java.io.IOException;

import net.rim.protocol.file.NetworkConnection;
import net.rim.protocol.file.NetworkDomain;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.ProviderMismatchException;

class SftpConnection implements NetworkConnection {
	private final SshClient sshClient;
	private final SftpClient sftpClient;

	private final SftpDomain domain;

	private SftpSubsystemClient sftpChannel;

	SftpConnection(final SshClient sshClient,
			final SftpClient sftpClient, final SftpDomain domain) {
		this.sshClient = sshClient;
		this.sftpClient = sftpClient;
		this.domain = domain;
	}

	public NetworkDomain getDomain() {
		return domain;
	}

	public NetworkFile openFile(NetworkPath path) {
		// Paths from another provider are rejected with ProviderMismatchException.
		if (!(path instanceof SftpPath)) {
			throw new ProviderMismatchException();
		}

		return new SftpNetworkFile((SftpPath) path, this);
	}

	public Exception getLastException() {
		return null;
	}

	public boolean resume() {
		return true;
	}

	public boolean suspend() {
		return true;
	}

	/**
	 * Quits the client and closes the channel, ignoring I/O errors from either step.
	 */
	public void destroy() {
		try {
			if (!sftpClient.isClosed()) {
				sftpClient.quit();
			}
		} catch (IOException ex) {
		}

		try {
			if (sftpChannel != null) {
				sftpChannel.close();
				// Clearing the field means a later getSftpChannel call opens a fresh channel
				// rather than returning a closed one.
				sftpChannel = null;
			}
		} catch (IOException ex) {
		}
	}

	SftpClient getSftpClient() {
		return this.sftpClient;
	}

	SftpSubsystemClient getSftpChannel() throws IOException {
		if (sftpChannel == null) {
			sftpChannel = sshClient.openSftpChannel();
		}

		return sftpChannel;
	}

	SftpDomain getSftpDomain() {
		return domain;
	}
}
