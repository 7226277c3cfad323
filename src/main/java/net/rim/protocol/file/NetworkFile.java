package net.rim.protocol.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Supports on a file specified by a URI. The URI is created and completely managed by the
 * {@link NetworkProvider} implementation. Unless the implementation assumes only files will
 * be contained in a URI, a NetworkFile object should be able to represent both a file and
 * a directory.
 */
public interface NetworkFile extends NetworkResource {

  /**
   * Check if the file is accessible for reading.
   * 
   * @return - {@link Result#TRUE} file is readable by caller.
   *         - {@link Result#FALSE} file isn't readable by caller.
   *         - {@link Result#UNSUPPORTED} file can't be read by the provider.
   *         - {@link Result#UNAUTHORIZED} caller isn't authorized to read the file. For e.g.
   *           the correct credentials should have been provided first.
   *         
   */
  public Result canRead();

  /**
   * Check if the file is accessible for writing.
   * 
   * @return - {@link Result#TRUE} file is writable by caller.
   *         - {@link Result#FALSE} file isn't writable by caller.
   *         - {@link Result#UNSUPPORTED} file can't be written to by the provider.
   *         - {@link Result#UNAUTHORIZED} caller isn't authorized to write to the file. For e.g.
   *           the correct credentials should have been provided first.
   *         
   */
  public Result canWrite();

  /**
   * Check if the file is hidden.
   * 
   * @return - {@link Result#TRUE} file is hidden.
   *         - {@link Result#FALSE} file isn't hidden or doesn't exist.
   *         - {@link Result#UNSUPPORTED} the provider doesn't support hidden files.
   *         - {@link Result#UNAUTHORIZED} caller isn't authorized to check if the file is
   *           hidden or not. 
   *         
   */
  public Result isHidden();
  
  /**
   * Check if {@link UsageType#DIRECTORY} contains any files.
   * 
   * @return - {@link Result#TRUE} if the {@link UsageType#DIRECTORY} contains
   *           any files.
   *         - {@link Result#FALSE} if the {@link UsageType#DIRECTORY} exists
   *           but doesn't have any files. Also returned for {@link UsageType#FILE}.
   *         - {@link Result#UNAUTHORIZED} caller isn't authorized to check if the file has
   *           any folders or files.
   *         - {@link Result#UNSUPPORTED} checking for contained files isn't supported.
   *         
   */
  public Result containsFiles();
  
  /**
   * Check if the file exists.
   * 
   * @return - {@link Result#TRUE} file exists.
   *         - {@link Result#FALSE} file doesn't exist.
   *         - {@link Result#UNAUTHORIZED} caller isn't authorized to check if the file
   *           exists.
   *         - {@link Result#UNSUPPORTED} the provider can't check if the file exists.
   *         
   */
  public Result exists();
  
  /**
   * Check if the parent of the file exists. The parent of
   * 'UNIX://hostname:port/path/to/file' is 'UNIX://hostname:port/path/to/'.
   * 
   * @return - {@link Result#TRUE} parent exists.
   *         - {@link Result#FALSE} parent doesn't exist.
   *         - {@link Result#UNAUTHORIZED} caller isn't authorized to check if the 
   *           parent file exists.
   *         - {@link Result#UNSUPPORTED} the provider can't check if the parent exists.
   *         
   */
  public Result parentExist();
  
  /**
   * The last modified time of file as reported by the host.
   */
  public long lastModified();
  
  /**
   * File size including any meta-information.
   */
  public long fileSize();
  
  /**
   * The size of this directory.
   * 
   * @param recurse - When true the size of child directories may be included.
   */
  public long directorySize(boolean recurse);
  
  /**
   * The total amount of storage space of the partition on which this file was created.
   */
  public long totalSize();
  
  /**
   * The amount of free space in the underlying file system.
   */
  public long availableSize();
  
  /**
   * The amount of storage used by the underlying file system.
   */
  public long usedSize(); 
  
  /**
   * Deletes this NetworkFile.
   * 
   * @return - {@link Result#TRUE} file was deleted.
   *           {@link Result#FALSE} file wasn't deleted.
   *           {@link Result#UNSUPPORTED} underlying protocol is read only.
   *         - {@link Result#UNAUTHORIZED} caller isn't authorized to 
   *           delete a file.
   */
  public Result delete();
  
  /**
   * Create the file represented by this {@link NetworkFile} if it doesn't exist.
   * If the file already exists, the file is NOT created.
   * 
   * @return {@link Result#UNAUTHORIZED} - If the caller is not allowed to
   *         create a new file at this location.
   *         {@link Result#UNSUPPORTED} - If the underlying protocol is
   *         read-only.
   *         {@link Result#TRUE} if a new file was created.
   *         {@link Result#FALSE} if a new file was NOT created.
   */
  public Result createNewFile();
  
  /**
   * Creates a Directory (container) at the location of this {@link NetworkFile}.
   * <p>
   * If this resource already exists, false is also returned.
   * 
   * @return {@link Result#UNAUTHORIZED} - If the caller is not allowed to
   *         create a new directory at this location. {@link Result#UNSUPPORTED}
   *         - If the underlying protocol is read-only.
   *         {@link Result#TRUE} if a new directory was created.
   *         {@link Result#FALSE} if the resource was not created.
   */ 
  public Result mkdir();
  
  /**
   * Renames this {@link NetworkFile} to the name of the specified
   * {@link NetworkFile}.
   * 
   * @param file - Cannot be equal to this {@link NetworkResource}.
   * @return - {@link Result#UNSUPPORTED} if the protocol doesn't 
   *            support renames (like read-only, or {@link NetworkCapabilities#MOVE}
   *            is not supported).
   *         - {@link Result#UNAUTHORIZED} Permission denied.
   *         - {@link Result#TRUE} if the rename succeeded.
   *         - {@link Result#FALSE} if the rename failed.
   */
  public Result renameTo(NetworkFile file);

  /**
   * Copies this file to the given target.
   *
   * @param target - the file to copy to.
   * @return - {@link Result#UNSUPPORTED} if the target is of another provider.
   *         - {@link Result#TRUE} if the copy succeeded.
   *         - {@link Result#FALSE} if the copy failed.
   */
  public Result copyTo(NetworkFile target);
  
  /**
   * Shrinks this file to len bytes by truncating.
   * 
   * @param len
   *           - [0, {@link Long#MAX_VALUE}]
   * @return - {@link Result#UNSUPPORTED} if the protocol doesn't support {@link NetworkCapabilities#TRUNCATE}.
   *         - {@link Result#UNAUTHORIZED} if the caller can't truncate the file.
   *         - {@link Result#FALSE} if the operation couldn't succeed. For e.g., the file doesn't 
   *           exist.
   *         - {@link Result#TRUE} if the file was truncated.
   */
  public Result trancate(long len);
  
  /**
   * Sets whether this resource can be read.
   * 
   * @param readable - when false, remove access.
   * @return - {@link Result#TRUE} if the operation succeeded.
   *           {@link Result#FALSE} if the operation failed, for e.g. the file doesn't exist.
   *         - {@link Result#UNSUPPORTED} if the underlying protocol doesn't support this
   *           operation.
   *         - {@link Result#UNAUTHORIZED} if the caller isn't allowed to make this call.
   */
  public Result setReadable(boolean readable);
  
  /**
   * Sets whether this resource can be written to.
   * 
   * @param writable - when false, remove access.
   * @return - {@link Result#TRUE} if the operation succeeded.
   *           {@link Result#FALSE} if the operation failed, for e.g. the file doesn't exist.
   *         - {@link Result#UNSUPPORTED} if the underlying protocol doesn't support this
   *           operation.
   *         - {@link Result#UNAUTHORIZED} if the caller isn't allowed to make this call.
   */
  public Result setWritable(boolean writable);
  
  /**
   * Sets whether this resource is marked as hidden.
   * 
   * @param hidden - when false, the resource is no longer hidden.
   * @return - {@link Result#TRUE} if the operation succeeded.
   *           {@link Result#FALSE} if the operation failed, for e.g. the file doesn't exist.
   *         - {@link Result#UNSUPPORTED} if the underlying protocol doesn't support this
   *           operation.
   *         - {@link Result#UNAUTHORIZED} if the caller isn't allowed to make this call.
   */
  public Result setHidden(boolean hidden);
  
  /**
   * Lists the files within this resource.
   * 
   * @return - {@link List} of {@link NetworkFile}s that are within this
   *           resource.
   */
  public List listFiles();
  
  /**
   * Lists the files within this resource that match the given expression.
   * 
   * @param expr - Can be null. A String to filter and match.
   * @param recursive - When true, file matching will continue recursively
   *  down the directory structure. 
   * @return - {@link List} of {@link NetworkFile}s that match the expression
   *           specified.
   */
  public List listFiles(String expr, boolean recursive);
  
  /**
   * Open an {@link InputStream} to this {@link NetworkFile} that will read all the contents
   * of this {@link NetworkFile}.
   * 
   * @return - An {@link InputStream} that will be used to read all the contents of the current
   *           {@link NetworkFile}.
   * @throws IOException - In the case where either the {@link NetworkFile} isn't readable, doesn't
   *           exist or the provider doesn't support the underlying protocol.
   */
  public InputStream openInputStream() throws IOException;
  
  /**
   * Open an {@link OutputStream} to this {@link NetworkFile} that will write the contents
   * of this {@link NetworkFile}.
   * 
   * @return - An {@link OutputStream} that will be used to write the contents of the current
   *           {@link NetworkFile}.
   * @throws IOException - In the case where either the {@link NetworkFile} is not writable, or
   *           the provider doesn't support the underlying protocol.
   */
  public OutputStream openOuputStream() throws IOException;
  
  /**
   * The {@link NetworkCapabilities} of the provider of this file.
   * 
   * @return {@link NetworkCapabilities} instance used to specify optional operations
   *         provided by a given implementation.
   */
  public NetworkCapabilities getNetworkCapabilities();

  /**
   * Result of an operation on a {@link NetworkFile}.
   */
  public enum Result {
    /**
     * Operation failed or the condition does not hold. isHidden also gives this for a missing
     * file, and containsFiles gives it for a plain file.
     */
    FALSE,
    /**
     * Operation succeeded or the condition holds.
     */
    TRUE,
    /**
     * Caller lacks permission, for e.g. credentials were not supplied. Kept apart from FALSE so a
     * caller can ask for credentials instead of taking the answer as no. Reordering these
     * constants changes ordinal() and compareTo results.
     */
    UNAUTHORIZED,
    
    /**
     * The operation isn't supported by the provider.
     */
    UNSUPPORTED;
  }
}
