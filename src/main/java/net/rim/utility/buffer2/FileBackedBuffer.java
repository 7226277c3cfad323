/*
 * Spills a ChannelBuffer's data to a file that acts as a queue. onDrain appends blocks to the end
 * of the file, and onFill reads them back from readPosition. The file is opened lazily on the
 * first drain and reclaimed by compact once enough has been read. It is closed, and by default
 * deleted, in onClose. I/O failures are logged at debug level and reported by returning false.
 */
package net.rim.utility.buffer2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * A ChannelBuffer that stores written data to a file.
 * Reads will load the data back from the file.
 */
public class FileBackedBuffer extends ChannelBuffer {

    private final File file;
    private boolean deleteOnClose;
    private long compactThreshold;
    /**
     * Offset of the next byte to load from the file; shared with FileReadChannel and reset to 0
     * after a compaction.
     */
    long readPosition;
    /**
     * Null until the first successful open in onDrain, so any fill before a drain returns false.
     */
    FileChannel channel;

    public FileBackedBuffer(final File file, final int capacity, final int maxCapacity) {
        super(capacity, maxCapacity);
        this.file = file;
        this.deleteOnClose = true;
        // Compaction starts once more than twice the in-memory capacity has been read, e.g. past
        // 16384 bytes for a capacity of 8192.
        this.compactThreshold = 2 * capacity;
    }

    public FileBackedBuffer(final File file, final int capacity, final int maxCapacity,
                            final int blockSize) {
        super(capacity, maxCapacity, blockSize);
        this.file = file;
        this.deleteOnClose = true;
        this.compactThreshold = 2 * capacity;
    }

    public boolean isDeleteOnClose() {
        return deleteOnClose;
    }

    public void setDeleteOnClose(final boolean deleteOnClose) {
        this.deleteOnClose = deleteOnClose;
    }

    /**
     * Compared against readPosition; zero or a negative value makes every fill that has moved past
     * the start compact the file.
     */
    public void setCompactThreshold(long compactThreshold) {
        this.compactThreshold = compactThreshold;
    }

    @Override
    protected boolean onFill(final ByteBuffer buffer) {
        if (this.file == null) {
            return false;
        }
        if (channel == null) {
            return false;
        }
        try {
            // Positions explicitly because drains leave the channel at the end of the file.
            channel.position(readPosition);
            channel.read(buffer);
            // readPosition advances by the bytes just read, and compact may then shift the file
            // and reset it.
            readPosition = channel.position();
            compact();
        } catch (IOException ioe) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                String msg = ioe.getMessage();
                if (msg == null) {
                    msg = ioe.toString();
                }
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileDataBuffer.load error - " + msg);
                SharedLogger.logIfEnabled(
                        LogService.LEVEL_ALL,
                        ioe);
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean onDrain(final ByteBuffer buffer) {
        if (this.file == null) {
            return false;
        }
        try {
            if (channel == null) {
                // Mode rw opens the file for reading and writing and creates it if it does not
                // exist.
                final RandomAccessFile raf = new RandomAccessFile(file, "rw");
                channel = raf.getChannel();
            }
            // Always appends at the end, so blocks are read back in the order they were drained.
            channel.position(channel.size());
            channel.write(buffer);
            return true;
        } catch (IOException ioe) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                String msg = ioe.getMessage();
                if (msg == null) {
                    msg = ioe.toString();
                }
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileDataBuffer.store error - " + msg);
                SharedLogger.logIfEnabled(
                        LogService.LEVEL_ALL,
                        ioe);
            }
            return false;
        }
    }

    @Override
    protected void onClose() {
        // The channel is always closed; the file is removed only when deleteOnClose is set, the
        // default from both constructors.
        if (this.file != null) {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ioe) {
                    if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                        String msg = ioe.getMessage();
                        if (msg == null) {
                            msg = ioe.toString();
                        }
                        SharedLogger.log(LogService.LEVEL_DEBUG, "FileDataBuffer.onClose() error: " + msg);
                    }
                }
            }
            if (!this.deleteOnClose) {
                return;
            }
            boolean deleted;
            try {
                // A false result or a SecurityException only leads to a debug log; close itself
                // does not fail.
                deleted = file.delete();
            } catch (SecurityException se) {
                deleted = false;
                if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    String msg = se.getMessage();
                    if (msg == null) {
                        msg = se.toString();
                    }
                    SharedLogger.log(LogService.LEVEL_DEBUG, "FileDataBuffer.onClose() error: " + msg);
                    SharedLogger.logIfEnabled(
                            LogService.LEVEL_ALL,
                            se);
                }
            }
            if (!deleted && SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileDataBuffer.onClose() error: page file not deleted.");
            }
        }
    }

    protected void compact() {
        // Only compact once the read position has passed the threshold
        if (readPosition <= compactThreshold) {
            return;
        }

        try {
            // Bytes still unread. For example, a file size of 20000 with readPosition 17000 leaves
            // 3000, which are copied to offset 0 before the file is truncated to 3000 bytes.
            final long remaining = channel.size() - readPosition;
            if (remaining > 0) {
                // Reads from readPosition with positional reads, so copying into the same channel
                // at offset 0 does not disturb the source offset.
                final FileReadChannel readBuffer = new FileReadChannel(this);
                channel.transferFrom(readBuffer, 0, remaining);
            }
            // When nothing is unread, this empties the file.
            channel.truncate(remaining);
            readPosition = 0;
        } catch (IOException ioe) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                String msg = ioe.getMessage();
                if (msg == null) {
                    msg = ioe.toString();
                }
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileDataBuffer.compact error - " + msg);
                SharedLogger.logIfEnabled(
                        LogService.LEVEL_ALL,
                        ioe);
            }
        }
    }
}
