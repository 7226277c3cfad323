/*
 * Keeps transcoded images in a disk cache keyed by URL plus image hash, spread over a four-level
 * tree of bucket directories under one root. The shared instance is built from properties in the
 * static initializer or by initialize. A caller passes a fresh State to readImage, which runs
 * getPath to fill the State with the key, bucket directory and file name, and then hands the same
 * State to writeImage. Each bucket directory holds an index file that is locked during reads and
 * writes; writes cycle through its fixed number of slots and delete the file whose slot is reused.
 * Cache files hold big-endian, length-prefixed fields, written by createCacheFile and read back in
 * the same order by readCacheFile.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.zip.CRC32;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.shared.service.log.LogService;

public class ImageCache {
    /**
     * After the constructor this always ends with the platform separator, so path pieces can be
     * appended to it directly.
     */
    protected String cacheDir;
    /**
     * The number of values each of the four directory levels can take; each quarter of the MD5
     * digest is reduced modulo this.
     */
    protected int bucketCount;
    /**
     * The number of slots in each bucket's index file, and so the number of cache files one
     * bucket's index tracks before it reuses slots.
     */
    protected int maxFilesPerBucket;
    /**
     * The digest and CRC objects are shared per instance and hold state between calls, which is
     * why the methods that use them are synchronized.
     */
    protected MessageDigest md5Digest;
    protected CRC32 crc32;
    protected String fileSeparator;
    /**
     * Null when the properties are missing or invalid or construction failed; getInstance then
     * returns null.
     */
    protected static ImageCache instance;
    protected static final int INT_BYTES = 4;
    /**
     * Each index slot is a 4-byte name length followed by room for 256 name bytes, so 260 bytes in
     * all. An index with N slots is 4 + 260*N bytes, and its first 4 bytes are the next-slot
     * pointer; for 10 slots that is 2604 bytes.
     */
    protected static final int INDEX_ENTRY_SIZE = 4 + 256;
    protected static final String INDEX_FILE_SUFFIX = ".cache_index";


    /**
     * Per-lookup scratch buffers that getPath fills and that readImage and writeImage read.
     * getPath only appends and never clears them, so each lookup needs a new State.
     */
    public static class State {
        protected StringBuffer scheme;
        protected StringBuffer urlBase;
        protected StringBuffer urlKey;
        protected StringBuffer bucketDir;
        protected StringBuffer fileName;
        protected StringBuffer filePath;

        public State() {
            scheme = new StringBuffer();
            urlBase = new StringBuffer();
            urlKey = new StringBuffer();
            bucketDir = new StringBuffer();
            fileName = new StringBuffer();
            filePath = new StringBuffer();
        }

    }


    static {
        // A missing directory or a count below 1 leaves instance null, which turns caching off for
        // callers of getInstance.
        String cacheDir = RimPublicProperties.getInstance().getProperty("application.handler.http.imagecache.dir", null);
        int bucketCount = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagecache.buckets", -1);
        int maxFilesPerBucket = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagecache.maxfilesperbucket", -1);

        instance = null;
        if (cacheDir != null && bucketCount >= 1 && maxFilesPerBucket >= 1) {
            initialize(cacheDir, bucketCount, maxFilesPerBucket);
        }
    }

    protected ImageCache(String cacheDir, int bucketCount, int maxFilesPerBucket) {
        try {
            this.cacheDir = cacheDir;
            this.bucketCount = bucketCount;
            this.maxFilesPerBucket = maxFilesPerBucket;
            // A failed MD5 lookup throws NoSuchAlgorithmException, which the catch below rethrows
            // unchanged so that initialize can log it.
            md5Digest = MessageDigest.getInstance("MD5");
            crc32 = new CRC32();

            // Determine the OS specific file separator.
            fileSeparator = System.getProperty("file.separator");
            if (null == fileSeparator) {
                throw new Exception("Failed to determine file separator.");
            }

            // Normalize the cache dir.
            if (this.cacheDir.charAt(this.cacheDir.length() - 1) != fileSeparator.charAt(fileSeparator.length() - 1)) {
                // For example "/var/cache" becomes "/var/cache/" on a system whose separator is
                // "/".
                this.cacheDir = new StringBuffer(this.cacheDir).append(fileSeparator).toString();
            }
        }
        catch (Throwable e) {
            // Pass the exception on to the caller unchanged.
            throw throwUnchecked(e);
        }

    }

    /**
     * Replaces the shared instance and returns it. instance is cleared first, so a failed or
     * invalid call leaves null rather than the previous cache. Only Exception is caught; Errors
     * from the constructor propagate.
     */
    public static ImageCache initialize(String cacheDir, int bucketCount, int maxFilesPerBucket) {
        instance = null;
        if (cacheDir != null && bucketCount > 0 && maxFilesPerBucket > 0) {
            try {
                instance = new ImageCache(cacheDir, bucketCount, maxFilesPerBucket);
            }
            catch (Exception e) {
                if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                         "Exception initializing image cache: " + e);
                }
                instance = null;
            }
        }

        return instance;
    }

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * Reads the first four bytes of the array as a big-endian int.
     */
    protected int bytesToInt(byte[] bytes) {
        return bytesToInt(bytes, 0);
    }

    /**
     * Big-endian: bytes {0x00, 0x00, 0x01, 0x02} at the offset give 258. The & 0xFF stops sign
     * extension, so a byte of 0xFF adds 255, not -1.
     */
    protected int bytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset + 3] & 0xFF)
                + ((bytes[offset + 2] & 0xFF) << 8)
                + ((bytes[offset + 1] & 0xFF) << 16)
                + ((bytes[offset + 0] & 0xFF) << 24));
    }

    protected byte[] intToBytes(int value) {
        return intToBytes(value, new byte[INT_BYTES], 0);
    }

    /**
     * Writes the value big-endian into four bytes at the offset; 258 becomes {0, 0, 1, 2}. This is
     * the exact inverse of bytesToInt, so negative values also round-trip.
     */
    protected byte[] intToBytes(int value, byte[] bytes, int offset) {
        bytes[3 + offset] = (byte)(0xFF & value);
        bytes[2 + offset] = (byte)(0xFF & (value >>> 8));
        bytes[1 + offset] = (byte)(0xFF & (value >>> 16));
        bytes[0 + offset] = (byte)(0xFF & (value >>> 24));

        return bytes;
    }

    /**
     * Returns the CRC-32 of the bytes. The cast to int and widening back to long sign-extends, so
     * a CRC of 0xFFFFFFFF returns -1, and Long.toHexString then renders it as sixteen hex digits
     * in keys and file names.
     */
    public synchronized long computeImageHash(byte[] imageBytes) {

        // Give the CRC32 object the image bytes.
        crc32.reset();
        crc32.update(imageBytes);

        // Compute and return the hash.
        return ((int)crc32.getValue());
    }

    /**
     * Hashes the key with MD5 and splits the 16-byte digest into four big-endian ints, each taken
     * as an absolute value modulo bucketCount to give one directory level. Example: with
     * bucketCount 16, a first int of 0x12345678 (305419896) gives 305419896 % 16 = 8. Returns null
     * for a null key.
     */
    protected synchronized int[] computePathElements(String urlKey) {
        int[] pathElements = null;

        if (urlKey != null) {

            // Give the MessageDigest the URL bytes (process the URL).
            md5Digest.reset();
            // getBytes uses the platform default charset, so the same key could map to other
            // buckets under another default charset.
            byte[] digest = md5Digest.digest(urlKey.getBytes());

            // MD5 always yields 16 bytes, so this holds for every normal digest.
            if (digest != null && digest.length >= 16) {
                // Initialize the path elements array.
                pathElements = new int[4];

                // Extract the path elements.
                pathElements[0] = Math.abs(bytesToInt(digest, 0)) % bucketCount;
                pathElements[1] = Math.abs(bytesToInt(digest, INT_BYTES)) % bucketCount;
                pathElements[2] = Math.abs(bytesToInt(digest, 2 * INT_BYTES)) % bucketCount;
                pathElements[3] = Math.abs(bytesToInt(digest, 3 * INT_BYTES)) % bucketCount;
            }
        }

        return pathElements;
    }

    protected String getPath(URL url, long imageHash, int imageIndex, int imageWidth, int imageHeight,
                             boolean isScaled, boolean isCropped, boolean isHighQuality, boolean isCompressed,
                             int alteredWidth, int alteredHeight, State state) {
        String imagePath = null;

        StringBuffer scheme = state.scheme;
        StringBuffer urlBase = state.urlBase;
        StringBuffer urlKey = state.urlKey;
        StringBuffer bucketDir = state.bucketDir;
        StringBuffer fileName = state.fileName;
        StringBuffer filePath = state.filePath;

        if (url != null) {

            // Extract the URL's components.
            String protocol = url.getProtocol();
            String host = url.getHost();
            int port = url.getPort();
            if (-1 == port) {
                port = url.getDefaultPort();
            }
            String path = url.getPath();
            if (null == path || path.equals("")) {
                path = "/";
            }

            // Build the scheme string (which indicates whether it was an HTTP or HTTPS URL).
            scheme.append(protocol);

            // Prepare the URL key (protocol, host, port and path plus the image hash).
            urlBase.append(protocol).append("://").append(host).append(":").append(Integer.toString(port)).append(path);
            // Appending the content hash means changed content at the same URL maps to another
            // bucket and file.
            urlKey.append(urlBase.toString()).append(Long.toHexString(imageHash));

            // Compute the path elements.
            int[] pathElements = computePathElements(urlKey.toString());

            // Construct the remaining path strings.
            if (pathElements != null) {
                // Build the bucket directory string.
                bucketDir.append(cacheDir).append(Integer.toHexString(pathElements[0])).append(fileSeparator)
                         .append(Integer.toHexString(pathElements[1])).append(fileSeparator)
                         .append(Integer.toHexString(pathElements[2])).append(fileSeparator)
                         .append(Integer.toHexString(pathElements[3])).append(fileSeparator);

                // Build the file name.
                fileName.append(Long.toHexString(imageHash)).append("_")
                        .append(Integer.toString(imageIndex)).append("_")
                        .append(Integer.toString(imageWidth)).append("x")
                        .append(Integer.toString(imageHeight)).append("_")
                        .append(isScaled ? "s" : "j")
                        .append(isCropped ? "x" : "n")
                        .append(isHighQuality ? "q" : "r")
                        .append(isCompressed ? "c" : "m")
                        .append("_").append(Integer.toString(alteredWidth))
                        .append("_").append(Integer.toHexString(alteredHeight));

                // Build the file path.
                filePath.append(bucketDir).append(fileName);
                // The path is returned even if the directory creation below fails; later file
                // operations on it then fail and are logged.
                imagePath = filePath.toString();

                // Create the bucket directory (if it doesn't already exist).
                File directory = new File(bucketDir.toString());
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                else if (directory.isFile()) {
                    directory.delete();
                    directory.mkdirs();
                }
            }
        }

        return imagePath;
    }

    /**
     * Makes a single read call and requires it to return exactly bytesToRead bytes. A short read,
     * or -1 at end of stream, raises IOException, which callers treat as a damaged or truncated
     * cache file.
     */
    protected byte[] readFromStream(InputStream inputStream, byte[] inputBytes, int bytesToRead) throws IOException {
        if (bytesToRead != (inputStream.read(inputBytes))) {
            throw new IOException("Failed to read complete data from buffer.");
        }

        return inputBytes;
    }

    protected byte[] readFromStream(InputStream inputStream, byte[] inputBytes) throws IOException {
        return readFromStream(inputStream, inputBytes, inputBytes.length);
    }

    /**
     * Reads a cache file in the order createCacheFile wrote it: key length and key, image index,
     * URL length and URL, type length and type, width, height, flag, data length and data. It
     * returns a result only when the stored key and index match the ones asked for. It returns
     * null on a mismatch, a missing file or any read error.
     */
    protected ImageResult readCacheFile(String imagePath, String key, int imageIndex) {
        ImageResult imageResult = null;

        FileInputStream file = null;
        try {
            // Open the image file.
            file = new FileInputStream(imagePath);
            String originalUrl = null;
            String imageType = null;

            // Read the key.
            int keyBytes = bytesToInt(readFromStream(file, new byte[INT_BYTES]));
            String storedKey = null;
            // A zero length leaves storedKey null, which can never match below, so such a file
            // counts as a miss.
            if (keyBytes > 0) {
                storedKey = new String(readFromStream(file, new byte[keyBytes]));
            }

            // Read the image index.
            int storedImageIndex = bytesToInt(readFromStream(file, new byte[INT_BYTES]));

            // Read the original URL, if it's present.
            int urlBytes = bytesToInt(readFromStream(file, new byte[INT_BYTES]));
            // A zero length stands for a null URL or type when the file was written, so it is read
            // back as null.
            if (urlBytes > 0) {
                originalUrl = new String(readFromStream(file, new byte[urlBytes]));
            }

            // Read the mime type.
            int typeBytes = bytesToInt(readFromStream(file, new byte[INT_BYTES]));
            if (typeBytes > 0) {
                imageType = new String(readFromStream(file, new byte[typeBytes]));
            }

            // Read the image width, height, and flag.
            int imageWidth = bytesToInt(readFromStream(file, new byte[INT_BYTES]));
            int imageHeight = bytesToInt(readFromStream(file, new byte[INT_BYTES]));
            // Only a stored 1 means success; any other value reads as false.
            boolean success = (1 == bytesToInt(readFromStream(file, new byte[INT_BYTES])));

            // Read the data.
            int dataLength = bytesToInt(readFromStream(file, new byte[INT_BYTES]));
            byte[] imageData = readFromStream(file, new byte[dataLength]);

            // Verify the key and image index, then stuff all the data into an ImageResult object.
            if (null != storedKey && storedKey.equals(key) && (imageIndex == storedImageIndex)) {
                imageResult = new ImageResult(originalUrl, imageData, imageType, imageWidth, imageHeight, success);
            }

            // Close the file.
            file.close();
        }
        catch (FileNotFoundException e) {
            if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                     "File not found exception reading cache file: " + e);
            }
            imageResult = null;
        }
        catch (IOException e) {
            if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                     "I/O exception reading cache file: " + e);
            }
            imageResult = null;
        }
        finally {
            if (file != null) {
                try {
                    file.close();
                }
                catch (IOException e) {
                    if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                             "I/O exception closing cache file: " + e);
                    }
                }
            }
        }

        return imageResult;
    }

    /**
     * Replaces any existing file at the path and writes the fields in the order readCacheFile
     * expects, returning true once all are written. If an existing file cannot be deleted or a new
     * one cannot be created, it returns false without writing. On an I/O error the partly written
     * file is deleted so that no truncated entry is left behind.
     */
    protected boolean createCacheFile(String imagePath, String key, int imageIndex,
                                      String originalUrl, byte[] imageData, String imageType,
                                      int imageWidth, int imageHeight, boolean success) {
        boolean created = false;
        File file = new File(imagePath);
        FileOutputStream fileStream = null;

        try {
            // Try to create and write to the file.
            if ((file.exists() && file.delete()) || !file.exists()) {
                if (file.createNewFile()) {
                    fileStream = new FileOutputStream(file);

                    // Write the key.
                    byte[] keyBytes = key.getBytes();
                    fileStream.write(intToBytes(keyBytes.length));
                    fileStream.write(keyBytes);

                    // Write the image index.
                    fileStream.write(intToBytes(imageIndex));

                    // Write the original URL.
                    if (null == originalUrl) {
                        // A null URL or type is written as length 0, which readCacheFile turns
                        // back into null.
                        fileStream.write(intToBytes(0));
                    }
                    else {
                        byte[] urlBytes = originalUrl.getBytes();
                        fileStream.write(intToBytes(urlBytes.length));
                        fileStream.write(urlBytes);
                    }

                    // Write the mime type.
                    if (null == imageType) {
                        fileStream.write(intToBytes(0));
                    }
                    else {
                        byte[] typeBytes = imageType.getBytes();
                        fileStream.write(intToBytes(typeBytes.length));
                        fileStream.write(typeBytes);
                    }

                    // Write out the image width, height, and flag.
                    fileStream.write(intToBytes(imageWidth));
                    fileStream.write(intToBytes(imageHeight));
                    // Stored as 1 or 0, matching the 1 == test in readCacheFile.
                    fileStream.write(intToBytes(success ? 1 : 0));

                    // Write out the image data.
                    fileStream.write(intToBytes(imageData.length));
                    fileStream.write(imageData);
                    created = true;
                }
            }
        }
        catch (IOException e) {
            if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                     "I/O exception creating cache file: " + e);
            }
            file.delete();
            created = false;
        }
        finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                }
                catch (IOException e) {
                    if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                             "I/O exception closing cache file: " + e);
                    }
                }
            }
        }

        return created;
    }

    /**
     * Returns the name in the slot starting at the offset, or null when a whole 260-byte slot does
     * not fit before the end of the file or the slot's length is 0, as in a blank slot. Example:
     * offset 4 needs a file of at least 264 bytes.
     */
    protected String getIndexEntryAtOffset(RandomAccessFile randomFile, int offset) throws IOException {
        String imagePath = null;

        if (offset <= (randomFile.length() - INDEX_ENTRY_SIZE)) {
            randomFile.seek(offset);
            byte[] pathLengthBytes = new byte[INT_BYTES];
            randomFile.read(pathLengthBytes);
            int pathLength = bytesToInt(pathLengthBytes, 0);

            if (pathLength > 0) {
                byte[] pathBytes = new byte[pathLength];
                randomFile.read(pathBytes);
                // The name is decoded with the platform default charset, matching the getBytes
                // used when it was written.
                imagePath = new String(pathBytes, 0, pathLength);
            }
        }

        return imagePath;
    }

    /**
     * Slot n starts after the 4-byte pointer, at 4 + 260*n; slot 2 starts at byte 524.
     */
    protected String getNthEntry(RandomAccessFile randomFile, int salt) throws IOException {
        return getIndexEntryAtOffset(randomFile, INT_BYTES + INDEX_ENTRY_SIZE * salt);
    }

    /**
     * Writes zero-filled slots at the current file position. Their zero length prefix marks them
     * empty, and the caller must position the file first.
     */
    protected void writeBlankEntries(RandomAccessFile randomFile, int maxFilesPerBucket) throws IOException {
        byte[] blank = new byte[INDEX_ENTRY_SIZE];
        blank[0] = 0;

        for (int i = 0; i < maxFilesPerBucket; i++) {
            randomFile.write(blank);
        }
    }

    protected boolean deleteFile(String bucketDir, String fileName) {
        // bucketDir already ends with the separator, so plain concatenation gives the file's path;
        // returns whether the delete succeeded.
        return (new File((new StringBuffer(bucketDir)).append(fileName).toString()).delete());
    }

    /**
     * Deletes every entry in the bucket directory except those with the index suffix. It is called
     * when the index is reset, so that no cache file is left without a slot pointing to it.
     */
    protected void deleteAllFiles(String bucketDir) {
        File dir = new File(bucketDir);

        // Select all files that don't end with the index file suffix.
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File file, String filename) {
                return (!filename.endsWith(INDEX_FILE_SUFFIX));
            }
        });

        // Delete each file.
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    protected boolean updateIndexFile(RandomAccessFile randomFile, String key,
                                      String bucketDir, String fileName) {
        return updateIndexFile(randomFile, key, bucketDir, fileName, 0);
    }

    /**
     * Checks the index size and brings it to maxFilesPerBucket slots, takes the slot the pointer
     * names, deletes the file recorded there, writes the new name, and advances the pointer
     * round-robin. The caller must hold the index lock. It returns false on any IOException, and
     * writeImage then skips writing the cache file.
     */
    protected boolean updateIndexFile(RandomAccessFile randomFile, String key, String bucketDir,
                                      String fileName, int retryCount) {
        boolean success = true;
        final String indexFile = (new StringBuffer(bucketDir).append(INDEX_FILE_SUFFIX)).toString();

        try {
            // Make sure this isn't an infinite recursion and that the file is of proper size.
            long fileLength = -1;
            // Bounds the recursion below; at the limit it fails with an IOException instead of
            // resetting again.
            if (retryCount < 2) {
                fileLength = randomFile.length();

                // If the file has an invalid size, clear it, delete all files and try again.
                if (((fileLength != 0L) && ((fileLength - INT_BYTES) % INDEX_ENTRY_SIZE) != 0L)) {
                    randomFile.setLength(0L);
                    deleteAllFiles(bucketDir);
                    return updateIndexFile(randomFile, key, bucketDir, fileName, retryCount++);
                }
            }
            else {
                throw new IOException("Unable to upate index file.");
            }

            // Declare variables.
            byte[] pointerBytes = new byte[INT_BYTES];
            byte[] nameBytes = null;

            // New file, write out the pointer and the blanks.
            if (0 == fileLength) {
                randomFile.write(intToBytes(0));
                writeBlankEntries(randomFile, maxFilesPerBucket);
            }
            // Existing file is too short, needs additional blank entries.
            else if (fileLength < (INT_BYTES + INDEX_ENTRY_SIZE * maxFilesPerBucket)) {
                long difference = (INT_BYTES + INDEX_ENTRY_SIZE * maxFilesPerBucket) - fileLength;
                int extraBlanks = (int)((INT_BYTES + INDEX_ENTRY_SIZE * maxFilesPerBucket) - fileLength) / INDEX_ENTRY_SIZE;
                randomFile.seek(randomFile.length());
                writeBlankEntries(randomFile, extraBlanks);
            }
            // Existing file is too long, needs to be trimmed to accommodate new maximum files per bucket.
            else if (fileLength > (INT_BYTES + INDEX_ENTRY_SIZE * maxFilesPerBucket)) {
                int extraFiles = (int)(fileLength - INT_BYTES) / INDEX_ENTRY_SIZE;

                // First, delete each of the extraneous imagePaths and their data.
                for (int i = maxFilesPerBucket - 1; i < extraFiles; i++) {
                    deleteFile(bucketDir, getNthEntry(randomFile, i));
                }

                // Next, trim the file down to the new size.
                randomFile.setLength(INT_BYTES + INDEX_ENTRY_SIZE * maxFilesPerBucket);
                // The pointer is reset because its old value may name a slot that no longer
                // exists.
                randomFile.seek(0L);
                randomFile.write(intToBytes(0));
            }

            // Get the salt (pointer).
            randomFile.seek(0L);
            randomFile.read(pointerBytes);
            int salt = bytesToInt(pointerBytes, 0);

            // Read the existing image path for this salt and delete the old file if it exists.
            String previousImage = getNthEntry(randomFile, salt);
            if (null != previousImage) {
                File imageFile = new File((new StringBuffer(bucketDir)).append(previousImage).toString());
                if (imageFile.exists()) {
                    if (!imageFile.delete()) {
                        throw new IOException("Unable to delete previous file from bucket.");
                    }
                }
            }

            // Write out the file name as the new index entry for this salt.
            randomFile.seek(INT_BYTES + INDEX_ENTRY_SIZE * salt);
            nameBytes = fileName.getBytes();
            randomFile.write(intToBytes(nameBytes.length));
            randomFile.write(nameBytes);

            // Increment the number.
            ++salt;

            // Wrap to 0 when it reaches the max number of images per bucket.
            if (salt >= maxFilesPerBucket) {
                salt = 0;
            }

            // Write out to file.
            intToBytes(salt, pointerBytes, 0);
            randomFile.seek(0);
            randomFile.write(pointerBytes);
        }
        catch (IOException e) {
            if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                     "I/O exception updating index file: " + e);
            }
            success = false;
        }

        return success;
    }

    /**
     * Looks up a cached rendition and fills the State for a later writeImage. It returns null for
     * a null URL, an HTTPS URL, no path, a miss or an I/O error, and throws MalformedURLException
     * for a URL that cannot be parsed. The exclusive lock on the bucket's index keeps the read
     * from interleaving with a write to the same bucket by another process.
     */
    public synchronized ImageResult readImage(String urlString, long imageHash, int imageIndex, int imageWidth, int imageHeight,
                                              boolean isScaled, boolean isCropped, boolean isHighQuality, boolean isCompressed,
                                              int alteredWidth, int alteredHeight, State state) throws MalformedURLException {

        if (null == urlString) {
            return null;
        }

        URL url = new URL(urlString);

        // If the protocol is HTTPS, then do nothing (return null). Otherwise, get the path
        // to the image cache file and read it.
        if (url.getProtocol().equals("https")) {
            return null;
        }

        String filePath = getPath(url, imageHash, imageIndex, imageWidth, imageHeight,
                                  isScaled, isCropped, isHighQuality, isCompressed,
                                  alteredWidth, alteredHeight, state);

        if (null == filePath) {
            return null;
        }

        ImageResult imageResult = null;
        RandomAccessFile index = null;
        FileLock lock = null;

        try {
            StringBuffer urlKey = state.urlKey;
            StringBuffer bucketDir = state.bucketDir;

            // Open the index file.
            File indexFile = new File((new StringBuffer(bucketDir)).append(INDEX_FILE_SUFFIX).toString());
            // Mode "rw" creates the index file if it is absent, and it gives the channel write
            // access, which an exclusive lock needs.
            index = new RandomAccessFile(indexFile, "rw");

            // Lock the index file.
            lock = index.getChannel().lock();

            // Read the image cache file.
            if (null != filePath) {
                imageResult = readCacheFile(filePath, urlKey.toString(), imageIndex);
            }

            // Unlock and close the index file.
            lock.release();
            // Closing the file also releases its lock; on an exception the finally block does the
            // close instead.
            index.close();
        }
        catch (IOException e) {
            if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                     "I/O exception reading image: " + e);
            }
            imageResult = null;
        }
        finally {
            if (index != null) {
                try {
                    index.close();
                }
                catch (IOException e) {
                    if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                             "I/O exception closing image: " + e);
                    }
                }
            }
        }

        if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
            TranscoderLogger.log(LogService.LEVEL_ALL, "image", "read from cache (URL="
                                 + urlString + ", path=" + filePath + ", found=" + ((imageResult != null))
                                 + ")");
        }

        return imageResult;
    }

    /**
     * Stores a rendition at the path that an earlier readImage with the same State computed. It
     * returns true only when the index was updated and the cache file fully written. The index is
     * updated under the lock first, so the slot's old file is evicted before the new one appears.
     */
    public synchronized boolean writeImage(State state, int imageIndex, String originalUrl,
                                           byte[] imageData, String imageType,
                                           int imageWidth, int imageHeight, boolean success) {

        // If this is an HTTPS URL (scheme string will be "https"), don't cache it.
        if (state.scheme.toString().equals("https")) {
            return false;
        }

        // If no URL key, don't cache it.
        String urlKey = state.urlKey.toString();
        // An empty key means getPath never filled this State, so there is no path to write to.
        if (urlKey.length() == 0) {
            return false;
        }

        String fileName = state.fileName.toString();
        String bucketDir = state.bucketDir.toString();
        String filePath = state.filePath.toString();
        boolean created = false;

        RandomAccessFile index = null;
        FileLock lock = null;

        try {
            // Open the index file.
            File indexFile = new File((new StringBuffer(bucketDir)).append(INDEX_FILE_SUFFIX).toString());
            index = new RandomAccessFile(indexFile, "rw");

            // Lock the index file.
            lock = index.getChannel().lock();

            // Update the index, then write the cache file.
            if (updateIndexFile(index, urlKey, bucketDir, fileName)) {
                created = createCacheFile(filePath, urlKey, imageIndex, originalUrl, imageData,
                                          imageType, imageWidth, imageHeight, success);
            }

            // Unlock and close the index file.
            lock.release();
            index.close();
        }
        catch (IOException e) {
            if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                     "I/O exception writing image: " + e);
            }
            created = false;
        }
        finally {
            if (index != null) {
                try {
                    index.close();
                }
                catch (IOException e) {
                    if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        TranscoderLogger.log(LogService.LEVEL_ALL, "image",
                                             "I/O exception closing image: " + e);
                    }
                }
            }
        }

        if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
            String urlBase = state.urlBase.toString();
            TranscoderLogger.log(LogService.LEVEL_ALL, "image", "wrote to cache (URL="
                                 + urlBase + ", path=" + filePath + ", success=" + created + ")");
        }

        return created;
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not, is
        // rethrown as it is. The RuntimeException return type is never produced; it only lets
        // callers write "throw throwUnchecked(e)" so the compiler sees that control ends there.
        throw (T) thrown;
    }
}
