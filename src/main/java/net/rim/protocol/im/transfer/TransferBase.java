/*
 * Base for receiving a file from a device in fixed-size chunks with windowed acknowledgement. The
 * constructor takes the chunk and window sizes from TransferConfig. begin resets state for a new
 * item and computes the chunk total and the number of status blocks. It then builds a Source2
 * guarded by the owner's lock, attaches an error listener, stores the source on the item and
 * notifies the transfer. Subclasses supply receiveChunk. onBytesAcked sends a status request each
 * time a full window of bytes has been acknowledged.
 */
package net.rim.protocol.im.transfer;

import net.rim.protocol.im.exception.CwaException;
import net.rim.utility.buffer2.AbstractSink;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;

public abstract class TransferBase extends AbstractSink {
	/**
	 * size in bytes of the chunks in this transfer.
	 */
	protected final int chunkSize;

	/**
	 * maximum number of chunks which can be transfered without an acknowledgement.
	 */
	protected final int windowSize;

	/**
	 * maximum number of bytes which can be transferred without an acknowledgement.
	 */
	protected final int windowBytes;

	/**
	 * data about the file currently being transfered.
	 */
	protected FileTransferItem currentItem;

	/**
	 * Byte count for received data waiting for acknowledgement.
	 */
	protected int ackedBytes;

	/**
	 * Number of times we can fill the window for the duration of the transfer.
	 */
	protected int blocksRemaining;

	/**
	 * index of the next chunk to be written.
	 */
	protected int nextIndex;

	/**
	 * Number of chunks expected for transfer.
	 */
	protected int totalChunks;

	/**
	 * handler that owns this transfer.
	 */
	final TransferHandler owner;


    /**
     * Create instance for the transfer.
     * @param source The handler owning this transfer.
     */
    protected TransferBase(TransferHandler source){
        super();
        owner = source;

        TransferConfig sourceSettings = TransferConfig.getInstance();
        this.chunkSize = sourceSettings.getPacketSize();
        this.windowSize = sourceSettings.getAdvanceSize();
        // For example, a chunk size of 1000 and an advance size of 4 give 4000 bytes per window.
        this.windowBytes = windowSize * chunkSize;
    }

    /**
     * Provide hint about packet size to client.
     */
    @Override
    public int size() {
        return chunkSize;
    }

    /**
     * Receive new data as available for the file transfer
     *
     * @param chunkId chunk header; bits 16-23 hold the chunk index.
     * @param data Actual bytes of data to write.
     */
    abstract void receiveChunk(int chunkId, byte[] data);

    protected void begin(FileTransferItem item){
    	owner.getLock().lock();
    	try {
    		reset();
    		this.currentItem = item;
            nextIndex = 0;
            // For example, 10,500 bytes in 1000-byte chunks give 11 chunks, and a window of 4
            // chunks gives ceil(11 / 4) = 3 blocks.
            totalChunks = (int) Math.ceil((double) this.currentItem.getContentLength() / chunkSize);
            ackedBytes = 0;
            blocksRemaining = (int) Math.ceil((double) totalChunks / windowSize);
            Source2 handle = (Source2) TransferFactory.newSourceBuilder(this)
                .withLock(owner.getLock())
                .build();
            handle.addListener(new ChannelErrorListener(this));
            // The handle is stored on the item before onDeviceFileStarted, so the started callback
            // can already reach it.
            this.currentItem.setHandle(handle);

			owner.transfer.onDeviceFileStarted(this.currentItem);
    	} finally {
    		owner.getLock().unlock();
    	}
    }

    protected void sendStatus(){
        try {
            // A send failure goes to the transfer's onError rather than to the caller.
            owner.service.sendRequestPair(5, owner.transfer.getInviteId(), null, owner.transfer.getDeviceId(), null);
        } catch (CwaException cwae){
            owner.transfer.onError(cwae);
        }
    }

    protected void onBytesAcked(int bytesAcked){
        owner.getLock().lock();
        try {
            ackedBytes += bytesAcked;
            // With a 4000-byte window and 3 blocks, acks of 2500 and then 2000 reach 4500. That
            // sends one status and leaves 2 blocks and 500 bytes. Only one status is sent per
            // call, even when two windows' worth of bytes are pending.
            if (ackedBytes >= windowBytes && blocksRemaining > 1){
                /* 1 remaining status block is reserved for
                 * the final STATUS when file transfer
                 * completes.
                 */
                sendStatus();
                blocksRemaining--;
                ackedBytes -= windowBytes;
            }
        } finally {
            owner.getLock().unlock();
        }
    }

    /**
     * Does nothing at this level. Subclasses can override it.
     */
    protected void cancel(){
    }
}
