/*
 * Implements a network file over java.io.File for Windows paths, running every file-system call
 * between login and logout. These resume and suspend the WindowsConnection, which impersonates its
 * logged-on user and then reverts. Each operation first checks getUsageType and returns
 * UNSUPPORTED or FALSE, or throws for streams, for types it does not handle. Directory listings
 * wrap each child in a new LocalFile that shares the same connection, while a SERVER entry is
 * enumerated through the shared NetworkBrowser. A successful rename repoints this object at the
 * target, and a successful create calls reset.
 */
package net.rim.protocol.file.provider.windows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.file.NetworkCapabilities;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkResource;
import net.rim.protocol.file.provider.BaseNetworkFile;
import net.rim.protocol.file.provider.DiskSpace;
import net.rim.protocol.file.provider.FileAttributes2;
import net.rim.protocol.file.provider.FileInfo;
import net.rim.protocol.file.provider.GlobFilter;
import net.rim.utility.buffer.StreamUtils;

class LocalFile extends BaseNetworkFile {
    /**
     * Passed as the limit argument to every server browse in listFiles.
     */
    public static final int browseLimit = 20;
    /**
     * One browser instance is shared by all LocalFile objects.
     */
    public static final NetworkBrowser browser = new NetworkBrowser();

    private WindowsPath path;

    private File localFile;

    private final WindowsConnection connection;

    /**
     * Building a throwaway NameFilter makes the JVM load and initialize that class; the instance
     * is not kept.
     */
    public static void init() {
        new NameFilter(null);
    }

    /**
     * Resolves the path's native form to a java.io.File.
     */
    LocalFile(WindowsPath path, WindowsConnection connection) {
        this(path, new File(path.getNativeAbsolutePath()), connection);
    }

    /**
     * Used for listed children and parents: the WindowsPath is rebuilt from the file's absolute
     * native path, so C:\data\a.txt gets the relative path C:/data/a.txt.
     */
    private LocalFile(File file, WindowsConnection connection) {
        this(WindowsPath.fromPath(file.getAbsolutePath(), true), file, connection);
    }

    private LocalFile(WindowsPath path, File file, WindowsConnection connection) {
        this.path = path;
        this.localFile = file;
        this.connection = connection;
    }

    @Override
    public WindowsPath getPath() {
        return this.path;
    }

    @Override
    public NetworkFile.Result containsFiles() {
        // Only a directory can contain entries.
        if (this.getUsageType() != NetworkResource.UsageType.DIRECTORY) {
            return NetworkFile.Result.FALSE;
        }
        // The filter rejects every name but records whether any name was offered, so no child
        // names are collected.
        EmptyCheckFilter filter = new EmptyCheckFilter();
        this.login();
        try {
            // If list fails and returns null, the filter is never called, stays empty, and the
            // result is FALSE.
            this.localFile.list(filter);
        } finally {
            this.logout();
        }
        return filter.isEmpty() ? NetworkFile.Result.FALSE : NetworkFile.Result.TRUE;
    }

    /**
     * Cuts the file to size bytes; per FileChannel.truncate, a size at or above the current length
     * leaves the file unchanged.
     */
    @Override
    public NetworkFile.Result trancate(long size) {
        if (this.getUsageType() != NetworkResource.UsageType.FILE) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        FileOutputStream fos = null;
        this.login();
        try {
            // Append mode keeps the existing content until the truncation.
            fos = new FileOutputStream(this.localFile, true);
            fos.getChannel().truncate(size);
            return NetworkFile.Result.TRUE;
        } catch (IOException t) {
            return NetworkFile.Result.FALSE;
        } finally {
            this.logout();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    // Ignored
                }
            }
        }
    }

    @Override
    public NetworkFile.Result delete() {
        NetworkResource.UsageType type = this.getUsageType();
        // Only files and directories can be deleted; File.delete fails on a non-empty directory,
        // which gives FALSE.
        if (type != NetworkResource.UsageType.FILE && type != NetworkResource.UsageType.DIRECTORY) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        this.login();
        try {
            return this.localFile.delete() ? NetworkFile.Result.TRUE : NetworkFile.Result.FALSE;
        } finally {
            this.logout();
        }
    }

    @Override
    public NetworkFile.Result renameTo(NetworkFile target) {
        if (!(target instanceof LocalFile)) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        NetworkResource.UsageType type = this.getUsageType();
        if (type != NetworkResource.UsageType.FILE && type != NetworkResource.UsageType.DIRECTORY) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        LocalFile local = (LocalFile) target;
        this.login();
        boolean result;
        try {
            // File.renameTo reports failure only by returning false, with no reason given.
            result = this.localFile.renameTo(local.localFile);
        } finally {
            this.logout();
        }
        if (result) {
            // On success this object describes the target, so later calls act on the renamed file.
            this.localFile = local.localFile;
            this.path = local.getPath();
            return NetworkFile.Result.TRUE;
        } else {
            return NetworkFile.Result.FALSE;
        }
    }

    @Override
    public NetworkFile.Result copyTo(NetworkFile target) {
        if (!(target instanceof LocalFile)) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        NetworkResource.UsageType srcType = this.getUsageType();
        if (srcType != NetworkResource.UsageType.FILE && srcType != NetworkResource.UsageType.DIRECTORY) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        LocalFile local = (LocalFile) target;
        this.login();
        FileInputStream src = null;
        FileOutputStream trg = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            // Opening a directory as a FileInputStream throws, so a DIRECTORY source ends as
            // FALSE.
            src = new FileInputStream(this.localFile);
            inputChannel = src.getChannel();
            // Without append mode the target is created, or truncated if it exists, before the
            // copy.
            trg = new FileOutputStream(local.localFile);
            outputChannel = trg.getChannel();
            // A single transferTo call asks for all bytes from position 0 to the source's current
            // size.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            return NetworkFile.Result.TRUE;
        } catch (IOException t) {
            return NetworkFile.Result.FALSE;
        } finally {
            this.logout();
            StreamUtils.close(inputChannel);
            StreamUtils.close(src);
            StreamUtils.close(outputChannel);
            StreamUtils.close(trg);
        }
    }

    @Override
    public NetworkFile.Result createNewFile() {
        NetworkResource.UsageType type = this.getUsageType();
        // Creation is attempted only for an entry that is neither a file, a directory nor a
        // server.
        if (type != NetworkResource.UsageType.OTHER) {
            return NetworkFile.Result.FALSE;
        }
        boolean result;
        this.login();
        try {
            result = this.localFile.createNewFile();
            if (result) {
                // The entry's type has changed from OTHER, so the base state is reset before TRUE
                // is returned.
                this.reset();
                return NetworkFile.Result.TRUE;
            } else {
                return NetworkFile.Result.FALSE;
            }
        } catch (IOException t) {
            return NetworkFile.Result.FALSE;
        } finally {
            this.logout();
        }
    }

    @Override
    public NetworkFile.Result mkdir() {
        NetworkResource.UsageType type = this.getUsageType();
        if (type != NetworkResource.UsageType.OTHER) {
            return NetworkFile.Result.FALSE;
        }
        this.login();
        boolean result;
        try {
            // mkdir creates only the last path level, so a missing parent directory gives FALSE.
            result = this.localFile.mkdir();
        } finally {
            this.logout();
        }
        if (result) {
            this.reset();
            return NetworkFile.Result.TRUE;
        } else {
            return NetworkFile.Result.FALSE;
        }
    }

    @Override
    public FileInputStream openInputStream() throws IOException {
        NetworkResource.UsageType type = this.getUsageType();
        if (type != NetworkResource.UsageType.FILE) {
            throw new IOException("Target is not a file");
        }
        this.login();
        try {
            // Only the open runs while impersonating; the caller reads from the returned stream
            // after logout has run.
            return new FileInputStream(this.localFile);
        } finally {
            this.logout();
        }
    }

    @Override
    public FileOutputStream openOuputStream() throws IOException {
        NetworkResource.UsageType type = this.getUsageType();
        // OTHER is allowed so that writing can create a new file; an existing file is truncated on
        // open.
        if (type != NetworkResource.UsageType.FILE && type != NetworkResource.UsageType.OTHER) {
            throw new IOException("Target is not a file");
        }
        this.login();
        try {
            return new FileOutputStream(this.localFile);
        } finally {
            this.logout();
        }
    }

    @Override
    public List listFiles() {
        // Lists with a null pattern, case-sensitively; what a null pattern matches is up to
        // GlobFilter.
        return this.listFiles((String) null, true);
    }

    @Override
    public List listFiles(String pattern, boolean caseSensitive) {
        ArrayList files = new ArrayList();
        GlobFilter globber = new GlobFilter(pattern, caseSensitive);
        if (this.getUsageType() == NetworkResource.UsageType.DIRECTORY) {
            this.login();
            try {
                // NameFilter applies the name and hidden-flag match inside File.listFiles.
                File[] list = this.localFile.listFiles(new NameFilter(globber));
                // listFiles returns null on an I/O error, and the null check turns that into an
                // empty result.
                for (int i = 0; list != null && i < list.length; i++) {
                    files.add(new LocalFile(list[i], this.connection));
                }
            } finally {
                this.logout();
            }
        } else if (this.getUsageType() == NetworkResource.UsageType.SERVER) {
            // A server is browsed without login or logout, and matching names are collected into
            // files through BrowseResultCollector.
            browser.listResources(this.localFile.getAbsolutePath(), new BrowseResultCollector(this, files, globber), browseLimit);
        }
        // For any other type the returned list is empty.
        return files;
    }

    @Override
    public NetworkCapabilities getNetworkCapabilities() {
        return WinProvider.getCapabilities();
    }

    @Override
    protected NetworkFile parentFile() {
        // A server has no parent here, so null is returned for it.
        if (this.localFile == null || this.getUsageType() == NetworkResource.UsageType.SERVER) {
            return null;
        }
        File parent;
        this.login();
        try {
            parent = this.localFile.getParentFile();
            // A root directory has no parent file, which also gives null.
            return parent != null ? new LocalFile(parent, this.connection) : null;
        } finally {
            this.logout();
        }
    }

    @Override
    protected NetworkFile.Result applyAttributes(FileAttributes2 attrs) {
        // Setting the hidden flag is not supported: a definite TRUE or FALSE request makes the
        // whole call UNSUPPORTED, while any other value lets the call continue.
        NetworkFile.Result hidden = attrs.isHidden();
        if (hidden == NetworkFile.Result.TRUE || hidden == NetworkFile.Result.FALSE) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        NetworkResource.UsageType type = this.getUsageType();
        if (type != NetworkResource.UsageType.FILE && type != NetworkResource.UsageType.DIRECTORY) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        boolean result;
        // Starts true, so a request that changes neither read nor write access reports TRUE.
        result = true;
        this.login();
        try {
            NetworkFile.Result read = attrs.canRead();
            if (read == NetworkFile.Result.TRUE || read == NetworkFile.Result.FALSE) {
                result = this.localFile.setReadable(read == NetworkFile.Result.TRUE);
            }
            NetworkFile.Result write = attrs.canWrite();
            if (write == NetworkFile.Result.TRUE || write == NetworkFile.Result.FALSE) {
                // The &= keeps a read failure from being masked by a successful write, so a failed
                // read with a successful write gives FALSE.
                result &= this.localFile.setWritable(write == NetworkFile.Result.TRUE);
            }
        } finally {
            this.logout();
        }
        return result ? NetworkFile.Result.TRUE : NetworkFile.Result.FALSE;
    }

    @Override
    protected FileInfo createInfo() {
        FileInfo info = new FileInfo();
        // With no file, an empty FileInfo is returned.
        if (this.localFile == null) {
            return info;
        }
        this.login();
        NetworkResource.UsageType type;
        try {
            type = NetworkResource.UsageType.OTHER;
            if (this.localFile.isDirectory()) {
                type = NetworkResource.UsageType.DIRECTORY;
            } else if (this.localFile.isFile()) {
                type = NetworkResource.UsageType.FILE;
            } else if (WindowsPath.isUncServer(this.localFile.getAbsolutePath())) {
                type = NetworkResource.UsageType.SERVER;
            }
            info.setUsageType(type);
            FileAttributes2 attrs = new FileAttributes2();
            // Attributes are read only for files and directories; any other type keeps the
            // FileAttributes2 defaults.
            if (type == NetworkResource.UsageType.FILE || type == NetworkResource.UsageType.DIRECTORY) {
                attrs.setReadable(this.localFile.canRead());
                attrs.setWritable(this.localFile.canWrite());
                attrs.setHidden(this.localFile.isHidden());
            }
            info.setAttributes(attrs);
            if (type == NetworkResource.UsageType.FILE || type == NetworkResource.UsageType.DIRECTORY) {
                info.setLastModified(this.localFile.lastModified());
            }
            if (type == NetworkResource.UsageType.FILE) {
                // Size is recorded only for files.
                info.setSize(this.localFile.length());
            }
            if (type != NetworkResource.UsageType.SERVER) {
                info.setExistence(this.localFile.exists() ? NetworkFile.Result.TRUE : NetworkFile.Result.FALSE);
            } else {
                // A server counts as existing if its name resolves as a host name; any Throwable
                // during resolution marks it as missing.
                try {
                    InetAddress.getByName(WindowsPath.extractServerName(this.localFile.getAbsolutePath()));
                    info.setExistence(NetworkFile.Result.TRUE);
                } catch (Throwable th) {
                    info.setExistence(NetworkFile.Result.FALSE);
                }
            }
        } finally {
            this.logout();
        }
        return info;
    }

    @Override
    protected DiskSpace createSpace() {
        DiskSpace s = new DiskSpace();
        if (this.localFile == null) {
            return s;
        }
        this.login();
        try {
            // Used size is derived as total minus usable, so 100 GB total with 30 GB usable
            // records 70 GB used; a path that names no partition makes both calls return 0.
            long avail = this.localFile.getUsableSpace();
            long total = this.localFile.getTotalSpace();
            s.setAvailableSize(avail);
            s.setTotalSize(total);
            s.setUsedSize(total - avail);
        } finally {
            this.logout();
        }
        return s;
    }

    /**
     * Resumes the connection, which impersonates its user; every caller in this class pairs it
     * with logout in a finally block.
     */
    private final void login() {
        this.connection.resume();
    }

    /**
     * Suspends the connection, which reverts the impersonation.
     */
    private final void logout() {
        this.connection.suspend();
    }

}
