/*
 * One step in a pipeline: it is bound to a Source2, asked to process input or flush it, and sized
 * through a SizeProvider.
 */
package net.rim.utility.buffer2;

public interface Stage {
	
	void attach(Source2 source);
	void process();
	void flush();
	SizeProvider asSizeProvider();
}
