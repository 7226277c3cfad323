/*
 * Opens SFTP connections for SftpPath values. It takes the host name from the path, connects an
 * SSH client, authenticates with the username and password, and opens an SFTP client. The server's
 * working directory becomes the domain's root path. If any step throws, the partly opened SSH
 * client is disconnected and the original throwable is rethrown unchanged.
 */
package net.rim.protocol.file.provider.sftp;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;

import net.rim.protocol.file.NetworkCapabilities;
import net.rim.protocol.file.NetworkConnection;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.ProviderMismatchException;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.provider.FileCapabilities;
import net.rim.protocol.file.provider.FileProvider;

public class SftpProvider extends FileProvider {

	// Required Capabilities 
	private static final String SHORT_NAME = "SFTP/OpenSSH";
	/**
	 * Flags get, delete, stat, list and mkdir as supported. Any other capability keeps whatever
	 * default FileCapabilities gives it.
	 */
	private static final FileCapabilities CAPABILITIES;

	public static final SftpProvider newInstance() {
		return new SftpProvider();
	}

	static final NetworkCapabilities getCapabilities() {
		return CAPABILITIES;
	}

	static {
		CAPABILITIES = new FileCapabilities();

		CAPABILITIES.setGetSupported(true);
		CAPABILITIES.setDeleteSupported(true);
		CAPABILITIES.setStatSupported(true);
		CAPABILITIES.setListSupported(true);
		CAPABILITIES.setMkDirSupported(true);
	}

	@Override
	public NetworkPath resolvePath(String path, boolean isTerminal) {
		return SftpPath.forPath(path, isTerminal);
	}

	@Override
	public NetworkConnection connectWith(final NetworkPath path,
			final Credentials2 credentials) {

		SshClient sshClient = null;
		try {
			if (!(path instanceof SftpPath)) {
				throw new ProviderMismatchException();
			}

			SftpPath sftpPath = (SftpPath) path;
			String hostname = sftpPath.getHostname();

			sshClient = new SshClient();
			sshClient.connect(hostname);

			PasswordAuthenticationClient client = new PasswordAuthenticationClient();
			client.setUsername(credentials.getUsername());
			client.setPassword(credentials.getPassword());

			int result = sshClient.authenticate(client);

			// Any state other than COMPLETE fails the connection, and the state number is carried
			// in the message.
			if (result != AuthenticationProtocolState.COMPLETE) {
				throw new FileException("Authentication failed: " + result);
			}

			SftpClient sftpClient = sshClient.openSftpClient();

			// Paths that are outside the host prefix are judged against this directory by the
			// domain.
			String startingPath = sftpClient.pwd();
			SftpDomain domain = new SftpDomain(hostname, startingPath);

			return new SftpConnection(sshClient, sftpClient, domain);
		} catch (Throwable t) {
			if (sshClient != null) {
				sshClient.disconnect();
			}
			throw rethrow(t);
		}
	}

	@Override
	public NetworkConnection connectTo(String hostname, NetworkPath startingPath) {
		// Connecting by host name alone is not supported here and yields null.
		return null;
	}

	public String getShortName() {
		return SftpProvider.SHORT_NAME;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so checked exceptions pass without
		// a throws clause. The return type lets callers write "throw rethrow(t)".
		throw (T) thrown;
	}
}
