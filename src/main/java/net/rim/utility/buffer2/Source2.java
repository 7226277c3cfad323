package net.rim.utility.buffer2;

import net.rim.utility.buffer.MarkableByteSource;

public interface Source2 extends TransferHandle {

	/**
	 * Sets the stage to which data is sent for processing
	 * 
	 * @param sink
	 *            The stage to which this stage writes to.
	 */
	void setSink(Stage sink);

	void setPolicy(SizeProvider policy);

	/**
	 * Suspends the reading of data from the source
	 */
	void suspendRead();

	/**
	 * Resumes the reading of data from the source
	 */
	void resumeRead();

	MarkableByteSource   getBuffer();

	/**
	 * SourceQueue treats a source as finished only when this is true and its buffer is empty.
	 */
	boolean isEndOfInput();

}
