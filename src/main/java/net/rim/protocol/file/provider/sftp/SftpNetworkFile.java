package net.rim.protocol.file.provider.sftp;

import com.sshtools.j2ssh.sftp.FileAttributes;
import com.sshtools.j2ssh.sftp.SftpFile;
import com.sshtools.j2ssh.sftp.SftpFileInputStream;
import com.sshtools.j2ssh.sftp.SftpFileOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.rim.protocol.file.NetworkCapabilities;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.NetworkResource;
import net.rim.protocol.file.provider.BaseNetworkFile;
import net.rim.shared.service.admin.SimplifiedRE;
import net.rim.utility.buffer.StreamUtils;

/**
 * Attributes or an open handle are cached in file, with mode recording which. Operations that
 * change the remote object call closeFile() to drop that cache.
 */
class SftpNetworkFile extends BaseNetworkFile {
	/**
	 * The stream holds no bytes, so sharing it across calls always uploads an empty file.
	 */
	private static final InputStream EMPTY_STREAM = new ByteArrayInputStream(
			new byte[0]);

	private final SftpPath path;

	private final SftpConnection connection;

	private SftpFile file;

	private OpenMode mode;

	SftpNetworkFile(final SftpPath path, final SftpConnection connection) {
		final SftpDomain domain = connection.getSftpDomain();
		// Stored relative to the domain, so "/srv1/home/a/" becomes "home/a".
		this.path = domain.toRelative(path);
		this.connection = connection;

		mode = OpenMode.CLOSED;
	}

	public long fileSize() {
		if (exists() != Result.TRUE) {
			return -1;
		}

		final SftpFile candidate = applyAttributes(OpenMode.ATTR);
		final long size = candidate.getAttributes().getSize().longValue();

		// A zero-length file reports -1, the same as a missing one.
		return (size <= 0) ? (-1) : size;
	}

	public Result canRead() {
		// If the object doesn't exist then we really can't read it. Return
		// false.
		if (exists() != Result.TRUE) {
			return Result.FALSE;
		}

		final SftpFile candidate = applyAttributes(OpenMode.ATTR);
		return candidate.canRead() ? Result.TRUE : Result.FALSE;
	}

	public Result canWrite() {
		// If the object doesn't exist then we really won't be able to write to
		// it. Return false.
		if (exists() != Result.TRUE) {
			return Result.FALSE;
		}

		final SftpFile candidate = applyAttributes(OpenMode.ATTR);
		return candidate.canWrite() ? Result.TRUE : Result.FALSE;
	}

	public Result setReadable(boolean readable) {
		// Read bits for owner, group and others.
		return this.setPermissionBits(0x100 | 0x20 | 4, readable);
	}

	public Result setWritable(boolean writable) {
		// Write bits for owner, group and others.
		return this.setPermissionBits(0x80 | 0x10 | 2, writable);
	}

	private Result setPermissionBits(int bits, boolean writable) {
		if (exists() != Result.TRUE) {
			return Result.FALSE;
		}

		// The current permissions are needed to change only the given bits.
		final SftpFile candidate = applyAttributes(OpenMode.ATTR);
		int permissions = candidate.getAttributes().getPermissions().intValue();

		if (writable) {
			permissions |= bits;
		} else {
			// XOR with all ones is the complement, so only the given bits are cleared. Example:
			// 0x1A4 with read bits 0x124 gives 0x080.
			permissions &= (0xFFFFFFFF ^ bits);
		}

		try {
			connection.getSftpClient().chmod(permissions, path.getNativeAbsolutePath());

			// Fetched attributes have now been rendered stale.
			closeFile();

			return Result.TRUE;
		} catch (IOException ex) {}

		return Result.FALSE;
	}

	public Result createNewFile() {
		try {
			// closeFile() follows so that the next exists() stats again instead of trusting older
			// attributes.
			connection.getSftpClient().put(EMPTY_STREAM, this.path.getNativeAbsolutePath());

			closeFile();

			return Result.TRUE;
		} catch (IOException ex) {}

		return Result.FALSE;
	}

	public Result delete() {
		if (exists() != Result.TRUE) {
			return Result.FALSE;
		}

		try {
			// Remove the object as a file or as a directory, depending on its
			// type.
			final SftpFile candidate = applyAttributes(OpenMode.ATTR);

			if (candidate.isFile()) {
				connection.getSftpChannel().removeFile(path.getNativeAbsolutePath());
			} else if (candidate.isDirectory()) {
				connection.getSftpChannel().removeDirectory(path.getNativeAbsolutePath());
			} else {
				return Result.FALSE;
			}

			// Fetched attributes have now been rendered stale.
			closeFile();

			return Result.TRUE;
		} catch (IOException ex) {}

		return Result.FALSE;
	}

	public Result exists() {
		final SftpDomain domain = connection.getSftpDomain();

		// The domain root always exists.
		if (domain.isRoot(this.path)) {
			return Result.TRUE;
		}

		// If the attributes could be fetched, the object exists.
		applyAttributes(OpenMode.ATTR);
		// applyAttributes leaves mode CLOSED when stat fails, so mode alone tells whether the
		// object was found.
		return (mode != OpenMode.CLOSED) ? Result.TRUE : Result.FALSE;
	}

	public NetworkCapabilities getNetworkCapabilities() {
		return SftpProvider.getCapabilities();
	}

	public long lastModified() {
		if (exists() != Result.TRUE) {
			return -1;
		}

		final SftpFile candidate = applyAttributes(OpenMode.ATTR);
		final long timestampLong = candidate.getAttributes().getModifiedTime()
				.longValue();

		// Zero or negative timestamps are reported as -1, the same as a missing object.
		return timestampLong > 0 ? timestampLong : (-1);
	}

	public Result containsFiles() {
		final List files = listFiles();

		return (files.size() > 0) ? Result.TRUE : Result.FALSE;
	}

	public List listFiles(String regex, boolean listHidden) {
		List files;

		try {
			files = connection.getSftpClient().ls(path.getNativeAbsolutePath());
		} catch (IOException ex) {
			return Collections.emptyList();
		}

		// 1) loop through files to get names
		// 2) optionally filter out regex matches
		// 3) removes hidden files
		SimplifiedRE regEx = null;

		if (regex != null) {
			regEx = new SimplifiedRE(regex);
		}

		final ArrayList filtered = new ArrayList(files.size());

		for (SftpFile file : (List<SftpFile>)files) {
			final String filename = file.getFilename();

			// "." and ".." are always skipped, even when hidden entries are listed.
			if (".".equals(filename) || "..".equals(filename)) {
				continue;
			}

			// A leading dot marks a hidden entry.
			if (!listHidden && (filename.charAt(0) == '.')) {
				continue;
			}

			if ((regEx != null) && !regEx.contains(filename)) {
				continue;
			}

			// Each entry gets its own SftpNetworkFile, which relativizes the absolute path against
			// the domain in its constructor.
			final SftpPath candidate = SftpPath.forPath(file
					.getAbsolutePath(), true);

			filtered.add(new SftpNetworkFile(candidate, connection));
		}

		return filtered;
	}

	public Result mkdir() {
		try {
			connection.getSftpClient().mkdir(path.getNativeAbsolutePath());

			// Fetched attributes have now been rendered stale.
			closeFile();

			return Result.TRUE;
		} catch (IOException ex) {}

		return Result.FALSE;
	}

	public InputStream openInputStream() {
		try {
			IOException exception = new IOException("File not found");
			final SftpFile candidate = applyAttributes(OpenMode.READ);
			// exists() runs after the open, so a successful open leaves mode READ and exists()
			// answers without another stat.
			final Result doesExist = exists();

			if (doesExist == Result.TRUE) {
				return new SftpFileInputStream(candidate);
			} else {
				throw exception;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public OutputStream openOuputStream() {
		try {
			IOException exception = new IOException("File not found");
			final SftpFile candidate = applyAttributes(OpenMode.WRITE);
			// As with reading, a successful open leaves mode WRITE and exists() needs no new stat.
			final Result doesExist = exists();

			if (doesExist == Result.TRUE) {
				return new SftpFileOutputStream(candidate);
			} else {
				throw exception;
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public Result parentExist() {
		final SftpPath parent = (SftpPath) path.getParent();

		if (parent == null) {
			return Result.FALSE;
		}

		final SftpNetworkFile parentFile = new SftpNetworkFile(parent,
				connection);

		return parentFile.exists();
	}

	public Result renameTo(NetworkFile newFile) {
		if (exists() != Result.TRUE) {
			return Result.FALSE;
		}

		try {
			connection.getSftpChannel().renameFile(path.getNativeAbsolutePath(), newFile.getPath().getNativeAbsolutePath());

			return Result.TRUE;
		} catch (IOException ex) {
		}

		return Result.FALSE;
	}

	public Result copyTo(NetworkFile target) {
		if (exists() != Result.TRUE) {
			return Result.FALSE;
		}

		InputStream input = null;
		OutputStream output = null;

		try {
			input = this.openInputStream();
			output = target.openOuputStream();

			// Copies in 4096-byte chunks until read returns -1. Both streams are closed in finally
			// whether or not the copy succeeds.
			final byte[] buffer = new byte[4096];
			int bytesRead;

			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}

			return Result.TRUE;
		} catch (IOException ex) {
		} finally {
			StreamUtils.close(input);
			StreamUtils.close(output);
		}

		return Result.FALSE;
	}

	public NetworkPath getPath() {
		return path;
	}

	public NetworkResource.UsageType getUsageType() {

		NetworkResource.UsageType type = NetworkResource.UsageType.OTHER;
		// Fetched before exists(), which then reuses these cached attributes instead of doing a
		// second stat.
		final SftpFile candidate = applyAttributes(OpenMode.ATTR);

		if (exists() != Result.TRUE) {
			type = NetworkResource.UsageType.OTHER;
		} else if (candidate.isFile()) {
			type = NetworkResource.UsageType.FILE;
		} else if (candidate.isDirectory()) {
			type = NetworkResource.UsageType.DIRECTORY;
		}

		return type;
	}

	/**
	 * Returns the cached file, or null when the request fails. Callers check exists() before using
	 * the result's attributes.
	 */
	private SftpFile applyAttributes(final OpenMode request)
	{
		try
		{
			if (request == OpenMode.ATTR) {
				// ATTR requests can be quickly fulfilled if we have a file/stream
				// open that we can query for stats. The SftpClient can also do the
				// job. So, we choose only to fetch if we don't already have one open.
				if (mode == OpenMode.CLOSED) {
					final String path = this.path.getNativeAbsolutePath();
					final FileAttributes attributes = connection.getSftpClient().stat(path);

					this.file = new SftpFile(path, attributes);
					mode = OpenMode.ATTR;
				}
			} else if (request == OpenMode.READ) {
				// If we want to read the file, but we've already opened for write,
				// we'll close it and open it to read.
				if (mode == OpenMode.WRITE) {
					file.close();
				}

				// Open for reading.
				this.file = connection.getSftpChannel().openFile(path.getNativeAbsolutePath(), 1);
				this.mode = OpenMode.READ;
			} else if (request == OpenMode.WRITE) {
				// If we write to a file, but we've already opened it for reading,
				// we'll close it and open it for writing.
				if (mode == OpenMode.READ) {
					file.close();
				}

				// Open for writing, creating the file if needed and truncating any old content.
				this.file = connection.getSftpChannel().openFile(path.getNativeAbsolutePath(), 10 | 0x10);
				this.mode = OpenMode.WRITE;
			} else {
				throw new IllegalArgumentException("Unsupported OpenMode: " + request.name());
			}
		} catch (IOException ex) {
			// Any I/O failure resets to CLOSED with no file, which exists() reads as "not found".
			this.closeFile();
		}

		return this.file;
	}

	/**
	 * Dropping the cached SftpFile forces the next attribute query to go back to the server.
	 */
	private void closeFile() {
		mode = OpenMode.CLOSED;
		file = null;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Same unchecked rethrow as in SftpProvider. T becomes RuntimeException at the call site.
		throw (T) thrown;
	}
}
