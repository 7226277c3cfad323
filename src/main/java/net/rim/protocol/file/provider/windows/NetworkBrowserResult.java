/*
 * Callback that receives each listed path, reported separately as a file or a directory.
 */
package net.rim.protocol.file.provider.windows;

public interface NetworkBrowserResult
{
    void addFile(String filePath);
    void addDirectory(String filePath);
}
