/*
 * Default network file whose queries read a FileInfo and a DiskSpace created on first use through
 * the createInfo and createSpace hooks and kept until reset. Subclasses override those hooks,
 * parentFile and applyAttributes to supply real data; the rest here reports UNSUPPORTED, -1, an
 * empty list, no capabilities or an IOException. The three attribute setters each build a
 * FileAttributes2 with one flag set and hand it to applyAttributes.
 */
package net.rim.protocol.file.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import net.rim.protocol.file.NetworkCapabilities;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkResource.UsageType;

public abstract class BaseNetworkFile extends ResourceBase {

    @Override
    public Result exists() {
        return getInfo().exists();
    }

    @Override
    public UsageType getUsageType() {
        return getInfo().getUsageType();
    }

    @Override
    public Result parentExist() {
        NetworkFile p = parentFile();
        // With no parent, as from the base parentFile, the answer is FALSE rather than
        // UNSUPPORTED.
        return p != null ? p.exists() : NetworkFile.Result.FALSE;
    }

    @Override
    public Result canRead() {
        return getInfo().getAttributes().canRead();
    }

    @Override
    public Result canWrite() {
        return getInfo().getAttributes().canWrite();
    }

    @Override
    public Result isHidden() {
        return getInfo().getAttributes().isHidden();
    }

    @Override
    public Result setHidden(boolean hidden) {
        // The other two flags stay null in attrs, so only hidden carries a value.
        FileAttributes2 attrs = new FileAttributes2();
        attrs.setHidden(hidden);
        return applyAttributes(attrs);
    }

    @Override
    public Result setReadable(boolean readable) {
        FileAttributes2 attrs = new FileAttributes2();
        attrs.setReadable(readable);
        return applyAttributes(attrs);
    }

    @Override
    public Result setWritable(boolean writable) {
        FileAttributes2 attrs = new FileAttributes2();
        attrs.setWritable(writable);
        return applyAttributes(attrs);
    }

    @Override
    public long lastModified() {
        return getInfo().lastModified();
    }

    @Override
    public long fileSize() {
        return getInfo().fileSize();
    }

    @Override
    public long directorySize(boolean gettRecursiveContentSize) {
        // The argument is ignored and the result is always -1.
        return -1;
    }

    @Override
    public long totalSize() {
        return getSpace().totalSize();
    }

    @Override
    public long usedSize() {
        return getSpace().usedSize();
    }

    @Override
    public long availableSize() {
        return getSpace().availableSize();
    }

    @Override
    public Result trancate(long size) {
        return Result.UNSUPPORTED;
    }

    @Override
    public NetworkFile.Result renameTo(NetworkFile newDesc) {
        return Result.UNSUPPORTED;
    }

    @Override
    public NetworkFile.Result delete() {
        return Result.UNSUPPORTED;
    }

    @Override
    public NetworkFile.Result createNewFile() {
        return Result.UNSUPPORTED;
    }

    @Override
    public NetworkFile.Result mkdir() {
        return Result.UNSUPPORTED;
    }

    @Override
    public NetworkFile.Result containsFiles() {
        return Result.UNSUPPORTED;
    }

    @Override
    public List listFiles() {
        // No filter and no hidden files; the base overload returns an immutable empty list.
        return listFiles(null, false);
    }

    @Override
    public List listFiles(String filter, boolean hidden) {
        return Collections.emptyList();
    }

    @Override
    public NetworkCapabilities getNetworkCapabilities() {
        // No flags are set, so every is...Supported check on it returns false.
        return new FileCapabilities();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        throw new IOException("Operation not supported");
    }

    @Override
    public OutputStream openOuputStream() throws IOException {
        throw new IOException("Operation not supported");
    }

    /**
     * Hook for the three attribute setters; without an override they all return UNSUPPORTED.
     */
    protected Result applyAttributes(FileAttributes2 attrs) {
        return Result.UNSUPPORTED;
    }

    protected NetworkFile parentFile() {
        return null;
    }

    protected FileInfo createInfo() {
        return new FileInfo();
    }

    protected DiskSpace createSpace() {
        return new DiskSpace();
    }

    /**
     * Drops both cached objects, so the next query calls createInfo or createSpace again and sees
     * fresh data.
     */
    protected void reset() {
        info = null;
        space = null;
    }

    /**
     * Builds the FileInfo once and returns the same object until reset.
     */
    private FileInfo getInfo() {
        if(info == null) {
            info = createInfo();
        }

        return info;
    }

    private DiskSpace getSpace() {
        if(space == null) {
            space = createSpace();
        }

        return space;
    }

    private FileInfo info;
    private DiskSpace space;
}
