/*
 * Adapts a jcifs SmbFile to the BaseNetworkFile contract, reaching every jcifs class, method and
 * constructor through static reflective fields that init fills once. A JcifsFile is built from a
 * WindowsPath, whose SmbFile createSmbFile makes with the connection's Kerberos token. It can also
 * wrap an SmbFile that jcifs returned from a listing or a parent lookup, and then its WindowsPath
 * is derived from the jcifs path. Operations first check getUsageType and then invoke the matching
 * SmbFile member on the wrapped object. Failures are logged at debug level and turned into Result
 * values or empty results. Only the two stream openers throw, as IOException.
 */
package net.rim.protocol.file.provider.windows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbExtendedAuthenticator;
import jcifs.smb.SmbFile;

import net.rim.protocol.file.NetworkCapabilities;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkResource;
import net.rim.protocol.file.provider.BaseNetworkFile;
import net.rim.protocol.file.provider.DiskSpace;
import net.rim.protocol.file.provider.FileAttributes2;
import net.rim.protocol.file.provider.FileInfo;
import net.rim.protocol.file.provider.GlobFilter;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

// jcifs members are looked up reflectively and invoked on the wrapped SmbFile
class JcifsFile extends BaseNetworkFile {
    /**
     * Held as Object so jcifs is reached only through the reflected members. Null when
     * createSmbFile fails; parentFile, createInfo and createSpace check for that.
     */
    private Object smbFile;
    /**
     * The WindowsPath this object reports. The private constructors leave it null when getPath
     * cannot be invoked, and renameTo replaces it with the target's path.
     */
    private WindowsPath path;
    /**
     * Handed unchanged to every JcifsFile made from this one, whether by parentFile or by a
     * directory listing.
     */
    private final KerberosConnection connection;
    /**
     * Upper bound on the entries taken from a server listing.
     */
    public static final int MAX_LIST_SIZE = 20;
    /**
     * Values of getType: TYPE_SERVER marks a server in createInfo, TYPE_SHARE is listed as a
     * directory.
     */
    private static final int TYPE_SERVER = 4;
    private static final int TYPE_SHARE = 8;
    /**
     * Set before the lookup runs, so a failed lookup is not retried on later init calls.
     */
    private static boolean jcifsInitialized = false;

    /**
     * These class, method and constructor fields are set only by loadReflectiveMembers and stay
     * null until it runs. Every instance method depends on them, so init must have run first.
     */
    private static Class smbFileClass;
    private static Class smbFileInputStreamClass;
    private static Class smbFileOutputStreamClass;
    private static Method getPathMethod;
    private static Method listMethod;
    private static Method deleteMethod;
    private static Method renameToMethod;
    private static Method copyToMethod;
    private static Method createNewFileMethod;
    private static Method mkdirMethod;
    private static Method listFilesMethod;
    private static Method isDirectoryMethod;
    private static Method getTypeMethod;
    /**
     * Package-visible, unlike most of the other reflected members.
     */
    static Method getNameMethod;
    private static Method getParentMethod;
    private static Method setReadOnlyMethod;
    private static Method setReadWriteMethod;
    private static Method isFileMethod;
    private static Method canReadMethod;
    private static Method canWriteMethod;
    /**
     * Package-visible, like getNameMethod.
     */
    static Method isHiddenMethod;
    private static Method getShareMethod;
    private static Method getDirectoryLastModifiedMethod;
    private static Method lengthMethod;
    private static Method existsMethod;
    private static Method getServerMethod;
    private static Method getDiskFreeSpaceMethod;
    private static Method getDiskSizeMethod;
    /**
     * Stream constructors that take the wrapped SmbFile. The openers cast what they build to
     * InputStream or OutputStream.
     */
    private static Constructor smbFileInputStreamConstructor;
    private static Constructor smbFileOutputStreamConstructor;
    /**
     * Single-argument constructor, used only by parentFile.
     */
    private static Constructor smbFileFromStringConstructor;
    /**
     * Takes a URL string and an authenticator. createSmbFile passes the connection's Kerberos
     * token to it.
     */
    private static Constructor smbFileWithAuthConstructor;


    /**
     * Runs the reflective lookup at most once. On the first call a failed lookup returns before
     * the AttributeFilter line; later calls skip the lookup and only construct the
     * AttributeFilter.
     */
    public static void init() {
        if (!jcifsInitialized) {
            // Setting the flag first means a lookup that throws something not caught inside it is
            // not retried either.
            jcifsInitialized = true;
            if (!loadReflectiveMembers()) {
                SharedLogger.log(LogService.LEVEL_WARN, "Initializing for jcifs failed because of class load failure");
                return;
            }
        }
        // The instance is discarded, so only its construction has any effect.
        new AttributeFilter(null);
    }

    /**
     * Resolves jcifs classes, methods and constructors by name. The first missing one stops the
     * lookup there, leaving the later fields null, and is logged at level 2.
     */
    private static boolean loadReflectiveMembers() {
        // Stays false unless every class, method and constructor below resolves.
        boolean isJcifsLoaded = false;
        try {
            // The class is loaded by name here, and each step depends on the one before it.
            smbFileClass = Class.forName("jcifs.smb.SmbFile");
            smbFileInputStreamClass = Class.forName("jcifs.smb.SmbFileInputStream");
            smbFileOutputStreamClass = Class.forName("jcifs.smb.SmbFileOutputStream");

            getPathMethod = smbFileClass.getMethod("getPath");
            listMethod = smbFileClass.getMethod("list");
            deleteMethod = smbFileClass.getMethod("delete");
            // These take SmbFile as a parameter type, so jcifs is needed at compile time as well
            // as at run time.
            renameToMethod = smbFileClass.getMethod("renameTo", SmbFile.class);
            copyToMethod = smbFileClass.getMethod("copyTo", SmbFile.class);
            createNewFileMethod = smbFileClass.getMethod("createNewFile");
            mkdirMethod = smbFileClass.getMethod("mkdir");
            listFilesMethod = smbFileClass.getMethod("listFiles");
            isDirectoryMethod = smbFileClass.getMethod("isDirectory");
            getTypeMethod = smbFileClass.getMethod("getType");
            getNameMethod = smbFileClass.getMethod("getName");
            getParentMethod = smbFileClass.getMethod("getParent");
            setReadOnlyMethod = smbFileClass.getMethod("setReadOnly");
            setReadWriteMethod = smbFileClass.getMethod("setReadWrite");
            isFileMethod = smbFileClass.getMethod("isFile");
            canReadMethod = smbFileClass.getMethod("canRead");
            canWriteMethod = smbFileClass.getMethod("canWrite");
            isHiddenMethod = smbFileClass.getMethod("isHidden");
            getShareMethod = smbFileClass.getMethod("getShare");
            getDirectoryLastModifiedMethod = smbFileClass.getMethod("getDirectoryLastModified");
            lengthMethod = smbFileClass.getMethod("length");
            existsMethod = smbFileClass.getMethod("exists");
            getServerMethod = smbFileClass.getMethod("getServer");
            getDiskFreeSpaceMethod = smbFileClass.getMethod("getDiskFreeSpace");
            getDiskSizeMethod = smbFileClass.getMethod("getDiskSize");

            // Both streams are built directly around the SmbFile, so no extra arguments are needed
            // to open them.
            smbFileInputStreamConstructor = smbFileInputStreamClass.getConstructor(SmbFile.class);
            smbFileOutputStreamConstructor = smbFileOutputStreamClass.getConstructor(SmbFile.class);
            smbFileFromStringConstructor = smbFileClass.getConstructor(String.class);
            smbFileWithAuthConstructor = smbFileClass.getConstructor(String.class, SmbExtendedAuthenticator.class);
            isJcifsLoaded = true;
        } catch (ClassNotFoundException e) {
            // Only these two exception types are caught. Any other failure raised by the lookup
            // propagates out to init.
            SharedLogger.log(LogService.LEVEL_WARN, "Could not find class, e=" + e.toString());
        } catch (NoSuchMethodException e) {
            SharedLogger.log(LogService.LEVEL_WARN, "Could not find method, e=" + e.toString());
        }

        return isJcifsLoaded;
    }

    /**
     * Keeps the given path as is and builds the SmbFile from it. smbFile is null if that fails.
     */
    JcifsFile(final WindowsPath file, final KerberosConnection connection) {
        // The path is stored exactly as passed. createSmbFile does the only conversion, to an smb
        // URL.
        this.path = file;
        // If the token or the jcifs calls fail, smbFile is null. Later methods then return empty
        // or failing results.
        this.smbFile = createSmbFile(file.getAbsolutePath(), connection);
        this.connection = connection;
    }

    /**
     * Used by parentFile. The connection is kept so that files made from this one share it.
     */
    private JcifsFile(final Object smbFile, final KerberosConnection connection) {
        this.smbFile = smbFile;
        this.connection = connection;
        try {
            final String smbFilePath = (String)getPathMethod.invoke(this.smbFile);
            // Drop everything up to the '@' that separates credentials from the host
            final String escapedPath = "/" + smbFilePath.substring(smbFilePath.indexOf("@") + 1, smbFilePath.length());
            this.path = WindowsPath.fromPath(escapedPath, true);
        } catch (Exception e) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "JcifsFile: Failed to execute the getPath method");
            SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
        }
    }

    /**
     * The boolean only selects this overload. The jcifs path is used unchanged, with no '@'
     * trimming.
     */
    private JcifsFile(final Object smbFile, final KerberosConnection connection, final boolean serverConstructor) {
        // Used for directory-listing entries. The second argument of fromPath is passed as true
        // here, as in the other wrapping constructor.
        this.smbFile = smbFile;
        this.connection = connection;
        try {
            this.path = WindowsPath.fromPath((String)getPathMethod.invoke(this.smbFile), true);
        } catch (Exception e) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "JcifsFile: Failed to execute the getPath method");
            SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
        }
    }

    @Override
    public WindowsPath getPath() {
        // Null only when a wrapping constructor could not read the jcifs path.
        return this.path;
    }

    @Override
    public NetworkFile.Result containsFiles() {
        // Only directories are asked. A failed listing reports FALSE, the same as an empty one.
        if (this.getUsageType() == NetworkResource.UsageType.DIRECTORY) {
            try {
                // list returns entry names. Only its length is used, so one entry is enough for
                // TRUE.
                final String[] files = (String[])listMethod.invoke(this.smbFile);
                if (files.length > 0) {
                    return NetworkFile.Result.TRUE;
                }
                return NetworkFile.Result.FALSE;
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to retrieve list of files");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                return NetworkFile.Result.FALSE;
            }
        }
        return NetworkFile.Result.FALSE;
    }

    @Override
    public NetworkFile.Result delete() {
        final NetworkResource.UsageType usage = this.getUsageType();
        // Any usage other than file or directory gives UNSUPPORTED. FALSE comes only from a failed
        // jcifs call.
        if (usage == NetworkResource.UsageType.FILE || usage == NetworkResource.UsageType.DIRECTORY) {
            try {
                // jcifs errors arrive wrapped in an invocation exception, which the catch below
                // turns into FALSE.
                deleteMethod.invoke(this.smbFile);
                return NetworkFile.Result.TRUE;
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to delete file");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                return NetworkFile.Result.FALSE;
            }
        }
        return NetworkFile.Result.UNSUPPORTED;
    }

    @Override
    public NetworkFile.Result renameTo(final NetworkFile file) {
        // Both ends must be jcifs-backed, because the target's SmbFile is handed to jcifs
        // directly.
        if (!(file instanceof JcifsFile)) {
            return NetworkFile.Result.UNSUPPORTED;
        }

        final NetworkResource.UsageType usage = this.getUsageType();
        if (usage == NetworkResource.UsageType.FILE || usage == NetworkResource.UsageType.DIRECTORY) {
            final JcifsFile jcifsFile = (JcifsFile)file;
            try {
                // The target's own SmbFile is passed as the destination, so the target's path
                // decides the new name.
                renameToMethod.invoke(this.smbFile, jcifsFile.smbFile);
                // After the rename this object stands for the target, so later calls act on the
                // new name.
                this.smbFile = jcifsFile.smbFile;
                this.path = jcifsFile.getPath();
                return NetworkFile.Result.TRUE;
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to rename file");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                return NetworkFile.Result.FALSE;
            }
        }
        return NetworkFile.Result.UNSUPPORTED;
    }

    @Override
    public NetworkFile.Result copyTo(final NetworkFile file) {
        if (!(file instanceof JcifsFile)) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        final NetworkResource.UsageType usage = this.getUsageType();
        if (usage == NetworkResource.UsageType.FILE || usage == NetworkResource.UsageType.DIRECTORY) {
            final JcifsFile jcifsFile = (JcifsFile)file;
            try {
                // Unlike renameTo, a successful copy leaves this object's SmbFile and path
                // unchanged.
                copyToMethod.invoke(this.smbFile, jcifsFile.smbFile);
                return NetworkFile.Result.TRUE;
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to copy file");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                return NetworkFile.Result.FALSE;
            }
        }
        return NetworkFile.Result.UNSUPPORTED;
    }

    @Override
    public NetworkFile.Result createNewFile() {
        // Only a path with usage OTHER may be created. An existing file or directory gives FALSE,
        // not UNSUPPORTED.
        if (this.getUsageType() != NetworkResource.UsageType.OTHER) {
            return NetworkFile.Result.FALSE;
        }
        try {
            createNewFileMethod.invoke(this.smbFile);
            // reset runs only after the create succeeds.
            this.reset();
            return NetworkFile.Result.TRUE;
        } catch (Exception e) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to create new file");
                SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
            }
            return NetworkFile.Result.FALSE;
        }
    }

    @Override
    public NetworkFile.Result mkdir() {
        // The rule is the same as in createNewFile: any usage except OTHER is refused with FALSE.
        if (this.getUsageType() != NetworkResource.UsageType.OTHER) {
            return NetworkFile.Result.FALSE;
        }
        try {
            mkdirMethod.invoke(this.smbFile);
            // As in createNewFile, reset follows only a successful call.
            this.reset();
            return NetworkFile.Result.TRUE;
        } catch (Exception e) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to make directory");
                SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
            }
            return NetworkFile.Result.FALSE;
        }
    }

    @Override
    public InputStream openInputStream() throws IOException {
        final NetworkResource.UsageType usage = this.getUsageType();
        // Only a FILE can be read. Directories, servers, shares and OTHER paths all throw "Target
        // is not a file".
        if (usage == NetworkResource.UsageType.FILE) {
            try {
                // The stream is returned to the caller, who is responsible for closing it.
                return (InputStream)smbFileInputStreamConstructor.newInstance(this.smbFile);
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to open input stream");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                throw new IOException("Cannot access file");
            }
        }
        throw new IOException("Target is not a file");
    }

    @Override
    public OutputStream openOuputStream() throws IOException {
        final NetworkResource.UsageType usage = this.getUsageType();
        // OTHER is accepted as well as FILE, so a stream can be opened on a path that is not yet a
        // file.
        if (usage == NetworkResource.UsageType.FILE || usage == NetworkResource.UsageType.OTHER) {
            try {
                // A construction failure, including one from jcifs itself, is reported as the
                // generic "Cannot access file".
                return (OutputStream)smbFileOutputStreamConstructor.newInstance(this.smbFile);
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to open output stream");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                throw new IOException("Cannot access file");
            }
        }
        throw new IOException("Target is not a file");
    }

    @Override
    public List listFiles() {
        // Delegates with a null pattern and the regular-expression flag set.
        return this.listFiles(null, true);
    }

    @Override
    public List listFiles(final String pattern, final boolean isRegExp) {
        // Raw list. It holds JcifsFile objects for a directory, while for a server it is filled by
        // the ResultCollector.
        final List fileList = new ArrayList();
        // The filter is built even when the usage type is neither directory nor server, in which
        // case it is never used.
        final GlobFilter fileFilter = new GlobFilter(pattern, isRegExp);

        if (this.getUsageType() == NetworkResource.UsageType.DIRECTORY) {
            try {
                // listFiles returns SmbFile objects, which are kept as Object and queried through
                // the reflected members.
                final Object[] files = (Object[])listFilesMethod.invoke(this.smbFile);
                for (int index = 0; index < files.length; ++index) {
                    // The filter sees each entry's name and hidden flag. A directory listing has
                    // no size cap, unlike the server branch.
                    if (!fileFilter.matches2((String)getNameMethod.invoke(files[index]), (Boolean)isHiddenMethod.invoke(files[index]))) {
                        continue;
                    }
                    // Directory entries keep the full jcifs path through the three-argument
                    // constructor.
                    final JcifsFile file = new JcifsFile(files[index], this.connection, true);
                    fileList.add(file);
                }
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to add files to file list (Directory)");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                // A failure part way through returns the entries gathered so far.
                return fileList;
            }

            return fileList;
        }

        // Usage type is asked again. Only DIRECTORY and SERVER produce entries.
        if (this.getUsageType() == NetworkResource.UsageType.SERVER) {
            // The collector receives this file, the output list and the filter. Names passed to it
            // below go through it instead of being wrapped as JcifsFile here.
            final ResultCollector resultCollector = new ResultCollector(this, fileList, fileFilter);
            try {
                // A failure in the loop leaves whatever the collector already added in the list.
                final Object[] servers = (Object[])listFilesMethod.invoke(this.smbFile);
                // At most MAX_LIST_SIZE entries; directories and shares are listed as directories
                for (int index = 0; index < servers.length && index < JcifsFile.MAX_LIST_SIZE; ++index) {
                    // The || short-circuits, so getType is asked only for entries that are not
                    // directories. Only the entry's name, not its full path, goes to the
                    // collector.
                    if ((Boolean)isDirectoryMethod.invoke(servers[index]) || (int)getTypeMethod.invoke(servers[index]) == TYPE_SHARE) {
                        resultCollector.addDirectory((String)getNameMethod.invoke(servers[index]));
                    }
                    else {
                        resultCollector.addFile((String)getNameMethod.invoke(servers[index]));
                    }
                }
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to add files to file list (Server)");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                return fileList;
            }

            return fileList;
        }

        // FILE and OTHER usages, and any other type, give an empty list.
        return fileList;
    }

    @Override
    public NetworkCapabilities getNetworkCapabilities() {
        // Capabilities come from WinProvider and do not depend on this file's path or state.
        return WinProvider.getCapabilities();
    }

    @Override
    protected NetworkFile parentFile() {
        // A server has no parent, and a missing SmbFile gives null rather than an exception.
        if (this.smbFile == null || this.getUsageType() == NetworkResource.UsageType.SERVER) {
            return null;
        }
        try {
            // The parent is rebuilt from its path string with the single-argument constructor,
            // without the authenticator createSmbFile passes.
            final Object parent = smbFileFromStringConstructor.newInstance((String)getParentMethod.invoke(this.smbFile));
            // The parent goes through the '@'-trimming constructor, so its path is derived from
            // the jcifs URL.
            return (parent != null) ? new JcifsFile(parent, this.connection) : null;
        } catch (Exception e) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to get files parent");
                SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
            }
            return null;
        }
    }

    @Override
    protected NetworkFile.Result applyAttributes(final FileAttributes2 attributes) {
        // Hidden cannot be set through jcifs here, so only an unset hidden value lets the request
        // continue.
        final NetworkFile.Result hidden = attributes.isHidden();
        // Any explicit hidden value makes the whole request unsupported, before any attribute is
        // touched.
        if (hidden == NetworkFile.Result.TRUE || hidden == NetworkFile.Result.FALSE) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        final NetworkResource.UsageType usage = this.getUsageType();
        // Servers and OTHER paths cannot take attributes.
        if (usage != NetworkResource.UsageType.FILE && usage != NetworkResource.UsageType.DIRECTORY) {
            return NetworkFile.Result.UNSUPPORTED;
        }
        // canRead TRUE alone runs setReadOnly. canRead and canWrite both TRUE run setReadOnly and
        // then setReadWrite. canWrite TRUE with canRead not TRUE runs nothing and yields FALSE.
        final NetworkFile.Result isReadable = attributes.canRead();
        // The result is that of the last step taken: read-only, then read/write.
        boolean success = false;
        if (isReadable == NetworkFile.Result.TRUE) {
            try {
                setReadOnlyMethod.invoke(this.smbFile);
                success = true;
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to set read only bit");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
            }
        }
        // Read/write is applied only on top of a requested read-only step, never on its own.
        if (attributes.canWrite() == NetworkFile.Result.TRUE && isReadable == NetworkFile.Result.TRUE) {
            try {
                setReadWriteMethod.invoke(this.smbFile);
                success = true;
            } catch (Exception e) {
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to set read/write bit");
                    SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
                }
                // A failed read/write step gives FALSE even if read-only succeeded just before.
                success = false;
            }
        }
        // FALSE also covers the case where no step was requested.
        return success ? NetworkFile.Result.TRUE : NetworkFile.Result.FALSE;
    }

    @Override
    protected FileInfo createInfo() {
        // With no SmbFile, the FileInfo is returned with whatever defaults it was constructed
        // with.
        final FileInfo info = new FileInfo();
        if (this.smbFile == null) {
            return info;
        }
        try {
            // Directory is tested before file, and the server type only when neither holds.
            // Anything else stays OTHER.
            NetworkResource.UsageType usageType = NetworkResource.UsageType.OTHER;
            // A directory test that throws skips the rest of this block. info then keeps its
            // defaults, because nothing has been set yet.
            if ((Boolean)isDirectoryMethod.invoke(this.smbFile)) {
                usageType = NetworkResource.UsageType.DIRECTORY;
            }
            else if ((Boolean)isFileMethod.invoke(this.smbFile)) {
                usageType = NetworkResource.UsageType.FILE;
            }
            else if ((int)getTypeMethod.invoke(this.smbFile) == TYPE_SERVER) {
                usageType = NetworkResource.UsageType.SERVER;
            }
            info.setUsageType(usageType);
            // Attributes stay as constructed for SERVER and OTHER, but they are still attached to
            // info.
            final FileAttributes2 attribs = new FileAttributes2();
            if (usageType == NetworkResource.UsageType.FILE || usageType == NetworkResource.UsageType.DIRECTORY) {
                attribs.setReadable((Boolean)canReadMethod.invoke(this.smbFile));
                attribs.setWritable((Boolean)canWriteMethod.invoke(this.smbFile));
                attribs.setHidden((Boolean)isHiddenMethod.invoke(this.smbFile));
                // isDirectory is invoked a second time rather than reusing usageType.
                if ((Boolean)isDirectoryMethod.invoke(this.smbFile)) {
                    // The name's last character is dropped before comparing with the share,
                    // case-insensitively: "Public/" matches share "public".
                    final String name = (String)getNameMethod.invoke(this.smbFile);
                    final String share = (String)getShareMethod.invoke(this.smbFile);
                    // A share root is always reported as writable
                    if (name.substring(0, name.length() - 1).equalsIgnoreCase(share)) {
                        attribs.setWritable(true);
                    }
                }
            }
            info.setAttributes(attribs);
            if (usageType == NetworkResource.UsageType.FILE || usageType == NetworkResource.UsageType.DIRECTORY) {
                // getDirectoryLastModified is used for files as well as directories.
                info.setLastModified((long)getDirectoryLastModifiedMethod.invoke(this.smbFile));
            }
            if (usageType == NetworkResource.UsageType.FILE) {
                // Directories get no size, only files.
                info.setSize((long)lengthMethod.invoke(this.smbFile));
            }
            // Files, directories and OTHER paths ask jcifs whether they exist. A failure counts as
            // not existing.
            if (usageType != NetworkResource.UsageType.SERVER) {
                try {
                    if ((Boolean)existsMethod.invoke(this.smbFile)) {
                        info.setExistence(NetworkFile.Result.TRUE);
                    }
                    else {
                        info.setExistence(NetworkFile.Result.FALSE);
                    }
                } catch (Exception e2) {
                    if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                        SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed check to see if file exists");
                        SharedLogger.log(LogService.LEVEL_DEBUG, e2.getMessage());
                    }
                    info.setExistence(NetworkFile.Result.FALSE);
                }
            }
            else {
                try {
                    // A server exists if its name resolves
                    InetAddress.getByName((String)getServerMethod.invoke(this.smbFile));
                    info.setExistence(NetworkFile.Result.TRUE);
                } catch (Throwable t) {
                    if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                        SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to validate file existance");
                        SharedLogger.log(LogService.LEVEL_DEBUG, t.getMessage());
                    }
                    info.setExistence(NetworkFile.Result.FALSE);
                }
            }
        } catch (Exception e) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: failed to obtain file attributes");
                SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
            }
        }
        return info;
    }

    @Override
    protected DiskSpace createSpace() {
        final DiskSpace space = new DiskSpace();
        // Without an SmbFile the DiskSpace is returned with its constructed defaults.
        if (this.smbFile == null) {
            return space;
        }
        try {
            // Both sizes are read before anything is stored, so a failure on either leaves space
            // unchanged.
            final long bytesAvailable = (long)getDiskFreeSpaceMethod.invoke(this.smbFile);
            final long bytesTotal = (long)getDiskSizeMethod.invoke(this.smbFile);
            space.setAvailableSize(bytesAvailable);
            space.setTotalSize(bytesTotal);
            // Used space is total minus available: 100 total and 40 available give 60. If either
            // call fails, none of the three sizes is set.
            space.setUsedSize(bytesTotal - bytesAvailable);
        } catch (Throwable t) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to set disk space attributes");
                SharedLogger.log(LogService.LEVEL_DEBUG, t.getMessage());
            }
        }
        return space;
    }

    private static Object createSmbFile(final String file, final KerberosConnection conn) {
        Object smbFile;
        try {
            // The token is cast to SmbExtendedAuthenticator to match the reflected constructor's
            // second parameter.
            smbFile = smbFileWithAuthConstructor.newInstance("smb://" + file.substring(1, file.length()), (SmbExtendedAuthenticator)conn.getKerberosToken());
            if (!(boolean)isDirectoryMethod.invoke(smbFile)) {
                return smbFile;
            }
            // Directories are addressed with a trailing slash
            return smbFileWithAuthConstructor.newInstance("smb://" + file.substring(1, file.length()) + "/", conn.getKerberosToken());
        } catch (Throwable e) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to create smbfile");
                SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
            }
            // Any Throwable, including a null connection or a missing reflected constructor,
            // yields null rather than an exception.
            smbFile = null;
            return smbFile;
        }
    }
}
