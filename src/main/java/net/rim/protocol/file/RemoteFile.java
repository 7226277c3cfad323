/*
 * Extends java.io.File for paths whose absolute form starts with two backslashes; every
 * constructor refuses any other path with a SecurityException. Content is read once and cached in
 * memory, after which length(), getContent() and getTranscodedContent() answer from that cache
 * instead of the disk, and setContent() can supply it without a read. Directory listings are
 * ordered through sort(), which snapshots each File into a FileObject and orders them with
 * FileComparator, directories first. directoryToXML() reuses that ordering to describe one
 * directory level as DOM elements.
 */
package net.rim.protocol.file;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

import javax.xml.parsers.FactoryConfigurationError;

import net.rim.protocol.file.content.transcoder.ucs.ASException;
import net.rim.protocol.file.content.transcoder.ucs.Convert;
import net.rim.utility.mime.MimeTypes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A file addressed by a UNC path.
 * Unless otherwise noted, this implementation should be viewed as following its parent in everyway.
 * In other words, if one expects a particular behavior from java.io.File's methods, the same behavior should be
 * seen in this class as well.
 */
public class RemoteFile extends File {

    /** Sort only by base name */
    public static final int SORT_BY_BASE_NAME = 1;

    /** Sort only by name */
    public static final int SORT_BY_NAME = 2;

    /** Sort only by last modified date */
    public static final int SORT_BY_DATE = 3;

    /** Do not sort */
    public static final int SORT_NONE = 0;

    /** Internal file content representation - if file data cached from file */
    private byte[] content = null;

    /** Transcoded content */
    private byte[] transcodedContent = null;

    /** Mime type cache */
    private String mimeType = null;

    /**
     * Comparator for sorting files in priority order.
     */
    private static class FileComparator implements Comparator {
        /** The sort mode of the current interface */
        private int sortMode;

        /**
         * Constructor
         * @param sm the sort mode on the files which the current interface will be asked to sort
         */
        public FileComparator(int sm) {
            sortMode = sm;
        }

        /**
         * Compares two files; directories always come before files.
         *
         * @param o1 the first file object
         * @param o2 the second file object
         *
         * @return the order of the two file objects
         */
        public int compare(Object o1, Object o2) {
            int precedence = 0;

            FileObject f1 = (FileObject) o1;
            FileObject f2 = (FileObject) o2;
            String name1 = FileObject.getName(f1);
            String name2 = FileObject.getName(f2);

            // Directories sort ahead of files in every mode; sortMode only decides between entries
            // of the same kind.
            if (FileObject.isDirectory(f1) && !FileObject.isDirectory(f2)) {
                return -1;
            }

            if (!FileObject.isDirectory(f1) && FileObject.isDirectory(f2)) {
                return 1;
            }

            // Any mode other than SORT_BY_NAME and SORT_BY_DATE, including SORT_BY_BASE_NAME and
            // SORT_NONE, falls into the default branch.
            switch (sortMode) {
            default:
                // The base name is everything before the last dot, so "a.b.txt" gives "a.b", and a
                // name with no dot is its own base name.
                int indexOfDot1 = name1.lastIndexOf('.');
                String baseName1 = name1;
                String extension1 = "";

                if (indexOfDot1 != -1) {
                    baseName1 = name1.substring(0, indexOfDot1);
                    extension1 = name1.substring(indexOfDot1 + 1);
                }

                int indexOfDot2 = name2.lastIndexOf('.');
                String baseName2 = name2;
                String extension2 = "";

                if (indexOfDot2 != -1) {
                    baseName2 = name2.substring(0, indexOfDot2);
                    extension2 = name2.substring(indexOfDot2 + 1);
                }

                precedence = 0;

                // the extension does not take part in the order
                if (indexOfDot1 != -1 || indexOfDot2 != -1) {
                    extension1.compareTo(extension2);
                }

                // Since precedence is still 0, names that differ only after the last dot, such as
                // report.txt and report.pdf, compare equal and keep their input order, because
                // Arrays.sort is stable for object arrays.
                if (precedence == 0) {
                    precedence = baseName1.compareTo(baseName2);
                }

                break;
            case RemoteFile.SORT_BY_NAME:
                // String.compareTo is case-sensitive by UTF-16 code unit, so "Zeta" sorts before
                // "alpha".
                precedence = name1.compareTo(name2);

                break;
            case RemoteFile.SORT_BY_DATE:
                long lastModified1 = FileObject.getLastModified(f1);
                long lastModified2 = FileObject.getLastModified(f2);
                // Oldest first; the explicit three-way test avoids narrowing a long difference
                // into the int result.
                precedence = (lastModified1 < lastModified2) ? -1
                        : ((lastModified1 == lastModified2) ? 0 : 1);

                break;
            }

            return precedence;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }
    }

    /**
     * Container class for file objects being added to sort/priority list
     */
    private static class FileObject {
        /** Name of file */
        private String name;

        /** Last modified date of file */
        private long lastModified;

        /** Flag as to whether file is a directory */
        private boolean isDirectory;

        /** Flag as to whether file is a file */
        private boolean isFile;

        /** Pointer to java.io.File object for which container is representative */
        private File file;

        /**
         * Constructor - Creates new instance of container object
         * @param f java.io.File on which to base this object
         */
        public FileObject(File f) {
            // The name, time and directory flag are captured once, so every comparison during a
            // sort reads the same values even if the file changes meanwhile, and no file-system
            // call is made per comparison.
            name = f.getName();
            lastModified = f.lastModified();
            isDirectory = f.isDirectory();
            isFile = f.isFile();
            file = f;
        }

        /**
         * Gets parallel java.io.File object represented by this object
         * @return parallel java.io.File object
         */
        public File getFile() {
            return file;
        }
        
        /**
         * Retrieves name
         * @return this object's name
         */
        public static String getName(FileObject o) {
            return o.name;
        }
        
        /**
         * Returns a boolean indicating whether this file is a directory
         * @return true if this file is a directory
         */
        public static boolean isDirectory(FileObject o) {
            return o.isDirectory;
        }
        
        /**
         * Returns a long indicating the last modified time in milliseconds
         * @return the last modified time
         */
        public static long getLastModified(FileObject o) {
            return o.lastModified;
        }
    }

    /**
     * Returns the length of this file, in bytes. If content is not cached, then
     * this call is equivalent to the inherited actionary.  If content is cached
     * (via some preceding call to this object's getContent() method), then the size of the
     * parallel content buffer will signifiy the apparent length of this file.
     *
     * @return The lenght of this file
     */
    @Override
    public long length() {
        // Once content is set, by getContent() or setContent(), the reported length is the cached
        // byte count even if the file on disk has since changed.
        if (content == null) {
            return super.length();
        } else {
            return content.length;
        }
    }

    /**
     * Constructor: Create a File instance
     * @param uri the URI for specified file
     */
    public RemoteFile(URI uri) {
        super(uri);
        // The check runs after the File is built, so it sees the resolved absolute path, and any
        // instance that exists has passed it.
        checkRemoteFile();
    }

    /**
     * Constructor: Create a File instance
     * @param pathname file path of specified file
     */
    public RemoteFile(String pathname) {
        super(pathname);
        checkRemoteFile();
    }

    /**
     * Constructor: Create a File instance
     * @param parent file object for parent of specified file
     * @param child name of child file
     */
    public RemoteFile(File parent, String child) {
        super(parent, child);
        checkRemoteFile();
    }

    /**
     * Constructor: Create a File instance
     * @param parent path specifier for parent of specified file
     * @param child name of child file
     */
    public RemoteFile(String parent, String child) {
        super(parent, child);
        checkRemoteFile();
    }

    /**
     * Check is invoked from each constructor in order to ensure 'file security' - currently
     * all references to a remote file are refused unless explicitly path specified as
     * UNC (\\[yourRemoteAgentNameHere]\[sharePath]\[filePath]\[filename]).
     */
    private void checkRemoteFile() {
        // Right now all we enfore is that the specified path starts with "\\"
        if (!getAbsolutePath().startsWith("\\\\")) {
            throw new SecurityException("Access denied");
        }
    }

    /**
     * This method inspects the first ten bytes of content for signatures
     * describing its data type.  If it is not determinable, it falls back
     * to the file name.
     *
     * @return String description of mimetype
     */
    public String getMimeType() {
        // Cannot determine from directories
        if (isDirectory()) {
            return null;
        }

        // Try to infer from content
        if (mimeType == null) {
            try {
                // Content sniffing needs a readable regular file; anything else goes straight to
                // the name-based lookup.
                if (exists() && isFile() && canRead()) {
                    FileInputStream fIn = new FileInputStream(this);
                    byte[] headerBytes = new byte[10];

                    // Only a full 10-byte read is sniffed, so files shorter than ten bytes are
                    // typed by name alone.
                    if (fIn.read(headerBytes) == 10) {
                        fIn.close();
                        mimeType = MimeTypes.getMimeTypeByMagic(headerBytes);
                    }
                }
            } catch (IOException ioe) {
            }

            // Try second inference - from extension
            if (mimeType == null) {
                // The name-based result is returned without being stored, so it is recomputed on
                // every call; only a content match or setMimeType() is cached.
                return MimeTypes.getMimeTypeByUrl(getName());
            }
        }

        return mimeType;
    }

    /**
     * This returns the MD5 hash of the file. The signature can support some
     * operations - including cache maintenance and result comparison.
     * @return the MD5 hash of this file
     * @exception IOException rethrows exeption encountered during comutations
     */
    public String getMD5Hash() throws IOException {
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException("No MD5 hash support");
        }

        // The file on disk is hashed, not the cached content; if it cannot be read, the digest of
        // zero bytes is returned rather than an error.
        if (exists() && isFile() && canRead()) {
            // Compute file hash
            BufferedInputStream bfIn = new BufferedInputStream(new FileInputStream(
                        this));
            byte[] buf = new byte[2048];
            int bytesRead;

            while ((bytesRead = bfIn.read(buf)) != -1) {
                md.update(buf, 0, bytesRead);
            }

            bfIn.close();
        }

        byte[] result = md.digest();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < result.length; i++) {
            // OR-ing in 0x100 makes every value three hex digits and substring(1) drops the
            // leading 1, so byte 0x0A becomes "0a" rather than "a"; the 16 MD5 bytes give 32
            // characters.
            sb.append(Integer.toHexString((result[i] & 0xFF) | 0x100).substring(1));
        }

        return sb.toString();
    }

    /**
     * Returns an array of strings naming the files and directories in the
     * directory denoted by this abstract pathname, sorted according to the
     * prioritized sort mechanism passed in.  If this abstract pathname does not
     * denote a directory, then this method returns an empty array.
     *
     * @param sortMethod Prioritized sort specifier
     *
     * @return An array of strings naming the files and directories in the
     * directory denoted by this abstract pathname
     */
    public String[] list(int sortMethod) {
        File[] childFiles = super.listFiles();
        String[] result = new String[0];

        // listFiles() gives null when this is not a directory or cannot be read, which here
        // becomes an empty array.
        if (childFiles == null) {
            return result;
        }
        // Mode 0 keeps the order the file system returned.
        if (sortMethod != 0) {
            sort(childFiles, sortMethod);
        }
        result = new String[childFiles.length];

        for (int i = 0; i < childFiles.length; i++) {
            result[i] = childFiles[i].getName();
        }

        return result;
    }

    /**
     * Returns an array of abstract pathnames denoting the files and directories
     * in the directory denoted by this abstract pathname, sorted in the order
     * of the priority specifier given. If this abstract pathname does not
     * denote a directory, then this method returns null.
     *
     * @param sortMethod Prioritized sort specifier
     *
     * @return An array of strings naming the files and directories in the
     * directory denoted by this abstract pathname
     */
    public File[] listFiles(int sortMethod) {
        File[] ret = super.listFiles();

        // Unlike list(int), a non-directory yields null here, and mode 0 returns the unsorted
        // listing.
        if ((ret == null) || (sortMethod == 0)) {
            return ret;
        }

        sort(ret, sortMethod);

        return ret;
    }

    /**
     * Sorts the given array of file objects according to the order of the
     * prioritized sort specifier given.
     *
     * @param files Array of files to be sorted
     * @param sortMethod Prioritized sort specifier
     */
    public static void sort(File[] files, int sortMethod) {
        // Each File is wrapped once so the comparisons use snapshot values; the sorted files are
        // then written back into the caller's array, which holds the result.
        FileObject[] sorted = new FileObject[files.length];

        for (int i = 0; i < files.length; i++)
            sorted[i] = new FileObject(files[i]);
        Arrays.sort(sorted, new FileComparator(sortMethod));
        for (int i = 0; i < files.length; i++)
            files[i] = sorted[i].getFile();
    }

    /**
     * It is sometimes useful to be able to generate XML data structures
     * which parallel the current filesystem directory subtree under the given
     * node.  This method appends an XML data structure of the contents of
     * the directory to the entity's current internal data structure.
     *
     * @param doc the document used to create the elements
     * @param node the node the directory element is appended to
     * @param sortMethod Prioritized sort specifier for the directory entries
     */
    public void directoryToXML(Document doc, Node node, int sortMethod) {
        // A non-directory adds nothing to the document.
        if (!isDirectory()) {
            return;
        }

        try {
            Element fileNode = doc.createElement("directory");
            fileNode.setAttribute("absolutePath", getAbsolutePath());
            fileNode.setAttribute("lastModified", Long.toString(lastModified()));

            if (isHidden()) {
                fileNode.setAttribute("isHidden", "true");
            }

            // The directory element is attached before its children are added, so it appears even
            // when listing fails, with length then set to 0.
            node.appendChild(fileNode);

            Element element;
            File[] files = listFiles();

            if (files != null) {
                fileNode.setAttribute("length", Integer.toString(files.length));
                // sort() runs even for mode 0 here, which falls to the default branch and orders
                // by base name, unlike list(int) and listFiles(int).
                this.sort(files, sortMethod);

                for (int szI = 0; szI < files.length; szI++) {
                    String infile = null;
                    String name = files[szI].getName();
                    // Children become subdirectory or file elements carrying name and
                    // lastModified, plus isHidden only when true; nested directories are not
                    // descended into.
                    if (files[szI].isDirectory()) {
                        element = doc.createElement("subdirectory");
                    } else {
                        element = doc.createElement("file");
                    }

                    element.setAttribute("name", name);
                    element.setAttribute("lastModified",
                        Long.toString(files[szI].lastModified()));

                    if (files[szI].isHidden()) {
                        element.setAttribute("isHidden", "true");
                    }

                    fileNode.appendChild(element);
                }
            } else {
                fileNode.setAttribute("length", "0");
            }
        } catch (FactoryConfigurationError fce) {
            throw new RuntimeException(fce);
        }
    }

    /**
     * get transcoded version of file
     *
     * @return the transcoded content of this file
     *
     * @throws IOException Error converting in transcoder
     */
    public byte[] getTranscodedContent() throws IOException {
        // If we have already transcoded...
        if (transcodedContent != null) {
            // The transcoded result is cached, and setContent() does not clear it, so later calls
            // return the first result.
            return transcodedContent;
        }

        Convert converter = new Convert();
        converter.setTimeout(300000L);

        // getContent() loads content from disk if it is not already cached or set, and the
        // converter then works on that buffer.
        getContent();

        try {
            converter.transcodeData(content);
            transcodedContent = converter.getTranscodedData();
        } catch (ASException ae) {
            // Converter failures are rethrown as IOException carrying only the message.
            throw new IOException(ae.getMessage());
        }

        return transcodedContent;
    }

    /**
     * returns the data from the file, read fully.  Useful either in mime transformations
     * or when transferring the file between agents
     * @return byte array of data held in this file
     * @exception IOException rethrows exception thrown by sub-ordinate streams during file IO
     */
    public byte[] getContent() throws IOException {
        // If we have already read file...
        if (content == null) {
            // The file is read only on the first call; later calls, and any data passed to
            // setContent(), are returned without touching the disk.
            getContentFromFile();
        }

        return content;
    }

    /**
     * This allows the entity to set a known content-type field in the file
     * @param mimeType string describing the known mime type associated with the data in this file
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Could be invoked when a parent entity wants to store mime data in manner not
     * automatically tracked by the current object.  This allows the current object
     * to store data internally, so that a calling entity may track the current
     * entity as a normal java.io.File object (ie, caching it in an address book),
     * and still retrieve the data as desired.
     * @param content data to be associated with the current file
     */
    public void setContent(byte[] content) {
        // The array is stored as given, so later changes by the caller show through length() and
        // getContent().
        this.content = content;
    }

    /**
     * This facility reads the entire contents of a file, that the object represents,
     * and storeas it in the current file. The purpose of this is to cache content
     * independent of state maintenance on the file itself - that is, to permit
     * forward and back transformations on content, which can persist in
     * varied environments.
     * This also allows the current entity to simulate data abstractions, and
     * facilitate the implementation of other protocols.
     * @exception IOException passes along errors returned by the IO system
     */
    public void getContentFromFile() throws IOException {
        // Unlike getContent(), this always reads the disk and replaces content, including data set
        // through setContent().
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        FileInputStream fIn = new FileInputStream(this);
        byte[] readByte = new byte[1024];
        int bytesRead = 0;

        // Reads in 1024-byte chunks until end of stream, so the buffer grows to the full file
        // size.
        while ((bytesRead = fIn.read(readByte)) != -1) {
            bOut.write(readByte, 0, bytesRead);
        }

        fIn.close();
        content = bOut.toByteArray();
    }

    /**
     * Prints the length of the transcoded content of the given file.
     *
     * @param args the path of the file
     */
    public static void main(String args[]) {
        try {
            // A path that does not start with two backslashes throws SecurityException, which is
            // not caught here.
            byte[] buf = new RemoteFile(args[0]).getTranscodedContent();
            System.out.println("Content length: " + buf.length);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        System.exit(0);
    }
}
