/*
 * Transfer handle that is given a Source2 to read from and can be told to finish.
 */
package net.rim.utility.buffer2;

public interface SourceSink extends TransferHandle {
	
	void attachSource(Source2 source);
	void finish();
}
