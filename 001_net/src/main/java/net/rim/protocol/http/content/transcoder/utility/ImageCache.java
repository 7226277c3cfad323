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

/**
 * Image handler disk-based cache implementation.
 */

public class ImageCache
{
    
    /** Root directory of cache. */
    protected String _cacheDir;

    /** The number of buckets to use for the main and sub-directory levels. */
    protected int _bucketCount;

    /** The maximum number of files in a bucket. */
    protected int _maxFilesPerBucket;

    /** The MD5 message digest used to produce hashes for indexing. */
    protected MessageDigest _digest;
    /** The CRC32 checksum used to produce hashes for image hashing. */
    protected CRC32 _crc;

    /** The local platform's file separator. */
    protected String _fileSeparator;

    /** The singleton instance. */
    protected static ImageCache _instance;

    /** The size of the file header data, in bytes. */
    protected static final int HEADER_SIZE = 4;

    /** The size of an entry in the index file. */
    protected static final int ENTRY_SIZE = 260;

    /** The index file suffix. */
    protected static final String INDEX_FILE_SUFFIX = ".cache_index";

    static {
        // The singleton is created at class load only when all three properties are present and
        // both counts are at least 1. Otherwise getInstance returns null until initialize is
        // called.
        final RimPublicProperties props = RimPublicProperties.getInstance();
        final String dir = props.getProperty("application.handler.http.imagecache.dir", null);

        final int buckets = props.getIntProperty("application.handler.http.imagecache.buckets", -1);

        final int maxFilesPerBucket = props.getIntProperty("application.handler.http.imagecache.maxfilesperbucket", -1);

        _instance = null;

        if (dir != null && buckets >= 1 && maxFilesPerBucket >= 1) {
            initialize(dir, buckets, maxFilesPerBucket);
        }
    }

    /**
     * Construct the cache object.
     *
     * @param dir
     *            the cache directory path
     * @param bucketCount
     *            the number of buckets to use for main and sub-directory
     *            levels.
     * @param maxFilesPerBucket
     *            the maximum number of files in a bucket
     * @exception Exception
     *                on MD5 construction failure or if the file separator
     *                cannot be determined.
     */

    protected ImageCache(final String dir, final int bucketCount, final int maxFilesPerBucket) throws Exception
    {
        _cacheDir = dir;
        _bucketCount = bucketCount;
        _maxFilesPerBucket = maxFilesPerBucket;
        // If MD5 is unavailable, the exception propagates and initialize turns it into a null
        // instance.
        _digest = MessageDigest.getInstance("MD5");
        _crc = new CRC32();

        _fileSeparator = System.getProperty("file.separator");
        if (null == _fileSeparator) {
            throw new Exception("Failed to determine file separator.");
        }
        // Guarantees that _cacheDir ends with the separator so getPath can append bucket names
        // directly, e.g. "/var/cache" becomes "/var/cache/". An empty dir makes charAt throw,
        // which initialize catches like any other construction failure.
        if (_cacheDir.charAt(_cacheDir.length() - 1) != _fileSeparator.charAt(_fileSeparator.length() - 1)) {
            _cacheDir = new StringBuffer(_cacheDir).append(_fileSeparator).toString();
        }
    }

    /**
     * Initialize this cache with the specified directory and configuration.
     * If initialized with invalid or non-existing arguments this instance
     * will return null.
     *
     * @param dir
     *            the cache directory path
     * @param buckets
     *            the number of buckets to use for main and sub-directory
     *            levels.
     * @param files
     *            the maximum number of files in a bucket
     * @return the initialized singleton instance.
     */

    public static ImageCache initialize(final String dir, final int buckets, final int files)
    {
        // Any previous instance is dropped first, so a failed call leaves getInstance returning
        // null rather than the old cache.
        _instance = null;

        if (dir != null && buckets > 0 && files > 0) {
            try {

                _instance = new ImageCache(dir, buckets, files);

            } catch (final Exception e) {
                if (TranscoderLogger.isLoggingEnabled(100)) {
                    TranscoderLogger.log(100, "image", "Exception initializing image cache: " + e);
                }
                _instance = null;
            }

        }

        return _instance;
    }

    /**
     * Get the instance of this image cache.
     *
     * @return the singleton instance, or null.
     */

    public static ImageCache getInstance()
    {
        return _instance;
    }

    /**
     * Convert four big-endian bytes to an integer.
     *
     * @param bytes
     *            the bytes to convert
     * @return the integer
     */

    protected int bytesToInt(final byte[] bytes)
    {
        return bytesToInt(bytes, 0);
    }

    /**
     * Convert four big-endian bytes to an integer.
     *
     * @param bytes
     *            the bytes to convert
     * @param start
     *            the starting index of the conversion
     * @return the integer
     */

    protected int bytesToInt(final byte[] bytes, final int start)
    {
        // Each byte is masked with 0xff so negative bytes do not sign-extend. For example,
        // {0x00,0x00,0x01,0x02} gives 258. Needs start + 3 to be within the array.
        return (((int)bytes[(start + 3)] & 0xff) + (((int)bytes[(start + 2)] & 0xff) << 8) + (((int)bytes[(start + 1)] & 0xff) << 16) + (((int)bytes[(start + 0)] & 0xff) << 24));
    }

    /**
     * Convert the specified integer into four big-endian bytes. Storage for
     * the result will be allocated.
     *
     * @param val
     *            the value to convert
     * @return the byte array
     */

    protected byte[] intToBytes(final int val)
    {
        return intToBytes(val, new byte[HEADER_SIZE], 0);
    }

    /**
     * Convert the specified integer into four big-endian bytes, written into
     * the given array.
     *
     * @param val
     *            the value to convert
     * @param buf
     *            the array into which the bytes should be written
     * @param start
     *            the starting index of the conversion
     * @return the byte array
     */

    protected byte[] intToBytes(final int val, final byte[] buf, final int start)
    {
        // Inverse of bytesToInt: 258 is written as {0,0,1,2} at start..start+3.
        buf[(start + 3)] = (byte)(0xff & val);
        buf[(start + 2)] = (byte)(0xff & (val >>> 8));
        buf[(start + 1)] = (byte)(0xff & (val >>> 16));
        buf[(start + 0)] = (byte)(0xff & (val >>> 24));
        return buf;
    }

    /**
     * Compute a CRC hash for the specified image data. This hash may be used
     * as a simple image comparison.
     *
     * @param data
     *            the data for which to compute the hash
     * @return a hash for the image
     */

    public synchronized long computeImageHash(final byte[] data)
    {
        // Synchronized because the single _crc instance is reset and reused on every call.
        _crc.reset();
        _crc.update(data);
        return (int)_crc.getValue();
    }

    /**
     * Compute an MD5 hash for the specified URL.
     *
     * @param url
     *            the url to hash
     * @return four bucket indices derived from the hash, or null
     */

    protected synchronized int[] computePathElements(final String url)
    {
        int[] elements = null;

        if (null != url) {
            // Synchronized because _digest is shared. Each 4-byte quarter of the 16-byte MD5
            // selects one directory level, reduced modulo _bucketCount. url.getBytes uses the
            // platform default charset, so the hash depends on it.
            _digest.reset();

            byte[] md5 = _digest.digest(url.getBytes());

            if (md5 != null && md5.length >= 16) {
                elements = new int[4];
                elements[0] = Math.abs(bytesToInt(md5, 0)) % _bucketCount;
                elements[1] = Math.abs(bytesToInt(md5, 4)) % _bucketCount;
                elements[2] = Math.abs(bytesToInt(md5, 8)) % _bucketCount;
                elements[3] = Math.abs(bytesToInt(md5, 12)) % _bucketCount;
            }
        }
        return elements;
    }

    /**
     * Get the path to the cached file for the given image and configuration.
     * The bucket directory is created if needed.
     *
     * @param url
     *            the url that named the image
     * @param timeInMillis
     *            the modification time of the original image
     * @param cumulative
     *            the state into which the key and path parts are accumulated
     * @return the path or null
     */
    protected String getPath(final URL url, final long timeInMillis, final int imageFormat, final int w, final int h, final boolean maintainAspectRatio, final boolean preserveQuality, final boolean supportLowRam, final boolean enforceBPPS, final int deviceScreenBPP, final int paletteHash, final ImageCache$State cumulative)
    {
        String path = null;

        // All six buffers are appended to and never cleared here, so each lookup needs a fresh,
        // empty State. writeImage later reads these same buffers, which is what ties a write to
        // the preceding readImage.
        final StringBuffer scratchProtocol = cumulative.protocol;
        final StringBuffer scratchUrl = cumulative.baseUrl;
        final StringBuffer scratchKey = cumulative.cacheKey;
        final StringBuffer scratchDir = cumulative.dirPath;
        final StringBuffer scratchFile = cumulative.fileName;
        final StringBuffer scratchPath = cumulative.filePath;

        if (url != null) {
            final String protocol = url.getProtocol();
            final String host = url.getHost();

            int pt = url.getPort();

            if (-1 == pt) {
                pt = url.getDefaultPort();
            }

            String file = url.getPath();

            if (null == file || file.equals("")) {
                file = "/";
            }

            scratchProtocol.append(protocol);
            scratchUrl.append(protocol).append("://").append(host).append(":").append(Integer.toString(pt)).append(file);
            scratchKey.append(scratchUrl.toString()).append(Long.toHexString(timeInMillis));

            final int[] elements = computePathElements(scratchKey.toString());

            if (null != elements) {
                // Four nested hex directory levels under _cacheDir, each ending in the separator,
                // e.g. "/var/cache/3/a/0/f/".
                scratchDir.append(_cacheDir).append(Integer.toHexString(elements[0])).append(_fileSeparator).append(Integer.toHexString(elements[1])).append(_fileSeparator).append(Integer.toHexString(elements[2])).append(_fileSeparator).append(Integer.toHexString(elements[3])).append(_fileSeparator);

                // The bucket depends only on the key, so all rendering variants of one image share
                // a directory. The file name tells them apart: time_format_WxH_flags_bpp_palette.
                // For example, time 1000, format 2, 100x50, all flags true, 16 bpp and palette 255
                // give "3e8_2_100x50_sxqc_16_ff".
                scratchFile.append(Long.toHexString(timeInMillis)).append("_").append(Integer.toString(imageFormat)).append("_").append(Integer.toString(w)).append("x").append(Integer.toString(h)).append("_").append(maintainAspectRatio ? "s" : "j").append(preserveQuality ? "x" : "n").append(supportLowRam ? "q" : "r").append(enforceBPPS ? "c" : "m").append("_").append(Integer.toString(deviceScreenBPP)).append("_").append(Integer.toHexString(paletteHash));
                scratchPath.append(scratchDir).append(scratchFile);
                path = scratchPath.toString();

                // Directories are created as a side effect of every lookup, including misses. A
                // plain file occupying the bucket path is replaced by a directory. The mkdirs
                // result is not checked; a failure shows up when the index file is opened.
                final File dir = new File(scratchDir.toString());
                if (!dir.exists()) {
                    dir.mkdirs();
                } else if (dir.isFile()) {
                    dir.delete();
                    dir.mkdirs();
                }
            }
        }
        return path;

    }

    /**
     * Read the given number of bytes from the stream.
     *
     * @param stream
     *            the source stream
     * @param buf
     *            the buffer into which to read
     * @param size
     *            the number of bytes expected to be read
     * @return the buffer
     * @exception IOException
     *                on read failure
     */

    protected byte[] readFromStream(final InputStream stream, final byte[] buf, final int size) throws IOException
    {
        // A single read returning fewer than size bytes, or -1 at end of stream, is reported as
        // IOException.
        if (size != stream.read(buf)) {
            throw new IOException("Failed to read complete data from buffer.");
        }
        return buf;
    }

    /**
     * Read enough bytes from the stream to fill the buffer.
     *
     * @param stream
     *            the source stream
     * @param buf
     *            the buffer into which to read
     * @return the buffer
     * @exception IOException on read failure
     */

    protected byte[] readFromStream(final InputStream stream, final byte[] buf) throws IOException
    {
        return readFromStream(stream, buf, buf.length);
    }

    /**
     * Read an object from a cache file.
     *
     * @param path
     *            the cache file path
     * @param key
     *            the key to which the object is mapped
     * @param imageFormat the image format
     * @return the read cache object, or null if it cannot be read or if the
     *            stored key or image format differ.
     */

    protected ImageResult readCacheFile(final String path, final String key, final int imageFormat)
    {
        ImageResult ir = null;

        FileInputStream reader = null;
        try {
            reader = new FileInputStream(path);

            String storedKey = null;
            String urlStr = null;
            String location = null;
            int width = 0;
            int height = 0;
            boolean scaled = false;

            // Fields are read in the order createCacheFile writes them: length-prefixed key,
            // format, two length-prefixed strings, width, height, scaled flag, length-prefixed
            // data. All integers are 4-byte big-endian.
            int encLen = bytesToInt(readFromStream(reader, new byte[HEADER_SIZE]));
            // A zero key length leaves storedKey null, and the entry is then rejected below.
            if (encLen > 0) {
                storedKey = new String(readFromStream(reader, new byte[encLen]));
            }
            int storedImageFormat = bytesToInt(readFromStream(reader, new byte[HEADER_SIZE]));

            int temp = bytesToInt(readFromStream(reader, new byte[HEADER_SIZE]));
            if (temp > 0) {
                urlStr = new String(readFromStream(reader, new byte[temp]));
            }
            temp = bytesToInt(readFromStream(reader, new byte[HEADER_SIZE]));
            if (temp > 0) {
                location = new String(readFromStream(reader, new byte[temp]));
            }
            width = bytesToInt(readFromStream(reader, new byte[HEADER_SIZE]));
            height = bytesToInt(readFromStream(reader, new byte[HEADER_SIZE]));
            scaled = (1 == bytesToInt(readFromStream(reader, new byte[HEADER_SIZE])));

            encLen = bytesToInt(readFromStream(reader, new byte[HEADER_SIZE]));
            final byte[] data = readFromStream(reader, new byte[encLen]);

            // Comparing the full stored key rejects a different URL whose key landed in the same
            // bucket with the same file name.
            if (storedKey != null && storedKey.equals(key) && (imageFormat == storedImageFormat)) {
                ir = new ImageResult(urlStr, data, location, width, height, scaled);
            }

            reader.close();
        } catch (final FileNotFoundException fnfe) {
            if (TranscoderLogger.isLoggingEnabled(100)) {
                TranscoderLogger.log(100, "image", "File not found exception reading cache file: " + fnfe);
            }
            // Any read failure, including a truncated file, is reported as a miss rather than
            // thrown.
            ir = null;
        } catch (final IOException e) {
            if (TranscoderLogger.isLoggingEnabled(100)) {
                TranscoderLogger.log(100, "image", "I/O exception reading cache file: " + e);
            }
            ir = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }

        return ir;
    }

    /**
     * Create a cache file.
     *
     * @param path
     *            the file path
     * @param key
     *            the key to map
     * @param imageFormat the image format
     * @param location
     *            the location string to store
     * @param attrs
     *            the data
     * @param urlStr
     *            the url string to store
     * @param width
     *            the image width
     * @param height
     *            the image height
     * @param scaled
     *            whether the image was scaled
     * @return true if successful
     */

    protected boolean createCacheFile(final String path, final String key, final int imageFormat, final String location, final byte[] attrs, final String urlStr, final int width, final int height, final boolean scaled)
    {
        boolean success = false;

        final File file = new File(path);

        try {
            // An existing file must be deleted and recreated. If either step fails, nothing is
            // written and false is returned.
            if (((file.exists() && file.delete()) || !file.exists()) && file.createNewFile()) {
                final FileOutputStream writer = new FileOutputStream(file);

                // Write the key length, then the key bytes, then the image format.
                byte[] buf = key.getBytes();
                // Must stay in step with readCacheFile. A null string is written as length 0,
                // which the reader turns back into null.
                writer.write(intToBytes(buf.length));
                writer.write(buf);
                writer.write(intToBytes(imageFormat));

                // Write all the other data

                if (null == location) {
                    writer.write(intToBytes(0));
                } else {
                    buf = location.getBytes();
                    writer.write(intToBytes(buf.length));
                    writer.write(buf);
                }

                if (null == urlStr) {
                    writer.write(intToBytes(0));
                } else {
                    buf = urlStr.getBytes();
                    writer.write(intToBytes(buf.length));
                    writer.write(buf);
                }

                writer.write(intToBytes(width));
                writer.write(intToBytes(height));
                writer.write(intToBytes((scaled ? 1 : 0)));
                writer.write(intToBytes(attrs.length));
                writer.write(attrs);
                writer.close();
              
                success = true;
            }
        } catch (final IOException e) {
            if (TranscoderLogger.isLoggingEnabled(100)) {
                TranscoderLogger.log(100, "image", "I/O exception creating cache file: " + e);
            }
            // Removes a partly written file so a later read cannot match truncated data.
            file.delete();
            success = false;
        }

        return success;
    }

    /**
     * Get the index entry from the index file at the specified offset.
     *
     * @param raf
     *            the index file
     * @param offset
     *            the offset
     * @return the entry or null
     * @exception IOException
     *                on read and seek errors
     */

    protected String getIndexEntryAtOffset(final RandomAccessFile raf, final int offset) throws IOException
    {
        String nthEntry = null;

        // An entry is returned only when a whole ENTRY_SIZE slot fits at the offset. A slot holds
        // a 4-byte length followed by the name bytes, and length 0 marks a blank slot (null).
        if (offset <= raf.length() - ENTRY_SIZE) {
            raf.seek(offset);
            final byte[] headerSize = new byte[HEADER_SIZE];
            raf.read(headerSize);

            final int entrySize = bytesToInt(headerSize, 0);

            if (entrySize > 0) {
                final byte[] entry = new byte[entrySize];
                raf.read(entry);
                nthEntry = new String(entry, 0, entrySize);
            }
        }
        return nthEntry;

    }

    /**
     * Get the nth entry in the index file, counted from the start of the
     * entries.
     *
     * @param raf
     *            the index file.
     * @param nth
     *            the desired entry.
     * @return the nth index entry, or null.
     * @exception IOException
     *                on read and seek errors.
     */

    protected String getNthEntry(final RandomAccessFile raf, final int nth) throws IOException
    {
        // Slots start after the 4-byte next-index header: slot 2 is at 4 + 2 * 260 = 524.
        return getIndexEntryAtOffset(raf, (HEADER_SIZE + nth * ENTRY_SIZE));
    }

    /**
     * Write <code>count</code> blank entries to the specified index file.
     *
     * @param raf
     *            the index file
     * @param count
     *            the number of entries to write
     * @exception IOException
     *                on write failure
     */

    protected void writeBlankEntries(final RandomAccessFile raf, final int count) throws IOException
    {
        // An all-zero slot reads back as length 0, i.e. blank. Slots are written at the current
        // file position, so the caller must seek first.
        final byte[] blankEntry = new byte[ENTRY_SIZE];
        blankEntry[0] = 0;
        for (int i = 0; i < count; i++) {
            raf.write(blankEntry);
        }
    }

    /**
     * Delete a file from the specified directory.
     *
     * @param dirPath
     *            the directory path for the file
     * @param name
     *            the name of the file to delete
     * @return true if successful.
     * @exception IOException
     */

    protected boolean deleteFile(final String dirPath, final String name) throws IOException
    {
        // dirPath must already end with a separator, as getPath's dirPath does.
        final StringBuffer result = new StringBuffer(dirPath).append(name);

        File f = new File(result.toString());
        return f.delete();
    }

    /**
     * Delete all files except index files in the specified directory.
     *
     * @param dirPath
     *            the directory path
     * @exception IOException
     */

    protected void deleteAllFiles(final String dirPath) throws IOException
    {
        // Clears every cached image in the bucket but keeps the index file that is being rebuilt.
        final FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(final File directory, final String fileName) {
                return !fileName.endsWith(INDEX_FILE_SUFFIX);
            }
        };

        final File[] files = new File(dirPath).listFiles(filter);

        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Updates the index file at the requested bucket path. An index file of
     * unexpected size is cleared and reset.
     *
     * @param raf
     *            the index file.
     * @param key
     *            the file key.
     * @param dirPath
     *            the directory path.
     * @param path
     *            the cache file name to record in the index.
     * @return true if successful.
     */

    protected boolean updateIndexFile(final RandomAccessFile raf, final String key, final String dirPath, final String path)
    {
        return updateIndexFile(raf, key, dirPath, path, 0);
    }

    /**
     * Updates the index file at the requested bucket path.
     *
     * @param raf
     *            the index file.
     * @param key
     *            the file key.
     * @param dirPath
     *            the directory path.
     * @param path
     *            the cache file name to record in the index.
     * @param retries
     *            the number of current retries.
     * @return true if successful.
     */

    protected boolean updateIndexFile(final RandomAccessFile raf, final String key, final String dirPath, final String path, int retries)
    {
        // Index layout: a 4-byte next-slot index, then _maxFilesPerBucket slots. The slots form a
        // ring: each write takes the next slot, deletes the file previously recorded there and
        // advances, wrapping to 0. With a maximum of 3, the fourth write reuses slot 0 and evicts
        // the first file.
        boolean success = true;
        int numNulls = 0;
        new StringBuffer(dirPath).append(INDEX_FILE_SUFFIX).toString();

        try {
            if (retries < 2) {
                final long length = raf.length();
                long expectedSize = HEADER_SIZE + (ENTRY_SIZE * _maxFilesPerBucket);

                // A size that is not a whole number of entries means the
                // index is unusable: clear it and the bucket, then retry.
                if (length != 0 && (length - HEADER_SIZE) % ENTRY_SIZE != 0) {
                    raf.setLength(0);
                    deleteAllFiles(dirPath);
                    success = updateIndexFile(raf, key, dirPath, path, retries++);
                    return success;
                }

                // A new file starts with next index 0 and a full set of blank slots. A freshly
                // opened file is positioned at 0.
                if (0 == length) {
                    // We have a new file
                    raf.write(intToBytes(0));
                    writeBlankEntries(raf, _maxFilesPerBucket);
                } else if (length < expectedSize) {
                    // Pad with blank entries up to the expected size.
                    long missingSize = expectedSize - length;
                    // The check above guarantees a whole number of slots, so this divides exactly.
                    // For example, max 10 with 7 present gives 780 / 260 = 3 appended.
                    int numMissing = (int)(expectedSize - length) / ENTRY_SIZE;
                    raf.seek(raf.length());
                    writeBlankEntries(raf, numMissing);

                } else if ((length > expectedSize)) {
                    // When the file holds more slots than the configured maximum, the files
                    // recorded in the trailing slots are deleted, the file is truncated and the
                    // next index restarts at 0.
                    int actualEntryNum = (int)(length - HEADER_SIZE) / ENTRY_SIZE;

                    for (int i = _maxFilesPerBucket - 1; i < actualEntryNum; i++) {
                        deleteFile(dirPath, getNthEntry(raf, i));
                    }

                    raf.setLength(expectedSize);
                    raf.seek(0);
                    raf.write(intToBytes(0));
                } // If the length is as expected, we use the current size.
                raf.seek(0);
                byte[] indexBytes = new byte[HEADER_SIZE];
                raf.read(indexBytes);

                int nextIndex = bytesToInt(indexBytes, 0);
                String nthEntry = getNthEntry(raf, nextIndex);

                // null means the slot is blank, so there is nothing to evict.
                if (null != nthEntry) {
                    // Delete the file previously recorded at this index.
                    final StringBuffer fileToDelete = new StringBuffer(dirPath).append(nthEntry);

                    File previousFile = new File(fileToDelete.toString());
                    if (previousFile.exists()) {
                        // Aborts before the slot is overwritten, so the index never drops the name
                        // of a file still on disk.
                        if (!previousFile.delete()) {
                            throw new IOException("Unable to delete previous file from bucket.");
                        }
                    }
                }

                // Go to the next entry beginning, where the new entry will be
                // written.
                raf.seek(HEADER_SIZE + (nextIndex * ENTRY_SIZE));

                // The name has to fit in ENTRY_SIZE - HEADER_SIZE = 256 bytes to stay within its
                // slot.
                final byte[] bytes = path.getBytes();

                raf.write(intToBytes(bytes.length));
                raf.write(bytes);
                nextIndex++;

                if (nextIndex >= _maxFilesPerBucket) {
                    nextIndex = 0;
                }

                // The header is rewritten last, after the slot has been filled.
                intToBytes(nextIndex, indexBytes, 0);
                raf.seek(0);
                raf.write(indexBytes);

            } else {
                throw new IOException("Unable to upate index file.");
            }
        } catch (final IOException e) {
            if (TranscoderLogger.isLoggingEnabled(100)) {
                TranscoderLogger.log(100, "image", "I/O exception updating index file: " + e);
            }
            success = false;
        }
        return success;
    }

    /**
     * Get an image from the cache.
     *
     * @param url
     *            the url identifying the image
     * @param timeInMillis
     *            the last modification time of the image
     * @param imageFormat
     *            the image format
     * @param width
     *            the width of the image for which to retrieve the cached
     *            image
     * @param height
     *            the height of the image for which to retrieve the cached
     *            image
     * @param keepAspectRatio
     *            whether the original aspect ratio should be preserved
     * @param locationStrict
     *            flag encoded into the cache file name
     * @param allowBgTransparency
     *            flag encoded into the cache file name
     * @param supportsAlpha
     *            flag encoded into the cache file name
     * @param deviceScreenBPP
     *            the device screen bits per pixel
     * @param paletteHash
     *            the palette hash
     * @param cumulative
     *            the state object used to accumulate the caching key and
     *            paths, reused by a later call to writeImage.
     * @return an ImageResult instance representing the returned image and
     *         its meta-data if found, or null.
     * @exception MalformedURLException
     *                if the url is malformed
     */
    public synchronized ImageResult readImage(final String url, final long timeInMillis, final int imageFormat, final int width, final int height, final boolean keepAspectRatio, final boolean locationStrict, final boolean allowBgTransparency, final boolean supportsAlpha, final int deviceScreenBPP, final int paletteHash, final ImageCache$State cumulative) throws MalformedURLException
    {
        if(url==null)
        	return null;
        // A MalformedURLException propagates to the caller. https URLs are never cached: getPath
        // is skipped, so the State stays empty and writeImage also refuses it.
        final URL imageURL=new URL(url);
        if(imageURL.getProtocol().equals("https")) 
        	return null;
        final String path = getPath(imageURL, timeInMillis, imageFormat, width, height, keepAspectRatio, locationStrict, allowBgTransparency, supportsAlpha, deviceScreenBPP, paletteHash, cumulative);
        if(path==null)
        	return null;
        ImageResult image = null;
        try {
            final StringBuffer scratchKey = cumulative.cacheKey;
            final StringBuffer scratchDir = cumulative.dirPath;

            // dirPath ends with the separator, so the index is a file named ".cache_index" inside
            // the bucket directory, e.g. "/var/cache/3/a/0/f/.cache_index".
            final RandomAccessFile raf = new RandomAccessFile(new File(new StringBuffer(scratchDir).append(INDEX_FILE_SUFFIX).toString()), "rw");
            // The exclusive lock on the index serialises access with other processes sharing the
            // directory. synchronized covers threads using this instance.
            FileLock lock = raf.getChannel().lock();

            if (null != path) {
                image = readCacheFile(path, scratchKey.toString(), imageFormat);
            }

            lock.release();
            raf.close();

        } catch (final IOException e) {
            if (TranscoderLogger.isLoggingEnabled(100)) {
                TranscoderLogger.log(100, "image", "I/O exception reading image: " + e);
            }
            image = null;
        }
        if (TranscoderLogger.isLoggingEnabled(100)) {
            TranscoderLogger.log(100, "image", "read from cache (URL=" + url + ", path=" + path + ", found=" + (image != null) + ")");
        }
        return image;
    }

    /**
     * Write an image and meta-data to the cache.
     *
     * @param cumulative
     *            the state object holding the caching key and paths
     *            accumulated by a previous call to readImage.
     * @param imageFormat
     *            the image format
     * @param location
     *            the location string to store
     * @param data
     *            the image data
     * @param urlStr
     *            the url string to store
     * @param width
     *            the width of the image
     * @param height
     *            the height of the image
     * @param scaled
     *            whether the image was scaled
     * @return true if a cache object was created and written under the
     *         specified key.
     */
    public synchronized boolean writeImage(final ImageCache$State cumulative, final int imageFormat, final String location, final byte[] data, final String urlStr, final int width, final int height, final boolean scaled)
    {
        // Depends on the State built by readImage for the same request. An empty key means
        // readImage produced no path.
        if(cumulative.protocol.toString().equals("https")) return false;        
        final String key = cumulative.cacheKey.toString();
        if (key.length() == 0) {
            return false;
        }
        
        final String fileName = cumulative.fileName.toString();
        final String dirPath = cumulative.dirPath.toString();
        final String filePath = cumulative.filePath.toString();
        boolean success = false;
        
        try {
            final RandomAccessFile raf = new RandomAccessFile(new File(new StringBuffer(dirPath).append(INDEX_FILE_SUFFIX).toString()), "rw");
            FileLock lock = raf.getChannel().lock();
            // The slot is claimed, and its previous file evicted, before the new cache file is
            // written.
            if (updateIndexFile(raf, key, dirPath, fileName)) {
                success = createCacheFile(filePath, key, imageFormat, location, data, urlStr, width, height, scaled);
            }
            lock.release();
            raf.close();
        } catch (final IOException e) {
            if (TranscoderLogger.isLoggingEnabled(100)) {
                TranscoderLogger.log(100, "image", "I/O exception writing image: " + e);
            }
            success = false;
        }
        if (TranscoderLogger.isLoggingEnabled(100)) {
            final String baseUrl = cumulative.baseUrl.toString();
            TranscoderLogger.log(100, "image", "wrote to cache (URL=" + baseUrl + ", path=" + filePath + ", success=" + success + ")");
        }
        return success;
    }
}
