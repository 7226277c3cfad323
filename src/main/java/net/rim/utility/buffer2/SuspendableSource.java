package net.rim.utility.buffer2;

/**
 * Used by TransferFactory.pump, which sets the sink's writer before calling resume.
 */
public interface SuspendableSource {

	/**
	 * Connects a destination to the source.
	 * @param destination The destination to which data is written to
	 */
	void connect(BufferSink destination);
	
	/**
     * Suspends the source.
     */
    void suspend();

    /**
     * Resumes the source.
     */
    void resume();
    
    Capacity getType();
}
